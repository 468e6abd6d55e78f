/*
 * Lets a teacher pick message receivers from colleague groups shown as tabs, then returns the
 * picks to the calling screen. Groups come from a per-account cache, or else from
 * ColleagueListTask, whose result is then cached. Per-tab state lives in two maps keyed by the tab
 * index as a string: whether the whole group is selected, and the list of chosen users. Both maps
 * can be seeded from the launching intent and are sent back as bundles on confirm. The current tab
 * index (textViewPosition) decides which map entry the adapter callbacks, the select-all box and
 * the search filter use, so setSelector must run before the adapter is built.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.TextViewHtmlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.adapter.AddressAdapter;
import net.quatenex.szxy.zj.android.asynctask.message.ColleagueListTask;
import net.quatenex.szxy.zj.android.entity.BaseMenuDto;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.Group;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

public class SelectColleagueActivity extends BaseActivity{
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.frameHead3Text)
	private TextView frameHead3Text;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.keyWord)
	private TextView keyWord;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.addressListView)
	private ListView teacherListView;
	@InjectView(R.id.selectAllCheckBox)
	private CheckBox selectAllCheckBox;
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllViewLayout;
	@InjectView(R.id.selectAllText)
	private TextView selectAllText;
	@InjectView(R.id.selectedNumText)
	private TextView selectedNumText;
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	@InjectView(R.id.nullImage)
	private ImageView imageView;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;

	
	private AddressAdapter addressAdapter;
	/**
	 * Created on the main thread with the activity, so failure and empty-result UI changes posted
	 * to it run on that thread.
	 */
	private Handler handler = new Handler();
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Selected tab index as a string, e.g. "0"; it is the key into both maps and is parsed back to
	 * index groupList. It is empty until setSelector runs, which happens before any list is shown.
	 */
	private String textViewPosition = "";
	private List<Group> groupList = new ArrayList<Group>();
	private List<EtohUser> receiverList = new ArrayList<EtohUser>();
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	//将groupId与是否被选中区分
	@SuppressLint("UseSparseArrays")
	private Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Tab index to the users chosen in that tab; the same user may appear under several tabs, and
	 * getSelectedNum counts such a user once.
	 */
	private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, List<EtohUser>>();
	/**
	 * Hides the inherited RESULT_OK, so setResult in this class sends 1, and callers must compare
	 * against this constant.
	 */
	public static final int RESULT_OK = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_txl);
		initWidgits();
	}
	
	private void initWidgits() {
		frameHead3Text.setText("选择收件人");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		letterSearchBar.setVisibility(View.GONE);
		selectAllViewLayout.setVisibility(View.VISIBLE);
		
		// Shows a count of 0 before any group data is loaded, since both maps are still empty.
		getSelectedNum(groupId2SelectedReceiverListMap);
		// The key includes the account id, so each account keeps its own cached group list;
		// getTeacherList stores under the same key.
		Object groups = CacheUtils.getObjectFromCache("teacher.colleaguemessage.teacher" + getLoginedUser().getAccountId());
		//从缓存中取值
		if(groups != null) {
			// The cached object is what getTeacherList stored: the List<Group> returned by the
			// task.
			groupList = (List<Group>) groups;
			if(groupList.size() > 0){
				// The first group is shown initially, so its teachers feed the search list. The
				// tabs must exist before setSelector(0), which indexes textViews.
				receiverList = groupList.get(0).getTeacherList();
				getBaseMenuDtoList(receiverList);
				getTabs(groupList);
				//将recieverMap从intent中取出
				Bundle bd = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
				// Restores select-all flags from a previous visit. Otherwise every tab index from
				// "0" to size-1 starts unselected, so setSelector finds an entry for each tab.
				if(bd != null){
					for(String key:bd.keySet()) {
						groupId2IsAllSelectedMap.put(key, bd.getBoolean(key));
					}
				} else {
					for(int i = 0; i < groupList.size(); i++) {
						groupId2IsAllSelectedMap.put(String.valueOf(i), false);
					}
				}
				// Must run before showReceiverList so textViewPosition is "0" when the adapter is
				// handed that tab's selection list.
				setSelector(0);
				showReceiverList(receiverList);
			} else {
				teacherListView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		} else {
			getTeacherList();
		}
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				LogUtils.debug("SEARCH WORDS:"+s.toString());
				// An empty query restores the current tab's full list; a non-empty one filters it
				// by name or phone.
				if(StringUtils.isEmpty(s.toString())){
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					teacherListView.setVisibility(View.VISIBLE);
					if(addressAdapter != null) addressAdapter.notifyDataSetChanged(baseMenuDtoList);
				}else{
					clearBtn.setVisibility(View.VISIBLE);
					boolean flag = false;
					List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
					for (BaseMenuDto dto : baseMenuDtoList) {
						String name = "";
						String phone = "";
						// Entries that are not SelectionMenuDto keep empty name and phone, so they
						// never match a non-empty query.
						if (dto instanceof SelectionMenuDto) {
							SelectionMenuDto curDto = (SelectionMenuDto) dto;
							name = StringUtils.defaultString(curDto.getUser().getName());
							phone = StringUtils.defaultString(curDto.getUser().getPhone());
						}
						// Substring match on either field, e.g. typing "138" keeps colleagues
						// whose phone contains 138. Only the current tab's list is searched.
						if (name.contains(s) || phone.contains(s) || s == null || "".equals(s)) {
							searchList.add(dto);
						}
					}
					if (searchList.size() > 0) {
						flag = true;
					}
					if (flag) {
						LogUtils.debug("SEARCH RESULT:searchList SIZE:"+searchList.size()+";list SIZE:"+baseMenuDtoList.size());
						noResult.setVisibility(View.GONE);
						teacherListView.setVisibility(View.VISIBLE);
						addressAdapter.notifyDataSetChanged(searchList);
					} else {
						// With no match, the list is hidden but keeps its space while the
						// no-result text is shown.
						teacherListView.setVisibility(View.INVISIBLE);
						noResult.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires onTextChanged with an empty string, which brings
				// back the full list.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
				noResult.setVisibility(View.GONE);
			}
		});
		selectAllCheckBox.setVisibility(View.VISIBLE);
		selectAllText.setVisibility(View.VISIBLE);
		selectedNumText.setVisibility(View.VISIBLE);
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()) {
					if(groupList.size() > 0) {
						List<EtohUser> list = new ArrayList<EtohUser>();
						// Copies the tab's whole teacher list into a new list, so later single
						// removals in changeSelectedUserNum change the selection and not the
						// group's own list.
						list.addAll(groupList.get(Integer.parseInt(textViewPosition)).getTeacherList());
						groupId2IsAllSelectedMap.put(textViewPosition, true);
						//更新设置新的地址list
						groupId2SelectedReceiverListMap.put(textViewPosition, list);
					}
				} else {
					if(groupList.size() > 0) {
						// Unchecking replaces the tab's selection with an empty list, dropping
						// users that were ticked one by one in this tab.
						groupId2IsAllSelectedMap.put(textViewPosition, false);
						groupId2SelectedReceiverListMap.put(textViewPosition, new ArrayList<EtohUser>());
					}
				}
				getSelectedNum(groupId2SelectedReceiverListMap);
				// Redraws the current list with the updated selection of this tab only; the count
				// shown sums all tabs.
				if(addressAdapter != null) addressAdapter.notifyDataSetChanged(baseMenuDtoList, groupId2SelectedReceiverListMap.get(textViewPosition));
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				Bundle b = new Bundle();
				// Each tab's list is put under its index key. The extras are added only when the
				// maps have entries, so with no groups loaded the caller gets neither bundle.
				if(groupId2SelectedReceiverListMap.size() != 0){
					for (String key : groupId2SelectedReceiverListMap.keySet()) {
						b.putSerializable(key, (Serializable) groupId2SelectedReceiverListMap.get(key));
					}
					intent.putExtra("groupId2SelectedReceiverListMap", b);
				}
				
				//将是否选中的值传给上一页
				if(groupId2IsAllSelectedMap.size() != 0) {
					Bundle bd = new Bundle();
					for (String key : groupId2IsAllSelectedMap.keySet()) {
						bd.putBoolean(key, groupId2IsAllSelectedMap.get(key));
					}
					intent.putExtra("groupId2IsAllSelectedMap", bd);
				}
				
				// Returns the class's own RESULT_OK (1) and closes the screen. The caller passes
				// the bundles back in on the next launch to restore state.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void getTeacherList(){
		Params params = new Params();
		params.setObject(getLoginedUser());
		ColleagueListTask colleagueListTask = new ColleagueListTask(this, true);
		colleagueListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				List<Group> groups  = (List<Group>) result.getObject();
				// Caches the fresh result so the next opening for this account skips the network.
				CacheUtils.setObjectToCache("teacher.colleaguemessage.teacher" + getLoginedUser().getAccountId(), groups);
				groupList = groups;
				if(groupList.size() > 0){
					receiverList = groupList.get(0).getTeacherList();
					getBaseMenuDtoList(receiverList);
					getTabs(groupList);
					//将recieverMap从intent中取出
					Bundle bd = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
					if(bd != null){
						for(String key:bd.keySet()) {
							groupId2IsAllSelectedMap.put(key, bd.getBoolean(key));
						}
					} else {
						for(int i = 0; i < groupList.size(); i++) {
							groupId2IsAllSelectedMap.put(String.valueOf(i), false);
						}
					}
					setSelector(0);
					showReceiverList(receiverList);
				} else {
					// An empty group list hides the list and shows the empty image, the same as a
					// cache hit with no groups.
					handler.post(new Runnable() {
						@Override
						public void run() {
							teacherListView.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		colleagueListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// On failure nothing is cached, so the next opening tries the network again.
				handler.post(new Runnable() {
					@Override
					public void run() {
						teacherListView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		colleagueListTask.execute(params);
	}
	
	/**
	 * 获取地址列表显示listview
	 * */
	private void showReceiverList(List<EtohUser> receiverList){
		//将recieverMap从intent中取出
		Bundle bd = getIntent().getBundleExtra("groupId2SelectedReceiverListMap");
		// Restores each tab's chosen users from the intent. Otherwise it creates an empty list for
		// every tab index, so the adapter callbacks below always find a list for the current tab.
		if(bd != null){
			for(String key:bd.keySet()) {
				groupId2SelectedReceiverListMap.put(key, (List<EtohUser>) bd.getSerializable(key));
			}
		} else {
			for(int i = 0; i < groupList.size(); i++) {
				groupId2SelectedReceiverListMap.put(String.valueOf(i), new ArrayList<EtohUser>());
			}
		}
		// The adapter gets the current tab's selection list. Its first callback keeps that list in
		// step with single ticks, and the second keeps the select-all box in step.
		addressAdapter = new AddressAdapter(this, baseMenuDtoList, getLoginedUser(), groupId2SelectedReceiverListMap.get(textViewPosition), new AddressAdapter.SelectedUsersNumChangeListener() {
			@Override
			public void changeSelectedUserNum(EtohUser user, boolean isChecked) {
				
				if(isChecked) {
					// The contains checks stop duplicates on repeated checks and skip removal of
					// users not in the list.
					if(!groupId2SelectedReceiverListMap.get(textViewPosition).contains(user)) {
						groupId2SelectedReceiverListMap.get(textViewPosition).add(user);
					}
				} else {
					if(groupId2SelectedReceiverListMap.get(textViewPosition).contains(user)) {
						groupId2SelectedReceiverListMap.get(textViewPosition).remove(user);
					}
				}
				getSelectedNum(groupId2SelectedReceiverListMap);
			}
		}, new AddressAdapter.IsAllSelectedChangeListener() {
			
			@Override
			public void changeIsAllSelected(List<EtohUser> curUser, boolean value) {
				//该grope中人数与图片中显示的人数一致，则改所有的值为选中
				if(value && curUser.size() == groupList.get(Integer.parseInt(textViewPosition)).getTeacherList().size()) {
					groupId2IsAllSelectedMap.put(textViewPosition, true);
					selectAllCheckBox.setChecked(true);
				} else if(!value && selectAllCheckBox.isChecked()){
					groupId2IsAllSelectedMap.put(textViewPosition, false);
					selectAllCheckBox.setChecked(false);
				}
			}
		});
		teacherListView.setAdapter(addressAdapter);
		getSelectedNum(groupId2SelectedReceiverListMap);
	}
	
	/**
	 * 获取组成员列表
	 * */
	private void getBaseMenuDtoList(List<EtohUser> receiverList){
		// Builds a new list each call, every colleague unticked. The adapter marks ticks from the
		// selection list it is given, not from this flag.
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for(EtohUser colleague : receiverList){
			baseMenuDtoList.add(new SelectionMenuDto(colleague, false));
		}
	}
	
	private void getTabs(List<Group> groupList){
		for (int i = 0; i < groupList.size(); i++) {
			// One tab view per group, in group order. The TextView index in textViews matches the
			// group index, which setSelector relies on.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(SelectColleagueActivity.this).inflate(R.layout.tab_item, null);
			TextView textView = (TextView) layout.findViewById(R.id.tabTextView);
			textView.setText(groupList.get(i).getName());
			final int id = i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelector(id);
					keyWord.setText("");
					// setSelector has just rebuilt baseMenuDtoList for this tab, so the adapter
					// gets that tab's members and its own selection list.
					addressAdapter.notifyDataSetChanged(baseMenuDtoList, groupId2SelectedReceiverListMap.get(String.valueOf(id)));
				}
			});
			txlTabs.addView(layout);
			textViews.add(textView);
		}
	}

	public void setSelector(int id) {
		textViewPosition = String.valueOf(id);
		// Restores the box from the map only when this tab has an entry. setChecked does not
		// trigger the box's click listener, so the stored selection is left unchanged.
		if(groupId2IsAllSelectedMap.size() != 0 && groupId2IsAllSelectedMap.get(String.valueOf(id)) != null) {
			selectAllCheckBox.setChecked(groupId2IsAllSelectedMap.get(String.valueOf(id)));
			getSelectedNum(groupId2SelectedReceiverListMap);
		}
		for (int i = 0; i < groupList.size(); i++) {
			if (id == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				// Rebuilds the member list of the chosen group, which both the search filter and
				// the adapter refresh use.
				getBaseMenuDtoList(groupList.get(id).getTeacherList());
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}
	
	private void getSelectedNum(Map<String, List<EtohUser>> groupId2SelectedReceiverListMap){
		List<EtohUser> receiverList = new ArrayList<EtohUser>();
		// Merges all tabs and drops repeats by equals, e.g. tab 0 [A, B] and tab 1 [A] give 2.
		for(String key : groupId2SelectedReceiverListMap.keySet()) {
			for(EtohUser user : groupId2SelectedReceiverListMap.get(key)) {
				if(!receiverList.contains(user)) {
					receiverList.add(user);
				}
			}
		}
		// Shows the merged count as HTML, with the number in a highlight color.
		TextViewHtmlUtil.setTextByHtml(selectedNumText, "已选<font color='#f5696c'>" + String.valueOf(receiverList.size()) + "</font>人");
	}
}
