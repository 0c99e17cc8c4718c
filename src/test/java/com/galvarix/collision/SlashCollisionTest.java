/*
 * Tests CollisionChecker's circle-against-rectangle check on slashes laid by slash(), both through
 * cuts() and through a SplitSprite's own collide. It also checks that repeated checks hand every
 * borrowed Vec2 back to Vec2Pool.
 */
package com.galvarix.collision;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvarix.engine.particle.MatrixStack;
import com.galvarix.engine.particle.ObjectPool;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.sprite.SplitSprite;
import com.galvarix.kungfu.ex.sprite.SpriteFrame;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** A slash is laid as SlashManager lays it (a rectangle hanging from its start, turned and moved into place). */
public class SlashCollisionTest {
	private final CollisionChecker checker = new CollisionChecker();

	@BeforeClass
	public static void startPool() {
		// KungfuActivity.onCreate does this before any collision test
		Vec2Pool.initialize();
		ObjectPool.init();
	}

	/**
	 * Builds a 4-wide, length-long rectangle hanging from its base, then runs each vertex and the
	 * centre through the turn and move; bounds are computed last so they come from the moved
	 * vertices.
	 */
	private RectShape slash(float x, float y, float angle, float length) {
		RectShape rect = new RectShape();
		rect.setSize(4f, length);
		rect.buildVerticesFromBase();
		Transform t = new Transform();
		t.rotate(angle);
		t.translate(x, y);
		for (Vec2 v : rect.getVertices()) {
			t.transformPointInPlace(v);
		}
		t.transformPointInPlace(rect.getCenter());
		rect.computeBounds();
		return rect;
	}

	private boolean cuts(RectShape slash, float fx, float fy, float radius) {
		CircleShape fruit = new CircleShape();
		fruit.setCenter(fx, fy);
		fruit.setRadius(radius);
		// Both transforms are identity, so the shapes are compared exactly where they already lie.
		return checker.intersects(fruit, new Transform(), slash, new Transform());
	}

	@Test
	public void slashThroughFruitCutsItAndOneBesideItMisses() {
		// straight down from (0, 100) to (0, 0)
		RectShape down = slash(0f, 100f, 0f, 100f);
		// The slash band spans x from -2 to 2; a radius-10 circle at x 8 reaches -2 and touches
		// it, while one at x 40 stays 28 away.
		assertTrue(cuts(down, 0f, 50f, 10f));
		assertTrue(cuts(down, 8f, 50f, 10f));
		assertFalse(cuts(down, 40f, 50f, 10f));
		// The slash ends at y 0 and this circle's top is at -20, so it misses below the end.
		assertFalse(cuts(down, 0f, -30f, 10f));
	}

	@Test
	public void turnedSlashCutsAlongItsNewDirection() {
		// a quarter turn lays the slash along x
		RectShape across = slash(0f, 0f, (float) (Math.PI / 2), 100f);
		// Which way the quarter turn points depends on the rotation's sign, so a hit on either
		// side of the start is accepted.
		assertTrue(cuts(across, 50f, 0f, 10f) || cuts(across, -50f, 0f, 10f));
		assertFalse(cuts(across, 0f, -50f, 10f));
		assertFalse(cuts(across, 0f, 50f, 10f));
	}

	@Test
	public void cutsHandTheirVectorsBackToThePool() {
		RectShape down = slash(0f, 100f, 0f, 100f);
		RectShape across = slash(0f, 0f, (float) (Math.PI / 2), 100f);
		// Drains the whole pool to learn its vectors by identity, returns them, then after 60
		// checks expects every one of the next 40 taken to be one of those same objects.
		Vec2Pool.initialize(); // 40 vectors, all taken and handed back here
		Set<Vec2> pooled = Collections.newSetFromMap(new IdentityHashMap<>());
		for (int i = 0; i < 40; i++)
			pooled.add(Vec2Pool.obtainZero());
		pooled.forEach(Vec2Pool::release);
		for (int i = 0; i < 20; i++) {
			assertTrue(cuts(down, 0f, 50f, 10f));
			assertFalse(cuts(down, 40f, 50f, 10f));
			assertFalse(cuts(across, 0f, 50f, 10f));
		}
		for (int i = 0; i < 40; i++)
			assertTrue(pooled.contains(Vec2Pool.obtainZero()));
	}

	@Test
	public void slashThroughFruitSpriteHitsItAndOneBesideItMisses() {
		// as SlashManager tests a sprite: bounds from its frame, then its own collide
		SplitSprite fruit = new SplitSprite();
		fruit.frame = new SpriteFrame();
		fruit.frame.width = 10f;
		fruit.frame.hitRadius = 20f;
		fruit.setY(50f);
		// The fruit's bounds come from its frame's width and hit radius at its y of 50, as
		// SlashManager builds them before collide.
		fruit.computeBounds(new MatrixStack(), new Vec3(), new Vec3());
		CollisionInfo slash = new CollisionInfo();
		slash.bounds = slash(0f, 100f, 0f, 100f);
		assertTrue(fruit.collide(checker, new Transform(), slash, new Transform()));
		// The same slash moved 60 along x passes beside the fruit.
		slash.bounds = slash(60f, 100f, 0f, 100f);
		assertFalse(fruit.collide(checker, new Transform(), slash, new Transform()));
	}
}
