/*
 * Scales bitmaps to a size limit and turns them into PNG bytes, optionally recycling the source
 * bitmap.
 */
package com.mivetec.omcs.utils;

import android.graphics.Bitmap;
import android.util.Size;

import java.io.ByteArrayOutputStream;

public class ImageHelper {
    /**
     * The size that fits the image within limit on both sides, keeping its proportions. An image
     * that already fits keeps its size.
     */
    public static Size getZoomSize(Bitmap image, int limit) {
        int width = image.getWidth();
        int height = image.getHeight();
        int longer = Math.max(width, height);
        if (longer <= limit) {
            return new Size(width, height);
        }
        // Integer division, with at least 1 kept: 1000x500 with limit 800 gives 800x400, and
        // 1000x1 with limit 100 gives 100x1.
        return new Size(Math.max(1, width * limit / longer), Math.max(1, height * limit / longer));
    }

    public static Bitmap getZoomImage(Bitmap image, int width, int height, boolean recycleSource) {
        Bitmap result = Bitmap.createScaledBitmap(image, width, height, true);
        // createScaledBitmap can return the source itself when the size is unchanged, and that
        // bitmap must not be recycled.
        if (recycleSource && result != image) {
            image.recycle();
        }
        return result;
    }

    /**
     * PNG bytes of the bitmap.
     */
    public static byte[] bitmapToByteArray(Bitmap image, boolean recycleSource) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        // The bitmap is recycled only after compress has read its pixels.
        if (recycleSource) {
            image.recycle();
        }
        return output.toByteArray();
    }
}
