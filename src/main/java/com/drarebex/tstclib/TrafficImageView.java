/*
 * An ImageView that shows a camera's cached snapshot, or a blank placeholder when nothing is
 * cached. By default its height is derived from its width. setCameraInfo, resume and loadNewImage
 * show the cached file and queue a LoadImageTask request if needed. When refresh is positive, they
 * also start a handler chain that queues refreshes at that interval. pause stops the chain and
 * clears the image, and setCameraInfo does nothing while paused. Each instance gets a distinct
 * integer tag from a static counter, in construction order.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class TrafficImageView extends ImageView {
	private CameraInfo ca;
	private ImageViewHandler mHandler = new ImageViewHandler();	
	private int MSG_LOAD_IMAGE = 1;
	/**
	 * When a cached image exists and refresh is positive, this decides whether a new load is
	 * queued at once.
	 */
	private boolean loadfirst = true;

	private boolean useOnMeasure = true;
	
	/**
	 * Load kinds passed to LoadImageTask: forced by the user, first load, and periodic refresh.
	 */
	public static final int LOAD_FORCED = 1;
	public static final int LOAD_NEW = 2;
	public static final int LOAD_REFRESH = 3;
	
	private ProgressBar progressBar = null;
	private Context context;
	
	private int refresh = 0;
	
	private boolean bPaused = false;
	
	/**
	 * Shared counter; each constructor tags its view with the current value and then increments
	 * it.
	 */
	public static int tag = 0;

	public TrafficImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		setTag(tag);
		
		tag++;
	}
	
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar; 
	}
	
	public void setLoadFirst(boolean loadfirst) {
		this.loadfirst = loadfirst;
	}
	
	public void setCameraInfoResume(CameraInfo ca) {
		bPaused = false;
		setCameraInfo(ca);
	}
	
	public void setCameraInfo(CameraInfo ca) {
		// Pending refreshes are cancelled even when paused; while paused the camera is not
		// changed.
		mHandler.removeMessages(MSG_LOAD_IMAGE);
		if(bPaused) {
			return;
		}
		
		this.ca = ca;
		loadNewImage();
	}
	
	public CameraInfo getCameraInfo() {
		return ca;
	}
	
	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}
	
	public void resume() {
		bPaused = false;
		loadNewImage();
	}
	
	public void pause() {
		bPaused = true;
		mHandler.removeMessages(MSG_LOAD_IMAGE);
		
		// Drops the shown bitmap, so a paused view holds no image.
		setImageBitmap(null);
		
	}
	
	public void forceReload() {
		if (ca!=null) {
			loadImage(LOAD_FORCED, true);
		}
    }
	
	private void loadNewImage() {
		updateImage(null);

		if (ca!=null) {
			boolean foundincache = false;
			String bmpPath = Util.getImageCacheManager().getImagePathExists(ca.getCctvid());
			if(bmpPath.length()>0) {
				// Setting a different URI first makes ImageView decode the file again, even when
				// its path matches the current one and the file has changed.
				setImageURI(Uri.parse(""));
				setImageURI(Uri.parse(bmpPath));
				foundincache = true;
			}
			
			if(!foundincache) {
				setImageResource(R.drawable.blankcamera);
			}
			
			// Not cached: load with the progress bar. Cached with refresh > 0 and loadfirst: load
			// without it. Cached with refresh 0: no load.
			if(!foundincache || (refresh>0 && loadfirst)) {
				loadImage(LOAD_NEW, !foundincache);
			}
	
			// Clearing first keeps one refresh chain per view.
			mHandler.removeMessages(MSG_LOAD_IMAGE);
			if (refresh>0) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_IMAGE), refresh * 1000);
			}
		}
	}
	
	public void updateImage(Bitmap bmImg) {
		if (ca==null) {
			setImageResource(R.drawable.blankcamera);
		} else {
			String bmpPath = Util.getImageCacheManager().getImagePathExists(ca.getCctvid());
			if(bmpPath.length()>0) {
				setImageURI(Uri.parse(""));
				setImageURI(Uri.parse(bmpPath));
			}  else {
				setImageResource(R.drawable.blankcamera);
			}
		}
	}
	
	private void loadImage(final int loadImageType, final boolean showProgress) {
		// Skipped when offline or no camera is set.
		if(Util.isOnline() && ca!=null) {
			LoadImageTask.addRequest(new LoadImageTaskParams(context, this, loadImageType, showProgress? progressBar: null, ca.getLoadType(), ca.getCctvid(), ca.getUrl()));
		}
	}

	public void setUseOnMeasure(boolean useOnMeasure) {
		this.useOnMeasure = useOnMeasure;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if(useOnMeasure) {
    		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	        // Height is width / 1.46, truncated; a 730-pixel width gives exactly 500.
	        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(parentWidth/1.46), MeasureSpec.EXACTLY));
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
	}
	
	private class ImageViewHandler extends Handler {	
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_IMAGE) {	
				// Each handled message posts the next one, until the view is paused, its camera is
				// null or refresh is not positive.
				if(!bPaused && ca!=null && refresh>0) {
					loadImage(LOAD_REFRESH, false);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_IMAGE), refresh * 1000);
				}
			}
		}
	}
}
