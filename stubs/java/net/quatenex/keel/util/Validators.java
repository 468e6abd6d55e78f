/* Stand-in for the keel utility library (net.quatenex.keel): the one check the weixinserver entities call. */
package net.quatenex.keel.util;

public class Validators {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
