/*
 * Base activity for the game's screens. onCreate keeps the screen on, routes the volume keys to
 * media volume and builds an ActivityMessageHandler for this activity. Subclasses implement
 * handleMessage.
 */
package com.galvarix.kungfu.game;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.galvarix.util.ActivityMessageHandler;

public abstract class TopKungfuActivity extends Activity {
	public long lastFrameTime = 0;
	protected Handler handler = null;
	public long elapsedTime = 0;
	public long frameInterval = 25;
	
	public abstract boolean handleMessage(Message msg);
	
	/**
	 * onCreate must have run first, since handler is null until then. The message carries only the
	 * type, with both arguments set to 0.
	 */
	public final void postMessage(int type) {
		Message msg = handler.obtainMessage(type, 0, 0);
		handler.sendMessage(msg);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		                          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		handler = new ActivityMessageHandler(this);
		
		// Volume keys control media volume.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);	
	}
	
}
