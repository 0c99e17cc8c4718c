/*
 * One queued sound request: the index into the loaded sounds, plus a handle.
 */
package com.galvarix.util;

public final class SoundEvent
{
	protected SoundEvent() {}
	
	public SoundHandle handle = null;
	public int soundIndex = 0;
}
