/*
 * ViewFlipper subclass that only adds the two-argument constructor the layout inflater calls, so
 * it otherwise behaves as ViewFlipper.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The ViewFlipper of the lap timer's detail pages, inflated from the laptimer layout.
 */
public class SafeViewFlipper extends ViewFlipper {
	public SafeViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
