package com.galvarix.util;

public final class SoundQueueNode
{
	public SoundQueueNode(int entryIndex)
	{
		this.event = new SoundEvent();
		this.index = entryIndex;
	}
	
	/**
	 * Returns this node's index and the next node's index, or -1 at the chain's end, followed by
	 * Object's default string.
	 */
	public final String toString()
	{
		String prefix = new StringBuilder("entry:").append(this.index).append(", next[").toString();
		return prefix + (next != null ? Integer.valueOf(next.index) : "-1") + "]" + super.toString();
	}
	
	public SoundEvent event = null;
	public SoundQueueNode next = null;
	public final int index;
}
