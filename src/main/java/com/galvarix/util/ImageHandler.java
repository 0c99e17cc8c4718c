/*
 * Runs the loader's listener for a finished download, looking the bitmap up by the URL in the
 * message.
 */
package com.galvarix.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

final class ImageHandler extends Handler
{
	public ImageHandler(ImageLoader parent)
	{
		super();
		this.owner = parent;
	}
	
	public final void handleMessage(Message iMessage)
	{
		// Skipped when the loader's latest row position is off screen; with no list set the check
		// passes.
		if ((owner.listView == null) || ((owner.position >= owner.listView.getFirstVisiblePosition()) && (owner.position <= owner.listView.getLastVisiblePosition())))
		{
			SoftReference ref = (SoftReference)owner.cache.get((String)iMessage.obj);
			if (ref.get() != null) {
				owner.listener.onImageLoaded((Bitmap)ref.get(), (String)iMessage.obj);
			}
			super.handleMessage(iMessage);
		}
	}
	
	final ImageLoader owner;
}
