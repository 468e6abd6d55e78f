/*
 * Runs a form where a teacher picks an exam or a quiz, then a class, then subjects, and sends the
 * scores through SendScoreTask. The isExam flag decides which data each picker reads. An exam
 * carries a class list whose classes carry subject lists, and several subjects can be checked. A
 * quiz carries one class with one subject. Picks must go in order, exam then class then subject:
 * each pick clears the picks below it, and the validate methods block a picker until the fields
 * above it are filled. Exam lists and the settings of the last successful send are cached per
 * account id and restored on start.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SlipButton;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.message.PopupCheckBoxAdapter;
import net.quatenex.szxy.zj.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zj.android.asynctask.message.ExamNameClassSubjectListTask;
import net.quatenex.szxy.zj.android.asynctask.message.SendScoreTask;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.Exam;
import net.quatenex.szxy.zj.android.entity.Score;
import net.quatenex.szxy.zj.android.entity.Subject;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * The selection fields below are shared by all the picker listeners and the send button, so each
 * listener depends on what earlier picks stored.
 */
public class SendScoreActivity extends TitleBaseActivity {

	/**
	 * True means exam mode, false means quiz mode. The radio listener, the teacher's role and a
	 * restored Score all set it. It picks which lists the three pickers read and becomes type 1 or
	 * 2 on send.
	 */
	private boolean isExam = true;
	@InjectView(R.id.examTypeRadio)
	private RadioGroup examTypeRadio;
	
	@InjectView(R.id.examRadio)
	private RadioButton examRadio;
	
	@InjectView(R.id.quizRadio)
	private RadioButton quizRadio;
	
	@InjectView(R.id.examNameSelect)
	private ImageButton examNameSelect;
	
	@InjectView(R.id.examNameInput)
	private TextView examNameInput;
	
	@InjectView(R.id.classSelect)
	private ImageButton classSelect;
	
	@InjectView(R.id.classInput)
	private TextView classInput;
	
	@InjectView(R.id.subjectSelect)
	private ImageButton subjectSelect;
	
	@InjectView(R.id.subjectInput)
	private TextView subjectInput;
	
	@InjectView(R.id.signInput)
	private EditText signInput;
	
	@InjectView(R.id.sendZeroScoreBtn)
	private SlipButton sendZeroScoreBtn;
	
	@InjectView(R.id.sendAverageScoreBtn)
	private SlipButton sendAverageScoreBtn;
	
	@InjectView(R.id.sendRemarkBtn)
	private SlipButton sendRemarkBtn;
	
	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;
	
	@InjectView(R.id.flag)
	private ImageView flag;
	
	@InjectView(R.id.text)
	private TextView text;
	
	/**
	 * Rebuilt on every opening of the exam-name popup, for either mode.
	 */
	private PopupListAdapter examNameListAdapter;
	
	private PopupListAdapter classListAdapter;

	/**
	 * Used only in exam mode, where several subjects can be checked at once.
	 */
	private PopupCheckBoxAdapter examSubjectListAdapter;
	
	/**
	 * Used only in quiz mode, where the list holds just the quiz's one subject.
	 */
	private PopupListAdapter quizSubjectListAdapter;
	
	private PopupWindow examNameSelectWindow, classSelectWindow, subjectSelectWindow;
	
	private ListView examNameListView, classListView, subjectListView;
	
	/**
	 * Filled from the per-account cache or by getExamList's callback. Until that task returns,
	 * they keep whatever value they had.
	 */
	private List<Exam> examList, quizList;
	
	/**
	 * The classes of the selected exam. It feeds the exam-mode class picker and is set by an exam
	 * pick or a restored Score.
	 */
	private List<Clazz> clazzList;
	
	private List<Subject> subjectList;
	
	/**
	 * The single class of the selected quiz, taken from Exam.getClazz. It is the only entry the
	 * quiz class picker offers.
	 */
	private Clazz clazz;
	
	/**
	 * The single subject of the quiz class. The quiz subject picker lists only this subject.
	 */
	private Subject subject;
	
	/**
	 * Ids sent to the server, joined with "; ". It is not created here: a restored Score or any
	 * exam or class pick assigns it.
	 */
	private List<String> selectedSubjectIdsList;
	
	/**
	 * Checkbox states for the exam subject popup, matched by index to the subject names shown
	 * there.
	 */
	private List<Boolean> isSelectedSubjectList = new ArrayList<Boolean>();
	
