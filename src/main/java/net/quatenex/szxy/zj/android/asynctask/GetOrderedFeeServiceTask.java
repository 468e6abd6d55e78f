/*
 * Fetches the fee service that the logged-in account has ordered and turns the JSON reply into a
 * FeeServiceUser wrapped in a Result. The base task passes doHttpRequest the Params array, and the
 * object in the first element must be a LoginedUser. That user's website config supplies the base
 * URL, and its account id is both the only form field and the third argument to the POST helper.
 * An empty reply, a failure flag from the server or a JSON read error each end in a failed Result
 * with a message.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.FeeServiceUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderedFeeServiceTask extends AbstractTask {
    public GetOrderedFeeServiceTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }
    
    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramValue = new HashMap<String, String>();
        paramValue.put("accountId", loginedUser.getAccountId());
        
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/feeService/getFeeService.htm";
        String responseJsonContent = HttpUtils.requestURLPost(url, paramValue, loginedUser.getAccountId());
        // StringUtils.isEmpty treats both null and "" as a failed connection, so parsing never
        // sees an empty body.
        if (StringUtils.isEmpty(responseJsonContent)) {
            return new Result(false, "连接服务器失败");
        }
        
        LogUtils.debug(responseJsonContent);
        try {
            JSONObject object = new JSONObject(responseJsonContent);

            // The success field is read as text and only the exact value "1" counts; any other
            // value returns the reply's message key as the failure text.
            boolean success = "1".equals(object.getString("success"));
            if(success) {
                FeeServiceUser feeServiceUser = new FeeServiceUser();
                double yearPayDiscount = object.getDouble("yearPayDiscount");
                boolean hasFeeService = object.getBoolean("hasFeeService");
                feeServiceUser.setYearPayDiscount(yearPayDiscount);
                feeServiceUser.setHasFeeService(hasFeeService);
                // Service details are read only when hasFeeService is true, so a reply without a
                // service may omit serviceId, price and both time strings, while the discount and
                // the flag are required either way.
                if(hasFeeService) {
                    int serviceId = object.getInt("serviceId");
                    String serviceName = object.getString("serviceName");
                    int price =object.getInt("price");
                    String startTimeStr =object.getString("startTimeStr");
                    String endTimeStr = object.getString("endTimeStr");
                    feeServiceUser.setServiceId(serviceId);
                    feeServiceUser.setServiceName(serviceName);
                    feeServiceUser.setPrice(price);
                    feeServiceUser.setStartTime(DateUtils.string2Date(startTimeStr));
                    feeServiceUser.setEndTime(DateUtils.string2Date(endTimeStr));
                }
                
                return new Result(true, null, feeServiceUser);
            } else {
                String errorMessage = object.getString("message");
                
                return new Result(false, errorMessage);
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
