/*
 * Shows the annual renewal offer for the user's ordered fee service and starts an Alipay payment
 * for it. On creation a GetOrderedFeeServiceTask loads the service, and its callback stores it,
 * fills in the prompt, price, discount and period texts, and keeps the two price strings in
 * fields. The confirm button then reads those fields, together with a payment id that persists
 * across attempts, to build the signed request for AlipayClient. A successful payment moves the
 * displayed period forward by one year and clears the id for the next order.
 */
package net.quatenex.szxy.zj.android.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import net.quatenex.szxy.zj.android.util.TextViewHtmlUtil;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.asynctask.GetOrderedFeeServiceTask;
import net.quatenex.szxy.zj.android.entity.FeeServiceUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.pay.api.AlipayClient;
import net.quatenex.szxy.zj.android.pay.api.PayCallBack;
import net.quatenex.szxy.zj.android.pay.api.PayResult;
import net.quatenex.szxy.zj.android.pay.util.http.RequestParams;
import net.quatenex.szxy.zj.android.util.AlertDialogUtils;
import net.quatenex.szxy.zj.android.util.DateUtils;
import net.quatenex.szxy.zj.android.util.SecurityUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

public class PayActivity extends BaseActivity {
    
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    
    @InjectView(R.id.payPromptText)
    private TextView payPromptText;
    
    @InjectView(R.id.paymentText)
    private TextView paymentText;
    
    @InjectView(R.id.discountText)
    private TextView discountText;
    
    @InjectView(R.id.explanText)
    private TextView explanText;
    
    @InjectView(R.id.payYearText)
    private TextView payYearText;
    
    @InjectView(R.id.btnConfirmPay)
    private Button btnConfirmPay;
    
    @InjectView(R.id.selectPayCheckBox)
    private CheckBox selectPayCheckBox;
    
    /**
     * Set only by the fee-service callback; the pay button and the success dialog both read and
     * change this same object.
     */
    private FeeServiceUser orderFeeService;
    
    /**
     * Pre-discount and discounted totals as formatted by the callback, later sent unchanged as
     * oldPrice and preferentialPrice.
     */
    private String oldPriceStr;
    
    private String preferentialPriceStr;
    
