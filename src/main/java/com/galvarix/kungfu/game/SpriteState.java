package com.galvarix.kungfu.game;

public final class SpriteState
{
	// vertical acceleration
	public float	gravity			= 0.0F;

	public float[]	vertices		= null;
	// visible
	public boolean	visible			= true;

	public float	delay			= 0.0F;
	// animation frame
	public int		frame			= 0;

	public int		layer			= 0;
	// flip
	public boolean	flipped			= false;

	/**
	 * scaleX is not set in the constructor, so it keeps its initial 0.
	 */
	public float	speedX			= 0.0F;

	public float	speedY			= 0.0F;

	public float	scaleX			= 0.0F;

	public float	angle			= 0.0F;

	public float	x				= 0.0F;

	public float	y				= 0.0F;

	public float	depth			= 0.0F;

	public boolean	dead			= false;
	// hit
	public int		hitCount		= 0;

	public SpriteState()
	{
		this.x = 0.0F;
		this.y = 0.0F;
		this.depth = 0.0F;
		this.gravity = 0.0F;
		this.frame = 0;
		this.layer = 0;
		this.vertices = null;
		this.flipped = false;
		this.visible = true;
		this.delay = 0.0F;
		this.angle = 0.0F;
		this.speedX = 0.0F;
		this.speedY = 0.0F;
		this.speedY = 0.0F;
		// Every state starts with its own three-element vertices array, with gravity at 0 and
		// visible set.
		this.vertices = new float[3];
		this.dead = false;
		this.hitCount = 0;
	}
}
