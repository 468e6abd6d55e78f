/* Stand-in for the dazzle bigapple UI library: SlipButton, an on/off switch. A click flips it; it draws the
 * app's slip_bg_on/off background and its slip_btn_on/off knob (left when off, right when on). */
package com.dazzle.bigappleui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.quatenex.szxy.zj.android.R;

public class SlipButton extends View {

	private boolean checked;

	private Drawable bgOn;

	private Drawable bgOff;

	private Drawable btnOn;

	private Drawable btnOff;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = context.getResources().getDrawable(R.drawable.slip_bg_on);
		bgOff = context.getResources().getDrawable(R.drawable.slip_bg_off);
		btnOn = context.getResources().getDrawable(R.drawable.slip_btn_on);
		btnOff = context.getResources().getDrawable(R.drawable.slip_btn_off);
		setClickable(true);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable bg = checked ? bgOn : bgOff;
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);

		Drawable btn = checked ? btnOn : btnOff;
		int btnWidth = Math.min(getHeight(), getWidth());
		int left = checked ? getWidth() - btnWidth : 0;
		btn.setBounds(left, 0, left + btnWidth, getHeight());
		btn.draw(canvas);
	}

}