    /**
     * Generated on the first confirm tap and reused by later taps until a payment succeeds, so
     * retries after a failure send the same id.
     */
    private String payInfoId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_online);
        
        initWigets();
    }
    
    /**
     * 初始化页面组件。
     */
    private void initWigets() {
        title.setText("在线支付");
        
        returnBtn.setVisibility(Button.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        
        explanText.setText("说明：\r\n1、包年成功后，从次月开始生效，时长为12个月。\r\n" + "2、如需修改套餐请联系400-000-0000。");
        
        Params params = new Params(getLoginedUser());
        GetOrderedFeeServiceTask getOrderedFeeServiceTask = new GetOrderedFeeServiceTask(this, true);
        getOrderedFeeServiceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Result result) {
                orderFeeService = (FeeServiceUser)result.getObject();
                // With no fee service the callback returns early, leaving all texts and price
                // fields unset.
                if (orderFeeService == null || !orderFeeService.isHasFeeService()) {
                    return;
                }
                
                // getPrice is divided by 100 using integer division, so the remainder is dropped:
                // 1050 gives 10.
                int price = orderFeeService.getPrice() / 100;
                String payPromptContext = "尊敬的用户，您好！您订购的套餐“<font color='#ff0000'>" + String.valueOf(price) + "元&nbsp;&nbsp;" + orderFeeService.getServiceName()
                        + "</font>”家校互联目前推出包年打折续费业务，欢迎在线支付！";
                TextViewHtmlUtil.setTextByHtml(payPromptText, payPromptContext);
                
                // The whole-unit price is multiplied by 9 to get the listed amount; continuing the
                // example, 10 becomes 90, shown as "90.0".
                price = price * 9;
                oldPriceStr = String.valueOf((new BigDecimal(price)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                // The displayed rate is the discount times 10, rounded to three places; a discount
                // of 0.8 gives "8.0".
                String rate = String.valueOf((new BigDecimal(orderFeeService.getYearPayDiscount() * 10d)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue());
                // The discounted total is the multiplied price times the discount, e.g. 90 × 0.8 =
                // 72.0. Rounding to two places is followed by doubleValue, so String.valueOf
                // prints "72.0", not "72.00".
                double preferentialPrice = price * orderFeeService.getYearPayDiscount();
                preferentialPriceStr = String.valueOf((new BigDecimal(preferentialPrice)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                paymentText.setText("￥" + preferentialPriceStr);
                discountText.setText(oldPriceStr + "元（" + rate + "折）");
                String payYear = "包年时间为：" + DateUtils.date2String(orderFeeService.getStartTime(), "yyyy-MM-dd") + "至" + DateUtils.date2String(orderFeeService.getEndTime(), "yyyy-MM-dd");
                payYearText.setText(payYear);
            }
        });
        getOrderedFeeServiceTask.execute(params);
        
        btnConfirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying requires the confirmation box to be ticked; otherwise only a short toast
                // is shown.
                if (!selectPayCheckBox.isChecked()) {
                    ToastUtils.displayTextShort(PayActivity.this, "请先勾选支付项目");
                    return;
                }
                // A new id is created only when none is pending.
                if (Validators.isEmpty(payInfoId)) {
                    payInfoId = UUIDUtils.createId();
                }
                String etohUrl = getLoginedUser().getWebsiteConfig().getEtohUrl();
                // 回调实例
                ClientPayConfig config = new ClientPayConfig(etohUrl + "/pay/checkSign.htm", etohUrl + "/pay/createOrder.htm");
                config.setPayCallBack(new PayCallBack() {
                    @Override
                    public void onSuccess(Activity activity, PayResult result) {
                        String endTime = DateUtils.date2String(orderFeeService.getEndTime(), "yyyy-MM-dd");
                        String message = "您已订购包年成功，感谢您的支持，您的服务到期时间为" + endTime + "。";
                        AlertDialogUtils.displayAlert4SingleButton(PayActivity.this, "温馨提示", message, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 重置添加时间
                                orderFeeService.setStartTime(DateUtils.addDay(orderFeeService.getEndTime(), 1));
                                // The end moves one year past the old end, while the start, set
                                // just above, becomes the day after the old end, so the displayed
                                // period rolls forward without a gap.
                                orderFeeService.setEndTime(DateUtils.addYear(orderFeeService.getEndTime(), 1));
                                // Clearing the id and unticking the box means the next purchase
                                // gets a fresh payInfoId and needs the box ticked again.
                                payInfoId = null;
                                selectPayCheckBox.setChecked(false);
                                String payYear = "包年时间为：" + DateUtils.date2String(orderFeeService.getStartTime(), "yyyy-MM-dd") + "至" + DateUtils.date2String(orderFeeService.getEndTime(), "yyyy-MM-dd");
                                payYearText.setText(payYear);
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(Activity activity, short errorCode) {
                        // On failure payInfoId is kept, so the next attempt reuses it.
                        ToastUtils.displayTextShort(PayActivity.this, "续费失败，请重试");
                    }
                });
                
                // The signature key is computed from these five values and the accountId. They
                // mirror the requestParams entries below, so changing one set without the other
                // makes the two disagree.
                HashMap<String, String> appendParams = new HashMap<String, String>();
                appendParams.put("accountId", getLoginedUser().getAccountId());
                appendParams.put("payInfoId", payInfoId);
                appendParams.put("serviceId", String.valueOf(orderFeeService.getServiceId()));
                appendParams.put("oldPrice", oldPriceStr);
                appendParams.put("preferentialPrice", preferentialPriceStr);
                String securyKey = SecurityUtils.getHttpParamsSecuryKey(appendParams, getLoginedUser().getAccountId());
                
                AlipayClient alipayClient = new AlipayClient(config, PayActivity.this);
                RequestParams requestParams = new RequestParams();
                requestParams.put("accountId", getLoginedUser().getAccountId());
                requestParams.put("payInfoId", payInfoId);
                requestParams.put("serviceId", String.valueOf(orderFeeService.getServiceId()));
                requestParams.put("oldPrice", oldPriceStr);
                requestParams.put("preferentialPrice", preferentialPriceStr);
                requestParams.put("securyKey", securyKey);
                alipayClient.pay(requestParams);
            }
        });
    }
}
