/* Stand-in for the bigapple Android helper library: a text shown as one image (a drawable resource). */
package com.selmelia.andframe.bigapple.utils.textviewhtml.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public abstract class ImageSpanUtils {

	/**
	 * 整段文字显示为资源图片，文字本身仍在 SpannableString 中（如表情的 img 标签）。
	 */
	public static SpannableString getSpannableStringByTextReplaceBitmap(Context context, String text, int resId) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new ImageSpan(context, resId), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

}
