/*
 * Lists the favorite lists, each row with a check box showing whether one camera is in that list;
 * toggling adds or removes the camera's id directly in the list object. Rows are recycled: the
 * listener is attached once, when a row is inflated, and reads the current list and id from the
 * check box's tag, which getView rebinds on every call.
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

public class FavoriteAddListViewAdapter extends BaseAdapter {
	private Context context;
	private CameraInfo ca;
	private ArrayList<FavoriteList> favorites;

	public FavoriteAddListViewAdapter(Context context, CameraInfo ca, ArrayList<FavoriteList> favorites) {
		this.context = context;
		this.ca = ca;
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

	/**
	 * Stored as the check box tag so the shared listener acts on whatever list the row currently
	 * shows.
	 */
	private class FavCheckInfo {
		public String cctvid;
		public FavoriteList fl;

		public FavCheckInfo(String cctvid, FavoriteList fl) {
			this.cctvid = cctvid;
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
					FavCheckInfo ci = (FavCheckInfo) buttonView.getTag();
					if (isChecked) {
						// addFavorite ignores an id already present, so checking a box whose list
						// already holds the camera changes nothing.
						ci.fl.addFavorite(ci.cctvid);
					} else {
						ci.fl.removeFavorite(ci.cctvid);
					}
				}
			});
			ll.setTag(tag);
		} else {
			tag = (FavRowTag) ll.getTag();
		}

		FavoriteList fl = favorites.get(position);

		tag.tv.setText(fl.name);
		// The tag must be set before setChecked, because setChecked fires the listener on a state
		// change; with an old tag a recycled row would add or remove the id in the previous row's
		// list.
		tag.cb.setTag(new FavCheckInfo(ca.getCctvid(), fl));
		tag.cb.setChecked(fl.containsCamera(ca.getCctvid()));

		return ll;
	}
}
