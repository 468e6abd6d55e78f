/*
 * Single-method callback that receives the current progress value each time it changes.
 */
package net.quatenex.szxy.zj.android.socket;

/**
 * 收发进度（百分比）
 */
public interface OnProgressListener {

	void onProgressChanged(int progress);
}
