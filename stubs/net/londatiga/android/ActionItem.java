/*
 * Stand-in for net.londatiga.android.ActionItem, which no registry reached here serves: one entry
 * of a QuickAction popup, with only the members that MultiTimer calls.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	final int actionId;
	final String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
