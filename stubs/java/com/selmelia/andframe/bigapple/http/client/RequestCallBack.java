/*
 * Replacement for the bigapple framework's http.client.RequestCallBack (outside library, not
 * available here), written from its callers: the result of an asynchronous request, delivered on
 * the UI thread.
 */
package com.selmelia.andframe.bigapple.http.client;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(T t);

	/**
	 * errorNo is the HTTP status when the server answered, otherwise 0.
	 */
	public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
