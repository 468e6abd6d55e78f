/*
 * Loads the latest messages for the logged-in account and maps the JSON array in the reply into a
 * list of MessageDto inside a Result. The LoginedUser comes from the first Params element, and its
 * account id is the only form field. Connection, server-flag and parse failures each become a
 * failed Result carrying a message instead of an exception.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MessageDto;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestMsgTask extends AbstractTask {
    public LatestMsgTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }
    
    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramValue = new HashMap<String, String>();
        paramValue.put("accountId", loginedUser.getAccountId());
        
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getLatestMessage.htm";
            String responseJsonContent = HttpUtils.requestURLPost(url, paramValue, loginedUser.getAccountId());
            if (StringUtils.isEmpty(responseJsonContent)) {
                return new Result(false, "连接服务器失败");
            }
            
            LogUtils.debug(responseJsonContent);
            try {
                JSONObject object = new JSONObject(responseJsonContent);
                
                boolean success = "1".equals(object.getString("success"));
                if(success) {
                    List<MessageDto> messageDtoList = new ArrayList<MessageDto>();
                    // objectMsgList is required on success; an empty array gives an empty list in
                    // a Result that still counts as successful.
                    JSONArray array = object.getJSONArray("objectMsgList");
                    for(int i=0;i<array.length();i++) {
                        JSONObject messageObject=array.getJSONObject(i);
                        MessageDto messageDto = new MessageDto();
                        // type and unReadMsgCount are read as strings and converted with
                        // Integer.valueOf, so a non-numeric value throws NumberFormatException,
                        // which the JSON catch below does not handle.
                        messageDto.setMsgType(Integer.valueOf(messageObject.getString("type")));
                        messageDto.setSendTime(messageObject.getString("sendTime"));
                        messageDto.setRealContent(messageObject.getString("content"));
                        messageDto.setSenderName(messageObject.getString("senderNameDesc"));
                        messageDto.setReceiverName(messageObject.getString("receiverNameDesc"));
                        messageDto.setUnReadMsgCount(Integer.valueOf(messageObject.getString("unReadMsgCount")));
                        messageDtoList.add(messageDto);
                    }
                    return new Result(true, null, messageDtoList);
                } else {
                    String errorMessage = object.getString("message");
                    return new Result(false, errorMessage);
                }
            } catch (JSONException e) {
                LogUtils.error(e);
                return new Result(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            return new Result(false, "请求异常");
        }
    }
}
