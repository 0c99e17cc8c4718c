/*
 * Runs the game's single activity: it owns the GL surface, turns touches into slash strokes and
 * moves a scene state machine keyed by integer scene ids, where 10 is pause, 11 is loading and 12,
 * 14, 15 and 16 are the four play modes. onDrawFrame runs on the GL thread, paces frames and hands
 * the current scene the shared Event. Scene changes go through switchScene, onSceneChange and the
 * pause helpers, which write currentScene under renderLock. showSceneViews posts codes that
 * handleMessage maps to view visibility on the UI thread. At game over it stores high scores in
 * preferences, inserts a record into the local score database and may show an interstitial ad.
 */
package com.galvarix.kungfu.game;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.galvarix.kungfu.ex.sprite.AnimationData;
import com.galvarix.util.CrashReporter;
import com.galvarix.util.ScreenMetrics;
import com.galvarix.util.GameScene;
import com.galvarix.util.RewardHelper;
import com.galvarix.util.ScoreDatabase;
import com.galvarix.util.SoundController;
import com.galvarix.util.TextResources;
import com.galvarix.util.ToggleClickListener;
import com.galvarix.util.ToggleListener;
import com.galvarix.collision.Vec2Pool;
import com.galvarix.engine.graphics.Event;
import com.galvarix.model.Frame;
import com.galvarix.engine.particle.ObjectPool;
import com.galvarix.update.ConfigDownloader;
import com.galvarix.update.FileStore;
import com.galvarix.update.UpdateChecker;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KungfuActivity extends TopKungfuActivity implements GLSurfaceView.Renderer, View.OnClickListener,
		View.OnTouchListener, AdListener, ToggleListener, SceneChangeListener {
	/**
	 * Shared with GameWorld through game.soundPlayer; loadSound replaces it whenever the sound
	 * preference is reloaded.
	 */
	public static SoundController soundPlayer = null;

	private LoadingScene loadingScene;
	private PauseScene pauseScene;

	private View shakeButton;
	private View shareButton;
	private View helpButton;
	private View musicButton;
	private View gameOverView;
	private View optionView;

	// pauseView
	private View pauseView;

	/**
	 * Starts as StarterQueueStage until the stored queue high score reaches 100; startGameMode
	 * swaps in a QueueStage once the level gets there.
	 */
	private QueueStage queueScene;
	private ModeSelectScene modeSelectScene;
	private TimerStage timeScene;
	private CrazyStage crazyScene;
	private ScoreDatabase scoreSubmitter;
	/**
	 * Created at most once per activity instance, on the first scores request (message 20);
	 * onCreate resets it to null.
	 */
	ScoreSubmitThread scoreSubmitThread;
	/**
	 * Built in onSceneChange; the share button reads its dialog message and download link.
	 */
	private UpdateChecker subscriberInfo;

	protected MenuScene mainScene;
	protected ClassicStage classScene;
	protected GameOverScene gameOverScene;

	/**
	 * Shadows the superclass field that onDrawFrame uses for frame pacing; this one holds the
	 * System.nanoTime of the last swipe sound and throttles those sounds.
	 */
	public long lastFrameTime;
	Handler messageHandler;
	/**
	 * Allocated only when useRawBuffer is set, as one int per display pixel.
	 */
	int[] pixelBuffer;
	IntBuffer pixelBufferWrap;

	protected GLSurfaceView glView = null;

	// Ad view
	private AdView adView = null;
	private InterstitialAd ia = null;
	/**
	 * Set by onReceiveAd when an interstitial arrives; showInterstitialAd shows nothing until it
	 * is true.
	 */
	private Boolean iaReceived = false;
	private long lastiaShow = 0;
	private long lastiaRequest = 0;

	public boolean enabled = false;

	/**
	 * Read without a lock by the GL thread each frame; the scene-switching paths write it under
	 * renderLock, so readers copy it into a local first.
	 */
	public volatile GameScene currentScene = null;

	protected GameWorld game = null;

	/**
	 * Half the virtual view size; onTouch subtracts it so touch coordinates have their origin at
	 * the screen centre.
	 */
	public float centerY = 0;
	public float centerX = 0;

	/**
	 * Direction of the previous stroke segment, compared with the next one to tell a straight
	 * stroke from a turning one.
	 */
	protected double lastAngle = 0;
	float startX = 0;
	float startY = 0;

	long lastTouchTime = 0;

	/**
	 * Guards the swap of currentScene together with the scene's init, destroy and view update, so
	 * the GL thread never sees a half-switched scene.
	 */
	private Object renderLock = new Object();

	/**
	 * Wraps the GL context; gl is set in onSurfaceCreated and onSurfaceChanged, and every scene
	 * draws and reads input through it.
	 */
	public Event orientation = null;

	/**
	 * π/3, i.e. 60 degrees: a turn between two stroke segments larger than this picks the turning
	 * sound instead of the straight one.
	 */
	protected double ROTATION_THRESHOLD = 1.047197551196598;

	/**
	 * Pixels per virtual view unit; onCreate sets both from the display height and
	 * onSurfaceChanged recomputes them from the real surface size.
	 */
	private float scaleX = 1f;
	private float scaleY = 1f;

	public boolean flag = false;

	/**
	 * Whether the last move was long enough to count as a swipe
	 */
	protected boolean swiping = false;

	public boolean crazyModeActive = false;

	public double score = 0d;
	private String userId = "";
	private String userName = "";

	private Random rd = new Random();
	private int lastState = 0;

	boolean useRawBuffer = false;
	private int pendingState = 0;
	private int countLimit = 20;
	boolean showAds = true;
	boolean debugFlag = false;

	/**
	 * Set in onCreate to the configured server address followed by "info?", so submitScore can
	 * append query parameters directly.
	 */
	private String serverUrl = null;

	/**
	 * Turns one touch move, in centred view units, into a slash: it measures the move from the
	 * last accepted point, derives its direction and decides whether it counts as a swipe.
	 * Example: from (0,0) to (30,40), d2 is 2500, distance 50, acos(0.6) ≈ 0.927, minus π/2 gives
	 * about −0.644; with lastAngle 0 the turn is 0.644 ≤ π/3, so the straight short sound 7 is
	 * chosen.
	 */
	private synchronized void updateSwipe(float x, float y) {
		float deltaX = x - startX;
		float deltaY = y - startY;

		double d2 = Math.pow(deltaX, 2) + Math.pow(deltaY, 2);
		// Ignore moves shorter than 8 units
		if (d2 < 64)
			return;
		double distance = Math.sqrt(d2);

		// Bit 0 marks a move with zero or upward Y; view Y grows upward because onTouch negates
		// the screen Y.
		int keyBits = 0;

		if (deltaY >= 0)
			keyBits |= 1;

		// acos yields only 0..π, so the sign from keyBits extends it to a full turn, and
		// subtracting π/2 makes straight up map to 0.
		double angle = Math.acos(deltaX / distance);

		if (keyBits < 1)
			angle = -angle;
		angle -= Math.PI / 2d;
		// The shift can reach −3π/2; adding 2π keeps every angle within [−π, π).
		if (angle < -Math.PI) // Realign angle to radians
			angle += Math.PI * 2d;

		// Moves of 8 to 20 units still draw a slash below but clear swiping and play no sound.
		if (distance >= 20)
		{
			double delta = lastAngle - angle; // Check the angle turned

			// Wraps the turn into (−π, π] so crossing the ±π seam counts as a small turn:
			// lastAngle 3.0 and angle −3.0 give 6.0, which becomes about −0.28.
			if (delta <= Math.PI) { // Realign the turned angle
				if (delta <= -Math.PI)
					delta += Math.PI * 2d;
			} else {
				delta -= Math.PI * 2d;
			}
			int key = 0;

			boolean lastSwiping = swiping;
			swiping = true;
			lastAngle = angle;

			// Straight strokes pick 7 or 8 and turning strokes 9 or 10; within each pair the
			// second key is for moves longer than 60 units.
			if (Math.abs(delta) <= ROTATION_THRESHOLD) {
				if (distance > 60)
					key = 8;
				else
					key = 7;
			} else {
				if (distance > 60)
					key = 10;
				else
					key = 9;
			}

			swiping = true;
			lastAngle = angle;

			// Sounds play only while particles run, and at most one per 160 ms (160,000,000 ns);
			// throttled moves do not move lastFrameTime forward.
			if (!(game.particles.stopped)) {
				long now = System.nanoTime();
				boolean timeLimited = now - lastFrameTime < 160000000;
				if (!timeLimited) {
					lastFrameTime = now;
				}
				if (timeLimited)
					;
				else
					soundPlayer.play(key);
			}

		} else {
			swiping = false;
			lastAngle = angle;
		}
		// Every move of 8 units or more adds a slash, with its direction in both degrees and
		// radians.
		game.addSlash(x, y, (float) distance, deltaX, deltaY, (float) Math
				.toDegrees(angle), (float) angle);
		startX = x;// Refresh the Last point
		startY = y;
	}

	/**
	 * Only scenes 13, 17 and 18 get init followed by pause here; any other scene is left as it is.
	 * onResume and onSceneChange use this to set up those scenes again.
	 */
	private static void enterScene(GameScene scene) {
		switch (scene.sceneId) {
		case 13:
		case 17:
		case 18:
			scene.init();
			scene.pause();
			break;
		}
	}

	/**
	 * Sets the stage level to the larger of the stored high score and the stage's current score:
	 * stored 120 and score 80 give level 120.
	 */
	private void applyHighscore(BaseStage scene, String preferenceKey) {
		int mask = TextResources.getInt(this, preferenceKey);
		if (scene.getScore() <= mask) {
			scene.setLevel(mask);
		} else {
			scene.setLevel(scene.getScore());
		}
	}

	/**
	 * Runs when a GL surface is created: it picks the scene the loading screen should return to,
	 * loads textures into the new context and makes the loading scene current. A paused game
	 * (scene 10) is kept as is so the pause screen comes back; other scenes are resolved through
	 * their fallback, and null falls back to the menu.
	 */
	private synchronized void setupGl(GL10 gl) {
		GameScene scene = currentScene;

		if (scene != null) {

			switch (scene.sceneId) {
			case 10:
				break;
			default:
				scene = resolveScene(scene);
			}
		}

		if (scene == null)
			scene = mainScene;

		loadingScene.setFallback(scene);
		loadingScene.loadTextures(gl, getResources());
		currentScene = loadingScene;
	}

	public static int zero() {
		return 0;
	}

	/**
	 * Finds the real scene behind a pause or loading screen by following fallback links. Scenes
	 * that isOverlayState accepts return themselves; a loading scene whose fallback is a pause
	 * scene recurses, so loading → pause → classic resolves to classic. A missing fallback gives
	 * mainScene.
	 */
	private GameScene resolveScene(GameScene scene) {
		if (scene == null) {
			return mainScene;
		}

		if (isOverlayState(scene.sceneId)) {
			return scene;
		}

		GameScene nextScene = ((KungfuScene) scene).getFallback();

		switch (scene.sceneId) {
		case 10:// Pause scene
			if (nextScene != null && isOverlayState(nextScene.sceneId)) {
				return nextScene;
			}

			break;
		case 11:// Loading scene
			if (nextScene == null) {
				return mainScene;
			}
			if (isOverlayState(nextScene.sceneId)) {
				return nextScene;
			}
			if (nextScene.sceneId == 10) {
				return resolveScene(nextScene);
			}
			break;
		}

		return nextScene != null ? nextScene : mainScene;
	}

	/**
	 * The four play modes, the same ids finishGame takes.
	 */
	private static boolean isGameMode(int sceneId) {
		switch (sceneId) {
		case 12:
		case 14:
		case 15:
		case 16:
			return true;
		}
		return false;
	}

	public static void noop() {
	}

	/**
	 * Makes newScene current, with null meaning the menu. The first scene is only set up; a scene
	 * with the same id as the current one is swapped in with no init or destroy, which the pause
	 * buttons rely on. Otherwise the old scene gets resume then destroy and the new one gets init
	 * then pause, all under renderLock. Music keeps playing only on the menu and the mode picker.
	 */
	private void switchScene(GameScene newScene) {
		if (newScene == null) {
			newScene = mainScene;
		}

		synchronized (renderLock) {
			GameScene oldScene = currentScene;
			if (oldScene == null) {
				newScene.init();
				newScene.pause();

				currentScene = newScene;
				showSceneViews(newScene.sceneId);
				return;
			}
			if (oldScene.sceneId == newScene.sceneId) {
				currentScene = newScene;
				showSceneViews(newScene.sceneId);
				return;
			}
			oldScene.resume();
			oldScene.destroy();

			newScene.init();
			newScene.pause();

			currentScene = newScene;
			showSceneViews(newScene.sceneId);
		}

		if (newScene == mainScene || newScene == modeSelectScene) {
			soundPlayer.resume();
		} else {
			soundPlayer.pause();
		}
	}

	/**
	 * True for every scene id this class uses except 10 and 11, so it separates the pause and
	 * loading screens from the rest; resolveScene and onTouch branch on it.
	 */
	private static boolean isOverlayState(int sceneId) {
		switch (sceneId) {
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 13:
			return true;
		}
		return false;
	}

	// Shows the views that belong to the given scene
	private void showSceneViews(int sceneId) {
		// Maps each scene id to a code for handleMessage: 10 → 4, 11 → 5, play modes → 3, 13 → 0,
		// 17 → 1, 18 → 2; other ids post nothing.
		switch (sceneId) {
		case 10:// Pause
			postMessage(4);
			break;
		case 11:// Loading
			postMessage(5);
			break;
		case 12:
		case 14:
		case 15:
		case 16:
			postMessage(3);
			break;
		case 13:
			postMessage(0);
			break;
		case 17:
			postMessage(1);
			break;
		case 18:
			postMessage(2);
			break;
		}
	}

	/**
	 * Starts a play mode: the Event's crazy mode is cleared first so only phase 12 turns it back
	 * on. Each stage's level is raised to the stored best, and its score is seeded with the career
	 * total held in score.
	 */
	private void startGameMode(int phase) {
		orientation.setCrazyMode(false);
		switch (phase) {
		case 14: {
			applyHighscore(classScene, "class_highscore");

			classScene.setScore((int) score);
			switchScene(classScene);
		}
			break;

		case 15: {
			applyHighscore(timeScene, "time_highscore");
			timeScene.setScore((int) score);
			switchScene(timeScene);
		}
			break;

		case 16: {
			applyHighscore(queueScene, "queue_highscore");

			// The starter queue stage gives way to the full one once the level reaches 100,
			// carrying the level over, which matches how onCreate chooses from the stored queue
			// high score.
			int level = queueScene.getLevel();
			if (level >= 100 && queueScene instanceof StarterQueueStage) {
				queueScene = new QueueStage(game);
				queueScene.setLevel(level);
			}
			queueScene.setScore((int) score);
			switchScene(queueScene);
		}
			break;

		case 12: {
			applyHighscore(crazyScene, "crazy_highscore");
			crazyScene.setScore((int) score);
			orientation.setCrazyMode(true);
			this.crazyModeActive = true;
			switchScene(crazyScene);

		}
			break;
		}
	}

	public static boolean isTrialMode() {
		return false;
	}

	/**
	 * Ends a play mode: it requests an interstitial on the UI thread, reads the run score of the
	 * finished stage and compares it with the stored best under that mode's key. Example: classic
	 * run 45 with stored best 30 enables the new-best flag, stores 45, and the game over scene
	 * gets count 45 and state 30, the old best.
	 */
	private void finishGame(int phase) {
		int type = 0;
		runOnUiThread(new InterstitialAdTask(this));

		gameOverScene.setEnabled(false);

		crazyModeActive = false;

		String key;

		long mscore;

		switch (phase) {
		case 12:// Crazy
			mscore = crazyScene.getScore();
			key = "crazy_highscore";
			break;
		case 14:// Classic
			mscore = classScene.getScore();
			key = "class_highscore";
			break;
		case 15:// Time
			mscore = timeScene.getScore();
			key = "time_highscore";
			break;
		case 16:// Queue
			mscore = queueScene.getScore();
			key = "queue_highscore";
			break;
		default:
			mscore = 0;
			key = "";
			break;
		}
		int state = TextResources.getInt(this, key);

		if (mscore > state) {
			gameOverScene.setEnabled(true);
			TextResources.putInt(this, key, (int) mscore);
		}

		gameOverScene.setCount((int) mscore);
		gameOverScene.setState(state);
		gameOverScene.setPhase(phase);

		long fin = System.currentTimeMillis();
		gameOverScene.setStartTime(fin);
		gameOverScene.resume2();

		// Only a positive run score is recorded: the type is 0 classic, 1 time, 2 queue or 3
		// crazy, and the record goes into the local score database dated yyyy-MM-dd.
		double modeScore = mscore;
		if (modeScore > 0) {
			switch (phase) {
			case 12:// Crazy
				type = 3;
				break;
			case 14:// Classic
				break;
			case 15:// Time
				type = 1;
				break;
			case 16:// Queue
				type = 2;
				break;
			default:
				switchScene(modeSelectScene);
				game.scoreDisplay.setAlternateCount((int) mscore);
				return;
			}

			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

			Frame scd = new Frame(userId, modeScore, type, userName, date.format(new Date()));
			scoreSubmitter.insertRecord(scd);

			// Saves the career total held in score, not this run's score; the toast shows the run
			// score.
			TextResources.putInt(this, "count_score", (int) score);
			String str = "";

			if (Locale.getDefault().getLanguage().equals("zh"))
				str = "获得积分:  ";
			else
				str = "Get Score:  ";

			Toast.makeText(this.getApplicationContext(), str + (int) modeScore, Toast.LENGTH_LONG).show();
		}

		switchScene(gameOverScene);
		game.scoreDisplay.setAlternateCount((int) mscore);
	}

	/**
	 * Unlike switchScene this does not destroy the previous scene or change the music; it only
	 * resets and shows the menu.
	 */
	private void showMainScene() {
		synchronized (renderLock) {
			currentScene = mainScene;
			mainScene.init();
			mainScene.pause();
			showSceneViews(mainScene.sceneId);
		}
	}

	// Hide Pause-view
	private void hidePauseView() {
		pauseView.setVisibility(View.GONE);
	}

	/**
	 * Only a running play mode can be paused. The game scene gets resume, the same call
	 * switchScene makes on an outgoing scene, and becomes the pause scene's fallback so the pause
	 * buttons can find it again through resolveScene.
	 */
	private synchronized void showPauseScene() {
		GameScene scene = resolveScene(currentScene);
		if (!isGameMode(scene.sceneId)) {
			return;
		}
		scene.resume();
		pauseScene.setFallback(scene);
		pauseScene.requestRefresh();

		synchronized (renderLock) {
			currentScene = pauseScene;
			showSceneViews(pauseScene.sceneId);
		}
	}

	/**
	 * Pauses the running game mode when the activity is paused
	 */
	private synchronized void pauseGame() {
		GameScene scene = resolveScene(currentScene);
		if (!isGameMode(scene.sceneId)) {
			return;
		}

		scene.resume();

		pauseScene.setFallback(scene);
		pauseScene.requestRefresh();

		synchronized (renderLock) {
			currentScene = pauseScene;
		}
	}

	/**
	 * Gets a player for the stored sound preference and shares it with GameWorld; a previous
	 * player is stopped only when a different instance comes back, so the same player is never
	 * stopped and restarted.
	 */
	private void loadSound() {
		SoundController oldPlayer = soundPlayer;
		SoundController player = SoundPlayer.getInstance(this, TextResources.getBoolean(this, "sound"));
		soundPlayer = player;
		game.soundPlayer = soundPlayer;

		if (oldPlayer != null && oldPlayer != player) {
			oldPlayer.stopThread();
		}

		if (player != null) {
			player.start();
		}
	}

	/**
	 * The banner exists only when showAds is set, since onCreate creates it only then.
	 */
	private void showAdView() {
		if (showAds)
			adView.setVisibility(View.VISIBLE);
	}

	private void openMoreGames() {
		final Intent intent = new Intent(this, MoreGamesActivity.class);
		intent.putExtra("chn", getChannel());

		startActivity(intent);
	}

	/**
	 * Returns 1 when there is no network or the download fails, otherwise 0, including when
	 * serverUrl is null and nothing is sent. Name, channel and user id are UTF-8 URL-encoded; if
	 * encoding fails they stay empty. The server's reply is saved as submit.xml under mgyyplayer
	 * and then deleted.
	 */
	public final int submitScore(int recordScore1, int recoredScore2, int recordScore3, int recordScore4, double totalScore) {
		int submitStatus;
		FileStore ds = new FileStore();
		if (!ScoresActivity.isNetworkAvailable(getApplicationContext())) {
			submitStatus = 1;
		} else {
			if (serverUrl != null) {
				ConfigDownloader config = new ConfigDownloader();
				config.setParams(String.valueOf(4), userId, "", "", String.valueOf(6));
				String urlParams = "", market = "", subscriber = "";
				try {
					urlParams = URLEncoder.encode(userName, "utf-8");
					market = URLEncoder.encode(getChannel(), "utf-8");
					subscriber = URLEncoder.encode(userId, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				StringBuilder sb = new StringBuilder();
				sb.append(serverUrl);
				sb.append("type=2&");
				sb.append("name=");
				sb.append(urlParams);
				sb.append("&mode0score=").append(recordScore1);
				sb.append("&mode1score=").append(recoredScore2);
				sb.append("&mode2score=").append(recordScore3);
				sb.append("&mode3score=").append(recordScore4);
				sb.append("&countscore=").append((int) (totalScore));
				sb.append("&market=").append(market);
				sb.append("&imsi=").append(subscriber);
				String url = sb.toString();

				int code = config.download(url, "mgyyplayer", "submit.xml");

				if (code != 0) {
					return 1;// offline mode
				}
				if (ds.fileExists("submit.xml", "mgyyplayer")) {
					String fileName = ds.getRootPath() + "mgyyplayer/submit.xml";
					try {
						new FileInputStream(fileName).close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					ds.deleteFile("submit.xml", "mgyyplayer");
				}
			}
			submitStatus = 0;
		}
		return submitStatus;
	}

	/**
	 * Reads the UMENG_CHANNEL manifest metadata and drops its first character, so "x1234" gives
	 * "1234". A missing value, one of length 1 or less, or any exception keeps the built-in
	 * default.
	 */
	public final String getChannel() {
		String channel = "0000109520121226";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String msg = appInfo.metaData.getString("UMENG_CHANNEL");
			if (msg != null && msg.length() > 1) {
				channel = msg.substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}

	@Override
	public final void onToggle(View v, boolean on) {
		switch (v.getId()) {
		case R.id.btn_music:
			if (!on)
				soundPlayer.pause();

			TextResources.putBoolean(this, "sound", on);
			loadSound();
			if (on)
				soundPlayer.resume();

			break;
		case R.id.btn_shake:
			TextResources.putBoolean(this, "Shake", on);
			break;
		}
	}

	@Override
	public final void onSceneChange(GameScene source, GameScene target) {
		soundPlayer.resume();
		String subscriberId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
		subscriberInfo = new UpdateChecker(this, subscriberId);
		subscriberInfo.setUserId(userId);
		// The loading scene hands over: ask the server for a newer version, off the GL thread
		new Thread() {
			public void run() {
				subscriberInfo.checkForUpdate(userId);
			}
		}.start();
		if (target == null) {
			synchronized (renderLock) {
				currentScene = mainScene;
				mainScene.init();
			}
			return;
		} else {
			switch (source.sceneId) {
			case 10:
				if (target.sceneId != 11 && target.sceneId != 10) {
					break;
				}
				showMainScene();
				return;
			case 11:
				if (target.sceneId == 11) {
					showMainScene();
					return;
				}
				break;
			default:
				showMainScene();
				return;
			}
		}
		enterScene(target);
		synchronized (renderLock) {
			currentScene = target;
			showSceneViews(target.sceneId);
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			optionView.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			shakeButton.setVisibility(View.VISIBLE);
			musicButton.setVisibility(View.VISIBLE);
			gameOverView.setVisibility(View.INVISIBLE);
			showAdView();
			break;
		case 1:
			optionView.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			shakeButton.setVisibility(View.INVISIBLE);
			musicButton.setVisibility(View.INVISIBLE);
			gameOverView.setVisibility(View.VISIBLE);
			showAdView();
			break;
		case 2:
			optionView.setVisibility(View.GONE);
			gameOverView.setVisibility(View.INVISIBLE);
			showAdView();
			break;
		case 3:
			optionView.setVisibility(View.GONE);
			gameOverView.setVisibility(View.INVISIBLE);

			if (showAds)
				adView.setVisibility(View.INVISIBLE);
			break;
		case 4:// Show Pause View
			optionView.setVisibility(View.GONE);
			gameOverView.setVisibility(View.INVISIBLE);
			// Code 4 stops the sound thread while the pause view shows; the pause buttons call
			// soundPlayer.start again.
			soundPlayer.stopThread();
			pauseView.setVisibility(View.VISIBLE);
			showAdView();
			break;
		case 5:// Hide Pause View
			optionView.setVisibility(View.GONE);
			gameOverView.setVisibility(View.INVISIBLE);
			hidePauseView();
			showAdView();
			break;
		case 6:
			showPauseScene();
			break;
		case 7:// A game-over link was cut: its view gives way to the link's scene
			gameOverView.setVisibility(View.INVISIBLE);
			break;
		case 8:
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			break;
		case 12:
			startGameMode(12);
			break;
		case 14:
			startGameMode(14);
			break;
		case 15:
			startGameMode(15);
			break;
		case 16:
			startGameMode(16);
			break;
		case 20: {// show detail score
			int classicScore = TextResources.getInt(this, "class_highscore");
			int timeScore = TextResources.getInt(this, "time_highscore");
			int queueScore = TextResources.getInt(this, "queue_highscore");
			int crazyScore = TextResources.getInt(this, "crazy_highscore");
			int totalScore = TextResources.getInt(this, "count_score");

			// The submit thread is started only on the first request; later visits reuse the
			// non-null field and only open the scores screen.
			if (scoreSubmitThread == null) {
				scoreSubmitThread = new ScoreSubmitThread(this, classicScore, timeScore, queueScore, crazyScore, totalScore);
				scoreSubmitThread.start();
			}

			final Intent intent = new Intent(this, ScoresActivity.class);
			intent.putExtra("username", userName);
			intent.putExtra("userid", userId);

			intent.putExtra("score1", classicScore);
			intent.putExtra("score2", timeScore);
			intent.putExtra("score3", queueScore);
			intent.putExtra("score4", crazyScore);
			intent.putExtra("total", totalScore);
			// Request code 20 comes back in onActivityResult with result 80 and an edited name.
			startActivityForResult(intent, 20);

			break;
		}
		case 21:
		case 26:// Game over's link with the mode picture; its score and mode arguments have no reader
			switchScene(modeSelectScene);
			break;
		case 22:// More Games
		case 28:
		case 29:// Game over's second link with the more-games picture
			openMoreGames();
			break;
		case 23:
			soundPlayer.stop();
			finishGame(14);
			break;
		case 24:
			orientation.setShake(0);
			soundPlayer.play(16);
			break;
		case 25:
			// Sets shake strength 80 and vibrates for 720 ms only when the Shake preference is on;
			// code 24 sets it back to 0.
			orientation.setShake(80);
			if (TextResources.getBoolean(this, "Shake")) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(720);
			}
			break;
		case 27:
			startGameMode(gameOverScene.getPhase());
			break;
		case 31:
			soundPlayer.stop();
			finishGame(15);
			break;
		case 32:
			soundPlayer.stop();
			// Crazy mode is cleared here as well as in finishGame, before the game over scene
			// shows.
			orientation.setCrazyMode(false);
			crazyModeActive = false;
			finishGame(12);
			break;
		case 33:
			soundPlayer.stop();
			finishGame(16);
			break;
		}
		return false;
	}

	public final GameWorld getGame() {
		return game;
	}

	/**
	 * Loads the second texture set into the GL context saved on the Event, so it belongs on the GL
	 * thread.
	 */
	public final boolean loadNextTextures() {
		getResources();
		return game.resources2.loadAll(orientation.gl);
	}

	public final void showInterstitialSoon() {
		postMessage(8);
	}

	/**
	 * Requests a new interstitial when none has arrived and more than 1,500,000 ms (25 minutes)
	 * passed since the last request. Once one has arrived, it shows at most once per 300,000 ms (5
	 * minutes).
	 */
	public final void showInterstitialAd() {
		long now = System.currentTimeMillis();

		if (!iaReceived && (now - lastiaRequest) > 1500000L) {
			String id = GameWorld.decodeString("a150kb7jaa66a6b");
			ia = new InterstitialAd(this, id);

			AdRequest adRequest = new AdRequest();

			ia.setAdListener(this);
			ia.loadAd(adRequest);
			lastiaRequest = System.currentTimeMillis();
		}
		if (!iaReceived) {
			return;
		}

		if ((now - lastiaShow) >= 300000L) {
			lastiaShow = now;
			ia.show();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 20 is the scores screen, where result 80 carries a renamed player; request 21 is
		// the share chooser, where RESULT_OK adds a reward day.
		if (requestCode == 20) {
			if (resultCode == 80) {
				Bundle bundle = data.getExtras();
				String newName = bundle.getString("name_edit_text").toString();
				if (!this.userName.equals(newName)) {
					this.userName = newName;
					TextResources.putString(this, "my_username", userName);
				}
			}
		} else if (requestCode == 21) {
			if (resultCode == RESULT_OK) {
				RewardHelper.addRewardDay(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		try {
			switch (v.getId()) {
			case R.id.pauseview_retry:
				// Retry destroys and re-initialises the paused game. currentScene is set first, so
				// switchScene sees the same id and only posts views, without a second destroy.
				GameScene scene = resolveScene(pauseScene);
				scene.destroy();

				scene.init();
				scene.pause();
				synchronized (renderLock) {
					currentScene = scene;
				}
				switchScene(scene);
				break;
			case R.id.pauseview_resume:
				// Resume only calls pause on the game scene, with no destroy or init, so play
				// continues where it stopped.
				scene = resolveScene(pauseScene);
				scene.pause();

				synchronized (renderLock) {
					currentScene = scene;
				}
				switchScene(scene);
				break;
			case R.id.pauseview_menu:
				scene = resolveScene(pauseScene);
				scene.destroy();

				mainScene.init();
				mainScene.pause();
				synchronized (renderLock) {
					currentScene = mainScene;
				}
				// The menu is already current, so the switch only shows its views; its music resumes here
				switchScene(mainScene);
				soundPlayer.resume();
				break;

			case R.id.btn_music:
				hidePauseView();
				soundPlayer.start();
				glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				break;
			case R.id.btn_shake:
				hidePauseView();
				soundPlayer.start();
				glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				break;
			case R.id.pauseview:
				hidePauseView();
				soundPlayer.start();
				glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				break;

			case R.id.bnt_help:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case R.id.bnt_share: {
				// Index 3 is the crazy mode name; classic, time and queue map to 0, 1 and 2, and
				// crazy shows its count as tasks: 1 gives "1 task", 5 gives "5 tasks". Outside the
				// game over scene the mode name and score stay unset.
				int modeIndex = 3;
				ShareInfo shareInfo = new ShareInfo(this);

				if (gameOverScene == currentScene) {
					int phase = gameOverScene.getPhase();
					if (phase != 12) {
						String[] modeNames = KFApplication.modeNames;
						switch (phase) {
						case 12:
							break;
						case 14:
							modeIndex = 0;
							break;
						case 15:
							modeIndex = 1;
							break;
						case 16:
							modeIndex = 2;
							break;
						default:
							modeIndex = 0;
							break;
						}
						shareInfo.modeName = modeNames[modeIndex] + " Mode";
						shareInfo.scoreText = String.valueOf(gameOverScene.getCount());
					} else {
						shareInfo.modeName = KFApplication.modeNames[3] + " Mode";
						int count = gameOverScene.getCount();
						shareInfo.scoreText = count + (count != 1 ? " tasks" : " task");
					}
				}
				// The rank comes from the career total, and the text adds the download link and
				// notice from the update checker.
				shareInfo.rank = RankTable.getRankName((int) score);
				shareInfo.notice = subscriberInfo.getDialogMessage();

				try {
					String title = shareInfo.scoreText;
					String subject = shareInfo.modeName;
					String content = shareInfo.rank;
					String version = subscriberInfo.getApkUrl();
					String notice = shareInfo.notice;
					PackageManager pkgManager = getPackageManager();
					ApplicationInfo applicationInfo = pkgManager
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA);
					String appName = "#" + pkgManager.getApplicationLabel(applicationInfo) + "#";
					String userModel = Build.MODEL;
					String url = getPackageName();
					Locale locale = Locale.getDefault();
					String str = "";
					if (locale.getLanguage().equals("zh")) {
						str = "我正在玩切鬼子,目前军衔升级到" + content + ".下载地址:" + version + " ." + notice;
					} else {
						str = "Playing KungFu, My rank is " + content + ",Download here:" + version + " ." + notice;
					}
					Intent imageIntent = new Intent(Intent.ACTION_SEND);
					imageIntent.setType("text/plain");
					if (str != null) {
						imageIntent.putExtra(Intent.EXTRA_TEXT, str);
					}
					imageIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					imageIntent.putExtra(Intent.EXTRA_TITLE, title);
					startActivityForResult(imageIntent, 21);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;

			default:
				break;
			}
			hidePauseView();
			soundPlayer.start();
			glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrashReporter.install(this, "Kungfu Bug Report");

		setContentView(R.layout.kungfu);
		serverUrl = getString(R.string.server_url) + "info?";

		scoreSubmitter = new ScoreDatabase(this);

		optionView = findViewById(R.id.option_view);

		shareButton = (ImageView) optionView.findViewById(R.id.bnt_share);

		helpButton = (ImageView) optionView.findViewById(R.id.bnt_help);

		if (Locale.getDefault().getLanguage().equals("zh")) {
			shareButton.setBackgroundResource(R.drawable.share_zh);
			helpButton.setBackgroundResource(R.drawable.help_zh);
		} else {
			shareButton.setBackgroundResource(R.drawable.share);
			helpButton.setBackgroundResource(R.drawable.help);
		}

		shareButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		musicButton = optionView.findViewById(R.id.btn_music);
		new ToggleClickListener(musicButton, R.drawable.music_open, R.drawable.music_close, this).setSelected(TextResources.getBoolean(this, "sound"));

		shakeButton = optionView.findViewById(R.id.btn_shake);
		new ToggleClickListener(shakeButton, R.drawable.shake_open, R.drawable.shake_close, this).setSelected(TextResources.getBoolean(this, "Shake"));

		pauseView = findViewById(R.id.pauseview);

		pauseView.findViewById(R.id.pauseview_menu).setOnClickListener(this);
		pauseView.findViewById(R.id.pauseview_resume).setOnClickListener(this);
		pauseView.findViewById(R.id.pauseview_retry).setOnClickListener(this);

		gameOverView = findViewById(R.id.gameoverview);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Landscape is assumed: the larger side is the width. The view is 320 units tall, so an
		// 800x480 display gives pixelScale 1.5 and a view width of 533.
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		int min = Math.min(dm.widthPixels, dm.heightPixels);
		dm.widthPixels = max;
		dm.heightPixels = min;

		ScreenMetrics.pixelScale = dm.heightPixels / 320f;

		ScreenMetrics.viewHeight = 320;

		ScreenMetrics.viewWidth = (int) (dm.widthPixels / ScreenMetrics.pixelScale);

		ScreenMetrics.aspectRatio = ScreenMetrics.viewWidth / ScreenMetrics.viewHeight;

		ScreenMetrics.surfaceWidth = ScreenMetrics.viewHeight;
		ScreenMetrics.surfaceHeight = ScreenMetrics.viewWidth;

		ScreenMetrics.displayHeight = dm.heightPixels;
		ScreenMetrics.displayWidth = dm.widthPixels;

		scaleX = ScreenMetrics.pixelScale;
		scaleY = ScreenMetrics.pixelScale;

		centerY = ScreenMetrics.viewHeight / 2;
		centerX = ScreenMetrics.viewWidth / 2;

		Vec2Pool.initialize();
		ObjectPool.init();

		GameTextures textures;
		// Displays at least 480 pixels high load the hdpi images; others load the ldpi set.
		if (ScreenMetrics.displayHeight >= 480)
			textures = new GameImageLoader(getResources(), "imgs_hdpi/");
		else
			textures = new GameTextures(getResources(), "imgs_ldpi/");

		textures.loadTextures();

		AnimationData animationController = new AnimationData();
		animationController.load(getResources());

		game = new GameWorld(this, handler, animationController, textures);

		orientation = new Event(textures);

		loadSound();

		boolean highDensity;

		highDensity = ScreenMetrics.displayHeight >= 480;

		classScene = new ClassicStage(game);
		timeScene = new TimerStage(game);

		int banhighscore = TextResources.getInt(this, "queue_highscore");

		if (banhighscore >= 100) {
			queueScene = new QueueStage(game);
		} else {
			queueScene = new StarterQueueStage(game);
		}
		crazyScene = new CrazyStage(game);
		mainScene = new MenuScene(game, this, highDensity);
		modeSelectScene = new ModeSelectScene(game);
		gameOverScene = new GameOverScene(game);
		loadingScene = new LoadingScene(this, highDensity);
		pauseScene = new PauseScene(this);

		{
			SimpleDateFormat df1 = new SimpleDateFormat("yyMMdd");
			String nowTime = df1.format(new Date());
			String timeStr = TextResources.getString(this, "r_update_time", "");
			// Once per new yyMMdd day the reward dates shift down one slot (0 → 1, 1 → 2) and slot
			// 0 is cleared.
			if (!nowTime.equals(timeStr)) {
				TextResources.putString(this, "r_update_time", nowTime);
				int day = Integer.valueOf(nowTime.substring(4));
				int dateInfo0 = TextResources.getInt(this, "reward_date0");
				int dateInfo1 = TextResources.getInt(this, "reward_date1");
				TextResources.putInt(this, "reward_date1", dateInfo0);
				TextResources.putInt(this, "reward_date2", dateInfo1);
				TextResources.putInt(this, "reward_date0", 0);
			}

			score = TextResources.getInt(this, "count_score");
			userName = TextResources.getString(this, "my_username", "");
			userId = TextResources.getString(this, "my_userid", "");

			if (userId.equals("")) {
				TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
				String phoneStr = tm.getSubscriberId();
				String subscriberID = "";
				// Without a subscriber id longer than 6 characters, the id is a yyMMddHHmmss
				// timestamp plus four digits: rand is 0–9999, and values under 1000 get 1000–9000
				// added, e.g. 42 + 3000 = 3042. Either way the id has more than 6 characters, so
				// the name suffix below is safe.
				if (phoneStr != null && phoneStr.length() > 6)
					subscriberID = phoneStr;
				else {
					SimpleDateFormat df2 = new SimpleDateFormat("yyMMddHHmmss");
					timeStr = df2.format(new Date());
					int rand = rd.nextInt(1000000) % 10000;
					if (rand < 1000) {
						rand += (rd.nextInt(9) + 1) * 1000;
					}
					subscriberID = timeStr + rand;
				}
				userId = subscriberID;

				TextResources.putString(this, "my_userid", userId);
			}

			if (userName.equals("")) {
				userName = "Player" + userId.substring(userId.length() - 6);
			}
		}

		game.scoreDisplay.updateScore((int) score);

		switchScene(mainScene);

		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		glView.setOnTouchListener(this);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		LinearLayout layout = (LinearLayout) findViewById(R.id.glview_wrap);
		layout.addView(glView);

		lastFrameTime = System.nanoTime();

		if (showAds) {
			AdSize adS = AdSize.BANNER;
			String bid = GameWorld.decodeString("a150dgf74033f4c");
			adView = new AdView(this, adS, bid);
			adView.setAdListener(this);

			LinearLayout ll = (LinearLayout) findViewById(R.id.ad_view);

			new RelativeLayout(this);
			ViewGroup.LayoutParams pl = ll.getLayoutParams();
			// The banner container is sized to the whole display, with the banner centred
			// horizontally at the top.
			pl.width = ScreenMetrics.displayWidth;
			pl.height = ScreenMetrics.displayHeight;

			ll.setLayoutParams(pl);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setVisibility(View.VISIBLE);
			ll.addView(adView, params);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}

		if (useRawBuffer) {
			pixelBuffer = new int[ScreenMetrics.displayWidth * ScreenMetrics.displayHeight];
			pixelBufferWrap = IntBuffer.wrap(pixelBuffer);
			pixelBufferWrap.position(0);
		}

		messageHandler = new KungfuHandler(this);
		scoreSubmitThread = null;
	}

	@Override
	protected void onDestroy() {
		// Closes the score database, resets GameWorld's static state and waits for the sound
		// thread.
		scoreSubmitter.close();

		super.onDestroy();

		if (game != null) {
			GameWorld.init();
		}

		SoundPlayer.joinThread();
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Paces frames: it sleeps for the rest of frameInterval since the last frame, but at least
		// 2 ms. With a 30 ms interval, 10 ms elapsed means a 20 ms sleep, and 40 ms means 2 ms.
		GameScene scene = currentScene;
		if (scene == null)
			return;

		elapsedTime = System.currentTimeMillis() - super.lastFrameTime;
		long waitTime = Math.max(2, frameInterval - elapsedTime);
		try {
			Thread.sleep(waitTime);
			super.lastFrameTime = System.currentTimeMillis();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Event r = orientation;

		r.gl.glClearDepthf(1f);
		r.gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		// Projects onto the virtual view size, so scenes draw in view units whatever the surface
		// size.
		r.setupProjection(ScreenMetrics.viewWidth, ScreenMetrics.viewHeight);

		// A scene that is not running is prepared, the game clock advances and the scene attaches
		// to the world; every scene then gets the Event each frame.
		if (!scene.isRunning()) {
			r.prepare(game);

			GameScene.advanceClock(game);

			scene.attach(game);
		}

		scene.onInput(orientation);

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode code) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The star and 8 keys are always consumed.
		if (keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_8) {
			return true;
		}

		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		GameScene scene = currentScene;
		if (scene == null) {
			return super.onKeyDown(keyCode, event);
		}

		// Back does nothing on pause, pauses a running mode, leaves the activity from scene 13 and
		// returns to the menu from 17 and 18.
		switch (scene.sceneId) {
		case 10:
			return true;
		case 12:
		case 14:
		case 15:
		case 16:
			showPauseScene();
			return true;
		case 13:
			finish();
			return super.onKeyDown(keyCode, event);
		case 17:
		case 18:
			switchScene(mainScene);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		pauseGame();

		soundPlayer.stopThread();
		soundPlayer.pause();
	}

	@Override
	public void onPresentScreen(Ad ad) {
		// Every full-screen ad presentation adds a reward day.
		RewardHelper.addRewardDay(this);
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Banner and interstitial share this listener, so the ad object's class name tells them
		// apart; banner arrivals are ignored.
		if (ad.getClass().toString().contains("InterstitialAd")) {
			iaReceived = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Scenes 13, 17 and 18 are set up again and the views of the current scene are posted
		// again, which also shows the pause view for a mode paused by onPause.
		GameScene scene = currentScene;
		if (scene != null) {
			enterScene(scene);
			showSceneViews(scene.sceneId);
		}
		soundPlayer.start();
		if (soundPlayer.paused) {
			soundPlayer.resume();
		}

		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		orientation.gl = gl;
		Event.resize(gl, width, height);

		ScreenMetrics.setSurfaceSize(width, height);

		// Recomputes pixels per view unit from the real surface, which onTouch uses to convert
		// coordinates.
		scaleX = (float) width / ScreenMetrics.viewWidth;
		scaleY = (float) height / ScreenMetrics.viewHeight;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		orientation.gl = gl;
		orientation.init(gl);

		// Every new GL context passes through the loading scene, because textures must be reloaded
		// into it.
		showSceneViews(11);

		setupGl(gl);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GameScene scene = currentScene;

		if (scene != null && !isOverlayState(scene.sceneId)) {
			startX = event.getX() / scaleX - centerX;
			startY = -event.getY() / scaleY + centerY;
			return true;
		}

		GameScene gs = currentScene;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX() / scaleX - centerX;
			startY = -event.getY() / scaleY + centerY;

			if (gs != null) {
				gs.onTouch(startX, startY, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startX = event.getX() / scaleX - centerX;
			startY = -event.getY() / scaleY + centerY;
			if (gs != null) {
				gs.onTouch(startX, startY, 1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The scene receives the point updateSwipe just stored, which is the new point only
			// when the move was 8 units or more.
			updateSwipe(event.getX() / scaleX - centerX, -event.getY() / scaleY + centerY);

			if (gs != null) {
				gs.onTouch(startX, startY, 2);
			}
			break;
		}

		return true;
	}
}
