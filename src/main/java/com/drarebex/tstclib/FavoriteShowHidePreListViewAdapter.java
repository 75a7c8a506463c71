/*
 * Lists the favorite lists with a check box each, checked when the list is shown; toggling sets
 * that list's hidden flag directly. Rows reuse the add-camera row layout and are recycled, with
 * one listener per inflated row that reads the row's current list from the check box tag.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FavoriteShowHidePreListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FavoriteList> favorites;

	public FavoriteShowHidePreListViewAdapter(Context context, ArrayList<FavoriteList> favorites) {
		this.context = context;
		this.favorites = favorites;
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	private class PreCheckInfo {
		public FavoriteList fl;

		public PreCheckInfo(FavoriteList fl) {
			this.fl = fl;
		}
	}

	private class FavRowTag {
		public TextView tv;
		public CheckBox cb;
	}

	@Override
	public View getView(int position, View paramView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout ll = (LinearLayout) paramView;
		FavRowTag tag = null;

		if (ll == null) {
			ll = (LinearLayout) inflater.inflate(R.layout.fav_add_camera_row, parent, false);

			tag = new FavRowTag();

			tag.tv = (TextView) ll.findViewById(R.id.FAV_ADD_TEXT);
			tag.cb = (CheckBox) ll.findViewById(R.id.FAV_ADD_CHECK);
			tag.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					PreCheckInfo ci = (PreCheckInfo) buttonView.getTag();
					// Checked means shown, so hidden is the inverse.
					ci.fl.setHidden(!isChecked);
				}
			});
			ll.setTag(tag);
		} else {
			tag = (FavRowTag) ll.getTag();
		}

		FavoriteList fl = favorites.get(position);

		tag.tv.setText(fl.name);
		// Set before setChecked, since setChecked can fire the listener, which would otherwise
		// flip the hidden flag of a recycled row's previous list.
		tag.cb.setTag(new PreCheckInfo(fl));
		tag.cb.setChecked(!fl.getHidden());

		return ll;
	}
}
