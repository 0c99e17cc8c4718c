/*
 * Walks any IndexedCollection by position; reset lets one instance be reused.
 */
package com.galvarix.util;

import java.util.Iterator;

public final class ObjectListIterator implements Iterator
{
	protected int index = 0;
	protected int lastReturned = -1;
	protected IndexedCollection collection = null;
	
	public ObjectListIterator(IndexedCollection collection)
	{
		this.collection = collection;
	}
	
	public final void reset()
	{
		index = 0;
		lastReturned = -1;
	}
	
	public final boolean hasNext()
	{
		return index < collection.size();
	}
	
	public final Object next()
	{
		Object item = collection.get(index);
		lastReturned = index;
		index ++;
		return item;
	}
	
	public final void remove()
	{
		if (lastReturned == -1) {
			throw new IllegalStateException();
		}
		collection.removeAt(lastReturned);
		// Removal shifts later items left, so index steps back: after next() returned item 2,
		// index 3 becomes 2 and points at the following item.
		if (lastReturned < index) {
			index --;
		}
		lastReturned = -1;
	}
}
