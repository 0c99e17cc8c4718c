/*
 * Serves bitmaps from a URL-keyed map of soft references; otherwise each call starts one
 * ImageDownloadThread, which fills the map and notifies through the handler. Each call overwrites
 * position, listView and listener, so every pending download reports through the latest ones.
 */
package com.galvarix.util;

import android.graphics.Bitmap;
import android.widget.ListView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageLoader
{
	public ImageLoader() 
	{
		handler = new ImageHandler(this);
		cache = new ConcurrentHashMap();
	}
	protected static InputStream openStream(String url)
	{
		InputStream result = null;
		try
		{
		    HttpURLConnection con =(HttpURLConnection) new URL(url).openConnection();
		    result = con.getInputStream();
		}
		catch(Exception exc)
		{
			// Any failure, from a bad URL to a refused connection, is printed and yields null.
			exc.printStackTrace();
		}
	    return result;
	}
	
    private int retryCount;
    private static int retryLimit = 3;
    
    private String loadingUrl;
    private String lastUrl;
    
	public final Bitmap loadImage(String url, int viewIndex, ListView parentList, ImageLoadListener listener)
	{
		this.position = viewIndex;
		this.listView = parentList;
		this.listener = listener;
		
		if (cache.containsKey(url)) 
		{
			SoftReference ref = (SoftReference)cache.get(url);
			if (ref.get() != null) {
				return (Bitmap)ref.get();
			}
		}
		// Repeated requests for the same URL are counted and given up after retryLimit
		if ((lastUrl == null) || !lastUrl.equals(url) || ((loadingUrl != null) && loadingUrl.equals(url)))
		{
			lastUrl = url;
			retryCount = 0;
		}
		else
		{
			// After the first request, three more repeats still download with counts 1 to 3. The
			// fifth reaches 4 and gets null until another URL resets the count.
			retryCount ++;
			if (retryCount > retryLimit) {
				return null;
			}
		}
		ImageDownloadThread thread = new ImageDownloadThread(this, url);
		thread.start();
		return null;
	}
	
	InputStream stream = null;
	Bitmap bitmap = null;
	ImageHandler handler = null;
	ConcurrentHashMap cache;
	int position;
	String currentUrl;
	ListView listView;
	ImageLoadListener listener;	
}
