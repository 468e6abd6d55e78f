/*
 * RelativeLayout that turns its own height changes into keyboard shown or hidden callbacks. This
 * relies on the window resizing when the keyboard opens.
 */
package net.quatenex.szxy.zj.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能报告软键盘显示、隐藏的RelativeLayout（窗口随键盘改变大小时）
 */
public class RelativeLayout2 extends RelativeLayout {

	private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

	public RelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度不变而高度变小为键盘弹出，变大为键盘收起
		if (onKeyBoardStateChangListener != null && oldh != 0 && w == oldw && h != oldh) {
			// An oldh of 0 marks the first layout and an unchanged width rules out rotation, so
			// neither case is reported as a keyboard change.
			onKeyBoardStateChangListener.onKeyBoardStateChanged(h < oldh);
		}
	}

	public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener onKeyBoardStateChangListener) {
		this.onKeyBoardStateChangListener = onKeyBoardStateChangListener;
	}

	public interface OnKeyBoardStateChangListener {
		void onKeyBoardStateChanged(boolean isShow);
	}

}
