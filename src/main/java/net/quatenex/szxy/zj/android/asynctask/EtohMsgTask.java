/*
 * Loads one page of inbox messages of a given type for the logged-in account, paging against the
 * list the screen already holds. The id of that shared list's first or last entry, chosen by
 * fromHead, is sent as an anchor. doHttpRequest builds a new list of display maps from the reply
 * without touching the shared list. onPostExecute then merges the page into the shared list at the
 * front or the end. Each map holds ready-to-show values, such as time formatted as yyyy-MM-dd
 * HH:mm.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从e政务平台获取收件箱信息，并保存到msgMapList中去
 */
public class EtohMsgTask extends AbstractTask {
    /**
     * Forwarded to the server unchanged as the msgType parameter.
     */
    private String msgType;
    /**
     * true asks for messages newer than the first entry and prepends them; false asks for older
     * ones after the last entry and appends them.
     */
    private boolean fromHead;
    /**
     * Owned by the caller and read here, then modified in onPostExecute; a null or empty list
     * means a first load with no anchor.
     */
    private List<HashMap<String, Object>> msgMapList;//消息列表

    public EtohMsgTask(final Context context, final Boolean showDialog, final String msgType, final boolean fromHead, final List<HashMap<String, Object>> msgMapList) {
        super(context, showDialog);
        this.msgType = msgType;
        this.fromHead = fromHead;
        this.msgMapList = msgMapList;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("msgType", msgType);
        // With no entries, the request carries only the account ID and message type, so no
        // messageId or getNewer is sent.
        if (msgMapList != null && !msgMapList.isEmpty()) {//非刷新获取数据
            if (fromHead) {//从头部获取新数据
                // Example: for ids [m9, m8, m7], fromHead true sends messageId m9 with getNewer
                // "true", and false sends m7 with "false". The cast requires each entry to hold a
                // String under "id".
                paramsMap.put("messageId", (String) msgMapList.get(0).get("id"));
                paramsMap.put("getNewer", "true");
            }
            else {//从尾部获取历史数据
                paramsMap.put("messageId", (String) msgMapList.get(msgMapList.size() - 1).get("id"));
                paramsMap.put("getNewer", "false");
            }
        }

        String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/android/inboxV2.htm", paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug(json);

        try {
            JSONObject jsonObj = new JSONObject(json);
            // This endpoint signals failure with "error" equal to "1" instead of a success flag; a
            // missing "error" key throws and is reported as a server error.
            if ("1".equals(jsonObj.getString("error"))) {//1:请求错误
                return new Result(false, "返回信息错误");
            }
            List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
            List<HashMap<String, Object>> unreadMapList = new ArrayList<HashMap<String, Object>>();
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo1 = jsonArray.getJSONObject(i);

                    HashMap<String, Object> map = new HashMap<String, Object>();//消息列表map
                    map.put("senderNameDesc", jo1.getString("senderNameDesc"));
                    // creationTimeLong is taken as epoch milliseconds and formatted with
                    // DateUtils.date2String using the minute-precision pattern.
                    map.put("time", DateUtils.date2String(new Date(jo1.getLong("creationTimeLong")), "yyyy-MM-dd HH:mm"));
                    map.put("typeStr", jo1.getString("typeStr"));
                    map.put("title", jo1.getString("title"));
                    map.put("realContent", jo1.getString("content"));
                    // The read state comes from the first receiver only, so "receivers" must hold
                    // at least one object or the whole page fails to parse.
                    map.put("read", jo1.getJSONArray("receivers").getJSONObject(0).getBoolean("read"));
                    map.put("id", jo1.getString("id"));
                    boolean needSms = jo1.getBoolean("needSms");
                    map.put("needSms", needSms);
                    // sendTime is present only when needSms is true, so readers of the map must
                    // allow for the key being absent.
                    if (needSms) {
                        map.put("sendTime", DateUtils.date2String(new Date(jo1.getLong("sendTimeLong")), "yyyy-MM-dd HH:mm"));
                    }

                    mapList.add(map);
                    if (!jo1.getJSONArray("receivers").getJSONObject(0).getBoolean("read")) {//未读消息
                        unreadMapList.add(map);
                    }

                }

            }
            // The message is null on success; the payload is the new page, not the shared list,
            // which is left for onPostExecute to fill.
            return new Result(true, null, mapList);
        }
        catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }

    /**
     * The list the screen shows is filled here, on the UI thread, and not while the request runs.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Result<Object> result) {
        // On failure the shared list is left unchanged; super runs in either case, after the
        // merge.
        if (result.isSuccess() && msgMapList != null) {
            if (fromHead) {
                // Inserting the page at index 0 keeps its own order ahead of the existing entries:
                // for existing [a, b] and page [x, y], the list becomes [x, y, a, b].
                msgMapList.addAll(0, (List<HashMap<String, Object>>) result.getObject());
            }
            else {
                msgMapList.addAll((List<HashMap<String, Object>>) result.getObject());
            }
        }
        super.onPostExecute(result);
    }
}
