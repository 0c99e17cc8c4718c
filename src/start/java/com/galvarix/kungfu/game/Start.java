package com.galvarix.kungfu.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.galvarix.gl.StandInGL;
import com.galvarix.kungfu.ex.sprite.Sprite;
import com.galvarix.server.GameServerStub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start: Robolectric is the host that launches KungfuActivity from the manifest, and this
 * class plays the GL thread's part with the GL stand-in (onSurfaceCreated, onSurfaceChanged, then
 * onDrawFrame frame after frame, the main looper run between frames). The server stand-in runs beside it.
 * It prints the scene, the views shown over the game and the score, and takes commands from its input:
 * swipe X1 Y1 X2 Y2, tap X Y, back, look, wait N, type TEXT, quit (screen pixels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {
	private static final String[] SCENES = { "pause", "loading", "Crazy", "menu", "Classic", "Time", "Queue",
			"game over", "mode select" };
	private final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
	private final Map<View, Boolean> shown = new HashMap<>();
	private final Map<View, String> texts = new HashMap<>();
	private final GL10 gl = StandInGL.create();
	private KungfuActivity game;
	private ActivityController<? extends Activity> screen;
	private Intent screenIntent;
	private int width, height, lastScene = -1, lastScore = -1;
	private CharSequence lastToast;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		GameServerStub server = new GameServerStub();
		server.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
		// what a device gives an installed app of this manifest: its permissions and a media player
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
				.getPackageManager().getPackageInfo("com.galvarix.kungfu.game", PackageManager.GET_PERMISSIONS)
				.requestedPermissions);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galvarix.kungfu.game");
		game = (KungfuActivity) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		System.out.println("display " + width + "x" + height);
		game.onSurfaceCreated(gl, null);
		game.onSurfaceChanged(gl, width, height);
		show();

		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;)
					input.put(line.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			input.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		while (!game.isFinishing()) {
			String command = input.poll(screen == null ? 0 : 50, TimeUnit.MILLISECONDS);
			if (command != null && !command.isEmpty() && !run(command))
				break;
			frame();
		}
		server.stop();
	}

	private boolean run(String line) {
		String[] c = line.split("\\s+");
		System.out.println("> " + line);
		switch (c[0]) {
		case "quit":
			return false;
		case "wait":
			for (int i = Integer.parseInt(c[1]); i > 0; i--)
				frame();
			break;
		case "back":
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "tap":
			touch(MotionEvent.ACTION_DOWN, f(c[1]), f(c[2]));
			touch(MotionEvent.ACTION_UP, f(c[1]), f(c[2]));
			break;
		case "swipe":
			touch(MotionEvent.ACTION_DOWN, f(c[1]), f(c[2]));
			for (int i = 1; i <= 4; i++) {
				touch(MotionEvent.ACTION_MOVE, f(c[1]) + (f(c[3]) - f(c[1])) * i / 4, f(c[2]) + (f(c[4]) - f(c[2])) * i / 4);
				frame();
			}
			touch(MotionEvent.ACTION_UP, f(c[3]), f(c[4]));
			break;
		case "type":
			// the rest of the line in place of the focused field's text, as a keyboard's input method puts it
			View field = top().getWindow().getDecorView().findFocus();
			if (c.length > 1 && field != null && field.onCheckIsTextEditor()) {
				InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
				keyboard.performContextMenuAction(android.R.id.selectAll);
				keyboard.commitText(line.substring(c[0].length() + 1), 1);
			}
			idle();
			break;
		case "look":
			Sprite[] list = new Sprite[300];
			for (int i = 0, n = game.getGame().targets.addParticles(list); i < n; i++)
				if (list[i].visible)
					System.out.printf("  sprite %d at %.0f %.0f%n", list[i].spriteIndex,
							(list[i].getX() + game.centerX) * width / (2 * game.centerX),
							(game.centerY - list[i].getY()) * height / (2 * game.centerY));
			break;
		default:
			System.out.println("commands: swipe X1 Y1 X2 Y2, tap X Y, back, look, wait N, type TEXT, quit");
		}
		return true;
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	private Activity top() {
		return screen != null ? screen.get() : game;
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		top().getWindow().getDecorView().dispatchTouchEvent(event);
		idle();
	}

	/** The device's clock moves on by one frame's time, running what the main looper has due. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
	}

	/** One turn of the GL thread while the game shows. */
	private void frame() {
		if (screen == null && game.glView.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY)
			game.onDrawFrame(gl);
		idle();
		show();
	}

	/** What changed on screen: the scene, the score, a toast, the views shown. */
	private void show() {
		follow();
		if (game.currentScene != null && game.currentScene.sceneId != lastScene) {
			lastScene = game.currentScene.sceneId;
			System.out.println("scene: " + (lastScene >= 10 && lastScene <= 18 ? SCENES[lastScene - 10] : lastScene));
		}
		int score = game.currentScene instanceof BaseStage ? ((BaseStage) game.currentScene).getScore() : -1;
		if (score != lastScore && score >= 0)
			System.out.println("score: " + score);
		lastScore = score;
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != lastToast)
			System.out.println("toast: " + toast);
		lastToast = toast;
		views(top().getWindow().getDecorView());
	}

	/** Another screen started by the one showing is launched over it, and back again when it finishes. */
	private void follow() {
		Intent next = shadowOf(top()).getNextStartedActivity();
		if (next != null) {
			System.out.println("started: " + next.getAction() + " " + next.getComponent() + " " + next.getExtras());
			if (next.getComponent() != null && screen == null) {
				game.onPause();
				screenIntent = next;
				try {
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				shown.clear();
				texts.clear();
				System.out.println("screen: " + screen.get().getClass().getSimpleName());
			}
		}
		if (screen != null && screen.get().isFinishing()) {
			int code = shadowOf(screen.get()).getResultCode();
			Intent data = shadowOf(screen.get()).getResultIntent();
			screen.pause().stop().destroy();
			screen = null;
			shown.clear();
			texts.clear();
			shadowOf(game).receiveResult(screenIntent, code, data);
			game.onResume();
			System.out.println("screen: game");
		}
	}

	/** Prints each view with an id or text as it is shown or hidden, with its centre for a tap. */
	private void views(View v) {
		boolean visible = v.isShown();
		if (v.getId() != View.NO_ID || v instanceof TextView) {
			Boolean was = shown.put(v, visible);
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			if (was == null ? visible : was != visible) {
				int[] at = new int[2];
				v.getLocationOnScreen(at);
				System.out.println((visible ? "  shown: " : "  hidden: ") + name(v) + text + (visible ? " at "
						+ (at[0] + v.getWidth() / 2) + " " + (at[1] + v.getHeight() / 2) : ""));
			} else if (visible && !text.isEmpty() && !text.equals(texts.get(v)))
				System.out.println("  text: " + name(v) + text);
			texts.put(v, text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i));
	}

	private static String name(View v) {
		if (v.getId() == View.NO_ID)
			return v.getClass().getSimpleName();
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return v.getClass().getSimpleName();
		}
	}
}
