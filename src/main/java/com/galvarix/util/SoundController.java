/*
 * Sound API whose methods all do nothing here, with SoundPlayer overriding them. getInstance
 * lazily creates one shared plain SoundController, not a subclass, so its calls are silent.
 */
package com.galvarix.util;

public class SoundController
{
	public static synchronized SoundController getInstance()
	{
		if (instance == null) {
			instance = new SoundController();
		}
		return instance;
	}
	
	public SoundController()
	{
		paused = false;
	}
	
	public void play(int index) {};
	
	public synchronized void stop() {}
	
	public synchronized void enqueue(int index) {}
	
	public synchronized void pause() {}
	
	public synchronized void resume() {}
	
	public void release() {}
	
	public synchronized void start() {}
	
	public synchronized void stopThread() {}
	
	public boolean paused;
	private static SoundController instance = null;
}
