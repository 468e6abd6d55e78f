/* Billing stand-in for the payment SDK the pay screen calls (no network): the outcome of a payment. */
package net.quatenex.szxy.zj.android.pay.api;

import android.app.Activity;

public interface PayCallBack {

	void onSuccess(Activity activity, PayResult result);

	void onFailure(Activity activity, short errorCode);

}
