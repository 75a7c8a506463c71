/*
 * Adapter that gives a ListView one row per CameraInfo in the list it was built with. getCount,
 * getItem and getItemId all read that list directly. getView inflates the row layout only when no
 * recycled view is given, then sets the name of the camera at that position.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row with the camera name for each camera sharing a map point.
 */
public class MultiCameraListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CameraInfo> cameras;

	public MultiCameraListViewAdapter(Context context, ArrayList<CameraInfo> cameras) {
		this.context = context;
		this.cameras = cameras;
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled convertView is reused as is; only its name text is replaced.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.multi_camera_list_row, parent, false);
		}
		((TextView) v.findViewById(R.id.MULTI_CAMERA_LIST_ROW_NAME)).setText(cameras.get(position).getName());
		return v;
	}
}
