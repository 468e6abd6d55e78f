/*
 * Single-method callback that takes any number of untyped arguments.
 */
package net.quatenex.szxy.zj.android.interfaces;

public interface Callback2 {
	void callback(Object... objs);
}
