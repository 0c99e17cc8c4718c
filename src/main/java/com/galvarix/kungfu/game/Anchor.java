/*
 * Holds one launch point for an emitter: its position, plus the horizontal reach, bounce and peak
 * heights that layoutAnchors fills in.
 */
package com.galvarix.kungfu.game;

public final class Anchor {

	public Anchor (ParticleEmitter scope, float x, float y) {
		this.owner = scope;
		this.minX = this.maxX = this.bounce 
			= this.peakY = this.x = this.y = 0;
		this.x = x;
		this.y = y;
	}
	final ParticleEmitter owner;
	protected float bounce = 0,
		minX = 0, maxX = 0,
		peakY = 0, x = 0, y = 0;
		
}
