/*
 * Builds the pop-up balloon shown over a map marker, in one of two forms chosen at construction.
 * The camera form shows a refreshing image with titles, or a list for markers that hold several
 * cameras; the event form shows formatted event text. The constructor picks the container,
 * setupView inflates the matching resource and sizes it from the display, and setData fills it
 * from an overlay item each time the balloon is reused. The camera form switches between
 * single-camera and list views through showingCameraList, and the list's click handler switches
 * back to one camera. pause and resume forward to the camera image.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	public static int BOV_CAMERA = 0;
	public static int BOV_EVENT = 1;
	
	private int type = BOV_CAMERA;
	private LinearLayout layout;
	// map cctv layout
	private TextView title;
	private TrafficImageView image;
	private FrameLayout frame;
	private ProgressBar pbar;
	private CameraOverlayItem coi;
	private TextView orientation;
	private TextView multititle;
	private ListView multilist;
	// map event layout
	private TextView event_title;
	private TextView event_desc;

	private Context context;
	private int max_width;
	private int max_height;
	
	/**
	 * True while the multi-camera list is on screen; initCameraMulti sets it, and initCamera
	 * clears it, including when a list entry is picked.
	 */
	private boolean showingCameraList = false;
	
	public BalloonOverlayView(int type, Context context, int balloonBottomOffset) {
		super(context);

		this.type = type;
		this.context = context;
		
		// Ten pixels of side padding, with the caller's offset kept free below the balloon
		// content.
		setPadding(10, 0, 10, balloonBottomOffset);
		
		// Event balloons use LimitLinearLayout so their measured size is capped by max_width and
		// max_height, which setupView fills in before any measure pass; camera balloons size their
		// image explicitly instead.
		if(type == BOV_CAMERA) {
			layout = new LinearLayout(context);
		}else {
			layout = new LimitLinearLayout(context);
		}

		layout.setVisibility(VISIBLE);

		setupView(layout);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);

	}

	protected void setupView(ViewGroup parent) {
		// context must be an Activity, since it is cast to one here to read the display and below
		// to register context menus; any other Context throws ClassCastException.
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int widthDisplay = display.getWidth();
		int heightDisplay = display.getHeight();
		
		int screenOrientation = Util.theApp.getResources()
		.getConfiguration().orientation;
		if(type == BOV_CAMERA) {
			Settings settings = Util.getSettings();
			// Passing parent as root makes the inflater attach the inflated views into it, so the
			// lookups on v find views inside the balloon's container.
			View v = inflater.inflate(R.layout.balloon_overlay, parent);

			frame = (FrameLayout) v.findViewById(R.id.MAP_IMAGE_FRAME);
			title = (TextView)v.findViewById(R.id.IMAGE_TITLE);
			orientation = (TextView) v.findViewById(R.id.IMAGE_ORIENTATION);
			image = (TrafficImageView) v.findViewById(R.id.IMAGE_VIEW);
			((Activity) context).registerForContextMenu(image);
			image.setOnTouchListener(Util.getOnTouchListener());
			pbar = (ProgressBar) v.findViewById(R.id.IMAGE_VIEW_PROGRESS);
			image.setRefresh(settings.getMapBalloonRefreshTime());
			image.setProgressBar(pbar);
			image.setUseOnMeasure(false);
			
			FrameLayout.LayoutParams lp;
			// The image takes 80% of the width in portrait and of the height in landscape, with a
			// 0.68 height ratio; e.g. a 480-pixel-wide portrait display gives 384 by 261 (384 ×
			// 0.68 = 261.12, truncated).
			if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
				lp = new FrameLayout.LayoutParams(
						(int) (0.8 * widthDisplay),
						(int) (0.8 * widthDisplay * 0.68));
			} else {
				lp = new FrameLayout.LayoutParams(
						(int) (0.8 * heightDisplay),
						(int) (0.8 * heightDisplay * 0.68));
			}
			image.setLayoutParams(lp);
			
			multititle = (TextView)v.findViewById(R.id.MULTI_TITLE);
			multilist = (ListView)v.findViewById(R.id.MULTI_LIST);
		}else if(type == BOV_EVENT) {
			View v = inflater.inflate(R.layout.balloon_overlay_event, parent);
			event_title = (TextView)v.findViewById(R.id.EVENT_TITLE);
			((Activity) context).registerForContextMenu(event_title);
			event_desc = (TextView)v.findViewById(R.id.EVENT_DESC);
			((Activity) context).registerForContextMenu(event_desc);
			// Caps for LimitLinearLayout at 60% of the same edge; a 480-pixel-wide portrait
			// display gives max_width 288 and max_height 195 (288 × 0.68 = 195.84, truncated).
			if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
				max_width = (int)(0.6 * widthDisplay);
				max_height = (int)(0.6 * widthDisplay * 0.68);
			} else {
				max_width = (int)(0.6 * heightDisplay);
				max_height = (int)(0.6 * heightDisplay * 0.68);
			}
		}
	}

	/**
	 * Sets the view data from a given overlay item
	 * 
	 * @param item
	 *            The overlay item containing the relevant view data.
	 */
	public void setData(Item item) {
		layout.setVisibility(VISIBLE);

		setBalloonData(item, layout);
	}
	
	/**
	 * Shows one camera. The title needs a non-empty name and the map-text setting, and the second
	 * line also needs a non-empty description. The image frame appears only when map images are
	 * enabled; otherwise refresh is set to 0 and the frame hidden.
	 */
	private void initCamera(CameraInfo ci) {
		showingCameraList = false;
		multititle.setVisibility(View.GONE);
		multilist.setVisibility(View.GONE);
		
		Settings settings = Util.getSettings();
		if(ci.getName().length()>0 && settings.getMapShowText()) {
			title.setVisibility(VISIBLE);
			title.setText(ci.getName());
			orientation.setVisibility(ci.getDesc().length() > 0 ? VISIBLE : GONE);
			orientation.setText(ci.getDesc());
		}else {
			title.setVisibility(GONE);
			orientation.setVisibility(GONE);
		}
		
		pbar.setVisibility(INVISIBLE);
		
		if(settings.getMapShowImage()) {
			image.setRefresh(settings.getMapBalloonRefreshTime());
			frame.setVisibility(VISIBLE);
			image.setCameraInfoResume(ci);
		} else {
			image.setRefresh(0);
			frame.setVisibility(GONE);
		}
	}
	
	/**
	 * Lists every camera in coi and hides the single-camera views; coi must already be set, which
	 * setBalloonData does before calling this.
	 */
	private void initCameraMulti() {
		showingCameraList = true;
		multititle.setVisibility(View.VISIBLE);
		multilist.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		orientation.setVisibility(View.GONE);
		
		MultiCameraListViewAdapter adapter = new MultiCameraListViewAdapter(context, coi.getCameras());  
		multilist.setAdapter(adapter);
		multilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The tapped row's position is used as the camera index, so row i switches the balloon
			// to camera i of the same item.
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				initCamera(coi.getCameraInfo(i));
			}
        	
        });       
	}

	/**
	 * Every time the OverlayItem is changed, the balloon's view is updated in
	 * order to reflect the changes in the overlay item.
	 * 
	 * @param item
	 *            The overlay item containing the relevant view data.
	 * @param parent
	 *            The parent view (the layout of the balloon).
	 */
	protected void setBalloonData(Item item, ViewGroup parent) {
		if(type == BOV_CAMERA) {
			// A camera balloon must receive CameraOverlayItem objects, or the cast throws; items
			// holding several cameras open in list mode.
			coi = (CameraOverlayItem) item;
			if(coi.isMultiCamera()) {
				initCameraMulti();
			} else {
				initCamera(coi.getCameraInfo());
			}
		} else if(type == BOV_EVENT) {
			EventOverlayItem eoi = (EventOverlayItem) item;

			EventInfo ei = eoi.getEventInfo();

			String strType = "<b>" + ei.eventType + "</b>";
			event_title.setText(Html.fromHtml(strType));

			// A literal "NULL" in any letter case is shown as "N/A"; e.g. an endDate of "null"
			// displays "End: N/A".
			String startDate = ei.startDate.equalsIgnoreCase("NULL")? "N/A":ei.startDate;
			String endDate = ei.endDate.equalsIgnoreCase("NULL")? "N/A":ei.endDate;
			String lastUpdateText = ei.lastUpdate.equalsIgnoreCase("NULL")? "N/A":ei.lastUpdate;
			String strDesc = ei.eventDescription + "<br/>"
					+ "<b>Start: </b>" + startDate + "<br/>" + "<b>End: </b>" + endDate
					+ "<br/>" + "<b>Last update: </b>" + lastUpdateText;
			event_desc.setText(Html.fromHtml(strDesc));
			// Both views are registered for context menus, and each tag carries the same event
			// text as plain newline-separated lines without HTML markup.
			event_title.setTag(ei.eventType + "\n" + ei.eventDescription + "\n"
					+ "Start: " + startDate + "\n" + "End: " + endDate
					+ "\n" + "Last update: " + lastUpdateText);
			event_desc.setTag(ei.eventType + "\n" + ei.eventDescription + "\n"
					+ "Start: " + startDate + "\n" + "End: " + endDate
					+ "\n" + "Last update: " + lastUpdateText);
		}
	}
	
	/**
	 * Only the camera form has an image, so event balloons ignore pause and resume.
	 */
	public void pause() {
		if(type == BOV_CAMERA)
			image.pause();
	}
	
	public void resume() {
		if(type == BOV_CAMERA)
			image.resume();
	}
	
    /**
     * Shrinks the sizes offered to the event balloon's container so it never exceeds the caps that
     * setupView computed.
     */
    private class LimitLinearLayout extends LinearLayout {  
          
        public LimitLinearLayout(Context context) {  
            super(context);  
        }  
          
        public LimitLinearLayout(Context context, AttributeSet attrs) {  
            super(context, attrs);          
        }  
      
        @Override  
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {      
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The cap is max_width, which setupView already took in pixels from the display. A
            // smaller offered size wins over the cap, and the original measure mode is kept.
            int adjustedWidth = Math.min(measuredWidth, max_width);
            int adjustedWidthMeasureSpec= MeasureSpec.makeMeasureSpec(adjustedWidth, mode);

            // Height is left uncapped only for a camera balloon not showing its list; every other
            // case caps height too, e.g. an offered 800 becomes 195 with the sizes traced in
            // setupView.
            if(type == BOV_CAMERA && showingCameraList == false)
            	super.onMeasure(adjustedWidthMeasureSpec, heightMeasureSpec);
            else {
	            mode = MeasureSpec.getMode(heightMeasureSpec);
	            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	            int adjustedHeight = Math.min(measuredHeight, max_height);
	            int adjustedHeightMeasureSpec= MeasureSpec.makeMeasureSpec(adjustedHeight, mode);
	            super.onMeasure(adjustedWidthMeasureSpec, adjustedHeightMeasureSpec);
        	}
        }  
          
    }  
}
