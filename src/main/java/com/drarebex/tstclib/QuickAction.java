/*
 * Builds a popup of icon items shown as a drop-down under an anchor view. The constructor inflates
 * the popup layout, takes its two rows and sets up the PopupWindow. addActionItem inflates one
 * view per item into row 0 or row 1 and records the item and its view at the same index in two
 * parallel lists. getItemView uses that pairing to find a view by action id, so the icon, opacity
 * and progress can be changed later. A click reports the item's overall position and action id to
 * the listener, then dismisses the popup unless the item is sticky.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Popup of icon items shown under an anchor view, in two rows (group 0 and group 1). Only the
 * horizontal layout exists; the orientation argument is kept for the callers.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	private LayoutInflater inflater;
	private PopupWindow window;
	private LinearLayout[] rows = new LinearLayout[2];
	private ArrayList<QuickActionItem> items = new ArrayList<QuickActionItem>();
	/**
	 * Holds the view for the item at the same index in items; getItemView depends on the two lists
	 * staying aligned.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>();
	private OnActionItemClickListener listener;

	/**
	 * orientation is not read; only the horizontal layout is ever inflated.
	 */
	public QuickAction(Context context, int orientation) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.popup_horizontal, null);
		rows[0] = (LinearLayout) root.findViewById(R.id.tracks);
		rows[1] = (LinearLayout) root.findViewById(R.id.tracks2);

		window = new PopupWindow(context);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the popup close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		// Being focusable lets the popup take touches and keys while it shows, and
		// outsideTouchable lets a touch outside dismiss it.
		window.setFocusable(true);
	}

	public void addActionItem(final QuickActionItem item, int group) {
		// Any group other than 1 goes to row 0; for example, group 2 lands in row 0.
		LinearLayout row = rows[group == 1 ? 1 : 0];
		// Inflated with row as parent to get its layout params but not attached; the row.addView
		// below attaches it.
		View v = inflater.inflate(R.layout.action_item_horizontal, row, false);
		((ImageView) v.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());

		// The position counts items across both rows. Two items in row 0 followed by one in row 1
		// give the third item pos 2.
		final int pos = items.size();
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// listener is read at click time, so a listener set after the items were added
					// still receives their clicks.
					listener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				if (!item.isSticky()) {
					dismiss();
				}
			}
		});

		items.add(item);
		itemViews.add(v);
		row.addView(v);
		// A row becomes visible when it gets its first item.
		row.setVisibility(View.VISIBLE);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	private View getItemView(int actionId) {
		// The first item with the action id wins; a later duplicate id is never found.
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getActionId() == actionId) {
				return itemViews.get(i);
			}
		}
		return null;
	}

	public void setActionItemIcon(int actionId, Drawable icon) {
		View v = getItemView(actionId);
		if (v != null) {
			((ImageView) v.findViewById(R.id.iv_icon)).setImageDrawable(icon);
		}
	}

	// set greys the item out while its data is loading.
	public void setActionItemOpacity(int actionId, boolean set) {
		View v = getItemView(actionId);
		if (v != null) {
			v.findViewById(R.id.iv_icon).setAlpha(set ? 0.3f : 1.0f);
		}
	}

	public void setActionItemProgress(int actionId, boolean set) {
		View v = getItemView(actionId);
		if (v != null) {
			// GONE rather than INVISIBLE, so a hidden progress bar takes no space in the item.
			v.findViewById(R.id.pb_progress).setVisibility(set ? View.VISIBLE : View.GONE);
		}
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
