/*
 * Shows one camera's snapshot in a WebView, with a caption built from the camera's details and the
 * time of its last cached update. The camera is looked up by the "cctvid" extra of the launching
 * intent. onResume clears queued image tasks, loads a local HTML page and queues a load through
 * LoadImageTask. When the refresh setting is positive, it also starts a handler chain that queues
 * a refresh every interval. onPause cancels the chain and sets bPaused so a message already being
 * handled does nothing. update copies the cached file, reloads the page and rewrites the caption.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SingleImageViewActivity extends Activity {	
	private WebView wv;
	private TextView tv;
	private CameraInfo ci;
	private CameraManager cm;

	private Settings settings;
	private ImageCacheManager icm;
	
	private ProgressBar pb;

	private Context context;

	private LinearLayout header;
	
	/**
	 * Drives periodic refresh; MSG_LOAD_IMAGE is the only message it acts on.
	 */
	private ImageViewHandler mHandler = new ImageViewHandler();
	private int MSG_LOAD_IMAGE = 1;
	
	/**
	 * Refresh interval in seconds, read in onResume; zero or less disables periodic refresh.
	 */
	private int refresh;
	private boolean bPaused = false;
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_view);
        
        context = this;
        
        header = (LinearLayout)findViewById(R.id.HEADER);
        // The launching intent must carry a "cctvid" extra; every later method dereferences the
        // camera found with it.
        String cctvid = getIntent().getExtras().getString("cctvid");
        TextView header1 = (TextView)findViewById(R.id.HEADER_TITLE1);
        header1.setText(getResources().getString(R.string.single_title));
        TextView header2 = (TextView)findViewById(R.id.HEADER_TITLE2);
        header2.setVisibility(View.GONE);
        
        cm = Util.getCameraManager();
        settings = Util.getSettings();
        icm = Util.getImageCacheManager();

        pb = (ProgressBar)findViewById(R.id.IMAGE_VIEW_PROGRESS);
        
        ci = cm.getCamera(cctvid);
        
        tv = (TextView)findViewById(R.id.IMAGE_TITLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, settings.getSingleTextSize());        

		wv = (WebView)findViewById(R.id.WEB_VIEW);
		// Transparent background, so the layout behind the page shows through.
		wv.setBackgroundColor(0x00000000);
		wv.setScrollbarFadingEnabled(true);
		// A long press on the image opens the menu_single context menu handled in
		// onContextItemSelected.
		registerForContextMenu(wv);
		wv.setOnTouchListener(Util.getOnTouchListener());
		
		WebSettings ws = wv.getSettings();
		// LOAD_NO_CACHE makes each reload fetch content again rather than reuse the WebView's own
		// cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setBuiltInZoomControls(true);
		
		ImageView ivHome = (ImageView)findViewById(R.id.HEADER_HOME);
		ivHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent homeIntent = new Intent(context, CameraHomeActivity.class);
	            startActivity(homeIntent); 
			}
		});
		
		ImageView ivSearch = (ImageView)findViewById(R.id.HEADER_SEARCH);
		ivSearch.setVisibility(View.GONE);
		
		ImageView ivFav = (ImageView)findViewById(R.id.HEADER_FAV);
		ivFav.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ListViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
	            startActivity(intent);
			}
		});

    }
	
	/**
	 * Refreshes the cached copy for this camera before reloading the page, then redraws the
	 * caption so its update time matches.
	 */
	public void update(){
		icm.copyCacheFile(ci.getCctvid());
		wv.reload();
		updateTitle();
	}
    
	public CameraInfo getCameraInfo(){
		return ci;
	}
	
	/**
	 * Queues a forced load with the progress bar shown; it is used by the context menu's refresh
	 * item.
	 */
	public void forceReload() {
		loadImage(TrafficImageView.LOAD_FORCED, true);
    }
	
	private void updateTitle() {
		tv = (TextView)findViewById(R.id.IMAGE_TITLE);

        // An empty last-update string is replaced by the "unknown" resource text.
        String changed = icm.getLastUpdate(ci.getCctvid());
        if (changed.length()==0) changed = getResources().getString(R.string.unknown);
        
        String name = ci.getName();
        // A non-empty description goes on a second line, for example "Main St" plus
        // "\nNorthbound".
        if (ci.getDesc().length()>0) {
        	name += "\n" + ci.getDesc();
        }

        
        // The city format takes two arguments (name, update time). The other format takes six:
        // name, city, county, state, zip and update time.
        if(Util.isCityVersion()) {
           	String strtitle = getResources().getString(R.string.single_view_city_text);
           	tv.setText(String.format(strtitle, name, changed));
           	
        }
        else {
        	String strtitle = getResources().getString(R.string.single_view_text); 
        	tv.setText(String.format(strtitle, name, ci.getUSCity(), ci.getCounty(), ci.getState(), ci.getZip(), changed)); 
        }
	}
    
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
		Util.initAd(this, newConfig.orientation, false);
    }
    
	protected void onResume() {
		// Pending image tasks are dropped first, so requests queued elsewhere do not compete with
		// this screen's load.
		LoadImageTask.clearImageTaskQueue();
        super.onResume();
        header.setVisibility(settings.getSingleShowNav() ? View.VISIBLE : View.GONE);
        tv.setVisibility(settings.getSingleShowText() ? View.VISIBLE : View.GONE);
        
        // Removing pending messages before rescheduling keeps a single refresh chain running, even
        // if onResume runs twice without a pause between.
        mHandler.removeMessages(MSG_LOAD_IMAGE);
        
        bPaused = false;
        
        updateTitle();
       	// The cached file is copied before the asset page loads.
       	icm.copyCacheFile(ci.getCctvid());
		wv.loadUrl("file:///android_asset/wvload.htm");
       	loadImage(TrafficImageView.LOAD_NEW, true);
        refresh = settings.getSingleRefreshTime();
        // For example, a refresh of 30 posts the first message after 30000 ms.
        if (refresh>0) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_IMAGE), refresh * 1000);			
		}
        
		Util.initAd(this, this.getResources().getConfiguration().orientation, false);
	}
	
	protected void onPause() {
		LoadImageTask.clearImageTaskQueue();
        mHandler.removeMessages(MSG_LOAD_IMAGE);
        // The handler checks this flag, so a message already dispatched when the activity pauses
        // schedules nothing more.
        bPaused = true;
		super.onPause();
	}
	
	public void addFavoriteCamera(CameraInfo ca) {
		Util.addToFavorite(Util.ADD_TO_FAV_SINGLE, this, ca);
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_single, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true for the four items handled here and defers other ids to the superclass.
		boolean result = true;
		final int id = item.getItemId();
		if (id == R.id.MENU_SINGLE_ADD_FAV) {
			addFavoriteCamera(ci);
		}
		else if (id == R.id.MENU_SINGLE_SHOW_MAP) {
			Util.setCameraMapContextList(null);
			Util.showCameraMap(SingleImageViewActivity.this, ci.getCctvid());
		}
		else if (id == R.id.MENU_SINGLE_REFRESH) {
			forceReload();
		}
		else if (id == R.id.MENU_SINGLE_SHARE) {
			Util.shareSnapshot(this, ci);
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result; 
	}
	
	/**
	 * Offline requests are skipped without notice. The progress bar is passed only when
	 * showProgress is true, so periodic refreshes run without it.
	 */
	private void loadImage(final int loadImageType, final boolean showProgress) {
		if(Util.isOnline()) { 
			LoadImageTask.addRequest(new LoadImageTaskParams(SingleImageViewActivity.this, wv, loadImageType, (showProgress)? pb: null, ci.getLoadType(), ci.getCctvid(), ci.getUrl()));
		} 
	}
	
	private class ImageViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_IMAGE) {	
				if(!bPaused) {
					loadImage(TrafficImageView.LOAD_REFRESH, false);
					// Each handled message posts the next one, so the chain runs until onPause
					// removes it or bPaused stops it.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_IMAGE), refresh * 1000);
				}
			}
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		return true;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		final int id = item.getItemId();
		
		if (id == R.id.MENU_SETTINGS) {
			Util.startSettingsActivity(this);
		}
		else if (id == R.id.MENU_HELP) {
			Util.startHelpActivity(this);
		}
		else if (id == R.id.MENU_SHARE) {
			Util.shareAppLink(this);
		}
		else if (id == R.id.MENU_FEEDBACK) {
			Util.sendFeedback(this);
		}
		else{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}	
}
