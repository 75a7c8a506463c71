package com.drarebex.tstclib;

import android.graphics.drawable.Drawable;

/**
 * One icon of a QuickAction popup. A sticky item keeps the popup open when clicked.
 */
public class QuickActionItem {
	private int actionId;
	private Drawable icon;
	private boolean sticky = false;

	public QuickActionItem(int actionId, Drawable icon) {
		this.actionId = actionId;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
