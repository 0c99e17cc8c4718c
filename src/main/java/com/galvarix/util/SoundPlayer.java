/*
 * Plays looping background music through a MediaPlayer and effects through a SoundPool. play only
 * queues an index, and the worker thread from start() plays the queue. The queue is a chain of 13
 * preallocated nodes: enqueue fills nodes from enqueuePos, and the worker plays from dequeuePos up
 * to enqueuePos, then moves that run behind freeTail for reuse. load must come before start, since
 * the worker reads soundPool and soundIds.
 */
package com.galvarix.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.galvarix.engine.util.StreamUtils;

public class SoundPlayer extends SoundController implements Runnable
{
	public final void play(int resourceIndex)
	{
		enqueue(resourceIndex);
	}
	
	public final void load(Context context, int[] soundIds, String bgmName)
	{
		this.context = context.getApplicationContext();
		if (bgmName != null) {
			AssetFileDescriptor afd = null;
			try
			{
				afd = context.getAssets().openFd(bgmName);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A player that failed to prepare cannot start; resume() and the others skip a null one.
				mediaPlayer = null;
			}
			finally
			{
				StreamUtils.closeQuietly(afd);
			}
		}
        int numSounds = soundIds.length;
        // At most 8 simultaneous streams on the music stream; srcQuality 0 is the platform
        // default.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        this.soundIds = new int[numSounds];
        for (int i = 0; i < numSounds; i++) {
            // Each resource becomes a pool sound id at the same index that play() later passes,
            // with priority 1.
            this.soundIds[i] = soundPool.load(context, soundIds[i], 1);
        }
	}
	
	public final synchronized void stop()
	{
		try 
		{
			if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				// A stopped player starts again only once prepared.
				mediaPlayer.prepare();
			}
			playing = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    private volatile boolean requestsPending;
	
    protected volatile SoundQueueNode enqueuePos = null;
    protected volatile SoundQueueNode dequeuePos = null;
    protected volatile SoundQueueNode freeTail = null;

	public final synchronized void enqueue(int soundIndex)
	{
		if (soundIndex != -1) 
		{
			// The queue is full when the write position has reached the free tail. With 13 nodes
			// at most 12 requests wait at once, and further ones are dropped.
			if ((enqueuePos == freeTail)) {
				return;
			}
			SoundQueueNode newPos = enqueuePos.next;
			if (newPos == null) {
				return;
			}
			requestsPending = true;
			SoundEvent event = enqueuePos.event;
			event.soundIndex = soundIndex;
			event.handle = null;
			enqueuePos = newPos;
		}
	}
	
	public final synchronized void pause()
	{
		try 
		{
			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				// paused tracks the music only; without a MediaPlayer it stays unchanged.
				paused = true;
			}
			playing = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final synchronized void resume()
	{
		// Guarded by playing, so repeated resume calls do not restart the music; pause and stop
		// clear the flag.
		if (!playing)
		{
			playing = true;
			if (mediaPlayer != null)
			{
				paused = false;
				mediaPlayer.start();
			}
		}
	}
	
	public final void release()
	{
		// The worker is stopped first so it no longer calls into the pool being released.
		stopThread();
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		soundPool.release();
	}
	
	public final synchronized void start()
	{
		if (thread != null) {
			joinThread();
		}
		// Relinking after the join discards any requests queued for the old worker.
		linkNodes();
		stopRequested = false;
		thread = new Thread(this);
		thread.start();
	}
	
    private void joinThread()
    {
        Thread t = thread;
        if (t != null)
        {
        	// Asks run() to leave its loop. An interrupt follows after a 100 ms wait, then one
        	// more 100 ms join.
        	stopRequested = true;
        	try {
				t.join(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	t.interrupt();
        	try {
        		t.join(100L);
        	} catch (InterruptedException ignored) {}
        }
        thread = null;
    }
    
    private void linkNodes()
    {
    	for (int i = 0; i < lastIndex; i++) {
    		nodes[i].next = nodes[(i + 1)];
    	}
    	nodes[lastIndex].next = null;
    	enqueuePos = nodes[0];
    	dequeuePos = nodes[0];
    	freeTail = nodes[lastIndex];
    }
	
	public final synchronized void stopThread()
	{
		joinThread();
	}
	
	public void run()
	{
		while (!this.stopRequested) {
			if (Thread.interrupted()) {
				break;
			}
			if (this.requestsPending)
			{
				this.requestsPending = false;
				
				SoundQueueNode oldDequeuePos = this.dequeuePos;
				SoundQueueNode newQueuePos = this.enqueuePos;
				if (oldDequeuePos == newQueuePos) {
					continue;
				}
				SoundQueueNode pos = oldDequeuePos;
				SoundQueueNode freeNode = null;
				int concurrent = 0;
				while (pos != newQueuePos)
				{
					SoundEvent event = pos.event;
					concurrent ++;
					// concurrent counts from 1, so with maxStreams 8 only the first 7 requests of
					// a pass play; the rest are consumed unheard.
					if (concurrent < maxStreams)
					{
						int soundIndex = event.soundIndex;
						if (soundIndex != -1) {
							soundPool.play(this.soundIds[soundIndex], this.volume, this.volume, 1, 0, 1.0F);
						}
					}
					event.handle = null;	
					SoundQueueNode next = pos.next;
					freeNode = pos;
					pos = next;
				}
				// The consumed run, oldDequeuePos through freeNode, is cut off and appended after
				// freeTail, which then becomes freeNode, so enqueue can reuse those nodes.
				if (freeNode != null)
				{
					freeNode.next = null;
					this.dequeuePos = newQueuePos;
					this.freeTail.next = oldDequeuePos;
					this.freeTail = freeNode;
				}
			}
			else
			{
				try {
					// Idle wait between polls of requestsPending.
					Thread.sleep(10L);
				} catch (InterruptedException iexcept) {
					iexcept.printStackTrace();
					break;
				}
			}
		}
	}
	
    protected boolean playing = false;
    protected boolean muted;
    protected float volume;
    protected int maxStreams;
    private boolean ready;
    private boolean stopRequested;
    protected volatile Thread thread;
    protected MediaPlayer mediaPlayer;
    protected SoundPool soundPool;
    protected int soundIds[];
    protected int lastIndex;
    protected SoundQueueNode nodes[];
    protected Context context;
	
	public SoundPlayer()
	{
		muted = false;
		this.soundIds = null;
		this.volume = 1.0F;
		this.maxStreams = 8;
		this.lastIndex = 12;
		this.nodes = new SoundQueueNode[13];
		for (int i = 0; i <= 12; i++) {
			this.nodes[i] = new SoundQueueNode(i);
		}
		linkNodes();
	}
}
