/* Billing stand-in for the payment SDK the pay screen calls. It does no network and takes no money: every
 * payment answers unpaid (onFailure) unless a test has called setPaidForTest(true). */
package net.quatenex.szxy.zj.android.pay.api;

import android.app.Activity;

import net.quatenex.szxy.zj.android.pay.util.http.RequestParams;

public class AlipayClient {

	/**
	 * onFailure 的错误码：未支付。
	 */
	private static final short ERROR_UNPAID = 1;

	private static boolean paid;

	private PayConfig payConfig;

	private Activity activity;

	public AlipayClient(PayConfig payConfig, Activity activity) {
		this.payConfig = payConfig;
		this.activity = activity;
	}

	public void pay(RequestParams requestParams) {
		if (paid) {
			payConfig.getPayCallBack().onSuccess(activity, new PayResult());
		} else {
			payConfig.getPayCallBack().onFailure(activity, ERROR_UNPAID);
		}
	}

	/**
	 * For tests only: makes later payments answer paid (true) or unpaid (false, the default). Nothing in the app
	 * or in a start may call it.
	 */
	public static void setPaidForTest(boolean paid) {
		AlipayClient.paid = paid;
	}

}
