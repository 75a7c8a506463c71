package com.drarebex.tstclib;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * One picture request: the view to update, its progress bar (or null) and the camera to load.
 */
public class LoadImageTaskParams {
	public Context context;
	public View view;
	public int loadImageType;
	public ProgressBar progressBar;
	public int loadType;
	public String cctvid;
	public String url;

	public LoadImageTaskParams(Context context, View view, int loadImageType, ProgressBar progressBar,
			int loadType, String cctvid, String url) {
		this.context = context;
		this.view = view;
		this.loadImageType = loadImageType;
		this.progressBar = progressBar;
		this.loadType = loadType;
		this.cctvid = cctvid;
		this.url = url;
	}
}
