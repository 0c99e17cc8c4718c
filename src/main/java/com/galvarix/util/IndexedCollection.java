/*
 * Minimal index-based view that ObjectListIterator walks and removes from.
 */
package com.galvarix.util;

public abstract interface IndexedCollection
{
	abstract int size();
	abstract Object get(int index);
	abstract Object removeAt(int index);
}
