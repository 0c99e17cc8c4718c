/*
 * Runs KungfuActivity under Robolectric and plays the game the way its renderer and input would.
 * start() builds the activity into the shared activity field, so every test calls it first. It
 * then sends the surface callbacks with one GL10 and runs three frames. Each helper that frames,
 * posts a message or clicks then idles the main looper, so work the activity posts has run before
 * the next assertion. Touches are given in world units and converted to screen pixels. Tests read
 * scene ids, scores, stored preferences and the score database to see the result.
 */
package com.galvarix.kungfu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galvarix.engine.render.GameClock;
import com.galvarix.gl.StandInGL;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.sprite.Sprite;
import com.galvarix.render.sprite.Particle;
import com.galvarix.util.ScoreDatabase;
import com.galvarix.util.TextResources;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives KungfuActivity as the program does: the renderer's calls with the GL stand-in, one frame
 * at a time, the main looper run between frames, and touches as MotionEvents in world units.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
	/**
	 * Set only by start(); the helpers below read it and assume start() has run.
	 */
	KungfuActivity activity;
	/**
	 * One GL10 serves every surface call and frame; the proxies built in some tests forward each
	 * call to it.
	 */
	private final GL10 gl = StandInGL.create();

	void start() {
		// A static field, so it is set before the activity is built and stays set for any later
		// test in the same JVM.
		GameClock.useFixedStep = true;
		// Robolectric's MediaPlayer shadow needs media info for each data source it is given; this
		// provider supplies empty info for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		activity = Robolectric.buildActivity(KungfuActivity.class).setup().get();
		activity.frameInterval = 0;
		activity.onSurfaceCreated(gl, null);
		// The surface is made twice the activity's center in each axis, with each center cut to an
		// int before doubling. For example, a centerX of 240.5 gives a width of 480.
		activity.onSurfaceChanged(gl, 2 * (int) activity.centerX, 2 * (int) activity.centerY);
		// The launch test expects scene 13 and sprite 86 loaded once these first frames have run.
		frames(3);
	}

	/**
	 * Idling after every frame lets messages and view changes posted during the frame run before
	 * the next frame draws.
	 */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			activity.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Polls one frame at a time until the scene id differs from from, or maxFrames frames have
	 * run. If the scene never changes it returns from itself, so sceneAfter(14, 20) returning 14
	 * means no change within 20 frames.
	 */
	int sceneAfter(int from, int maxFrames) {
		for (int i = 0; i < maxFrames && activity.currentScene.sceneId == from; i++)
			frames(1);
		return activity.currentScene.sceneId;
	}

	/**
	 * Calls handleMessage directly instead of sending through a Handler, then idles for whatever
	 * the message posts.
	 */
	void post(int what) {
		activity.handleMessage(Message.obtain(null, what));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * World to screen: screen x is x + centerX, and screen y is centerY - y because world y points
	 * up. With centerY 160, world y -60 lands at screen y 220. Down time and event time are both
	 * now.
	 */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.onTouch(activity.glView, MotionEvent.obtain(t, t, action, x + activity.centerX, activity.centerY - y, 0));
	}

	/** A horizontal cut through (x, y), tested on the next frame. */
	private void slash(float x, float y) {
		// The stroke runs from 50 left of x to 50 right of it, a 100-unit horizontal cut. The lift
		// comes only after a frame has run while the finger is still down.
		touch(MotionEvent.ACTION_DOWN, x - 50, y);
		touch(MotionEvent.ACTION_MOVE, x + 50, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x + 50, y);
	}

	/**
	 * Spawns a sprite of the given kind straight from the game's targets, without waiting for the
	 * game to launch one.
	 */
	private Sprite fruit(int kind) {
		return activity.getGame().targets.spawnParticle(kind);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchLoadsTheTexturesAndHandsOverToTheMenu() {
		start();
		assertEquals(13, activity.currentScene.sceneId);
		assertTrue(activity.getGame().resources2.getSprite(86).loaded);
	}

	@Test
	public void menuNewGameLinkOpensTheModeSelect() {
		start();
		frames(2);
		slash(-130, -60);
		assertEquals(18, sceneAfter(13, 80));
	}

	@Test
	public void modeSelectStartsEachMode() {
		start();
		// Each row holds a link's world x and y and the scene id its slash should lead to.
		float[][] links = { { -79, 0, 14 }, { 19, -93, 15 }, { 77, 20, 16 }, { 161, -75, 12 } };
		for (float[] link : links) {
			// Message 21 is posted before each slash so the scene is 18 again, which
			// sceneAfter(18, 80) counts from.
			post(21);
			frames(2);
			slash(link[0], link[1]);
			assertEquals((int) link[2], sceneAfter(18, 80));
		}
		post(21);
		// Posting 16 right after 21, with no slash, must leave a StarterQueueStage as the current
		// scene.
		post(16);
		assertTrue(activity.currentScene instanceof StarterQueueStage);
	}

	@Test
	public void swipeThroughAFruitCutsItAndScores() {
		start();
		// a seeded roll: no reward round, whose boss and helmets hold the fruit back
		activity.classScene.random = new Random(0);
		post(14);
		Sprite target = null;
		Sprite[] sprites = new Sprite[64];
		// Runs up to 200 frames. After each frame, addParticles fills the array and returns how
		// many sprites it wrote, and those are scanned for a suitable fruit.
		for (int i = 0; i < 200 && target == null; i++) {
			frames(1);
			int n = activity.getGame().targets.addParticles(sprites);
			for (int j = 0; j < n && target == null; j++)
				// a fruit (md.ogg's frames 0 to 9), not the bomb, a helmet or the boss
				if (sprites[j].parent == null && !sprites[j].isAnimated() && sprites[j].moving && sprites[j].spriteIndex < 10
						&& Math.abs(sprites[j].getX()) < 180 && Math.abs(sprites[j].getY()) < 120)
					target = sprites[j];
		}
		slash(target.getX(), target.getY());
		// The cut is judged by customMatrix having become true on the sprite that was slashed.
		assertTrue(target.customMatrix);
		assertTrue(activity.classScene.getScore() > 0);
	}

	@Test
	public void threeQuickCutsGiveTheComboBonus() {
		start();
		post(14);
		ClassicStage stage = activity.classScene;
		int points = 0;
		// Hits kinds 1 to 3 directly through onHit and adds up each frame's points, so the
		// expected score does not depend on the fruit values.
		for (int kind = 1; kind <= 3; kind++) {
			Sprite s = fruit(kind);
			points += s.frame.points;
			stage.onHit(s, new CollisionInfo());
		}
		frames(6);
		// The score after the frames must be the summed points plus 10. If the three fruits were
		// worth 1 each, that is 3 + 10 = 13.
		assertEquals(points + 10, stage.getScore());
	}

	@Test
	public void bombShakesVibratesAndEndsTheRound() {
		// The vibrate preference is stored before start() so it is already in place when the
		// activity is created.
		TextResources.putBoolean(RuntimeEnvironment.getApplication(), "Shake", true);
		start();
		post(14);
		SpriteState spec = new SpriteState();
		spec.frame = 10;
		spec.flipped = true;
		activity.classScene.onHit(activity.getGame().targets.spawnFromSpec(spec), new CollisionInfo());
		// The vibration is checked only after the looper has run what the hit posted.
		shadowOf(Looper.getMainLooper()).idle();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(720, shadowOf(vibrator).getMilliseconds());
		assertEquals(17, sceneAfter(14, 200));
	}

	@Test
	public void thirdMissEndsClassicOnTheGameOverSceneAndItsRetryLinkPlaysAgain() {
		start();
		// a seeded roll: no reward round, in which misses don't count
		activity.classScene.random = new Random(0);
		post(14);
		ClassicStage stage = activity.classScene;
		// Score is set directly so the later checks of the high score, the database row and the
		// toast all look for 120.
		stage.score = 120;
		stage.onParticleExpired(fruit(1));
		stage.onParticleExpired(fruit(1));
		// After two misses, 20 frames must pass with scene 14 still current; only the third miss
		// leads to 17.
		assertEquals(14, sceneAfter(14, 20));
		stage.onParticleExpired(fruit(1));
		assertEquals(17, sceneAfter(14, 200));

		assertEquals(120, TextResources.getInt(activity, "class_highscore"));
		ScoreDatabase db = new ScoreDatabase(activity);
		// Exactly one stored score is expected from the single finished round.
		assertEquals(1, db.queryTopScores(0, new ArrayList()).size());
		db.close();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("120"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gameoverview).getVisibility());

		frames(2);
		// The slash comes two frames after the game-over scene appears and must lead back to scene
		// 14.
		slash(0, -100);
		assertEquals(14, sceneAfter(17, 80));
	}

	@Test
	public void aNewBestIsKeptAndALowerScoreIsNot() {
		start();
		post(14);
		// Message 23 is posted once with 80 and once with 30, with 27 between them. The stored
		// best must still be 80 afterwards.
		activity.classScene.score = 80;
		post(23);
		post(27);
		activity.classScene.score = 30;
		post(23);
		assertEquals(80, TextResources.getInt(activity, "class_highscore"));
	}

	/** A fruit that escaped at (x, y), as crazy mode's stage is told of it. */
	private void escape(CrazyStage stage, float x, float y) {
		// Spawns a fruit, moves it to the escape point, and reports it expired to the stage;
		// afterwards the sprite is set invisible.
		Sprite s = fruit(1);
		s.setX(x);
		s.setY(y);
		stage.onParticleExpired(s);
		s.visible = false;
	}

	@Test
	public void aMissInCrazyIsMarkedWhereTheFruitEscapedAlsoWithAReusedMark() {
		start();
		post(12);
		CrazyStage stage = (CrazyStage) activity.currentScene;
		escape(stage, -100, 40);
		escape(stage, 0, 60);
		// Retry from the pause view hands both marks back for reuse
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(R.id.pauseview_retry);
		// Posted after the retry, so its mark can only be one of those handed back for reuse.
		escape(stage, 100, -50);
		ArrayList<Float> marksAtX = new ArrayList<>();
		// Swaps in a proxy that records the y argument of every glTranslatef whose x is 100, and
		// forwards every call to gl unchanged. A single -50.0 means one mark drawn at (100, -50)
		// in the frame below.
		activity.orientation.gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glTranslatef") && (Float) args[0] == 100f)
						marksAtX.add((Float) args[1]);
					return method.invoke(gl, args);
				});
		frames(1);
		assertEquals("[-50.0]", marksAtX.toString());
	}

	@Test
	public void queueRefusesAWrongFruitAndTakesTheFrontOne() {
		start();
		post(16);
		QueueStage stage = (QueueStage) activity.currentScene;
		// Waits up to 100 frames for the queue to hold its first entity.
		for (int i = 0; i < 100 && stage.activeEntities.size() == 0; i++)
			frames(1);
		int size = stage.activeEntities.size();
		int front = ((Particle) stage.activeEntities.get(0)).type;
		// The wrong kind is 2 when the front is 1 and 1 otherwise, so it always differs from the
		// front's type.
		stage.onHit(fruit(front == 1 ? 2 : 1), new CollisionInfo());
		assertEquals(0, stage.getScore());
		assertEquals(size, stage.activeEntities.size());
		stage.onHit(fruit(front), new CollisionInfo());
		assertTrue(stage.getScore() > 0);
		// Only the hit on the front fruit scores, and it removes exactly one entity.
		assertEquals(size - 1, stage.activeEntities.size());
	}

	@Test
	public void backFreezesTheGameUnderThePauseViewAndItsButtonsDoWhatTheySay() {
		start();
		post(14);
		frames(5);
		View pause = activity.findViewById(R.id.pauseview);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// Elapsed game time is captured after back is handled. Three more frames must leave it
		// unchanged, with scene 10 current and the pause view shown.
		long time = activity.getGame().getElapsedNanos();
		frames(3);
		assertEquals(10, activity.currentScene.sceneId);
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals(time, activity.getGame().getElapsedNanos());

		click(R.id.pauseview_resume);
		assertEquals(View.GONE, pause.getVisibility());
		frames(1);
		// After resume, a single frame must advance the game time again.
		assertTrue(activity.getGame().getElapsedNanos() > time);

		// A nonzero score before retry shows that the retry resets it to 0 as well as returning to
		// scene 14.
		activity.classScene.score = 50;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(R.id.pauseview_retry);
		assertEquals(14, activity.currentScene.sceneId);
		assertEquals(0, activity.classScene.getScore());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(R.id.pauseview_menu);
		assertEquals(13, activity.currentScene.sceneId);
	}

	@Test
	public void musicAndVibrateTogglesKeepTheirState() {
		start();
		// The music and vibrate buttons are each clicked once and both stored flags read true. A
		// second vibrate click must turn its flag to false.
		click(R.id.btn_music);
		click(R.id.btn_shake);
		assertTrue(TextResources.getBoolean(activity, "sound"));
		assertTrue(TextResources.getBoolean(activity, "Shake"));
		click(R.id.btn_shake);
		assertEquals(false, TextResources.getBoolean(activity, "Shake"));
	}

	@Test
	public void rewardDaysRollOverOnANewDayAndAnAdAddsOneThatRaisesTheBossChance() {
		Context context = RuntimeEnvironment.getApplication();
		// These values are stored before start() so the activity reads them while starting. After
		// start, each counter has moved up one slot and slot 0 is cleared: 2 and 1 become 0, 2 and
		// 1.
		TextResources.putString(context, "r_update_time", "000101");
		TextResources.putInt(context, "reward_date0", 2);
		TextResources.putInt(context, "reward_date1", 1);
		start();
		assertEquals(0, TextResources.getInt(context, "reward_date0"));
		assertEquals(2, TextResources.getInt(context, "reward_date1"));
		assertEquals(1, TextResources.getInt(context, "reward_date2"));
		// The ad callback runs before the round starts; with it, message 14 must begin at reward
		// level 1.
		activity.onPresentScreen(null);
		post(14);
		assertEquals(1, activity.classScene.rewardLevel);
	}
}
