/*
 * Renders HTML text into a TextView, optionally resolving embedded images through an ImageGetter;
 * the emoticon variant builds an ImgGetter4Bq from the image-to-resource map with the given size
 * limits and then delegates to the three-argument setTextByHtml.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.resourse.ImagesResource;
import net.quatenex.szxy.zj.android.resourse.ImgGetter4Bq;

public abstract class TextViewHtmlUtil {

	public static void setTextByBqImg(Context context, final TextView textView, final String txt,
			final int emotMaxWidth, final int emotMaxHeight) {
		final ImgGetter4Bq imgGetter = new ImgGetter4Bq(context, ImagesResource.getWeiXinToolImages2ResidMap(),
				emotMaxWidth, emotMaxHeight);

		setTextByHtml(textView, txt, imgGetter);
	}

	public static void setTextByHtml(TextView textView, String html) {
		textView.setText(Html.fromHtml(html));
	}

	public static void setTextByHtml(TextView textView, String html, Html.ImageGetter imageGetter) {
		// The tag handler is null, so tags that Html.fromHtml does not know are skipped.
		textView.setText(Html.fromHtml(html, imageGetter, null));
	}

}
