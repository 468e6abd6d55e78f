/*
 * Fetches the exams and quizzes for the user and returns a Result holding a map with two keys.
 * "exam" maps to ordinary exams, each with its classes and each class with its subjects. "quiz"
 * maps to quizzes, each tied to exactly one class and one subject. Both lists reuse the Exam type
 * but fill different fields: exams use setClassList and Clazz.setSubjectList, while quizzes use
 * setClazz and Clazz.setSubject. The two arrays are parsed inside a single try, so a fault in
 * either discards both.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.Exam;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Subject;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据用户获取考试班级科目
 */
public class ExamNameClassSubjectListTask extends AbstractTask<HashMap<String, List<Exam>>> {

    public ExamNameClassSubjectListTask(Context context, boolean openDialog) {
        super(context, openDialog);
    }

    @Override
    protected Result<HashMap<String, List<Exam>>> doHttpRequest(Object... params) {
        Result<HashMap<String, List<Exam>>> result = null;
        // params[0] must be a LoginedUser. The cast is outside the try, so a wrong argument is
        // thrown rather than reported in the Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramMap = new HashMap<String, String>();
        // Only the account id is posted; no charge-teacher flags are sent for this lookup.
        paramMap.put("accountId", loginedUser.getAccountId());

        try {
            String resp = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/message/getExamNameClassSubjectList2.htm", paramMap,
                    loginedUser.getAccountId());

            if (StringUtils.isEmpty(resp)) {
                result = new Result<HashMap<String, List<Exam>>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(resp);
                try {
                    JSONObject respJson = new JSONObject(resp);

                    String success = respJson.getString("success");
                    if ("1".equals(success)) {
                        // Both keys are put on every success path, so neither value is null then.
                        // An empty server array gives an empty list under its key.
                        HashMap<String, List<Exam>> jsonObjectObjectResultList = new HashMap<String, List<Exam>>();

                        // 非小测
                        List<Exam> jsonObjectObjectExamList = new ArrayList<Exam>();

                        JSONArray jsonObjectObjectExamListJsonArray = respJson
                                .getJSONArray("objectExamList");
                        // Three nested loops build exam, class and subject. For example, one exam
                        // with two classes of three subjects each gives one Exam whose classList
                        // holds 2 Clazz objects, each with a subjectList of 3.
                        for (int i = 0; i < jsonObjectObjectExamListJsonArray.length(); i++) {
                            JSONObject jsonObject = jsonObjectObjectExamListJsonArray
                                    .getJSONObject(i);

                            Exam exam = new Exam();
                            exam.setId(jsonObject.getString("examId"));
                            exam.setName(jsonObject.getString("examName"));

                            JSONArray jsonObjectObjectClassListJsonArray = jsonObject
                                    .getJSONArray("objectClassList");

                            List<Clazz> classList = new ArrayList<Clazz>();
                            for (int j = 0; j < jsonObjectObjectClassListJsonArray.length(); j++) {
                                JSONObject jsonObject2 = jsonObjectObjectClassListJsonArray
                                        .getJSONObject(j);

                                Clazz clazz = new Clazz();
                                clazz.setId(jsonObject2.getString("classId"));
                                clazz.setName(jsonObject2.getString("className"));

                                // Every class inside an exam must carry objectSubjectList, even if
                                // it is empty. A missing key throws JSONException and the whole
                                // map is lost.
                                JSONArray jsonObjectObjectSubjectListJsonArray = jsonObject2
                                        .getJSONArray("objectSubjectList");

                                List<Subject> subjectList = new ArrayList<Subject>();
                                for (int k = 0; k < jsonObjectObjectSubjectListJsonArray.length(); k++) {
                                    JSONObject jsonObject3 = jsonObjectObjectSubjectListJsonArray
                                            .getJSONObject(k);

                                    Subject subject = new Subject();
                                    subject.setId(jsonObject3.getString("subjectId"));
                                    subject.setName(jsonObject3.getString("subjectName"));

                                    subjectList.add(subject);
                                }

                                clazz.setSubjectList(subjectList);

                                classList.add(clazz);
                            }
                            exam.setClassList(classList);

                            jsonObjectObjectExamList.add(exam);
                        }

                        // 小测
                        List<Exam> jsonObjectObjectQuizList = new ArrayList<Exam>();
                        JSONArray jsonObjectObjectQuizListJsonArray = respJson
                                .getJSONArray("objectQuizList");
                        for (int i = 0; i < jsonObjectObjectQuizListJsonArray.length(); i++) {
                            JSONObject jsonObject = jsonObjectObjectQuizListJsonArray
                                    .getJSONObject(i);

                            Exam exam = new Exam();
                            exam.setId(jsonObject.getString("quizId"));
                            exam.setName(jsonObject.getString("quizName"));

                            // Quizzes use a single nested objectClass object, not an array. The
                            // subject sits one level deeper inside that class as objectSubject.
                            JSONObject objectClassJson = jsonObject.getJSONObject("objectClass");

                            Clazz clazz = new Clazz();
                            clazz.setId(objectClassJson.getString("classId"));
                            clazz.setName(objectClassJson.getString("className"));

                            JSONObject objectSubjectJson = objectClassJson
                                    .getJSONObject("objectSubject");

                            Subject subject = new Subject();
                            subject.setId(objectSubjectJson.getString("subjectId"));
                            subject.setName(objectSubjectJson.getString("subjectName"));

                            // This stores the one quiz subject, whereas exam classes hold a list
                            // through setSubjectList. For a quiz, the subject list is not filled
                            // here.
                            clazz.setSubject(subject);

                            // The quiz's class goes in the single clazz field, and its class list
                            // is left unset by this method.
                            exam.setClazz(clazz);

                            jsonObjectObjectQuizList.add(exam);
                        }

                        // The map is filled only after both arrays parse, so a failure in
                        // objectQuizList also drops the exam list already built.
                        jsonObjectObjectResultList.put("exam", jsonObjectObjectExamList);
                        jsonObjectObjectResultList.put("quiz", jsonObjectObjectQuizList);

                        result = new Result<HashMap<String, List<Exam>>>(true, null,
                                jsonObjectObjectResultList);
                    } else {
                        // 失败
                        String message = respJson.getString("message");
                        result = new Result<HashMap<String, List<Exam>>>(false, message);
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    // A missing key at any nesting depth, or a non-array where an array is
                    // expected, lands here.
                    result = new Result<HashMap<String, List<Exam>>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Exceptions from the post itself or a null website config become the generic
            // request-error Result.
            result = new Result<HashMap<String, List<Exam>>>(false, "请求异常");
        }
        return result;
    }

}
