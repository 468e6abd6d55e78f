/* Stand-in for the bigapple Android helper library: its AsyncTask base. doHttpRequest runs off the UI thread,
 * an optional progress dialog shows meanwhile, and the Result goes to the success or fail callback on the UI
 * thread. Result and the callbacks are the app's own (entity.Result, interfaces.AsyncTask*Callback). */
package com.selmelia.andframe.bigapple.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;

public abstract class AbstractTask<T> extends AsyncTask<Object, Void, Result<T>> {

	private Context context;

	private boolean showProgressDialog;

	private ProgressDialog progressDialog;

	private AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback;

	private AsyncTaskFailCallback<T> asyncTaskFailCallback;

	public AbstractTask(Context context) {
		this(context, true);
	}

	public AbstractTask(Context context, boolean showProgressDialog) {
		this.context = context;
		this.showProgressDialog = showProgressDialog;
	}

	protected abstract Result<T> doHttpRequest(Object... params);

	@Override
	protected void onPreExecute() {
		if (showProgressDialog) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中...");
			progressDialog.show();
		}
	}

	@Override
	protected Result<T> doInBackground(Object... params) {
		return doHttpRequest(params);
	}

	@Override
	protected void onPostExecute(Result<T> result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.isSuccess()) {
			if (asyncTaskSuccessCallback != null) {
				asyncTaskSuccessCallback.successCallback(result);
			}
		} else if (asyncTaskFailCallback != null) {
			asyncTaskFailCallback.failCallback(result);
		}
	}

	public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback) {
		this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
	}

	public void setAsyncTaskFailCallback(AsyncTaskFailCallback<T> asyncTaskFailCallback) {
		this.asyncTaskFailCallback = asyncTaskFailCallback;
	}

}
