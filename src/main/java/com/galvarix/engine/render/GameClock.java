/*
 * Tracks game time from System.nanoTime. It exposes total elapsed nanoseconds, the last frame's
 * duration, and a speed factor relative to a 50 ms frame. update is called once per frame and
 * measures the gap since the previous call, or uses a fixed 50 ms step when useFixedStep is set.
 * reset and pause move the reference point used by the next update. The class also holds the
 * Android Context and Resources, posts messages to the given Handler, and creates Stopwatch
 * objects that read its elapsed time.
 */
package com.galvarix.engine.render;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class GameClock {
	private Map values;
	private long lastNanoTime;
	protected boolean needsInit;
	protected String name;
	protected Handler handler;
	protected Resources resources;
	public Context context;

	private boolean running;

	public GameClock(Context argContext, Handler handler) {
		this.values = new HashMap();
		this.name = "";
		this.context = argContext;
		this.resources = argContext.getResources();
		this.handler = handler;
		this.needsInit = true;
	}
	
	
	private long elapsedNanos;
	private long frameDelta;
	private float speed;

	public final Stopwatch newTimer() {
		return new Stopwatch(this);
	}

	public final void postMessage(int msg) {
		Message message = this.handler.obtainMessage(msg, 0, 0);

		this.handler.sendMessage(message);
	}

	public final void postMessage(int msg, int arg1, int arg2) {
		Message message = this.handler.obtainMessage(msg, arg1, arg2);

		this.handler.sendMessage(message);
	}

	public final Context getContext() {
		return this.context;
	}

	/**
	 * Adds the time since the last update or pause, so the value keeps rising between updates.
	 */
	public final long getTotalTime() {
		return elapsedNanos + (System.nanoTime() - lastNanoTime);
	}

	public final long getElapsedNanos() {
		return elapsedNanos;
	}

	/**
	 * 1.0 for a 50 ms frame. For example, a 25 ms frame gives 0.5 and a 100 ms frame gives 2.0.
	 */
	public final float getSpeed() {
		return speed;
	}

	/** The last update's frame time in seconds. */
	public final float getFrameSeconds() {
		return frameDelta / 1000000000f;
	}

	public final synchronized boolean isRunning() {
		return running;
	}

	/**
	 * needsInit makes the next update restart timing from now, so that frame's delta is close to
	 * 0. elapsedNanos is kept.
	 */
	public final synchronized void reset() {
		needsInit = true;
		running = true;
		frameDelta = 0;
		speed = 0;
	}

	public final synchronized void pause() {
		running = false;
		// update does not check running, so the next update's delta still includes the paused
		// time.
		lastNanoTime = System.nanoTime();
	}

	public final synchronized void update() {

		if (needsInit) {
			lastNanoTime = System.nanoTime();
			needsInit = false;
		}

		long currentTime = System.nanoTime();
		
		if(useFixedStep == true){
			// 50,000,000 ns is 50 ms, the same divisor used for speed, so speed is exactly 1.
			frameDelta = 50000000;
			speed = 1.0f;
			lastNanoTime = currentTime;
			elapsedNanos += frameDelta;
		} else {
		
			frameDelta = currentTime - lastNanoTime;
			speed = (float) frameDelta / 50000000;
	
			lastNanoTime = currentTime;
			elapsedNanos += frameDelta;
		}
	}
	
	/**
	 * Static, so it is shared by every clock and read on each update.
	 */
	static public boolean useFixedStep = false;
}
