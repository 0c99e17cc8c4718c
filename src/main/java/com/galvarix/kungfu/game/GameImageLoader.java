/*
 * Builds a fixed table of 87 sprite descriptions and passes it to inherited GameTextures methods.
 * loadTextures fills every slot from 0 to 86 exactly once. Most entries are shared by all
 * languages. Slots 53, 65 to 78, 85 and 86 come from either the imgs_zh or the imgs_en folder,
 * depending on the default locale's language. The finished array goes to applyFilters first and
 * then to setSprites, so the table is complete before either method sees it.
 */
package com.galvarix.kungfu.game;

import android.content.res.Resources;

import com.galvarix.engine.render.Sprite;

import java.util.Locale;

/**
 * Declared final, so the sprite table written here cannot be overridden by a further subclass.
 */
public final class GameImageLoader extends GameTextures {

    /**
     * Both arguments go straight to the GameTextures constructor, and this class builds no sprites
     * until loadTextures runs.
     */
    public GameImageLoader(Resources resources, String path) {
        super(resources, path);
    }

    /**
     * Builds a fresh array on every call. Each sprite's index is its position in the array handed
     * to setSprites, so moving an image to another index changes the slot it occupies. Any slot
     * left unassigned stays null.
     */
    @Override
    public final void loadTextures() {
        // Size 87 is one more than the highest index used, 86. A new sprite needs a larger array,
        // or it will overwrite an index that is already in use.
        Sprite[] sprites = new Sprite[87];
        // Assignments do not run in index order: 11 to 37 come first, then 0 to 10, then 38
        // onward. This does no harm because each index is written only once per call.
        sprites[11] = new Sprite("game_loading.jpg", 533.33276f, 319.99966f, 682.66595f, 341.33298f);
        // Every wall colour has an a, b and c image. The a image passes 64 for all four floats,
        // and the b and c images pass 128.
        sprites[12] = new Sprite("green_wall_a.png", 64.0f, 64.0f, 64.0f, 64.0f);
        sprites[13] = new Sprite("green_wall_b.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[14] = new Sprite("green_wall_c.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[15] = new Sprite("kiwifruit_wall_a.png", 64.0f, 64.0f, 64.0f, 64.0f);
        sprites[16] = new Sprite("kiwifruit_wall_b.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[17] = new Sprite("kiwifruit_wall_c.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[18] = new Sprite("red_wall_a.png", 64.0f, 64.0f, 64.0f, 64.0f);
        sprites[19] = new Sprite("red_wall_b.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[20] = new Sprite("red_wall_c.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[21] = new Sprite("white_wall_a.png", 64.0f, 64.0f, 64.0f, 64.0f);
        sprites[22] = new Sprite("white_wall_b.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[23] = new Sprite("white_wall_c.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[24] = new Sprite("yellow_wall_a.png", 64.0f, 64.0f, 64.0f, 64.0f);
        sprites[25] = new Sprite("yellow_wall_b.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[26] = new Sprite("yellow_wall_c.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[27] = new Sprite("pear.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[28] = new Sprite("kiwi.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[29] = new Sprite("apple.png", 256.0f, 256.0f, 256.0f, 256.0f);
        // The lightning and slice sprites pass two different values, and the same pair repeats in
        // the third and fourth floats. Swapping the first two values therefore describes a
        // different sprite, which is not the case for the square 256 entries.
        sprites[30] = new Sprite("long_lightning.png", 64.0f, 256.0f, 64.0f, 256.0f);
        sprites[31] = new Sprite("short_lightning.png", 64.0f, 256.0f, 64.0f, 256.0f);
        sprites[32] = new Sprite("slice_a.png", 64.0f, 32.0f, 64.0f, 32.0f);
        sprites[33] = new Sprite("slice_b.png", 64.0f, 32.0f, 64.0f, 32.0f);
        sprites[34] = new Sprite("slice_c.png", 64.0f, 32.0f, 64.0f, 32.0f);
        sprites[35] = new Sprite("slice_d.png", 64.0f, 32.0f, 64.0f, 32.0f);
        sprites[36] = new Sprite("slice_e.png", 64.0f, 32.0f, 64.0f, 32.0f);
        sprites[37] = new Sprite("slice_f.png", 64.0f, 32.0f, 64.0f, 32.0f);
        sprites[0] = new Sprite("bomb.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[1] = new Sprite("pineapple.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[2] = new Sprite("lemon.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[3] = new Sprite("bfire_a.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[4] = new Sprite("bfire_b.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[5] = new Sprite("bfire_c.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[6] = new Sprite("boluo_wall_a.png", 64.0f, 64.0f, 64.0f, 64.0f);
        sprites[7] = new Sprite("boluo_wall_b.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[8] = new Sprite("boluo_wall_c.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[9] = new Sprite("FIRE.png", 128.0f, 128.0f, 128.0f, 128.0f);
        sprites[10] = new Sprite("bang.png", 512.0f, 512.0f, 512.0f, 512.0f);
        sprites[38] = new Sprite("banana.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[39] = new Sprite("watermelon.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[40] = new Sprite("tomato.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[41] = new Sprite("coconut.png", 256.0f, 256.0f, 256.0f, 256.0f);
        // From here on, several sprites pass a second float pair larger than the first. For
        // example, 295.9997 and 64.666595 are paired with 341.33298 and 85.333244. Earlier entries
        // repeat the same pair.
        sprites[42] = new Sprite("emergency.png", 295.9997f, 64.666595f, 341.33298f, 85.333244f);
        sprites[43] = new Sprite("movement.png", 65.99993f, 64.666595f, 85.333244f, 85.333244f);
        sprites[44] = new Sprite("rectangular.png", 295.9997f, 64.666595f, 341.33298f, 85.333244f);
        sprites[45] = new Sprite("missgz_tip.png", 57.333275f, 57.333275f, 85.333244f, 85.333244f);
        sprites[46] = new Sprite("icon_scoreside.png", 42.666622f, 42.666622f, 42.666622f, 42.666622f);
        // Only life, large_number, small_number and fruitqueue use the constructor with a trailing
        // int (2, 11, 10 and 10). If one of these images is replaced, the extra argument must be
        // kept.
        sprites[47] = new Sprite("life.png", 66.666595f, 33.333298f, 85.333244f, 42.666622f, 2);
        sprites[48] = new Sprite("large_number.png", 212.66644f, 25.999973f, 341.33298f, 42.666622f, 11);
        sprites[49] = new Sprite("small_number.png", 153.33318f, 19.333313f, 170.66649f, 21.333311f, 10);
        sprites[50] = new Sprite("button_pause.png", 64.0f, 64.0f, 64.0f, 64.0f);
        sprites[51] = new Sprite("fruitqueue.png", 400.0f, 42.666622f, 682.66595f, 42.666622f, 10);
        sprites[52] = new Sprite("start_figure.png", 512.0f, 512.0f, 512.0f, 512.0f);
        sprites[54] = new Sprite("slide_hand.png", 96.666565f, 96.666565f, 170.66649f, 170.66649f);
        sprites[55] = new Sprite("orange.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[56] = new Sprite("helmet.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[57] = new Sprite("zmode_bg.jpg", 400.0f, 319.99966f, 682.66595f, 341.33298f);
        sprites[58] = new Sprite("part_r.png", 32.0f, 32.0f, 32.0f, 32.0f);
        sprites[59] = new Sprite("part_ye.png", 32.0f, 32.0f, 32.0f, 32.0f);
        sprites[60] = new Sprite("part_blue.png", 32.0f, 32.0f, 32.0f, 32.0f);
        sprites[61] = new Sprite("part_orange.png", 32.0f, 32.0f, 32.0f, 32.0f);
        sprites[62] = new Sprite("part_z.png", 32.0f, 32.0f, 32.0f, 32.0f);
        sprites[63] = new Sprite("part_grey.png", 32.0f, 32.0f, 32.0f, 32.0f);
        sprites[64] = new Sprite("part_ys.png", 16.0f, 16.0f, 16.0f, 16.0f);
        // Slot 84 is written before 79 to 83, which does no harm. It must stay distinct from 85
        // and 86, which the locale branches fill below.
        sprites[84] = new Sprite("part_boss.png", 32.0f, 32.0f, 32.0f, 32.0f);
        sprites[79] = new Sprite("pomegranate.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[80] = new Sprite("pomegranate1.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[81] = new Sprite("pomegranate2.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[82] = new Sprite("pomegranate3.png", 256.0f, 256.0f, 256.0f, 256.0f);
        sprites[83] = new Sprite("light.png", 256.0f, 256.0f, 256.0f, 256.0f);
        // Only the language code is compared, so every Chinese locale takes the imgs_zh branch
        // whatever its country, and all other languages use imgs_en. Both branches fill the same
        // slots: 53, 65 to 78, 85 and 86. A slot added to one branch must also be added to the
        // other, or it stays null for that language.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            sprites[65] = new Sprite("imgs_zh/help_1.png", 273.99973f, 83.999916f, 341.33298f, 85.333244f);
            sprites[66] = new Sprite("imgs_zh/help_2.png", 340.66632f, 49.333282f, 341.33298f, 85.333244f);
            sprites[67] = new Sprite("imgs_zh/help_3.png", 485.33282f, 49.333282f, 682.66595f, 85.333244f);
            sprites[68] = new Sprite("imgs_zh/moregame.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[69] = new Sprite("imgs_zh/newgame.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[70] = new Sprite("imgs_zh/highscore.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[71] = new Sprite("imgs_zh/classic.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[72] = new Sprite("imgs_zh/queue.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[73] = new Sprite("imgs_zh/crazy.png", 128.0f, 128.0f, 128.0f, 128.0f);
            // combo_3 and combo_4 are the only entries whose numbers differ between the two
            // branches. Every other localized entry passes identical values in both.
            sprites[74] = new Sprite("imgs_zh/combo_3.png", 256.0f, 112.0f, 256.0f, 128.0f);
            sprites[75] = new Sprite("imgs_zh/combo_4.png", 190.0f, 125.0f, 256.0f, 128.0f);
            sprites[76] = new Sprite("imgs_zh/score_best.png", 65.33327f, 21.333311f, 85.333244f, 21.333311f);
            sprites[77] = new Sprite("imgs_zh/logo.png", 512.0f, 256.0f, 512.0f, 256.0f);
            sprites[78] = new Sprite("imgs_zh/time.png", 128.0f, 128.0f, 128.0f, 128.0f);
            // Slot 53 sits inside the otherwise shared range, but it is set here because its image
            // exists per language.
            sprites[53] = new Sprite("imgs_zh/gameover_tip.png", 341.33298f, 85.333244f, 341.33298f, 85.333244f);
            sprites[85] = new Sprite("imgs_zh/win1.png", 341.33298f, 85.333244f, 341.33298f, 85.333244f);
            sprites[86] = new Sprite("imgs_zh/win2.png", 341.33298f, 85.333244f, 341.33298f, 85.333244f);
        } else {
            // Mirrors the imgs_zh branch slot for slot, so both branches leave the array fully
            // populated.
            sprites[65] = new Sprite("imgs_en/help_1.png", 273.99973f, 83.999916f, 341.33298f, 85.333244f);
            sprites[66] = new Sprite("imgs_en/help_2.png", 340.66632f, 49.333282f, 341.33298f, 85.333244f);
            sprites[67] = new Sprite("imgs_en/help_3.png", 485.33282f, 49.333282f, 682.66595f, 85.333244f);
            sprites[68] = new Sprite("imgs_en/moregame.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[69] = new Sprite("imgs_en/newgame.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[70] = new Sprite("imgs_en/highscore.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[71] = new Sprite("imgs_en/classic.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[72] = new Sprite("imgs_en/queue.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[73] = new Sprite("imgs_en/crazy.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[74] = new Sprite("imgs_en/combo_3.png", 130.66653f, 77.33325f, 170.66649f, 85.333244f);
            sprites[75] = new Sprite("imgs_en/combo_4.png", 130.66653f, 77.33325f, 170.66649f, 85.333244f);
            sprites[76] = new Sprite("imgs_en/score_best.png", 65.33327f, 21.333311f, 85.333244f, 21.333311f);
            sprites[77] = new Sprite("imgs_en/logo.png", 512.0f, 256.0f, 512.0f, 256.0f);
            sprites[78] = new Sprite("imgs_en/time.png", 128.0f, 128.0f, 128.0f, 128.0f);
            sprites[53] = new Sprite("imgs_en/gameover_tip.png", 341.33298f, 85.333244f, 341.33298f, 85.333244f);
            sprites[85] = new Sprite("imgs_en/win1.png", 341.33298f, 85.333244f, 341.33298f, 85.333244f);
            sprites[86] = new Sprite("imgs_en/win2.png", 341.33298f, 85.333244f, 341.33298f, 85.333244f);
        }
        // Runs only after the shared and the locale-specific slots are all filled, and before
        // setSprites receives the array.
        this.applyFilters(sprites);
        // Hands the completed array to GameTextures; the local array is not used again in this
        // method.
        this.setSprites(sprites);
    }
}