	/**
	 * Names kept in step with selectedSubjectIdsList in exam mode. They are shown joined in
	 * subjectInput and matched by name when the popup opens.
	 */
	private List<String> selectedSubjectNameList = new ArrayList<String>();
	
	// 记录已经选中的对象
	private Exam selectedExam;
	
	private Clazz selectedClass;
	
	/**
	 * Created with the activity, so the delayed banner-hiding runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initWidgits works on the views of this layout, so it runs after setContentView.
		setContentView(R.layout.send_score);
		
		initWidgits();
	}
	
	/**
	 * The back button calls onBackPress. The send button validates the form, joins the subject ids
	 * and starts SendScoreTask, whose callbacks show a status banner for three seconds.
	 */
	@Override
	protected TitleBarWraper initTitle() {
		rightBtn.setBackgroundResource(R.drawable.btn_title_send);
		
		View.OnClickListener backClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		};
		
		View.OnClickListener rightClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Hides the soft keyboard first, so it does not cover the toast or banner that
		        // follows.
		        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
				
				
				// 1：大考，2：小测验
				int type = isExam ? 1 : 2;
				
				final String examName = examNameInput.getText().toString();
				final String className = classInput.getText().toString();
				final String subjectName = subjectInput.getText().toString();
				final String sign = signInput.getText().toString();
				
				// Stops at the first empty field in the order exam, class, subject, with a toast
				// for that field.
				if(!validateIsNotEmpty(examName, className, subjectName)) {
					return ;
				}
				
				// 转换
				String subjectIdsStr = "";
				// Joins the ids with a trailing separator, e.g. ids "3" and "7" give "3; 7; ".
				for(int i = 0; i < selectedSubjectIdsList.size(); i++) {
					subjectIdsStr = subjectIdsStr + selectedSubjectIdsList.get(i) + "; ";
				}
				
				SendScoreTask sendScoreTask = new SendScoreTask(SendScoreActivity.this, true);
				
				sendScoreTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

					@Override
					public void successCallback(Result<String> result) {
						// Shows the success banner. The posted runnable hides it again after 3000
						// ms.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_success);
						text.setText("发送成功");
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);
						
						// 这样做的目的是不改变原有的值。
						List<String> subjectIdsCacheList = new ArrayList<String>();
						subjectIdsCacheList.addAll(selectedSubjectIdsList);
						List<String> subjectNamesCacheList = new ArrayList<String>();
						subjectNamesCacheList.addAll(selectedSubjectNameList);
						
						// The snapshot is stored under "teacher.score" plus the account id, the
						// key initWidgits reads on the next start to refill the form.
						Score score = new Score();
						score.setExam(isExam);
						score.setSelectedClass(selectedClass);
						score.setSelectedExam(selectedExam);
						score.setSelectedSubjectIdsList(subjectIdsCacheList);
						score.setSelectedSubjectNameList(subjectNamesCacheList);
						score.setSmsSign(sign);
						score.setSendZeroScore(sendZeroScoreBtn.isChecked());
						score.setSendAverageScore(sendAverageScoreBtn.isChecked());
						score.setSendRemark(sendRemarkBtn.isChecked());
						
