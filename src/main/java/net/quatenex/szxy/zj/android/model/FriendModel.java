/*
 * Builds the flat contact list for the address book, with each group of entries preceded by a
 * SplitMenuDto header. sortByFirstLetterMap buckets entries by the uppercased first letter of the
 * user's surname. sortByFirstLetterList1 then takes those buckets in hash order and
 * insertion-sorts each one into place, so headers end up in ascending character order. The "#"
 * bucket always comes last.
 */
package net.quatenex.szxy.zj.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.ActivityMenuDto;
import net.quatenex.szxy.zj.android.entity.BaseMenuDto;
import net.quatenex.szxy.zj.android.entity.SplitMenuDto;
import net.quatenex.szxy.zj.android.util.SpellUtils;

/**
 * 朋友（通讯）业务处理model
 */
public class FriendModel {

    /**
     * 构造函数
     * @param context 上下文对象
     */
    public FriendModel(Context context) {
        this.context = context;
    }

    /**
     * 按姓氏首字母分组排序，每组前插入分隔项，"#"组放在最后
     */
    public List<BaseMenuDto> sortByFirstLetterList1(List<BaseMenuDto> activityDtos) {

        // Output list of headers and entries, where every group is kept as a header followed
        // directly by its entries.
        List<BaseMenuDto> newActivityDtos = new ArrayList<BaseMenuDto>();
        // Letters already placed, kept in the same ascending order as their headers in
        // newActivityDtos, so position i here matches the i-th header.
        List<String> firstLetters = new ArrayList<String>();

        if (Validators.isEmpty(activityDtos)) {
            // Returns the immutable shared empty list, so callers must not add to the result.
            return Collections.emptyList();
        }

        Map<String, List<BaseMenuDto>> sortedFriendsMap = sortByFirstLetterMap(activityDtos);
        // The "#" bucket is taken out before the loop so it is not ordered by char code among the
        // letters but appended after all of them.
        List<BaseMenuDto> sortedFriends = sortedFriendsMap.get("#");
        if (sortedFriends != null) {
            sortedFriendsMap.remove("#");
        }

        String letter;
        List<BaseMenuDto> friends;
        String firstLetter;
        int firstLetterIndex;
        int position;
        int k;
        // HashMap iteration order is unspecified, so each bucket is placed by comparison. Example:
        // buckets arrive B, A, D, C. B starts the list, and A is smaller than the first letter, so
        // it goes to the front. D is larger than every letter and is appended. C is larger than A
        // and B but not D, so its header goes where D's header was, giving A, B, C, D.
        for (Map.Entry<String, List<BaseMenuDto>> entry : sortedFriendsMap.entrySet()) {
            letter = entry.getKey();
            friends = entry.getValue();
            if (Validators.isEmpty(newActivityDtos)) {
                newActivityDtos.add(new SplitMenuDto(letter));
                firstLetters.add(letter);
                for (BaseMenuDto activityDto : friends) {
                    newActivityDtos.add(activityDto);
                }
            } else {
                for (int i = 0; i < firstLetters.size(); i++) {
                    firstLetter = firstLetters.get(i);
                    firstLetterIndex = firstLetters.indexOf(firstLetter);
                    // Only the first character of each key is compared, by char code; keys come
                    // uppercased from sortByFirstLetterMap.
                    if (letter.charAt(0) > firstLetter.charAt(0)) {
                        // Larger than every placed letter, so the group is appended at the end.
                        if (i == firstLetters.size() - 1) {
                            newActivityDtos.add(new SplitMenuDto(letter));
                            firstLetters.add(letter);
                            for (BaseMenuDto activityDto : friends) {
                                newActivityDtos.add(activityDto);
                            }
                            break;
                        }
                    } else {

                        // Smaller than or equal to the smallest placed letter, so the header and
                        // its entries go in front.
                        if (i == 0) {
                            for (BaseMenuDto activityDto : friends) {
                                newActivityDtos.add(0, activityDto);
                            }
                            newActivityDtos.add(0, new SplitMenuDto(letter));
                            firstLetters.add(0, letter);
                            break;
                        }

                        position = 0;
                        // Finds the index of firstLetter's header. The new header is inserted
                        // there, pushing that group one step right.
                        for (k = 0; k < newActivityDtos.size(); k++) {
                            if (newActivityDtos.get(k) instanceof SplitMenuDto
                                    && ((SplitMenuDto) newActivityDtos.get(k)).getName()
                                            .equals(firstLetter)) {
                                position = k;
                            }
                        }
                        newActivityDtos.add(position, new SplitMenuDto(letter));
                        position++;

                        // firstLetterIndex equals i because map keys are unique, so firstLetters
                        // stays aligned with the header order.
                        firstLetters.add(firstLetterIndex, letter);
                        for (BaseMenuDto activityDto : friends) {
                            newActivityDtos.add(position, activityDto);
                            position++;
                        }
                        break;
                    }

                }
            }
        }

        if (sortedFriends != null) {
            newActivityDtos.add(new SplitMenuDto("#"));
            for (BaseMenuDto activityDto : sortedFriends) {
                newActivityDtos.add(activityDto);
            }
        }

        return newActivityDtos;
    }

