/*
 * Fetches one URL off the calling thread and decodes it. On success it stores a soft reference in
 * the loader's cache under the URL and posts a what-1 message carrying the URL to the loader's
 * handler. A failed open or decode posts nothing.
 */
package com.galvarix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;

import com.galvarix.engine.util.StreamUtils;

final class ImageDownloadThread extends Thread
{
	ImageDownloadThread(ImageLoader parent, String url)
	{
		super();
		this.owner = parent;
		this.url = url;
	}
	
	public final void run()
	{
		InputStream stream = ImageLoader.openStream(url);
		Bitmap b = null;
		if (stream != null) {
			try {
				b = BitmapFactory.decodeStream(stream);
			} finally {
				// Closing the stream also releases its connection.
				StreamUtils.closeQuietly(stream);
			}
		}
		try
		{
			owner.currentUrl = url;
			if (b != null)
			{
				owner.cache.put(url, new SoftReference(b));
				owner.handler.removeMessages(0);
				Message m = owner.handler.obtainMessage(1, 1, 1, url);
				owner.handler.sendMessage(m);
			}
		}
		catch (NullPointerException e) {
		}
	}
	final ImageLoader owner;
	final String url;
}
