/*
 * Plays a one-shot growing image from sprite 10 at another sprite's position. start places and
 * shows the particle and zeroes the time. Each render call advances time by 3.6 times the game
 * speed and sizes the particle from the rounded time. Once 32 steps have passed, render hides the
 * particle.
 */
package com.galvarix.engine.particle;

import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.Sprite;

public final class FlameEffect {

	public FlameEffect(GameWorld gw) {
		this.game = gw;
		particle = new Particle(gw.resources2.getSprite(10));
		particle.alpha = 1.0f;
		particle.culled = true;
		particle.visible = false;
		particle.red = particle.green = particle.blue = 1.0f;
		// The particle's height serves as the base size for the growth.
		frameWidth = particle.getHeight();
	}

	private float time;
	private static int maxFrames = 32;
	private float frameWidth;
	Particle particle = null;
	GameWorld game;

	public final void start(Sprite outTo) {
		particle.x = outTo.getX();
		particle.y = outTo.getY();
		particle.z = outTo.getZ();
		particle.culled = false;
		particle.visible = true;
		particle.syncPosition();
		time = 0;
	}

	public final void render(Event argEvent) {
		if (particle.visible) {
			time += 3.6f * game.getSpeed();
			int numFrame = Math.round(time);

			if (numFrame >= maxFrames) {
				particle.culled = true;
				particle.visible = false;
				numFrame = maxFrames - 1;
			}
			// Size grows linearly up to about twice frameWidth. For example, with frameWidth 64,
			// step 8 gives 64 / 16 * 8 = 32, and the last draw, pinned to step 31, gives 124.
			particle.size = frameWidth / (maxFrames / 2) * (numFrame % maxFrames);
			particle.applySize();
			particle.setPosition(-particle.size / 2, -particle.size / 2);
			particle.draw(argEvent);
		}
	}
}
