/*
 * Forwards every message this handler receives to the activity's handleMessage, on the thread of
 * the looper the handler is bound to.
 */
package com.galvarix.util;

import android.os.Handler;
import android.os.Message;

import com.galvarix.kungfu.game.TopKungfuActivity;

public final class ActivityMessageHandler extends Handler
{
	public ActivityMessageHandler(TopKungfuActivity activity)
	{
		this.activity = activity;
	}
	
	public final void handleMessage(Message msg)
	{
		activity.handleMessage(msg);
	}
	
	protected TopKungfuActivity activity = null;
}
