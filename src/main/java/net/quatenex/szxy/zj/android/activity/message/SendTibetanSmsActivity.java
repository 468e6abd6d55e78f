/*
 * Screen for composing a Tibetan-language SMS and sending it to whole grades, to classes or to
 * chosen people. The modes offered depend on whether the logged-in user is a school admin, a
 * class-charge teacher or both. initWidgets picks the starting mode and wires the type popup. Each
 * mode's setup method (gradeSend, classSend, receiver) restores this account's last cached send,
 * loads the grade or class list from cache or the server, and wires a selection popup that writes
 * into shared selection lists. The title bar's send button validates, turns the current mode's
 * list into id strings, runs SendTibetanSmsTask and, on success, caches the selections, content
 * and signature for the next visit.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.message.PopupCheckBoxAdapter;
import net.quatenex.szxy.zj.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zj.android.asynctask.message.ClassListTibetanTask;
import net.quatenex.szxy.zj.android.asynctask.message.GradeListTibetanTask;
import net.quatenex.szxy.zj.android.asynctask.message.SendTibetanSmsTask;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.Grade;
import net.quatenex.szxy.zj.android.entity.TibetanMessage;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 *    短信发送类
 */
public class SendTibetanSmsActivity extends TitleBaseActivity{
	
	/**
	 * Used both as the request code and as the result code that onActivityResult expects back from
	 * SelectReceiverActivity.
	 */
	private final static int REQUESTCODE_GET_RECEIVER = 1;
	
	/**
	 * Offered to a class-charge teacher who is not an admin; list positions map straight to these
	 * entries, so their order decides what each popup row means.
	 */
	private static final String[] typeArrayOne = new String[]{"班级发送", "个人发送"};
	/**
	 * Offered to a user who is both admin and class-charge teacher.
	 */
	private static final String[] typeArrayTwo = new String[]{"年级发送","班级发送", "个人发送"};
	
	@InjectView(R.id.text)
	private TextView text;
	@InjectView(R.id.flag)
	private ImageView flag;
	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;
	@InjectView(R.id.typeInput)
	private TextView typeInput;
	@InjectView(R.id.typeSelect)
	private ImageButton typeSelect;
	@InjectView(R.id.typeText)
	private TextView typeText;
	@InjectView(R.id.gradeText)
	private TextView gradeText;
	@InjectView(R.id.gradeInput)
	private TextView gradeInput;
	@InjectView(R.id.gradeSelect)
	private ImageButton gradeSelect;
	@InjectView(R.id.gradeView)
	private RelativeLayout gradeView;
	@InjectView(R.id.classText)
	private TextView classText;
	@InjectView(R.id.classInput)
	private TextView classInput;
	@InjectView(R.id.classSelect)
	private ImageButton classSelect;
	@InjectView(R.id.classView)
	private RelativeLayout classView;
	@InjectView(R.id.receiverInput)
	private TextView receiverInput;
	@InjectView(R.id.receiverSelect)
	private ImageButton receiverSelect;
	@InjectView(R.id.receiverText)
	private TextView receiverText;
	@InjectView(R.id.receiverView)
	private RelativeLayout receiverView;
	@InjectView(R.id.contentInput)
	private EditText contentInput;
	@InjectView(R.id.signInput)
	private EditText signInput;
	
	private PopupListAdapter typeListAdapter;
	private ListView typeListView;
	private PopupWindow typeSelectWindow;
	
	private PopupCheckBoxAdapter gradeListAdapter;
	private ListView gradeListView;
	private PopupWindow gradeSelectWindow;
	
