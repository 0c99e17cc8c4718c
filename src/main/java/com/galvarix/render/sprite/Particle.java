/*
 * Pooled particle record; onRecycled clears active so a reused particle starts inactive.
 */
package com.galvarix.render.sprite;

import com.galvarix.util.PoolItem;

public final class Particle extends PoolItem {
	public boolean active;
	public int type;
	public BufferedSprite sprite;
	public float life;

	@Override
	public final void onRecycled()
	{
		this.active = false;
	}

}
