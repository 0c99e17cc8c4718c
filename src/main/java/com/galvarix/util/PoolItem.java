/*
 * Base for pooled objects; pool is set only while the item is out, which recycle checks.
 */
package com.galvarix.util;

public abstract class PoolItem
{
	protected void onRecycled() {}
	
    public final void recycle()
    {
        if (pool == null) {
            throw new IllegalStateException("Item already recycled!");
        }
        pool.recycle(this);
    }
    
	boolean available = true;
	ObjectPool pool;
}
