package com.drarebex.tstclib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads camera pictures one at a time on a worker thread, saves them in the image cache and shows
 * them on the main thread. Every camera URL is fetched directly, whatever its load type.
 */
public class LoadImageTask implements Runnable {
	private static final LinkedBlockingQueue<LoadImageTaskParams> queue = new LinkedBlockingQueue<LoadImageTaskParams>();
	private static Thread worker = null;

	private final LoadImageTaskParams p;
	private final Bitmap bmImg;

	private LoadImageTask(LoadImageTaskParams p, Bitmap bmImg) {
		this.p = p;
		this.bmImg = bmImg;
	}

	/**
	 * A new or timed request is dropped when the same view already waits for the same camera; a
	 * forced one is always queued.
	 */
	public static synchronized void addRequest(LoadImageTaskParams params) {
		if (params.loadImageType != TrafficImageView.LOAD_FORCED) {
			for (LoadImageTaskParams q : queue) {
				if (q.view == params.view && q.cctvid.equals(params.cctvid) && q.url.equals(params.url))
					return;
			}
		}
		queue.add(params);
		if (null == worker) {
			worker = new Thread() {
				public void run() {
					while (true) {
						try {
							load(queue.take());
						} catch (InterruptedException e) {
						}
					}
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * Drops the requests still waiting; a picture already loading finishes.
	 */
	public static void clearImageTaskQueue() {
		queue.clear();
	}

	private static void load(final LoadImageTaskParams p) {
		Handler handler = new Handler(Looper.getMainLooper());
		if (null != p.progressBar) {
			handler.post(new Runnable() {
				public void run() {
					p.progressBar.setVisibility(View.VISIBLE);
				}
			});
		}
		Bitmap bmImg = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(p.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			try {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					try {
						bmImg = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				}
			} finally {
				conn.disconnect();
			}
			if (null != bmImg)
				Util.getImageCacheManager().saveCacheImage(bmImg, p.cctvid);
		} catch (Exception e) {
			bmImg = null;
		}
		handler.post(new LoadImageTask(p, bmImg));
	}

	public void run() {
		if (null != p.progressBar)
			p.progressBar.setVisibility(View.INVISIBLE);
		if (null == bmImg)
			return;
		if (p.view instanceof TrafficImageView) {
			TrafficImageView tiv = (TrafficImageView) p.view;
			CameraInfo ca = tiv.getCameraInfo();
			if (null != ca && ca.getCctvid().equals(p.cctvid) && ca.getUrl().equals(p.url))
				tiv.updateImage(bmImg);
		} else if (p.view instanceof WebView && p.context instanceof SingleImageViewActivity) {
			SingleImageViewActivity siv = (SingleImageViewActivity) p.context;
			if (!siv.isFinishing() && siv.getCameraInfo().getCctvid().equals(p.cctvid))
				siv.update();
		}
	}
}
