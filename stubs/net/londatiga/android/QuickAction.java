/*
 * Stand-in for net.londatiga.android.QuickAction, which no registry reached here serves: a small
 * popup list of ActionItems shown at a view, with only the members that MultiTimer calls.
 */
package net.londatiga.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private final List<TextView> mViews = new ArrayList<TextView>();
	private final LinearLayout mTrack;
	private final PopupWindow mWindow;
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context) {
		this(context, LinearLayout.VERTICAL);
	}

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == LinearLayout.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		mTrack.setBackgroundColor(0xFF303030);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(0xFF303030));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = mItems.size();
		TextView view = new TextView(mContext);
		view.setTextColor(0xFFFFFFFF);
		view.setPadding(16, 12, 16, 12);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablePadding(12);
		view.setText(item.title);
		// A click here only calls the listener and leaves the popup open, whereas the library's
		// QuickAction also dismisses itself after an item that is not sticky.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, item.actionId);
				}
			}
		});
		mItems.add(item);
		mViews.add(view);
		mTrack.addView(view);
		showIcon(pos);
	}

	/** Shows the icon that an item holds now, in the popup already built. */
	public void updateActionItem(ActionItem item) {
		int pos = mItems.indexOf(item);
		if (pos >= 0) {
			showIcon(pos);
		}
	}

	private void showIcon(int pos) {
		mViews.get(pos).setCompoundDrawablesWithIntrinsicBounds(mItems.get(pos).icon, null, null, null);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	/**
	 * The popup always drops below the anchor, whereas the library's QuickAction measures the
	 * screen and can place it above, with an arrow.
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
