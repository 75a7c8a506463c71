/*
 * Routes every touch to the shared gesture handling: it records the image view in Util.touchView,
 * looking it up inside a LinearLayout, then feeds Util.ivgd, and a WebView gets the event back
 * when it is unhandled.
 */
package com.drarebex.tstclib;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class ImageViewOnTouchListener implements View.OnTouchListener 
{
	public boolean onTouch(View view, MotionEvent event)
    {	
    	if (view instanceof LinearLayout)
    		Util.touchView = view.findViewById(R.id.IMAGE_VIEW);
    	else
    		Util.touchView = view;
    	
    	boolean ret = Util.ivgd.onTouchEvent(event);
    	if (view instanceof WebView && !ret)
    	{
    		try
    		{
    			((WebView)view).onTouchEvent(event);
    		}
    		catch (Exception e)
    		{}
    	}
    		
    	return (true);
    }
}
