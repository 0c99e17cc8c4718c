/*
 * Builds the game's texture table. loadTextures fills an 87-slot Sprite array with image files and
 * their sizes, and picks the Chinese or English folder for text-bearing images from the default
 * locale. applyFilters then gives every slot one of two shared sampling settings, and setSprites
 * hands the finished array to the TextureBank base. The static initializer sets defaultSize and
 * both TextureParams once, so they are ready before any load runs.
 */
package com.galvarix.kungfu.game;

import android.content.res.Resources;

import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.render.TextureBank;
import com.galvarix.engine.render.TextureParams;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class GameTextures extends TextureBank {
	/**
	 * Starts at 0 and becomes 64 when the static initializer runs, before any code in this class
	 * can read it.
	 */
	public static float defaultSize = 0f;
	/**
	 * Both parameter objects are shared by reference. applyFilters hands the same instance to many
	 * sprites, so changing a field here later changes it for all of them.
	 */
	public static TextureParams linearFilter = new TextureParams();
	public static TextureParams nearestFilter = new TextureParams();
	/**
	 * Each frame array holds three slots of the table built by loadTextures, one wall colour each.
	 * Here 18, 19 and 20 are red_wall_a, red_wall_b and red_wall_c. The _a frame is registered at
	 * 64x64 and the other two at 128x128.
	 */
	public static final int[] redWallFrames = new int[] { 18, 19, 20 };
	public static final int[] yellowWallFrames = new int[] { 24, 25, 26 };
	public static final int[] kiwiWallFrames = new int[] { 15, 16, 17 };
	public static final int[] greenWallFrames = new int[] { 12, 13, 14 };
	public static final int[] whiteWallFrames = new int[] { 21, 22, 23 };
	public static final int[] boluoWallFrames = new int[] { 6, 7, 8 };
	/**
	 * Slots 3, 4 and 5 are bfire_a, bfire_b and bfire_c, all 256x256.
	 */
	public static final int[] fireFrames = new int[] { 3, 4, 5 };

	static {
		defaultSize = 64f;
		// The linear set smooths scaled images in both directions and repeats the texture along
		// both axes once coordinates leave the 0..1 range.
		linearFilter.magFilter = GL10.GL_LINEAR;
		linearFilter.minFilter = GL10.GL_LINEAR;
		linearFilter.wrapS = GL10.GL_REPEAT;
		linearFilter.wrapT = GL10.GL_REPEAT;
		// The nearest set also repeats on both axes, but it samples single texels instead of
		// blending them.
		nearestFilter.magFilter = GL10.GL_NEAREST;
		nearestFilter.minFilter = GL10.GL_NEAREST;
		nearestFilter.wrapS = GL10.GL_REPEAT;
		nearestFilter.wrapT = GL10.GL_REPEAT;
	}

	/**
	 * Precondition: every element must be non-null and the array must be longer than 45, or this
	 * throws. loadTextures meets this by filling each of the 87 slots, 0 through 86, including 53,
	 * 65 to 78, 85 and 86 in whichever locale branch runs.
	 */
	protected static void applyFilters(Sprite[] textures) {
		int i = textures.length;
		for (int j = 0; j < i; j++) {
			// Linear is the default for every slot, so only the exceptions below need naming.
			textures[j].texCoords = linearFilter;
		}
		// These overrides must come after the loop, which would otherwise reset them to linear.
		// They cover missgz_tip (45), movement (43) and the six slice images (32 to 37).
		textures[45].texCoords = nearestFilter;
		textures[43].texCoords = nearestFilter;
		textures[32].texCoords = nearestFilter;
		textures[33].texCoords = nearestFilter;
		textures[34].texCoords = nearestFilter;
		textures[35].texCoords = nearestFilter;
		textures[36].texCoords = nearestFilter;
		textures[37].texCoords = nearestFilter;
	}

	public GameTextures(Resources resources, String name) {
		super(resources, name);
	}

	public void loadTextures() {
		// The slot number is the identifier the rest of the game uses for a texture. For example,
		// GameOverScene passes 68, 69 and 71 as the second createLink argument for its more-games,
		// retry and mode-select links, matching moregame, newgame and classic below.
		Sprite[] textures = new Sprite[87];
		// Arguments after the file name are two width/height pairs. Here the second pair is the
		// power-of-two size enclosing the first, so a 480x320 image sits in 512x512.
		textures[11] = new Sprite("game_loading.jpg", 480f, 320f, 512f, 512f);
		textures[12] = new Sprite("green_wall_a.png", 64f, 64f, 64f, 64f);
		textures[13] = new Sprite("green_wall_b.png", 128f, 128f, 128f, 128f);
		textures[14] = new Sprite("green_wall_c.png", 128f, 128f, 128f, 128f);
		textures[15] = new Sprite("kiwifruit_wall_a.png", 64f, 64f, 64f, 64f);
		textures[16] = new Sprite("kiwifruit_wall_b.png", 128f, 128f, 128f, 128f);
		textures[17] = new Sprite("kiwifruit_wall_c.png", 128f, 128f, 128f, 128f);
		textures[18] = new Sprite("red_wall_a.png", 64f, 64f, 64f, 64f);
		textures[19] = new Sprite("red_wall_b.png", 128f, 128f, 128f, 128f);
		textures[20] = new Sprite("red_wall_c.png", 128f, 128f, 128f, 128f);
		textures[21] = new Sprite("white_wall_a.png", 64f, 64f, 64f, 64f);
		textures[22] = new Sprite("white_wall_b.png", 128f, 128f, 128f, 128f);
		textures[23] = new Sprite("white_wall_c.png", 128f, 128f, 128f, 128f);
		textures[24] = new Sprite("yellow_wall_a.png", 64f, 64f, 64f, 64f);
		textures[25] = new Sprite("yellow_wall_b.png", 128f, 128f, 128f, 128f);
		textures[26] = new Sprite("yellow_wall_c.png", 128f, 128f, 128f, 128f);
		textures[27] = new Sprite("pear.png", 256f, 256f, 256f, 256f);
		textures[28] = new Sprite("kiwi.png", 256f, 256f, 256f, 256f);
		textures[29] = new Sprite("apple.png", 256f, 256f, 256f, 256f);
		textures[30] = new Sprite("long_lightning.png", 64f, 256f, 64f, 256f);
		textures[31] = new Sprite("short_lightning.png", 64f, 256f, 64f, 256f);
		textures[32] = new Sprite("slice_a.png", 64f, 32f, 64f, 32f);
		textures[33] = new Sprite("slice_b.png", 64f, 32f, 64f, 32f);
		textures[34] = new Sprite("slice_c.png", 64f, 32f, 64f, 32f);
		textures[35] = new Sprite("slice_d.png", 64f, 32f, 64f, 32f);
		textures[36] = new Sprite("slice_e.png", 64f, 32f, 64f, 32f);
		textures[37] = new Sprite("slice_f.png", 64f, 32f, 64f, 32f);
		textures[0] = new Sprite("bomb.png", 256f, 256f, 256f, 256f);
		textures[1] = new Sprite("pineapple.png", 256f, 256f, 256f, 256f);
		textures[2] = new Sprite("lemon.png", 256f, 256f, 256f, 256f);
		textures[3] = new Sprite("bfire_a.png", 256f, 256f, 256f, 256f);
		textures[4] = new Sprite("bfire_b.png", 256f, 256f, 256f, 256f);
		textures[5] = new Sprite("bfire_c.png", 256f, 256f, 256f, 256f);
		textures[6] = new Sprite("boluo_wall_a.png", 64f, 64f, 64f, 64f);
		textures[7] = new Sprite("boluo_wall_b.png", 128f, 128f, 128f, 128f);
		textures[8] = new Sprite("boluo_wall_c.png", 128f, 128f, 128f, 128f);
		textures[9] = new Sprite("FIRE.png", 128f, 128f, 128f, 128f);
		textures[10] = new Sprite("bang.png", 512f, 512f, 512f, 512f);
		textures[38] = new Sprite("banana.png", 256f, 256f, 256f, 256f);
		textures[39] = new Sprite("watermelon.png", 256f, 256f, 256f, 256f);
		textures[40] = new Sprite("tomato.png", 256f, 256f, 256f, 256f);
		textures[41] = new Sprite("coconut.png", 256f, 256f, 256f, 256f);
		textures[42] = new Sprite("emergency.png", 296f, 65f, 512f, 128f);
		textures[43] = new Sprite("movement.png", 66f, 65f, 128f, 128f);
		textures[44] = new Sprite("rectangular.png", 296f, 65f, 512f, 128f);
		textures[45] = new Sprite("missgz_tip.png", 58f, 58f, 64f, 64f);
		textures[46] = new Sprite("icon_scoreside.png", 43f, 43f, 64f, 64f);
		// Some entries take a trailing integer after the four sizes: 2 here, 11 for large_number,
		// 10 for small_number and fruitqueue.
		textures[47] = new Sprite("life.png", 67f, 34f, 128f, 64f, 2);
		textures[48] = new Sprite("large_number.png", 214f, 26f, 256f, 32f, 11);
		textures[49] = new Sprite("small_number.png", 154f, 19f, 256f, 32f, 10);
		textures[50] = new Sprite("button_pause.png", 64f, 64f, 64f, 64f);
		textures[51] = new Sprite("fruitqueue.png", 400f, 43f, 512f, 64f, 10);
		textures[52] = new Sprite("start_figure.png", 512f, 512f, 512f, 512f);
		textures[54] = new Sprite("slide_hand.png", 97f, 97f, 128f, 128f);
		textures[55] = new Sprite("orange.png", 256f, 256f, 256f, 256f);
		textures[56] = new Sprite("helmet.png", 256f, 256f, 256f, 256f);
		// Unlike the other entries, neither size pair here is a power of two.
		textures[57] = new Sprite("zmode_bg.jpg", 400f, 319.99966f,
				682.66595f, 341.33298f);
		textures[58] = new Sprite("part_r.png", 32f, 32f, 32f, 32f);
		textures[59] = new Sprite("part_ye.png", 32f, 32f, 32f, 32f);
		textures[60] = new Sprite("part_blue.png", 32f, 32f, 32f, 32f);
		textures[61] = new Sprite("part_orange.png", 32f, 32f, 32f, 32f);
		textures[62] = new Sprite("part_z.png", 32f, 32f, 32f, 32f);
		textures[63] = new Sprite("part_grey.png", 32f, 32f, 32f, 32f);
		textures[64] = new Sprite("part_ys.png", 16f, 16f, 16f, 16f);
		textures[79] = new Sprite("pomegranate.png", 256f, 256f, 256f, 256f);
		textures[80] = new Sprite("pomegranate1.png", 256f, 256f, 256f, 256f);
		textures[81] = new Sprite("pomegranate2.png", 256f, 256f, 256f, 256f);
		textures[82] = new Sprite("pomegranate3.png", 256f, 256f, 256f, 256f);
		textures[84] = new Sprite("part_boss.png", 32f, 32f, 32f, 32f);
		textures[83] = new Sprite("light.png", 256f, 256f, 256f, 256f);
		// Only the language code is compared, so any "zh" locale gets the Chinese folder whatever
		// its region. Every other language falls back to English. The locale is read each time
		// loadTextures runs.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			// Both branches fill the same slots with the same sizes and differ only in folder. A
			// new localized image must be added to both branches, or one language leaves its slot
			// null and applyFilters fails on it.
			textures[65] = new Sprite("imgs_zh/help_1.png", 275f, 84f, 512f, 128f);
			textures[66] = new Sprite("imgs_zh/help_2.png", 342f, 50f, 512f, 64f);
			textures[67] = new Sprite("imgs_zh/help_3.png", 488f, 50f, 512f, 64f);
			textures[68] = new Sprite("imgs_zh/moregame.png", 128f, 128f, 128f, 128f);
			textures[69] = new Sprite("imgs_zh/newgame.png", 128f, 128f, 128f, 128f);
			textures[70] = new Sprite("imgs_zh/highscore.png", 128f, 128f, 128f, 128f);
			textures[71] = new Sprite("imgs_zh/classic.png", 128f, 128f, 128f, 128f);
			textures[72] = new Sprite("imgs_zh/queue.png", 128f, 128f, 128f, 128f);
			textures[73] = new Sprite("imgs_zh/crazy.png", 128f, 128f, 128f, 128f);
			textures[74] = new Sprite("imgs_zh/combo_3.png", 131f, 78f, 256f, 128f);
			textures[75] = new Sprite("imgs_zh/combo_4.png", 190f, 115f, 256f, 128f);
			textures[76] = new Sprite("imgs_zh/score_best.png", 66f, 21f, 128f, 32f);
			textures[77] = new Sprite("imgs_zh/logo.png", 256f, 256f, 256f, 256f);
			textures[78] = new Sprite("imgs_zh/time.png", 128f, 128f, 128f, 128f);
			// Slot 53 is filled only inside the locale branches, not in the shared list above.
			textures[53] = new Sprite("imgs_zh/gameover_tip.png", 343f, 86f, 512f, 128f);
			textures[85] = new Sprite("imgs_zh/win1.png", 343f, 86f, 512f, 128f);
			textures[86] = new Sprite("imgs_zh/win2.png", 343f, 86f, 512f, 128f);
		} else {
			textures[65] = new Sprite("imgs_en/help_1.png", 275f, 84f, 512f, 128f);
			textures[66] = new Sprite("imgs_en/help_2.png", 342f, 50f, 512f, 64f);
			textures[67] = new Sprite("imgs_en/help_3.png", 488f, 50f, 512f, 64f);
			textures[68] = new Sprite("imgs_en/moregame.png", 128f, 128f, 128f, 128f);
			textures[69] = new Sprite("imgs_en/newgame.png", 128f, 128f, 128f, 128f);
			textures[70] = new Sprite("imgs_en/highscore.png", 128f, 128f, 128f, 128f);
			textures[71] = new Sprite("imgs_en/classic.png", 128f, 128f, 128f, 128f);
			textures[72] = new Sprite("imgs_en/queue.png", 128f, 128f, 128f, 128f);
			textures[73] = new Sprite("imgs_en/crazy.png", 128f, 128f, 128f, 128f);
			textures[74] = new Sprite("imgs_en/combo_3.png", 131f, 78f, 256f, 128f);
			textures[75] = new Sprite("imgs_en/combo_4.png", 190f, 115f, 256f, 128f);
			textures[76] = new Sprite("imgs_en/score_best.png", 66f, 21f, 128f, 32f);
			textures[77] = new Sprite("imgs_en/logo.png", 256f, 256f, 256f, 256f);
			textures[78] = new Sprite("imgs_en/time.png", 128f, 128f, 128f, 128f);
			textures[53] = new Sprite("imgs_en/gameover_tip.png", 343f, 86f, 512f, 128f);
			textures[85] = new Sprite("imgs_en/win1.png", 343f, 86f, 512f, 128f);
			textures[86] = new Sprite("imgs_en/win2.png", 343f, 86f, 512f, 128f);
		}
		// Filters are attached before the hand-off, so the base class never receives a sprite
		// without sampling parameters.
		applyFilters(textures);
		setSprites(textures);
	}
}
