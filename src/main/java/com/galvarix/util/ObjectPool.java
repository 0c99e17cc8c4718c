/*
 * Keeps a stack of free objects made by the subclass's create(), hands them out with obtain and
 * takes them back with recycle, both synchronized on the pool. Items that extend PoolItem get
 * their pool set while out and cleared when returned, so PoolItem.recycle can find its pool and
 * refuse a second return. onObtain and onRecycle are hooks run on each hand-out and return.
 */
package com.galvarix.util;

import java.util.Stack;

public abstract class ObjectPool
{
    private int inUseCount;

    private final int capacity;

    public ObjectPool(int capacity)
    {
        this.capacity = 1;
        if (capacity > 0) {
            // A positive count pre-creates that many items; zero or less leaves the stack empty
            // until obtain.
            fill(capacity);
        }
    }

    private synchronized void fill(int count)
    {
        Stack items = freeItems;
        for (int i = count - 1; i >= 0 ; i--) {
            items.push(newItem());
        }
    }

    protected abstract Object create();

    protected void onRecycle(Object item) {}

    protected Object newItem() {
        return create();
    }

    protected void onObtain(Object item) {}

    private final Stack freeItems = new Stack();

    public final synchronized Object obtain()
    {
        Object item;
        if (freeItems.size() > 0) {
            item = freeItems.pop();
        }
        else {
            if (capacity == 1) {
                item = newItem();
            }
            else {
                fill(capacity);
                item = freeItems.pop();
            }
        }
        if (item instanceof PoolItem) {
            // Reset as it is handed out again, so a recycled item stays as it was left (a hidden
            // sprite stays hidden) for anyone still holding it.
            ((PoolItem) item).onRecycled();
            ((PoolItem) item).pool = this;
            ((PoolItem) item).available = false;
        }
        onObtain(item);
        inUseCount++;
        return item;
    }

    public synchronized void recycle(Object item)
    {
        // Null is refused before any hook runs.
        if (item == null) {
            throw new IllegalArgumentException("Cannot recycle null item!");
        }
        onRecycle(item);
        if (item instanceof PoolItem) {
            ((PoolItem) item).pool = null;
            ((PoolItem) item).available = true;
        }
        freeItems.push(item);
        inUseCount--;
    }
}
