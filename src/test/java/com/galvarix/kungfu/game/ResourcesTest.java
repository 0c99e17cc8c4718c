package com.galvarix.kungfu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout inflates with the views the code looks up, and every texture, sound and the mesh data that the
 * game loads opens. GameTextures, LoadingScene, GameWorld, SoundPlayer and AnimationData don't compile yet, so
 * their names are listed here, and md.ogg is walked in the loader's format.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	// GameTextures and GameImageLoader: found in imgs_hdpi/ or imgs_ldpi/, else in imgs/
	private static final String BANK = "game_loading.jpg bomb pineapple lemon bfire_a bfire_b bfire_c boluo_wall_a"
			+ " boluo_wall_b boluo_wall_c FIRE bang green_wall_a green_wall_b green_wall_c kiwifruit_wall_a"
			+ " kiwifruit_wall_b kiwifruit_wall_c red_wall_a red_wall_b red_wall_c white_wall_a white_wall_b"
			+ " white_wall_c yellow_wall_a yellow_wall_b yellow_wall_c pear kiwi apple long_lightning short_lightning"
			+ " slice_a slice_b slice_c slice_d slice_e slice_f banana watermelon tomato coconut emergency movement"
			+ " rectangular missgz_tip icon_scoreside life large_number small_number button_pause fruitqueue"
			+ " start_figure slide_hand orange helmet zmode_bg.jpg part_r part_ye part_blue part_orange part_z"
			+ " part_grey part_ys pomegranate pomegranate1 pomegranate2 pomegranate3 part_boss light";
	private static final String LOCALE = "help_1 help_2 help_3 moregame newgame highscore classic queue crazy combo_3"
			+ " combo_4 score_best logo time gameover_tip win1 win2";
	// LoadingScene's images, opened by their full path
	private static final String DIRECT = "imgs/imgs_zh/loading_1.png imgs/imgs_zh/loading_2.png"
			+ " imgs/imgs_zh/loading_3.png imgs/imgs_zh/slogan.png imgs/imgs_en/loading_0.png imgs/imgs_en/loading_1.png"
			+ " imgs/imgs_en/loading_2.png imgs/imgs_en/loading_3.png imgs_hdpi/game_loading.jpg"
			+ " imgs_hdpi/imgs_zh/logo.png imgs_hdpi/imgs_en/logo.png imgs_ldpi/game_loading.jpg"
			+ " imgs_ldpi/imgs_zh/logo.png imgs_ldpi/imgs_en/logo.png imgs/copyright.png";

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
	public void texturesSoundsAndMeshDataOpen() throws IOException {
		AssetManager assets = context.getAssets();
		List<String> bank = new ArrayList<>(Arrays.asList(BANK.split(" ")));
		List<String> direct = new ArrayList<>(Arrays.asList(DIRECT.split(" ")));
		for (String lang : new String[] { "imgs_en/", "imgs_zh/" }) {
			for (String name : LOCALE.split(" "))
				bank.add(lang + name);
			for (int i = 1; i <= 25; i++)
				direct.add(String.format("imgs/%srank_%02d.png", lang, i));
		}
		for (String name : bank) {
			String file = name.contains(".") ? name : name + ".png";
			for (String dir : new String[] { "imgs_hdpi/", "imgs_ldpi/" })
				texture(assets, dir + file);
		}
		for (String path : direct)
			texture(assets, path);

		int[] raw = { R.raw.bossslice, R.raw.pear, R.raw.kiwifriut, R.raw.apple, R.raw.banana, R.raw.watermelon,
				R.raw.tomato, R.raw.knife_1, R.raw.knife_2, R.raw.knife_3, R.raw.knife_4, R.raw.shoot, R.raw.buring,
				R.raw.combo, R.raw.super_combo, R.raw.gzmiss, R.raw.end, R.raw.bomb, R.raw.update };
		for (int id : raw)
			ogg(context.getResources().openRawResource(id));
		for (String music : new String[] { "boss.ogg", "dd.ogg" }) {
			// stored uncompressed, as openFd needs (closing it under Robolectric needs java.io opened)
			assertTrue(assets.openFd(music).getLength() > 0);
			ogg(assets.open(music));
		}

		DataInputStream in = new DataInputStream(assets.open("md.ogg"));
		in.skipBytes(3);
		assertEquals(1, in.read());
		int frames = in.read() ^ 0x49;
		assertEquals(13, frames);
		for (int j = 0; j < frames; j++) {
			assertTrue(in.readFloat() > 0);
			in.read();
			mesh(in);
			int halves = in.read();
			// the bomb and the helmet are not cut in two
			assertEquals(j == 10 || j == 11 ? 0 : 2, halves);
			for (int h = 0; h < halves; h++)
				mesh(in);
		}
		assertEquals(-1, in.read());
	}

	private View inflate(int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	private static void has(View root, Class<?> type, int... ids) {
		for (int id : ids)
			assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(root.findViewById(id)));
	}

	// as TextureBank opens it: the path, else the same name under imgs/ when the path starts with a density folder
	private static void texture(AssetManager assets, String path) throws IOException {
		InputStream in;
		try {
			in = assets.open(path);
		} catch (IOException e) {
			path = path.replaceFirst("^imgs_[hl]dpi/", "imgs/");
			in = assets.open(path);
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		assertNotNull(path, bitmap);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// a GL ES 1.x texture is a power of two on each side
		assertTrue(path, w > 0 && h > 0 && (w & (w - 1)) == 0 && (h & (h - 1)) == 0);
	}

	private static void ogg(InputStream in) throws IOException {
		byte[] head = new byte[4];
		new DataInputStream(in).readFully(head);
		in.close();
		assertEquals("OggS", new String(head, "US-ASCII"));
	}

	// one mesh as MeshLoader reads it: visible flag, vertex count and that many shorts, then positions (3 floats a
	// vertex), texture coordinates (2 a vertex) and normals
	private static void mesh(DataInputStream in) throws IOException {
		assertEquals(1, in.readInt());
		int n = in.readInt();
		assertTrue(n >= 3);
		in.readFully(new byte[n * 2]);
		assertEquals(3 * n, floats(in));
		assertEquals(2 * n, floats(in));
		floats(in);
	}

	private static int floats(DataInputStream in) throws IOException {
		int count = in.readInt();
		in.readFully(new byte[count * 4]);
		return count;
	}
}
