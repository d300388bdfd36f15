/*
 * Applies one Typeface, loaded once in the constructor, to both the measuring and the drawing
 * paint, so measured widths match the drawn text.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Gives the spanned text the font of an asset, such as "ProstoOne-Regular.ttf".
 */
public class TypefaceSpan extends MetricAffectingSpan {
	private final Typeface mTypeface;

	public TypefaceSpan(Context context, String assetName) {
		// The application context's assets are used, so the span holds no activity.
		mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetName);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
	}
}
