/*
 * Robolectric tests run against the GameWorld of a real KungfuActivity: Missile's launch timer
 * under a fixed clock, ParticleManager dropping a sprite that leaves by the left edge, and
 * removeDead taking a target's extra sprite along with it.
 */
package com.galvarix.kungfu.ex.effects;

import static org.junit.Assert.assertEquals;

import com.galvarix.engine.render.GameClock;
import com.galvarix.gl.StandInGL;
import com.galvarix.kungfu.ex.sprite.Sprite;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.game.KungfuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}
	private final KungfuActivity activity = Robolectric.buildActivity(KungfuActivity.class).setup().get();
	private final GameWorld world = activity.getGame();

	@Test
	public void timerLaunchesOncePerInterval() {
		// The static flag is restored in finally so later tests see its earlier value.
		boolean fixedStep = GameClock.useFixedStep;
		GameClock.useFixedStep = true; // each update moves the clock by speed 1
		try {
			Missile missile = new Missile(world); // interval 200
			List<Integer> launches = new ArrayList<>();
			for (int step = 1; step <= 650; step++) {
				int before = missile.phase;
				world.update();
				missile.update(world);
				// A launch counts on the step where phase leaves 3; the expected steps are 201
				// apart, one more than the interval.
				if (before == 3 && missile.phase != 3)
					launches.add(step);
			}
			assertEquals(Arrays.asList(201, 402, 603), launches);
		} finally {
			GameClock.useFixedStep = fixedStep;
		}
	}

	@Test
	public void spritePastTheLeftEdgeGoesWhenItMovesLeft() {
		activity.onSurfaceCreated(StandInGL.create(), null); // the loading scene shows
		ParticleManager particles = world.targets;
		List<Sprite> culled = new ArrayList<>();
		particles.setListener(culled::add);
		Sprite leftward = pastLeftEdge(particles, -2f, 0f);
		pastLeftEdge(particles, 2f, -2f); // coming back in, though falling
		world.update();
		particles.update(world);
		// Both sprites sit far left of the screen; only the one moving left goes, while the one
		// moving right stays though it falls.
		assertEquals(Arrays.asList(leftward), culled);
	}

	@Test
	public void droppedSpriteTakesItsHelmetAlong() {
		// a menu link's target, dropped as the menu scene drops its old targets each time it starts
		ParticleManager particles = world.targets;
		Sprite[] list = new Sprite[32];
		// Clears anything already dead so before counts only living entries.
		particles.removeDead();
		int before = particles.addParticles(list);
		Sprite target = particles.spawnParticle(3);
		// Spawning kind 3 adds two entries, the target and its helmet; hiding the target and
		// removing the dead takes both away.
		assertEquals(before + 2, particles.addParticles(list));
		target.visible = false;
		particles.removeDead();
		assertEquals(before, particles.addParticles(list));
	}

	private static Sprite pastLeftEdge(ParticleManager particles, float speedX, float speedY) {
		Sprite sprite = particles.spawnParticle(10);
		// Clearing dirty keeps these hand-set bounds as the ones the next update sees.
		sprite.bounds.dirty = false;
		sprite.bounds.minX = -5000f;
		sprite.bounds.maxX = -4900f;
		sprite.setPositionSpeed(speedX, speedY, 0f);
		return sprite;
	}
}
