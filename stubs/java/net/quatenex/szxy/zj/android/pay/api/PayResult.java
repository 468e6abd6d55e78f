/* Billing stand-in for the payment SDK the pay screen calls (no network): a completed payment. */
package net.quatenex.szxy.zj.android.pay.api;

public class PayResult {

}
