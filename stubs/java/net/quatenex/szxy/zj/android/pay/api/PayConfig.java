/* Billing stand-in for the payment SDK the pay screen calls (no network): the client's settings, the order and
 * check-sign addresses a client subclass gives, and the callback the payment outcome goes to. */
package net.quatenex.szxy.zj.android.pay.api;

public abstract class PayConfig {

	private PayCallBack payCallBack;

	public abstract String getAlipayCheckSignUrl();

	public abstract String getAlipayOrderUrl();

	public PayCallBack getPayCallBack() {
		return payCallBack;
	}

	public void setPayCallBack(PayCallBack payCallBack) {
		this.payCallBack = payCallBack;
	}

}
