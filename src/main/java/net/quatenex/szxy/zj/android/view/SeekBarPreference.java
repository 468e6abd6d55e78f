/*
 * Dialog preference that edits the new-message check interval, in minutes, with a SeekBar. When
 * the dialog view binds, it reads the stored value (default 2) and shows it; progress changes
 * update the label, and releasing the thumb saves the value. setContext must be called before the
 * dialog opens, because the context field is only assigned there and is used for loading the
 * preference model and for the toast.
 */
package net.quatenex.szxy.zj.android.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.util.ToastUtils;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView textView;
	private Context context;
	private int nowSpeed;
	private PreferenceModel preferenceModel;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Saving happens on thumb release, not here, so cancelling the dialog keeps values already
	 * saved.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {

	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// 初始化数据
		this.seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		this.textView = (TextView) view.findViewById(R.id.textView);
		seekBar.setOnSeekBarChangeListener(this);
		preferenceModel = PreferenceModel.instance(context);
		this.nowSpeed = (Integer) preferenceModel.getSystemProperties("new_msg_speed", 2, Types.INTEGER);

		// 初始化绘图
		this.seekBar.setProgress(this.nowSpeed - 1);
		drawTextView();

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.nowSpeed = progress + 1;
		drawTextView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (this.nowSpeed == 0) {
			ToastUtils.displayTextShort(context, "检测时间需大于0分钟,设置为默认时间2分钟。");
			this.nowSpeed = 2;
		}
		// 持久化
		preferenceModel.saveSystemProperties("new_msg_speed", this.nowSpeed, Types.INTEGER);
	}

	private void drawTextView() {
		textView.setText("当前检测时间：" + this.nowSpeed + "分钟");
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