						CacheUtils.setObjectToCache("teacher.score" + getLoginedUser().getAccountId(), score);
					}
				});
				
				sendScoreTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

					@Override
					public void failCallback(Result<String> result) {
						// A failed send writes nothing to the cache, so settings from the last
						// successful send stay restorable.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_failure);
						text.setText("发送失败");
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);
						
					}
				});
				
				// The task gets these arguments in order: user, type, exam id, class id, joined
				// subject ids, sign text and the three switch states. The sign is only the typed
				// text; the hint holding the user's name is not sent.
				sendScoreTask.execute(getLoginedUser(), Integer.valueOf(type), selectedExam.getId(), selectedClass.getId(),
						subjectIdsStr, sign, sendZeroScoreBtn.isChecked(), sendAverageScoreBtn.isChecked(), sendRemarkBtn.isChecked());
				
			}
		};
		
		return new TitleBarWraper("发成绩", backClickListener, "发送", rightClickListener);
	}
	
	/**
	 * Shows the exam and quiz radios by teacher role, loads the exam lists, refills the form from
	 * the last send, then attaches the radio and picker listeners.
	 */
	private void initWidgits() {
		// 根据老师身份显示大考、小测验选项
		if(getLoginedUser().isClassChargeTeacher() && !getLoginedUser().isCourseChargeTeacher()) {
			// A class-charge teacher who is not a course-charge teacher sees only the exam option,
			// and isExam keeps its default of true.
			examRadio.setVisibility(View.VISIBLE);
		} else if(!getLoginedUser().isClassChargeTeacher() && getLoginedUser().isCourseChargeTeacher()) {
			// A course-charge teacher who is not a class-charge teacher sees only the quiz option,
			// so the mode is switched to quiz here.
			quizRadio.setVisibility(View.VISIBLE);
			isExam = false;
			quizRadio.setChecked(true);
		} else if(getLoginedUser().isClassChargeTeacher() && getLoginedUser().isCourseChargeTeacher()) {
			// A teacher with both roles sees both options, and exam stays selected by default.
			examRadio.setVisibility(View.VISIBLE);
			quizRadio.setVisibility(View.VISIBLE);
		}
		
		
		// 初始化examList, 从缓存获取考试信息
		Object cacheObject = CacheUtils.getObjectFromCache("teacher.score.exam" + getLoginedUser().getAccountId());
		if(cacheObject != null) {
			// The cached map holds the keys "exam" and "quiz", the same keys getExamList writes.
			HashMap<String, List<Exam>> cacheMap = (HashMap<String, List<Exam>>) cacheObject;
			examList = cacheMap.get("exam");
			quizList = cacheMap.get("quiz");
		} else {
			// Asynchronous: the lists are filled only when the task's success callback runs.
			getExamList();
		}
		
		// 从缓存获取上次发送的考试、班级、科目等设置
		Object scoreCacheObject = CacheUtils.getObjectFromCache("teacher.score" + getLoginedUser().getAccountId());
		if(scoreCacheObject != null) {
			Score score = (Score) scoreCacheObject;
			
			selectedExam = score.getSelectedExam();
			// Taking the class and subject lists from the restored objects lets the pickers work
			// without picking the exam and class again.
			clazzList = selectedExam.getClassList();
			
			clazz = selectedExam.getClazz();
			
			selectedClass = score.getSelectedClass();
			subjectList = selectedClass.getSubjectList();
			
			subject = selectedClass.getSubject();
			// The restored lists are copied into fresh lists, so later picks do not change the
			// lists inside the cached Score.
			selectedSubjectIdsList = new ArrayList<String>();
			selectedSubjectIdsList.addAll(score.getSelectedSubjectIdsList());
			selectedSubjectNameList.clear();
			selectedSubjectNameList.addAll(score.getSelectedSubjectNameList());
			
			isExam = score.isExam();
			// The radio listener that clears the inputs is attached only after this block, so
			// checking a radio here keeps the restored texts.
			if(isExam) {
				examRadio.setChecked(true);
				// Rebuilds the same joined text the subject picker shows, e.g. "Math; Art; ".
				String text = "";
				for(int i = 0; i < selectedSubjectNameList.size(); i++) {
					text = text + selectedSubjectNameList.get(i) + "; ";
				}
				subjectInput.setText(text);
			} else {
				quizRadio.setChecked(true);
				subjectInput.setText(subject.getName());
			}
			
			examNameInput.setText(selectedExam.getName());
			
			classInput.setText(selectedClass.getName());
			
			signInput.setText(score.getSmsSign());
			
			sendZeroScoreBtn.setChecked(score.isSendZeroScore());
			sendAverageScoreBtn.setChecked(score.isSendAverageScore());
			sendRemarkBtn.setChecked(score.isSendRemark());
		} else {
			// With nothing cached, the average-score switch starts on and the other two keep their
			// layout defaults.
			sendAverageScoreBtn.setChecked(true);
		}
		
		// Switching mode clears the three input texts only. The selected objects and subject lists
		// stay as they were, but the class and subject pickers stay blocked until a new exam name
		// fills the text.
		examTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == examRadio.getId()) {
					isExam = true;
				} else if(checkedId == quizRadio.getId()) {
					isExam = false;
				}
				examNameInput.setText("");
				classInput.setText("");
				subjectInput.setText("");
			}
		});
		
		examNameSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty exam or quiz list shows a toast instead of the popup.
				if(isExam) {
					if(Validators.isEmpty(examList)) {
						ToastUtils.displayTextShort(SendScoreActivity.this, "还未维护大考信息");
						return ;
					}
					// Each click builds a new popup through initPopupWindow.
					examNameSelectWindow = initPopupWindow();
					examNameListView = (ListView) examNameSelectWindow.getContentView().findViewById(R.id.listView);
					if(examNameSelectWindow.isShowing()) {
						examNameSelectWindow.dismiss();
						return ;
					} else {
						// The width covers the input plus the button plus 15 px, and the -15 x
						// offset shifts the popup left by that same margin.
						examNameSelectWindow.setWidth(examNameInput.getWidth() + examNameSelect.getWidth() + 15);
						examNameSelectWindow.showAsDropDown(examNameInput, -15, 0);
					}
					
					final List<String> examNameList = new ArrayList<String>();
					for(Exam exam : examList) {
						examNameList.add(exam.getName());
					}
					
					examNameListAdapter = new PopupListAdapter(SendScoreActivity.this, examNameList);
					examNameListView.setAdapter(examNameListAdapter);
					
					examNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String examName = examNameList.get(position);
							examNameInput.setText(examName);
							examNameSelectWindow.dismiss();
							
							// 清空选中的班级、科目
							classInput.setText("");
							subjectInput.setText("");
							// Clears the class text and the subject state, since classes and
							// subjects depend on the exam.
							isSelectedSubjectList = new ArrayList<Boolean>();
							selectedSubjectNameList = new ArrayList<String>();
							selectedSubjectIdsList = new ArrayList<String>();
							
							// Matches by name with no break, so if names repeat, the last matching
							// exam wins.
							for(Exam exam : examList) {
								if(examName.equals(exam.getName())) {
									selectedExam = exam;
									clazzList = exam.getClassList();
								}
							}
						}
					});
				} else {
					// The quiz branch mirrors the exam branch but reads quizList.
					if(Validators.isEmpty(quizList)) {
						ToastUtils.displayTextShort(SendScoreActivity.this, "还未维护小测验信息");
						return ;
					}
					examNameSelectWindow = initPopupWindow();
					examNameListView = (ListView) examNameSelectWindow.getContentView().findViewById(R.id.listView);
					if(examNameSelectWindow.isShowing()) {
						examNameSelectWindow.dismiss();
						return ;
					} else {
						examNameSelectWindow.setWidth(examNameInput.getWidth() + examNameSelect.getWidth() + 15);
						examNameSelectWindow.showAsDropDown(examNameInput, -15, 0);
					}
					
					final List<String> quizNameList = new ArrayList<String>();
					for(Exam exam : quizList) {
						quizNameList.add(exam.getName());
					}
					
					examNameListAdapter = new PopupListAdapter(SendScoreActivity.this, quizNameList);
					examNameListView.setAdapter(examNameListAdapter);
					
					examNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String examName = quizNameList.get(position);
							examNameInput.setText(examName);
							examNameSelectWindow.dismiss();
							
							// 清空选中的班级、科目
							classInput.setText("");
							subjectInput.setText("");
							// A quiz pick resets only the id list. The quiz class is then read
							// from the chosen exam's single class.
							selectedSubjectIdsList = new ArrayList<String>();
							
							for(Exam exam : quizList) {
								if(examName.equals(exam.getName())) {
									selectedExam = exam;
									clazz = exam.getClazz();
									// The first quiz with the matching name wins.
									break;
								}
							}
						}
					});
				}
			}
		});
		
		classSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String examName = examNameInput.getText().toString();
				// Needs an exam name first, because the class list comes from the picked exam or
				// quiz.
				if(!validateExamNameIsNotEmpty(examName)) {
					return ;
				}
				
				if(isExam) {
					
					classSelectWindow = initPopupWindow();
					classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
					if(classSelectWindow.isShowing()) {
						classSelectWindow.dismiss();
						return ;
					} else {
						// Unlike the exam popup, this width adds no 15 px margin, though the -15
						// offset remains.
						classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
						classSelectWindow.showAsDropDown(classInput, -15, 0);
					}
					
					final List<String> examClassNameList = new ArrayList<String>();
					for(Clazz clazz : clazzList) {
						examClassNameList.add(clazz.getName());
					}
					
					classListAdapter = new PopupListAdapter(SendScoreActivity.this, examClassNameList);
					classListView.setAdapter(classListAdapter);
					
					classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String className = examClassNameList.get(position);
							classInput.setText(className);
							classSelectWindow.dismiss();
							
							// 清空已经选中的科目
							subjectInput.setText("");
							// A new class means a new subject list, so all checked subjects are
							// dropped.
							isSelectedSubjectList = new ArrayList<Boolean>();
							selectedSubjectNameList = new ArrayList<String>();
							selectedSubjectIdsList = new ArrayList<String>();
							
							for(Clazz clazz : clazzList) {
								if(className.equals(clazz.getName())) {
									selectedClass = clazz;
									subjectList = clazz.getSubjectList();
									// The first class with the matching name is used.
									break;
								}
							}
						}
					});
				} else {
					classSelectWindow = initPopupWindow();
					classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
					if(classSelectWindow.isShowing()) {
						classSelectWindow.dismiss();
						return ;
					} else {
						classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
						classSelectWindow.showAsDropDown(classInput, -15, 0);
					}
					
					final List<String> quizClassNameList = new ArrayList<String>();
					// A quiz offers exactly one class, the one stored by the quiz pick.
					quizClassNameList.add(clazz.getName());
					
					classListAdapter = new PopupListAdapter(SendScoreActivity.this, quizClassNameList);
					classListView.setAdapter(classListAdapter);
					
					classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String className = quizClassNameList.get(position);
							classInput.setText(className);
							classSelectWindow.dismiss();
							
							subjectInput.setText("");
							selectedSubjectIdsList = new ArrayList<String>();
							
							// Picking it also takes the class's single subject for the quiz
							// subject picker.
							selectedClass = clazz;
							subject = clazz.getSubject();
						}
					});
				}
				
			}
		});
		
		
		subjectSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String examName = examNameInput.getText().toString();
				final String className = classInput.getText().toString();
				// Needs both an exam name and a class name before subjects can be listed.
				if(!validateExamNameAndClassIsNotEmpty(examName, className)) {
					return ;
				}
				
				if(isExam) {
					subjectSelectWindow = initPopupWindow();
					subjectListView = (ListView) subjectSelectWindow.getContentView().findViewById(R.id.listView);
					if(subjectSelectWindow.isShowing()) {
						subjectSelectWindow.dismiss();
						return ;
					} else {
						subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
						subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
					}
					
					final List<String> examSubjectNameList = new ArrayList<String>();
					for(Subject subject : subjectList) {
						examSubjectNameList.add(subject.getName());
					}
					
					// Adds one flag per subject name, true when the name is already selected. E.g.
					// subjects [Math, Art] with [Art] selected add false, true.
					for(int i = 0; i < examSubjectNameList.size(); i++) {
						if(selectedSubjectNameList.contains(examSubjectNameList.get(i))) {
							isSelectedSubjectList.add(true);
						} else {
							isSelectedSubjectList.add(false);
						}
					}
					// The adapter gets the same flag list the click handler toggles, so
					// notifyDataSetChanged shows each toggle.
					examSubjectListAdapter = new PopupCheckBoxAdapter(SendScoreActivity.this, examSubjectNameList, isSelectedSubjectList);
					subjectListView.setAdapter(examSubjectListAdapter);
					subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Flips the checkbox at the tapped position.
							if(isSelectedSubjectList.get(position)) {
								isSelectedSubjectList.set(position, false);
							} else {
								isSelectedSubjectList.set(position, true);
							}
							
							examSubjectListAdapter.notifyDataSetChanged();
							String subjectName = examSubjectNameList.get(position);
							
							String subjectId = "";
							String subjectNameCache = "";
							
							// Looks up the subject's id by its display name. The first match wins.
							for(Subject subject : subjectList) {
								if(subjectName.equals(subject.getName())) {
									subjectId = subject.getId();
									subjectNameCache = subject.getName();
									break;
								}
							}
							
							// Keeps ids and names in step: a name that is absent is added, and a
							// name that is present is removed once its box is unchecked. E.g. with
							// [Math] selected, tapping Art adds it, and tapping Math again removes
							// it.
							if(Validators.isEmpty(selectedSubjectNameList)) {
								selectedSubjectIdsList.add(subjectId);
								selectedSubjectNameList.add(subjectNameCache);
							} else {
								if(selectedSubjectNameList.contains(subjectNameCache)) {
									if(!isSelectedSubjectList.get(position)) {
										selectedSubjectIdsList.remove(subjectId);
										selectedSubjectNameList.remove(subjectNameCache);
									}
								} else {
									selectedSubjectIdsList.add(subjectId);
									selectedSubjectNameList.add(subjectNameCache);
								}
							}
							
							// Redraws the joined text, or clears it when nothing is selected.
							if(Validators.isEmpty(selectedSubjectNameList)) {
								subjectInput.setText("");
							} else {
								String text = "";
								for(int i = 0; i < selectedSubjectNameList.size(); i++) {
									text = text + selectedSubjectNameList.get(i) + "; ";
								}
								subjectInput.setText(text);
							}
							
						}
					});
					
				} else {
					// The quiz branch is a single-choice list built from the quiz class's one
					// subject.
					subjectSelectWindow = initPopupWindow();
					subjectListView = (ListView) subjectSelectWindow.getContentView().findViewById(R.id.listView);
					if(subjectSelectWindow.isShowing()) {
						subjectSelectWindow.dismiss();
						return ;
					} else {
						subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
						subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
					}
					
					final List<String> quizSubjectNameList = new ArrayList<String>();
					quizSubjectNameList.add(subject.getName());
					
					quizSubjectListAdapter = new PopupListAdapter(SendScoreActivity.this, quizSubjectNameList);
					subjectListView.setAdapter(quizSubjectListAdapter);
					subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String subjectName = quizSubjectNameList.get(position);
							subjectInput.setText(subjectName);
							subjectSelectWindow.dismiss();
							
							// A quiz has one subject, so the pick replaces the list.
							selectedSubjectIdsList.clear();
							selectedSubjectIdsList.add(subject.getId());
						}
					});
				}
			}
		});
		
		// The hint shows the user's name while the sign field is empty.
		signInput.setHint(getLoginedUser().getName());
	}
	
	/**
	 * Fetches the exam and quiz lists in the background. On success it caches the map per account
	 * and fills examList and quizList. Nothing is done on failure.
	 */
	private void getExamList() {
		// 考试组，小测验
		ExamNameClassSubjectListTask examNameClassSubjectListTask = new ExamNameClassSubjectListTask(SendScoreActivity.this, true);
		
		examNameClassSubjectListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<HashMap<String, List<Exam>>>() {
			
			@Override
			public void successCallback(Result<HashMap<String, List<Exam>>> result) {
				HashMap<String, List<Exam>> map = result.getValue();
				CacheUtils.setObjectToCache("teacher.score.exam" + getLoginedUser().getAccountId(), map);
				examList = map.get("exam");
				quizList = map.get("quiz");
			}
		});

		examNameClassSubjectListTask.execute(getLoginedUser());
	}
	
	
	/**
	 * Shows a toast and returns false when no exam name is chosen.
	 */
	private boolean validateExamNameIsNotEmpty(String examName) {
		if(StringUtils.isEmpty(examName)) {
			ToastUtils.displayTextShort(SendScoreActivity.this, "请选择考试名称");
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks the exam name first, so only the first missing field gets a toast.
	 */
	private boolean validateExamNameAndClassIsNotEmpty(String examName, String className) {
		if(!validateExamNameIsNotEmpty(examName)) {
			return false;
		}
		
		if(StringUtils.isEmpty(className)) {
			ToastUtils.displayTextShort(SendScoreActivity.this, "请选择班级");
			return false;
		}

		return true;
	}

	/**
	 * Extends the chain with the subject. The send button uses it as its single form check.
	 */
	private boolean validateIsNotEmpty(String examName, String className, String subjectName) {
		if(!validateExamNameAndClassIsNotEmpty(examName, className)) {
			return false;
		}
		
		if(StringUtils.isEmpty(subjectName)) {
			ToastUtils.displayTextShort(SendScoreActivity.this, "请选择发送科目");
			return false;
		}

		return true;
	}
	
	/**
	 * Inflates the shared list layout. The starting width comes from examNameInput, and each
	 * caller replaces it with setWidth before showing. The popup is focusable and gets a
	 * background drawable before it is returned.
	 */
	private PopupWindow initPopupWindow() {
		LayoutInflater mLayoutInflater = SendScoreActivity.this.getLayoutInflater();
		View view = mLayoutInflater.inflate(R.layout.popupwindow_list, null);
		PopupWindow popupWindow = new PopupWindow(view, examNameInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
		
		return popupWindow;
	}
}
