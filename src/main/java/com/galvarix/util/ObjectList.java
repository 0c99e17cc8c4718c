/*
 * List over an ArrayList with a capacity: add drops items once full, and insertAt ignores indexes
 * at or past capacity. iterator() resets and returns one shared cursor, so two iterations over the
 * same list cannot overlap.
 */
package com.galvarix.util;

import java.util.ArrayList;
import java.util.Iterator;

public final class ObjectList<T> implements IndexedCollection
{
	public ObjectList(int size)
	{
		capacity = size;
		items = new ArrayList(size);
		cursor = new ObjectListIterator(this);
	}

	/**
	 * Locks the class, not the list. The array needs at least size() slots, or toArray copies into
	 * a new array that is lost.
	 */
	public static synchronized int snapshot(ObjectList list, Object[] array)
	{
		int size = list.items.size();
		if (size > 0) {
			list.copyTo(array);
		}
		return size;
	}
	
	public final int size()
	{
		return this.items.size();
	}
	
	public final Object get(int i)
	{
		return this.items.get(i);
	}
	
	public final void insertAt(int i, Object obj)
	{
		if (i <= capacity - 1) {
			this.items.add(i,obj);
		}
	}
	
	public final void add(Object obj)
	{
		if (this.items.size() <= capacity - 1) {
			this.items.add(obj);
		}
	}
	
	public final void copyTo(Object[] target)
	{
		items.toArray(target);
	}
	
	public final Object removeAt(int i)
	{
		// An empty list returns null; a bad index on a non-empty list still throws.
		if (this.items.size() != 0) {
			return items.remove(i);
		} else {
			return null;
		}
	}
	
	public final void clear()
	{
		items.clear();
	}

	public final boolean isFull() {
		return items.size() >= capacity;
	}
	
	public final Iterator iterator()
	{
		cursor.reset();
		return cursor;
	}

	public final T removeLast()
	{
		if (items.size() != 0) {
			return (T) items.remove(items.size() - 1);
		} else {
			return null;
		}
	}

	protected int capacity = 0;
	protected ArrayList items = null;
	protected ObjectListIterator cursor = null;
}
