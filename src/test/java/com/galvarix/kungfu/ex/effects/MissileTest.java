package com.galvarix.kungfu.ex.effects;

import static org.junit.Assert.assertEquals;

import com.galvarix.engine.render.GameClock;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.game.KungfuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissileTest {
	@Test
	public void timerLaunchesOncePerInterval() {
		GameClock.useFixedStep = true; // each update moves the clock by speed 1
		try {
			GameWorld world = Robolectric.buildActivity(KungfuActivity.class).setup().get().getGame();
			Missile missile = new Missile(world); // interval 200
			List<Integer> launches = new ArrayList<>();
			for (int step = 1; step <= 650; step++) {
				int before = missile.phase;
				world.update();
				missile.update(world);
				if (before == 3 && missile.phase != 3)
					launches.add(step);
			}
			assertEquals(Arrays.asList(201, 402, 603), launches);
		} finally {
			GameClock.useFixedStep = false;
		}
	}
}