	private PopupCheckBoxAdapter classListAdapter;
	private ListView classListView;
	private PopupWindow classSelectWindow;
	

	
	/**
	 * Current mode, compared by string in every branch. It stays null if the user is neither admin
	 * nor class-charge teacher, because initWidgets then sets no mode.
	 */
	private String typeName;
	/**
	 * Options shown in the grade popup, taken from cache or from GradeListTibetanTask; positions
	 * line up with isGradeList.
	 */
	private List<Grade> gradeList;
	private List<Clazz> classList;
	/**
	 * Checkbox flags by position, rebuilt each time the grade popup opens so they match
	 * selectedGradeList.
	 */
	private List<Boolean> isGradeList = new ArrayList<Boolean>();
	private List<Boolean> isClassList = new ArrayList<Boolean>();
	/**
	 * Replaced wholesale by the list returned from SelectReceiverActivity, and sent back to it on
	 * the next pick.
	 */
	@SuppressLint("UseSparseArrays")
	private List<EtohUser> selectedReceiverList=new ArrayList<EtohUser>();
	
	/**
	 * Set only by the list tasks' fail callbacks and shown when a selection popup is tapped while
	 * its list is empty.
	 */
	private String errorMessage;
	
	/**
	 * Hides the status banner 3000 ms after a send result is shown.
	 */
	private final Handler handler = new Handler();