    /**
     * Compares each new letter only with the header at index 0: a larger letter goes to the end,
     * otherwise to the front. Buckets arriving B, D, C therefore come out B, D, C.
     * sortByFirstLetterList1 compares with every placed letter instead.
     */
    @Deprecated
    public List<BaseMenuDto> sortByFirstLetterList(List<BaseMenuDto> activityDtos) {

        List<BaseMenuDto> newActivityDtos = new ArrayList<BaseMenuDto>();

        if (Validators.isEmpty(activityDtos)) {
            return Collections.emptyList();
        }

        Map<String, List<BaseMenuDto>> sortedFriendsMap = sortByFirstLetterMap(activityDtos);
        List<BaseMenuDto> sortedFriends = sortedFriendsMap.get("#");
        if (sortedFriends != null) {
            sortedFriendsMap.remove("#");
        }

        for (Map.Entry<String, List<BaseMenuDto>> entry : sortedFriendsMap.entrySet()) {
            String letter = entry.getKey();
            List<BaseMenuDto> friends = entry.getValue();
            if (Validators.isEmpty(newActivityDtos)) {
                newActivityDtos.add(new SplitMenuDto(letter));
                for (BaseMenuDto activityDto : friends) {
                    newActivityDtos.add(activityDto);
                }
            } else {
                // The cast holds because index 0 is always a header: a group placed in front adds
                // its header last, at index 0.
                SplitMenuDto splitFriendsDto = (SplitMenuDto) newActivityDtos.get(0);
                if (letter.charAt(0) > splitFriendsDto.getName().charAt(0)) {
                    newActivityDtos.add(new SplitMenuDto(letter));
                    for (BaseMenuDto activityDto : friends) {
                        newActivityDtos.add(activityDto);
                    }
                } else {
                    for (BaseMenuDto activityDto : friends) {
                        newActivityDtos.add(0, activityDto);
                    }
                    newActivityDtos.add(0, new SplitMenuDto(letter));
                }
            }
        }

        if (sortedFriends != null) {
            newActivityDtos.add(new SplitMenuDto("#"));
            for (BaseMenuDto activityDto : sortedFriends) {
                newActivityDtos.add(activityDto);
            }
        }

        return newActivityDtos;
    }

    /**
     * 按姓氏首字母（大写）分组
     */
    private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(List<BaseMenuDto> activityDtos) {

        if (Validators.isEmpty(activityDtos)) {
            return Collections.emptyMap();
        }

        Map<String, List<BaseMenuDto>> sortedFriendsMap = new HashMap<String, List<BaseMenuDto>>();

        String name;
        String firstLetter;
        List<BaseMenuDto> friends;

        // Every entry lands in exactly one bucket. The name stays null for entries that are not
        // ActivityMenuDto and is passed on unchanged to the spell helper.
        for (BaseMenuDto activityDto : activityDtos) {
            name = null;
            if (activityDto instanceof ActivityMenuDto) {
                ActivityMenuDto activityMienuDto = (ActivityMenuDto) activityDto;
                name = activityMienuDto.getUser().getName();
            }
            firstLetter = SpellUtils.getSurnameFirstSpell(name).toUpperCase();

            // Creates a bucket the first time a letter is seen, keeping entries in input order
            // within each bucket.
            friends = sortedFriendsMap.get(firstLetter);
            if (friends == null) {
                friends = new ArrayList<BaseMenuDto>();
                sortedFriendsMap.put(firstLetter, friends);
            }
            friends.add(activityDto);
        }
        return sortedFriendsMap;
    }

    /************************************* 数据成员 **************************************************/

    /** 上下文对象 */
    private final Context context;
}
