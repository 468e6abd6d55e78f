/* Billing stand-in for the payment SDK the pay screen calls (no network): the parameters of a payment request. */
package net.quatenex.szxy.zj.android.pay.util.http;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

	private Map<String, String> params = new HashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

}
