/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package net.quatenex.szxy.zj.android.interfaces;

public interface Callback {
	void callback();
}