	// 用于做缓存选中的年级、班级
	private List<Clazz> selectedClassList = new ArrayList<Clazz>();
	/**
	 * Classes derived from the selected grades, which grade mode sends; selectedClassList above
	 * holds the classes picked directly in class mode.
	 */
	private List<Clazz> selectedClazzList = new ArrayList<Clazz>();
	private List<Grade> selectedGradeList = new ArrayList<Grade>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both option lists start empty so the popups' empty checks work before any cache or
		// server data arrives.
		classList = new ArrayList<Clazz>();
		gradeList = new ArrayList<Grade>();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_tibentan_message);
		// initWidgets reads loginedUser and sets view text, so it runs after super.onCreate and
		// setContentView.
		initWidgets();
	}
	

	@Override
	protected TitleBarWraper initTitle() {
		// rightBtn is the title bar's right button, drawn as a send icon.
		rightBtn.setBackgroundResource(R.drawable.btn_title_send);
		
		OnClickListener leftListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPress();
			}
			
		};
		
		OnClickListener rightListener = new OnClickListener(){

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the send runs and the result banner appears.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  //强制隐藏键盘
				
				String receivers = "";
				String contentInputStr = contentInput.getText().toString();
				// The signature is the text typed into the field, or restored from the cache; the
				// hint only shows the logged-in user's name.
				String signInputStr = signInput.getText().toString();
				
				// The label text of the current mode only serves the emptiness check; the ids sent
				// come from the selection lists.
				if("年级发送".equals(typeName)){
					receivers = gradeInput.getText().toString();
				}else if("班级发送".equals(typeName)){
					receivers = classInput.getText().toString();
				}else if("个人发送".equals(typeName)){
					receivers = receiverInput.getText().toString();
				}
				// On failure validateIsNotEmpty has already shown a toast, so the send stops here.
				if(!validateIsNotEmpty(receivers,contentInputStr)){
					return;
				}
				// Only the current mode's list feeds the id strings, and each id gets a trailing
				// comma, so classes 3 and 7 give "3,7,".
				String classIds = "";
				// The mode test sits in the loop condition, so in any other mode the loop runs
				// zero times and classIds stays empty.
				for(Iterator<Clazz> it = selectedClassList.iterator(); "班级发送".equals(typeName) && it.hasNext();){
					Clazz clazz = it.next();
					classIds += clazz.getId() + ",";
				}
				
				// Grade mode sends the classes derived from the chosen grades, not grade ids; a
				// grade holding classes 3 and 7 gives "3,7,".
				for(Iterator<Clazz> it = selectedClazzList.iterator(); "年级发送".equals(typeName) && it.hasNext();){
					Clazz clazz = it.next();
					classIds += clazz.getId() + ",";
				}
				String userIds = "";
				// Only personal mode fills userIds; in the other modes it is sent as an empty
				// string.
				for(Iterator<EtohUser> it = selectedReceiverList.iterator(); "个人发送".equals(typeName) && it.hasNext();){
					EtohUser user = it.next();
					userIds += user.getUserId() + ",";
				}

				SendTibetanSmsTask sendTibetanSmsTask = new SendTibetanSmsTask(SendTibetanSmsActivity.this, true);
				sendTibetanSmsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

					@Override
					public void successCallback(Result<String> r) {
						// Success shows the banner with the success icon; the runnable below hides
						// it again after three seconds.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_success);
						text.setText("发送成功");

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);

						// The selections are copied into new lists so the cached record does not
						// change when the live lists are cleared or edited later.
						List<Grade> tempSelectedGradeList = new ArrayList<Grade>();
						tempSelectedGradeList.addAll(selectedGradeList);

						List<Clazz> tempSelectedClassList = new ArrayList<Clazz>();
						tempSelectedClassList.addAll(selectedClassList);

						List<Clazz> tempSelectedClazzList = new ArrayList<Clazz>();
						tempSelectedClazzList.addAll(selectedClazzList);
						//缓存数据，提供给下次发送使用
						TibetanMessage record = new TibetanMessage();
						record.setSelectedGradeList(tempSelectedGradeList);
						record.setSelectedClassList(tempSelectedClassList);
						record.setSelectedClazzList(tempSelectedClazzList);
						// Content and signature are the strings read at tap time, not the fields'
						// current text when the reply arrives.
						record.setContent(contentInputStr);
						record.setSmsSign(signInputStr);
						// Keyed per account; gradeSend and classSend read this key back. Receivers
						// are not stored, so personal picks are not restored.
						CacheUtils.setObjectToCache("tibetan.message"+getLoginedUser().getAccountId(), record);
					}
				});
				sendTibetanSmsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

					@Override
					public void failCallback(Result<String> result) {
						// Failure shows the failure icon and the message from the result; the
						// banner hides after three seconds as on success.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_failure);
						text.setText(result.getMessage());

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);

					}
				});

				// Parameters go in the order user, classIds, userIds, content, signature; one of
				// the two id strings is always empty.
				sendTibetanSmsTask.execute(getLoginedUser(),classIds,userIds,contentInputStr,signInputStr);
			}

		};
		
		// Title text and the right button label, with the back and send listeners built above.
		return new TitleBarWraper("发藏语短信", leftListener, "发送", rightListener);
	}

	/**
	 * 注意提示角色的变化
	 */
	private void initWidgets() {
		// An admin who is not a class-charge teacher gets grade mode only: the type button is
		// hidden and no listener is set on it.
		if(loginedUser.isSchoolAdmin() && !loginedUser.isClassChargeTeacher()){			//管理员身份不是班主任
			typeName = "年级发送";
			typeInput.setText(typeName);

			typeSelect.setVisibility(View.GONE);

			classView.setVisibility(View.GONE);
			receiverView.setVisibility(View.GONE);
			gradeSend();
		}else if(!loginedUser.isSchoolAdmin() && loginedUser.isClassChargeTeacher()){	//班主任身份不是管理员
			typeName = "班级发送";
			typeInput.setText(typeName);
			gradeView.setVisibility(View.GONE);
			receiverView.setVisibility(View.GONE);
			classView.setVisibility(View.VISIBLE);
			// Each tap builds a new popup sized to the type field plus its button and shifted 15
			// px left under the field.
			typeSelect.setOnClickListener(new OnClickListener(){	//样式：适配器的选中监听事件实现方法
				public void onClick(View view) {
					typeSelectWindow = initPopupWindow();
					typeListView = (ListView)typeSelectWindow.getContentView().findViewById(R.id.listView);
					if(typeSelectWindow.isShowing()){
						typeSelectWindow.dismiss();
						return;
					}
					typeSelectWindow.setWidth(typeInput.getWidth()+typeSelect.getWidth());
					typeSelectWindow.showAsDropDown(typeInput, -15, 0);
					final List<String> typeList = new ArrayList<String>();
					// Builds the rows from typeArrayOne, so row position indexes straight into
					// typeList.
					for(int i = 0;i< typeArrayOne.length;i++){
						typeList.add(typeArrayOne[i]);
					}
					typeListAdapter = new PopupListAdapter(SendTibetanSmsActivity.this,typeList);
					typeListView.setAdapter(typeListAdapter);
					typeListView.setOnItemClickListener(new OnItemClickListener(){
						public void onItemClick(AdapterView<?> parent,
								View itemView, int position, long id){
							typeName = typeList.get(position);
							typeInput.setText(typeName);
							typeSelectWindow.dismiss();
							// Any mode change clears the class label; classSend then refills it
							// from the cached record if one exists.
							classInput.setText("");
							if("班级发送".equals(typeName)){
								gradeView.setVisibility(View.GONE);
								receiverView.setVisibility(View.GONE);
								classView.setVisibility(View.VISIBLE);
								classSend();
							}
							if("个人发送".equals(typeName)){
								gradeView.setVisibility(View.GONE);
								classView.setVisibility(View.GONE);
								receiverView.setVisibility(View.VISIBLE);
								// receiver() clears grade and class selections, so a later switch
								// back starts from the cached record or nothing.
								receiver();
							}
						}
					});
				}
			});
			
			gradeView.setVisibility(View.GONE);
			receiverView.setVisibility(View.GONE);
			classView.setVisibility(View.VISIBLE);
			// Class mode is the start state here, so classSend restores the cached class choices
			// right away.
			classSend();
		}else if(loginedUser.isSchoolAdmin() && loginedUser.isClassChargeTeacher()){ 	//身份都是
			// A user with both roles starts in grade mode, and the type popup offers all three
			// modes from typeArrayTwo.
			typeName = "年级发送";
			typeInput.setText(typeName);
			typeSelect.setOnClickListener(new OnClickListener(){	//样式：适配器的选中监听事件实现方法
				public void onClick(View view) {
					typeSelectWindow = initPopupWindow();
					typeListView = (ListView)typeSelectWindow.getContentView().findViewById(R.id.listView);
					if(typeSelectWindow.isShowing()){
						typeSelectWindow.dismiss();
						return;
					}
					typeSelectWindow.setWidth(typeInput.getWidth()+typeSelect.getWidth());
					typeSelectWindow.showAsDropDown(typeInput, -15, 0);
					final List<String> typeList = new ArrayList<String>();
					for(int i = 0;i< typeArrayTwo.length;i++){
						typeList.add(typeArrayTwo[i]);
					}
					typeListAdapter = new PopupListAdapter(SendTibetanSmsActivity.this,typeList);
					typeListView.setAdapter(typeListAdapter);
					typeListView.setOnItemClickListener(new OnItemClickListener(){
						public void onItemClick(AdapterView<?> parent,
								View itemView, int position, long id){
							typeName = typeList.get(position);
							typeInput.setText(typeName);
							typeSelectWindow.dismiss();
							classInput.setText("");
							if("班级发送".equals(typeName)){
								gradeView.setVisibility(View.GONE);
								receiverView.setVisibility(View.GONE);
								classView.setVisibility(View.VISIBLE);
								classSend();
							}
							if("年级发送".equals(typeName)){
								classView.setVisibility(View.GONE);
								receiverView.setVisibility(View.GONE);
								gradeView.setVisibility(View.VISIBLE);
								gradeSend();
							}
							if("个人发送".equals(typeName)){
								gradeView.setVisibility(View.GONE);
								classView.setVisibility(View.GONE);
								receiverView.setVisibility(View.VISIBLE);
								receiver();
							}
						}
					});
				}
			});
			// Only the grade row stays visible at start; gradeSend restores cached grades and
			// loads the grade list.
			classView.setVisibility(View.GONE);
			receiverView.setVisibility(View.GONE);
			gradeSend();
		}
		// The hint only shows when the signature field is empty, for example when no cached
		// signature was restored.
		signInput.setHint(getLoginedUser().getName());
	}

	/**
	 * 验证输入选择正确
	 */
	private boolean validateIsNotEmpty(String receiver,String content){

		// The receiver checks come first, so a missing receiver and missing content give only the
		// receiver toast. With a null mode none of them match and only content is checked.
		if("年级发送".equals(typeName) && StringUtils.isEmpty(receiver)){
			ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请选择年级");
			return false;
		}
		if("班级发送".equals(typeName) && StringUtils.isEmpty(receiver)){
			ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请选择班级");
			return false;
		}
		if("个人发送".equals(typeName) && StringUtils.isEmpty(receiver)){
			ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请选择收件人");
			return false;
		}

		// StringUtils.isEmpty treats null and "" as empty but not whitespace, so content of only
		// spaces passes.
		if(StringUtils.isEmpty(content)){
			ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请输入内容");
			return false;
		}
		return true;
	}

	private PopupWindow initPopupWindow(){
		View view = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
		// Width starts as the type field's measured width; each caller then resets it to its own
		// field plus button width.
		PopupWindow popupWindow = new PopupWindow(view,typeInput.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		// Focus lets the list take touches and the back key while the popup is open.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.user_select_popup_window));
		return popupWindow;
	}

	/**
	 * 按年级发送短信
	 */
	private void gradeSend() {
		
		// Restoring the cached record replaces the grade selection, rebuilds the derived classes
		// from the restored grades and clears the receivers.
		TibetanMessage record = (TibetanMessage) CacheUtils.getObjectFromCache("tibetan.message"+getLoginedUser().getAccountId());
		// A null record, as on the first visit for an account, leaves selections and text fields
		// as they are.
		if(record != null){
			// 目标班级为空
			selectedClazzList.clear();
			selectedGradeList.clear();

			selectedReceiverList.clear();			

			// 如果填充数据了，则填充目标年级
			selectedGradeList.addAll(record.getSelectedGradeList());
			
			// 填充签名 
			signInput.setText(record.getSmsSign());
			
			// 填充内容
			contentInput.setText(record.getContent());
			
			String gradeName = "";
			// Each grade adds its name with ";" and all of its classes to selectedClazzList;
			// grades A and B give "A;B;".
			for (Iterator<Grade> i = selectedGradeList.iterator(); i.hasNext();) {
				Grade  grade = i.next();
				gradeName += grade.getName() + ";";
				selectedClazzList.addAll(grade.getClassList());
			}
			gradeInput.setText(gradeName);

		}
		// With no cached grade list the fetch runs in the background; until its callback fires,
		// gradeList is the empty list from onCreate and a tap shows errorMessage instead of the
		// popup.
		Object cache = CacheUtils.getObjectFromCache("teacher.classnotice.grade"+getLoginedUser().getAccountId());
		if(cache!=null){
			gradeList=(List<Grade>) cache;
		}else{
			getGradeList();
		}
		gradeSelect.setOnClickListener(new OnClickListener(){

			public void onClick(View view) {
				if(Validators.isEmpty(gradeList)){
					ToastUtils.displayTextLong(SendTibetanSmsActivity.this, errorMessage);
					return;
				}
				
				gradeSelectWindow = initPopupWindow();
				gradeListView = (ListView)gradeSelectWindow.getContentView().findViewById(R.id.listView);
				if(gradeSelectWindow.isShowing()){
					gradeSelectWindow.dismiss();
					return;
				}
				gradeSelectWindow.setWidth(gradeInput.getWidth()+gradeSelect.getWidth());
				gradeSelectWindow.showAsDropDown(gradeInput, -15, 0);
				List<String> gradeList1 = new ArrayList<String>();
				// Flags follow gradeList order and are true where selectedGradeList contains the
				// grade by equals, so restored grades show as checked.
				isGradeList.clear();
				for(Grade grade : gradeList){
					gradeList1.add(grade.getName());
					if(selectedGradeList.contains(grade)){
						isGradeList.add(true);
					}else{
						isGradeList.add(false);
					}
				}
				gradeListAdapter = new PopupCheckBoxAdapter(SendTibetanSmsActivity.this, gradeList1, isGradeList);
				gradeListView.setAdapter(gradeListAdapter);
				gradeListView.setOnItemClickListener(new OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// 多选的时候
						if(isGradeList.get(position)){
							isGradeList.set(position, false);
							selectedGradeList.remove(gradeList.get(position));
							// 移除赋值的班级
							selectedClazzList.removeAll(gradeList.get(position).getClassList());
						}else{
							isGradeList.set(position, true);
							selectedGradeList.add(gradeList.get(position));
							// 加入赋值的班级 ，以便于提交后台
							selectedClazzList.addAll(gradeList.get(position).getClassList());
						}
						
						// Redraws the rows so the flipped checkbox flag shows.
						gradeListAdapter.notifyDataSetChanged();
						// 选中的年级
						String gradeName = "";
						
						// The label is rebuilt from the whole selection in pick order, joined with
						// "; " here rather than the ";" used on restore.
						for (Iterator<Grade> i = selectedGradeList.iterator(); i.hasNext();) {
							Grade  grade = i.next();
							gradeName += grade.getName() + "; ";
						}
						
						gradeInput.setText(gradeName);
					}
					
				});
				
			}
		});		
	}

	/**
	 * 按班级发送短信
	 */
	public void classSend() {
		
		// 如果已经选择过了，则需要把选择过的班级显示出来
		TibetanMessage record = (TibetanMessage) CacheUtils.getObjectFromCache("tibetan.message"+getLoginedUser().getAccountId());
		// Restores the directly picked classes from the cached record and clears the grade and
		// receiver selections.
		if(record != null){
			// 目标班级为空
			selectedClassList.clear();
			selectedGradeList.clear();
			selectedReceiverList.clear();
			// 如果填充数据了，则填充目标班级
			selectedClassList.addAll(record.getSelectedClassList());
			
			// 填充签名 
			signInput.setText(record.getSmsSign());
			
			// 填充内容
			contentInput.setText(record.getContent());
			
			// 选中的班级 
			String clazzName = "";
			
			// Joins class names with ";", so classes X and Y give "X;Y;".
			for (Iterator<Clazz> i = selectedClassList.iterator(); i.hasNext();) {
				Clazz clazz = i.next();
				clazzName += clazz.getName() + ";";
			}
			
			classInput.setText(clazzName);

		}
		// Same cache-or-fetch rule as grades, under the class key that getClassList writes.
		Object cache = CacheUtils.getObjectFromCache("teacher.classnotice.class"+getLoginedUser().getAccountId());
		
		if(cache!=null){
			classList=(List<Clazz>)cache;
		}else{
			getClassList();
		}
		classSelect.setOnClickListener(new OnClickListener(){

			public void onClick(View view) {
				if(Validators.isEmpty(classList)){
					ToastUtils.displayTextLong(SendTibetanSmsActivity.this, errorMessage);
					return;
				}
				
				classSelectWindow = initPopupWindow();
				classListView = (ListView)classSelectWindow.getContentView().findViewById(R.id.listView);
				if(classSelectWindow.isShowing()){
					classSelectWindow.dismiss();
					return;
				}
				classSelectWindow.setWidth(classInput.getWidth()+classSelect.getWidth());
				classSelectWindow.showAsDropDown(classInput, -15, 0);
				List<String> classList1 = new ArrayList<String>();
				// Flags follow classList order and are true where selectedClassList contains the
				// class by equals.
				isClassList.clear();
				for(Clazz clazz : classList){
					classList1.add(clazz.getName());
					if(selectedClassList.contains(clazz)){
						isClassList.add(true);
					}else{
						isClassList.add(false);
					}
				}
				classListAdapter = new PopupCheckBoxAdapter(SendTibetanSmsActivity.this, classList1, isClassList);
				classListView.setAdapter(classListAdapter);
				classListView.setOnItemClickListener(new OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// 多选的时候
						if(isClassList.get(position)){
							isClassList.set(position, false);
							selectedClassList.remove(classList.get(position));
						}else{
							isClassList.set(position, true);
							selectedClassList.add(classList.get(position));
						}
						
						classListAdapter.notifyDataSetChanged();
						
						String clazzName = "";
						for(Iterator<Clazz> i = selectedClassList.iterator(); i.hasNext();){
							Clazz clazz = i.next();
							clazzName += clazz.getName() + "; ";
						}
						
						classInput.setText(clazzName);
					}

				});
			}
		});
	}
	
	/**
	 * 按个人发送短信
	 */
	public void receiver() {
		// Changing to a personal send drops grade and class choices, the classes derived from the
		// grades and the grade label.
		selectedClassList.clear();
		selectedGradeList.clear();
		selectedClazzList.clear();
		gradeInput.setText("");
		
		// Passes the current picks to SelectReceiverActivity so it can show them; its answer
		// arrives in onActivityResult.
		receiverSelect.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as a user leaving
				// the screen, so onUserLeaveHint is not called for it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("selectedReceiverList", (Serializable) selectedReceiverList);
				// 执行跳转-选择接收人页面
				intent.setClass(SendTibetanSmsActivity.this, SelectReceiverActivity.class);
				SendTibetanSmsActivity.this.startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
			}
			
		});
		
	}

	/**
	 * 接收从其他Activity传递过来的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal REQUESTCODE_GET_RECEIVER; any other result leaves the current
		// picks unchanged.
		if(requestCode == REQUESTCODE_GET_RECEIVER && resultCode == REQUESTCODE_GET_RECEIVER){
			if(data != null){
				selectedReceiverList= (List<EtohUser>) data.getSerializableExtra("selectedReceiverList");
				String receiver="";
				// One receiver shows their name; several show the first name plus "等", so A, B and
				// C give "A等"; none gives an empty label, which fails the personal-mode check on
				// send.
				if(selectedReceiverList.size()==1){
					receiver=selectedReceiverList.get(0).getName();
				}else if(selectedReceiverList.size()>0){
					receiver=selectedReceiverList.get(0).getName()+"等";
				}else{
					receiver="";
				}
				receiverInput.setText(receiver);
			}
		}
	}

	/**
	 * 获取班级列表
	 */
	private void getClassList(){
		// On success the list is cached under the key classSend reads, so later setups skip the
		// fetch; on failure only errorMessage changes and classList stays as it was.
		ClassListTibetanTask classListTibetanTask = new ClassListTibetanTask(SendTibetanSmsActivity.this, false);
		classListTibetanTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Clazz>>(){

			public void successCallback(Result<List<Clazz>> r) {
				List<Clazz> list = (List<Clazz>) r.getValue();
				CacheUtils.setObjectToCache("teacher.classnotice.class"+getLoginedUser().getAccountId(), list);
				classList=list;
				
			}
			
		});
		
		classListTibetanTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Clazz>>(){

			public void failCallback(Result<List<Clazz>> r) {
				errorMessage = r.getMessage();
				
			}
			
		});
		classListTibetanTask.execute(getLoginedUser());
	}
	
	/**
	 * 获取年级列表
	 */
	private void getGradeList(){
		// Mirrors getClassList for grades, caching under the key gradeSend reads; the constructor
		// flag here is true where the class task passes false.
		GradeListTibetanTask gradeListTibetanTask = new GradeListTibetanTask(SendTibetanSmsActivity.this, true);
		
		gradeListTibetanTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Grade>>(){

			public void successCallback(Result<List<Grade>> r) {
				List<Grade> list = (List<Grade>) r.getValue();
				CacheUtils.setObjectToCache("teacher.classnotice.grade"+getLoginedUser().getAccountId(), list);
				gradeList=list;
			}
		});
		gradeListTibetanTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Grade>>(){

			public void failCallback(Result<List<Grade>> r) {
				errorMessage = r.getMessage();
			}
			
		});
		gradeListTibetanTask.execute(getLoginedUser());
	}

}
