/*
 * Turns gestures on the view stored in Util.touchView into camera actions. A fling of more than
 * 100 pixels at over 200 pixels per second steps to the next or previous picture, a confirmed
 * single tap opens the camera map or single view, a double tap reloads, and a long press opens the
 * context menu. Every handler reads Util.touchView rather than the view in the MotionEvent, so
 * that field must be set before an event reaches this listener. A WebView in that field is treated
 * as belonging to SingleImageViewActivity; any other view is cast to TrafficImageView.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ImageViewGestureListener extends GestureDetector.SimpleOnGestureListener 
{
	/**
	 * Minimum travel in pixels between the down and up events along the fling's axis.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	/**
	 * Minimum speed along the same axis, in pixels per second as GestureDetector reports it.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Stays false for a WebView, which makes ImageViewOnTouchListener hand the event to the
		// WebView itself.
		boolean handled = false;
		if (!(Util.touchView instanceof WebView))
		{
			// Horizontal tests run first, so a diagonal fling that passes both is read as
			// horizontal. Example: down at x=500 and up at x=350 with velocityX -800 gives 150 >
			// 100 and 800 > 200, so a leftward fling shows the next picture.
			if (e1.getX()-e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				nextPicture();
				handled = true;
			}
	        else if (e2.getX()-e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
	        	prevPicture();
				handled = true;
			}
			else if (e1.getY()-e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
	        {
				nextPicture();
	        	handled = true;
	        }
	        else if (e2.getY()-e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
	        {
	        	prevPicture();
	        	handled = true;
	        }
		}
		return handled;
	}
	
	
	private void nextPicture()
	{
		if (!(Util.touchView instanceof WebView))
		{
        	final TrafficImageView iv = (TrafficImageView)Util.touchView;		
			Context context = iv.getContext();
			// Only a CameraMapActivity host steps pictures; in other screens the fling is still
			// reported handled but does nothing.
			if (context instanceof CameraMapActivity)
				((CameraMapActivity)context).nextPicture();
		}
   	}

	
	private void prevPicture()
	{
		if (!(Util.touchView instanceof WebView))
		{
			final TrafficImageView iv = (TrafficImageView)Util.touchView;
			Context context = iv.getContext();
			if (context instanceof CameraMapActivity)
				((CameraMapActivity)context).prevPicture();
		}
	}
	    
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (Util.touchView instanceof WebView)
		{
			// For a WebView the host is cast to SingleImageViewActivity, and the tap opens the
			// camera map for its camera's cctvid.
			SingleImageViewActivity siva = (SingleImageViewActivity)Util.touchView.getContext();
			Util.showCameraMap(siva, siva.getCameraInfo().getCctvid());
		}
		else
		{
			final TrafficImageView iv = (TrafficImageView)Util.touchView;
        	final Activity context = (Activity)iv.getContext();
        	final TrafficCamerasApplication application = (TrafficCamerasApplication)context.getApplication();
        	final Settings settings = TrafficCamerasApplication.getSettings();

        	CameraInfo ca = iv.getCameraInfo();
        	// A view with no camera attached ignores the tap but still consumes it.
        	if (ca != null)
        	{                    	
        		String cctvid = iv.getCameraInfo().getCctvid();
        		
        		// From the map a tap opens the single view. Grid, favorite-edit and city screens
        		// choose between map and single view from their own tap setting, and any other
        		// host opens the map.
        		if (context instanceof CameraMapActivity)
        		{                            		
        			Util.showCameraSingle(context, cctvid);
        		}
        		else if (context instanceof GridViewActivity)
        		{
        			((GridViewActivity)context).setLastCctvid(cctvid);
        			
        			if (settings.getGridTapAction() == Settings.TAP_MAP)
        			{
        				// Before showing the map, the map context list is set to this screen's
        				// camera list here and in the favorite-edit branch, and to null for city
        				// and other screens.
        				Util.setCameraMapContextList(((GridViewActivity)context).getCameraContextList());
        				Util.showCameraMap(context, cctvid);
        			}
        			else
        				Util.showCameraSingle(context, cctvid);
        		}
        		else if (context instanceof EditFavoriteActivity)
        		{                            		
        			if (settings.getEditTapAction() == Settings.TAP_MAP)
        			{
        				Util.setCameraMapContextList(((EditFavoriteActivity)context).getCameraContextList());
        				Util.showCameraMap(context, cctvid);
        			}
        			else
        				Util.showCameraSingle(context, cctvid);
        		}
        		else if (context instanceof CityListActivity)
        		{                            		
        			if (settings.getCityTapAction() == Settings.TAP_MAP)
        			{
        				Util.setCameraMapContextList(null);
        				Util.showCameraMap(context, cctvid);
        			}
        			else
        				Util.showCameraSingle(context, cctvid);
        		}
        		else
        		{		               
					Util.setCameraMapContextList(null);
					Util.showCameraMap(context, cctvid);
        		}
        	}
		}
		return true;
	}
	
	
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		// Double tap reloads the single-image activity for a WebView, or the image view itself
		// otherwise.
		if (Util.touchView instanceof WebView)
		{
			SingleImageViewActivity siva = (SingleImageViewActivity)Util.touchView.getContext();
			siva.forceReload();
		}
		else
		{
			TrafficImageView iv = (TrafficImageView)Util.touchView;
			iv.forceReload();
		}
		return true;
	}
		

	@Override
	public void onLongPress(MotionEvent e)
	{
		// Only non-WebView views get the menu, and it appears only if the host registered the view
		// with registerForContextMenu.
		if (!(Util.touchView instanceof WebView))
		{
			final Activity context = (Activity)Util.touchView.getContext();
			context.openContextMenu(Util.touchView);
		}
	}
}
