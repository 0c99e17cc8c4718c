package com.galvarix.kungfu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvarix.gl.StandInGL;
import com.galvarix.kungfu.ex.sprite.AnimationData;
import com.galvarix.kungfu.ex.sprite.MeshData;
import com.galvarix.kungfu.ex.sprite.SpriteFrame;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Every layout inflates with the views the code looks up, and every texture, sound and the mesh data that the
 * game loads opens, taken from the game's own tables and loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void layoutsHaveTheViewsTheCodeLooksUp() {
		View game = inflate(R.layout.kungfu);
		has(game, LinearLayout.class, R.id.glview_wrap, R.id.ad_view);
		has(game, View.class, R.id.gameoverview);
		has(game.findViewById(R.id.option_view), ImageView.class, R.id.bnt_share, R.id.bnt_help);
		has(game.findViewById(R.id.option_view), View.class, R.id.btn_music, R.id.btn_shake);
		has(game.findViewById(R.id.pauseview), View.class, R.id.pauseview_menu, R.id.pauseview_resume,
				R.id.pauseview_retry);
		has(inflate(R.layout.about), TextView.class, R.id.aboutContent);
		View scores = inflate(R.layout.score_list);
		has(scores, LinearLayout.class, R.id.hs_layout, R.id.user_info, R.id.showee);
		has(scores, Button.class, R.id.mode_1, R.id.mode_2, R.id.mode_3, R.id.mode_4, R.id.mode_5,
				R.id.phone_scores, R.id.world_scores, R.id.sum_scores, R.id.button1);
		has(scores, ListView.class, R.id.highscores_list);
		has(scores, EditText.class, R.id.user_info_name);
		has(scores, TextView.class, R.id.sss_core, R.id.textView3, R.id.user_rank_name, R.id.oh_my_score);
		has(scores, ProgressBar.class, R.id.network_progress);
		assertTrue(scores.findViewById(R.id.showee).isClickable());
		View row = inflate(R.layout.score_list_item);
		has(row, TextView.class, R.id.mm_socre, R.id.player_name, R.id.score_info, R.id.play_time, R.id.player_rank);
		has(row, ImageView.class, R.id.mmm_me);
		View more = inflate(R.layout.moregame_list);
		has(more, ListView.class, R.id.highscores_list);
		has(more, ImageView.class, R.id.titlemore);
		has(more, ProgressBar.class, R.id.network_progress);
		has(more, View.class, R.id.tx_view);
		has(inflate(R.layout.moregame_list_item), TextView.class, R.id.game_title, R.id.game_description);
	}

	@Test
	@Config(shadows = ResourcesTest.RecordingSoundPool.class)
	public void texturesSoundsAndMeshDataOpen() throws IOException {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // an undecodable image gives null, as on a device
		Resources resources = context.getResources();
		KungfuActivity activity = Robolectric.buildActivity(KungfuActivity.class).get();
		GL10 standIn = StandInGL.create();
		int[] uploads = { 0 };
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					uploads[0] += method.getName().equals("glBindTexture") ? 1 : 0;
					return method.invoke(standIn, args);
				});
		// each density's bank and loading screen in each language the code picks from (the default last, so it
		// stays); the bank leaves a file it can't open or decode unloaded, the loading screen skips it
		for (Locale locale : new Locale[] { Locale.CHINESE, Locale.getDefault() }) {
			Locale.setDefault(locale);
			for (GameTextures bank : new GameTextures[] { new GameImageLoader(resources, "imgs_hdpi/"),
					new GameTextures(resources, "imgs_ldpi/") }) {
				bank.loadTextures();
				while (!bank.loadAll(gl))
					;
				for (int i = 0; i < 87; i++)
					assertTrue(bank.getSprite(i).name, bank.getSprite(i).loaded);
			}
			for (boolean highDensity : new boolean[] { true, false }) {
				uploads[0] = 0;
				new LoadingScene(activity, highDensity).loadTextures(gl, resources);
				assertEquals(7, uploads[0]);
			}
		}

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SoundPlayer.joinThread(); // the player is shared: build it anew, not one an earlier test left
		SoundPlayer.getInstance(activity, true);
		SoundPlayer.joinThread();
		assertTrue(RecordingSoundPool.loaded.size() > 0);
		for (int id : RecordingSoundPool.loaded)
			ogg(resources.openRawResource(id));
		for (String music : new String[] { "boss.ogg", "dd.ogg" }) {
			// stored uncompressed, as openFd needs (closing it under Robolectric needs java.io opened)
			assertTrue(context.getAssets().openFd(music).getLength() > 0);
			ogg(context.getAssets().open(music));
		}

		AnimationData animation = new AnimationData();
		animation.load(resources);
		for (int j = 0; j < 13; j++) {
			SpriteFrame frame = animation.getFrame(j);
			assertTrue(frame.depth > 0);
			mesh(frame.buffer);
			// the bomb and the helmet are not cut in two
			if (j != 10 && j != 11) {
				assertEquals(2, frame.buffers.length);
				for (MeshData half : frame.buffers)
					mesh(half);
			}
		}
	}

	@Test
	public void textureMissingOrUndecodableStaysUnloadedAndTheRestLoad() {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GameTextures bank = new GameTextures(context.getResources(), "");
		bank.loadTextures();
		bank.getSprite(0).name = "boss.ogg"; // found, but no image
		bank.getSprite(1).name = "none.png"; // in neither folder
		while (!bank.loadAll(StandInGL.create()))
			;
		assertFalse(bank.getSprite(0).loaded || bank.getSprite(1).loaded);
		assertTrue(bank.getSprite(2).loaded);
	}

	private View inflate(int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	private static void has(View root, Class<?> type, int... ids) {
		for (int id : ids)
			assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(root.findViewById(id)));
	}

	private static void ogg(InputStream in) throws IOException {
		byte[] head = new byte[4];
		new DataInputStream(in).readFully(head);
		in.close();
		assertEquals("OggS", new String(head, "US-ASCII"));
	}

	// one mesh as MeshLoader fills it: n indices, then positions (3 floats a vertex) and texture coordinates (2)
	private static void mesh(MeshData mesh) {
		assertTrue(mesh.visible && mesh.indexCount >= 3);
		assertEquals(12 * mesh.indexCount, mesh.vertexBuffer.capacity());
		assertEquals(8 * mesh.indexCount, mesh.texCoordBuffer.capacity());
	}

	/** Robolectric's SoundPool, keeping the sounds the game loads into it */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		static final List<Integer> loaded = new ArrayList<>();

		@Implementation
		protected int load(Context context, int resId, int priority) {
			loaded.add(resId);
			return super.load(context, resId, priority);
		}
	}
}
