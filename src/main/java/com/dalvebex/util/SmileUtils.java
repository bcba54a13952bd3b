/*
 * Replaces each bracketed f_ token followed by three digits with an ImageSpan of the drawable of
 * the same name, leaving the rest of the text as is.
 */
package com.dalvebex.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情:文字中的 [f_001] .. [f_097] 显示为同名的表情图片
 */
public class SmileUtils {

	private static final Pattern SMILE = Pattern.compile("\\[(f_\\d{3})\\]");
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Null text becomes an empty Spannable instead of failing.
		Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
		Matcher matcher = SMILE.matcher(spannable);
		while (matcher.find()) {
			// Looks up the drawable by name, for example f_001 for "[f_001]". Any three digits
			// match, and tokens with no drawable of that name (id 0) stay as plain text.
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable",
					context.getPackageName());
			if (resId != 0) {
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
