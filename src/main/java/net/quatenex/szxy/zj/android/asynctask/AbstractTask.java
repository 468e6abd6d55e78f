/*
 * Adapts the framework task, whose request hook takes plain Object arguments, to subclasses that
 * work with Params. The Object varargs are copied into a Params array and passed to the typed
 * abstract hook.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import java.util.Arrays;

import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;

/**
 * 异步请求任务：参数为Params，后台执行、进度框和回调同bigapple的AbstractTask。
 */
public abstract class AbstractTask extends com.selmelia.andframe.bigapple.asynctask.AbstractTask<Object> {

	public AbstractTask(Context context) {
		super(context);
	}

	public AbstractTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	protected abstract Result doHttpRequest(Params... params);

	@SuppressWarnings("unchecked")
	@Override
	protected Result<Object> doHttpRequest(Object... params) {
		// Arrays.copyOf with Params[].class throws ArrayStoreException if any argument is not a
		// Params.
		return doHttpRequest(Arrays.copyOf(params, params.length, Params[].class));
	}

}
