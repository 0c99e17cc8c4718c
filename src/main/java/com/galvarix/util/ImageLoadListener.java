/*
 * Callback receiving each downloaded bitmap together with the URL it came from.
 */
package com.galvarix.util;

import android.graphics.Bitmap;

public interface ImageLoadListener
{
	void onImageLoaded(Bitmap bitmap, String url);
}
