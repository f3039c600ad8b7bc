/*
 * Declares a single getter for the most recent frame as a Bitmap.
 */
package com.mivetec.omcs;

import android.graphics.Bitmap;

/**
 * A video source that the app hands to the whiteboard; its last frame is drawn behind the page.
 */
public interface IVideoConnector {
    Bitmap getLastImage();
}
