/*
 * Encodes and decodes a group request made of a new-group flag, an optional group id, a list of
 * member account ids and a group name. getBytes writes a flag byte (1 when isNew), the 32-byte
 * group id only for an existing group, a short member count, one 32-byte slot per member, a short
 * name length and the UTF-8 name. valueOf reads the same order and fills memberCount and
 * groupNameLength from the body. getBytes instead derives both counts from the list and the name,
 * so those two fields stay zero on a constructed instance until valueOf or their setters run.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GroupCreateMessage extends AbstractMessage {

    private short groupNameLength;

    private short memberCount;

    private boolean isNew;

    private String groupId;

    private List<String> memberAccountIds;

    private String groupName;

    public GroupCreateMessage() {
    }

    public GroupCreateMessage(boolean isNew, String groupId, List<String> memberAccountIds, String groupName) {
        super();
        this.isNew = isNew;
        this.groupId = groupId;
        this.memberAccountIds = memberAccountIds;
        this.groupName = groupName;
    }

    @Override
    public byte[] getBytes() {
        byte[] groupName_b = StringUtils.getBytes(groupName, "UTF-8");
        // 150 is a fixed allowance for the flag, group id and two shorts; the UTF-8 name length is
        // added to it. Example: 3 members give 150 + 96 = 246 bytes plus the name.
        ByteBuffer buffer = ByteBuffer.allocate(150 + memberAccountIds.size() * 64 / 2 + groupName_b.length);
        buffer.put(isNew ? (byte) 1 : (byte) 0);
        if (!isNew) {
            buffer.put(StringUtils.getBytes(groupId, "iso8859-1"));
        }
        // The list size is narrowed to a short, so the count field can only represent up to 32767
        // members.
        buffer.putShort((short) memberAccountIds.size());
        for (String accountId : memberAccountIds) {
            buffer.put(StringUtils.getBytes(accountId, "iso8859-1"));
        }
        // The name length is written in UTF-8 bytes, not characters, because valueOf reads exactly
        // this many bytes back.
        buffer.putShort((short) groupName_b.length);
        buffer.put(groupName_b);

        ((Buffer) buffer).flip();
        // The flip trims the oversized allocation to what was actually written. An existing group
        // with 3 members and the name "abc" gives 1 + 32 + 2 + 96 + 2 + 3 = 136 bytes.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buffer = ByteBuffer.wrap(body);
        byte b = buffer.get();
        // Any flag byte other than 1 is read as an existing group, so the next 32 bytes are taken
        // as its id.
        isNew = (b == 1);
        if (!isNew) {
            byte[] s64 = new byte[64 / 2];
            buffer.get(s64);
            this.groupId = StringUtils.newString(s64, "iso8859-1");
        }
        this.memberCount = buffer.getShort();

        this.memberAccountIds = new ArrayList<String>();
        // memberCount is a signed short read from the body. A negative value makes this loop read
        // no members.
        for (int i = 0; i < memberCount; i++) {
            byte[] s64 = new byte[64 / 2];
            buffer.get(s64);
            memberAccountIds.add(StringUtils.newString(s64, "iso8859-1"));
        }
        this.groupNameLength = buffer.getShort();
        // Checks that the declared name length fits in the remaining bytes before the name array
        // is allocated.
        if (groupNameLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] groupName_b = new byte[groupNameLength];
        buffer.get(groupName_b);
        this.groupName = StringUtils.newString(groupName_b, "UTF-8");

        return this;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setMemberAccountIds(List<String> memberAccountIds) {
        this.memberAccountIds = memberAccountIds;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public short getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(short memberCount) {
        this.memberCount = memberCount;
    }

    public short getGroupNameLength() {
        return groupNameLength;
    }

    public void setGroupNameLength(short groupNameLength) {
        this.groupNameLength = groupNameLength;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getMemberAccountIds() {
        return memberAccountIds;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public int getCommand() {
        return 5376;
    }
}
