/*
 * Callback that receives the Result of an asynchronous task that failed.
 */
package net.quatenex.szxy.zj.android.interfaces;

import net.quatenex.szxy.zj.android.entity.Result;

public interface AsyncTaskFailCallback<T> {

	void failCallback(Result<T> result);
}
