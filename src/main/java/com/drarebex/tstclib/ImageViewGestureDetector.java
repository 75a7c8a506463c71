/*
 * Builds a platform GestureDetector from an ImageViewGestureListener, adding no behavior.
 */
package com.drarebex.tstclib;

import android.view.GestureDetector;

public class ImageViewGestureDetector extends GestureDetector {
    public ImageViewGestureDetector(ImageViewGestureListener listener) {
        super(listener);
    }
}
