package com.galvarix.util;

public final class SoundQueueNode
{
	public SoundQueueNode(int entryIndex)
	{
		this.event = new SoundEvent();
		this.index = entryIndex;
	}
	
	/**
	 * Returns the next node's index, or -1 at the chain's end, followed by Object's default
	 * string.
	 */
	public final String toString()
	{
		new StringBuilder("entry:").append(this.index).append(", next[");
		return (next != null ? Integer.valueOf(next.index) : "-1") + "]" + super.toString();
	}
	
	public SoundEvent event = null;
	public SoundQueueNode next = null;
	public final int index;
}
