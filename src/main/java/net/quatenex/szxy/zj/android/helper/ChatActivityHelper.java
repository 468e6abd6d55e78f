/*
 * Sets the width of a chat voice bubble from the recording length, choosing one of ten dimension
 * resources.
 */
package net.quatenex.szxy.zj.android.helper;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import net.quatenex.szxy.zj.android.R;

public abstract class ChatActivityHelper {

	
	/**
	 * 设置语音长度
	 * @param voiceLength
	 */
	public static void fixVoiceLayoutWidth(Context context,  View conentView, int voiceLength) {
		// The view must contain R.id.r1 laid out inside a RelativeLayout, because both casts rely
		// on that.
		RelativeLayout layout = (RelativeLayout) conentView.findViewById(R.id.r1);
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		// 最多显示10个
		int resourseId;
		// Lengths 0 and 1 share the smallest width, and anything from 10 up or below 0 takes
		// voice_length_10; for example, 5 maps to voice_length_5.
		switch (voiceLength) {
		case 0:
		case 1:
			resourseId = R.dimen.voice_length_1;
			break;
		case 2:
			resourseId = R.dimen.voice_length_2;
			break;
		case 3:
			resourseId = R.dimen.voice_length_3;
			break;
		case 4:
			resourseId = R.dimen.voice_length_4;
			break;
		case 5:
			resourseId = R.dimen.voice_length_5;
			break;
		case 6:
			resourseId = R.dimen.voice_length_6;
			break;
		case 7:
			resourseId = R.dimen.voice_length_7;
			break;
		case 8:
			resourseId = R.dimen.voice_length_8;
			break;
		case 9:
			resourseId = R.dimen.voice_length_9;
			break;
		default:
			resourseId = R.dimen.voice_length_10;
			break;
		}

		// getDimension returns pixels as a float, which is truncated here to an int.
		localLayoutParams.width = (int) context.getResources().getDimension(resourseId);

		layout.setLayoutParams(localLayoutParams);
	}
}
