/*
 * Callback that receives the Result of an asynchronous task that succeeded.
 */
package net.quatenex.szxy.zj.android.interfaces;

import net.quatenex.szxy.zj.android.entity.Result;

public interface AsyncTaskSuccessCallback<T> {

	void successCallback(Result<T> result);
}
