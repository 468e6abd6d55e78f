package net.quatenex.szxy.zj.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.ProgressDialogUtil;

/**
 * 异步请求任务：doHttpRequest 在后台线程执行，结果在界面线程交给成功或失败回调。
 */
public abstract class AbstractTask extends AsyncTask<Params, Void, Result> {

	private Context context;

	private boolean showProgressDialog;

	private ProgressDialog progressDialog;

	private AsyncTaskSuccessCallback asyncTaskSuccessCallback;

	private AsyncTaskFailCallback asyncTaskFailCallback;

	public AbstractTask(Context context) {
		this(context, true);
	}

	public AbstractTask(Context context, boolean showProgressDialog) {
		this.context = context;
		this.showProgressDialog = showProgressDialog;
	}

	protected abstract Result doHttpRequest(Params... params);

	@Override
	protected void onPreExecute() {
		if (showProgressDialog) {
			progressDialog = ProgressDialogUtil.createAndShow(context);
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return doHttpRequest(params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Result result) {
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

	public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
		this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
	}

	public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
		this.asyncTaskFailCallback = asyncTaskFailCallback;
	}

}
