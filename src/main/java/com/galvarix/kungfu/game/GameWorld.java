/*
 * Builds one instance of each shared subsystem and holds them in public fields, passing itself to
 * each constructor so the subsystems and stages reach each other through this object. The
 * constructor also opens the boss music from assets. Static helpers check the locale, build rank
 * image paths and unmask strings. The int state is a plain field that stages set and read through
 * the two accessors.
 */
package com.galvarix.kungfu.game;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.galvarix.engine.util.StreamUtils;
import com.galvarix.util.SoundController;
import com.galvarix.engine.render.GameClock;
import com.galvarix.engine.render.Sprite;
import com.galvarix.kungfu.ex.effects.DriftingSprite;
import com.galvarix.kungfu.ex.effects.EffectManager;
import com.galvarix.kungfu.ex.effects.Missile;
import com.galvarix.kungfu.ex.effects.ParticleManager;
import com.galvarix.kungfu.ex.effects.ParticleSystem;
import com.galvarix.kungfu.ex.effects.ScaledEffect;
import com.galvarix.kungfu.ex.effects.ScoreDisplay;
import com.galvarix.kungfu.ex.effects.SlashManager;
import com.galvarix.kungfu.ex.sprite.AnimationData;

import java.util.Locale;

/**
 * Holds the subsystems shared by the stages, plus an int state that they read and write. 0 means
 * normal play, and ClassicStage's reward round uses 1 and 2.
 */
public final class GameWorld extends GameClock {
    public DriftingSprite backdrop;
    public ScaledEffect playerController;
    public EffectManager hitEffects;
    public ParticleManager targets;
    public TimeTracker timer;
    public AnimationData animationData;
    public ScoreDisplay scoreDisplay;
    public ParticleEmitter spawner;
    public SoundController soundPlayer;
    public ParticleSystem screenController;
    public GameTextures resources2;
    public Missile cursor;
    public SlashManager particles;
    private int state;
    public MediaPlayer bossMusic;

    /**
     * The texture and animation data are stored before any subsystem is built, so a subsystem
     * constructor that reads them through this finds them set.
     */
    public GameWorld(KungfuActivity kungfuActivity, Handler handler, AnimationData animationData, GameTextures gameTextures) {
        super(kungfuActivity, handler);
        this.backdrop = null;
        this.playerController = null;
        this.hitEffects = null;
        this.targets = null;
        this.timer = null;
        this.animationData = null;
        this.scoreDisplay = null;
        this.spawner = null;
        this.soundPlayer = null;
        this.screenController = null;
        this.resources2 = null;
        this.cursor = null;
        this.particles = null;
        this.state = 0;
        this.animationData = animationData;
        this.resources2 = gameTextures;
        this.backdrop = new DriftingSprite(this);
        this.screenController = new ParticleSystem(this);
        this.targets = new ParticleManager(this);
        this.hitEffects = new EffectManager(this, kungfuActivity);
        this.cursor = new Missile(this);
        this.particles = new SlashManager(this);
        this.scoreDisplay = new ScoreDisplay(this);
        this.spawner = new ParticleEmitter(this);
        this.playerController = new ScaledEffect(this);
        this.timer = new TimeTracker();
        this.state = 0;
        // If the asset cannot be opened or prepared, the exception is only printed. bossMusic
        // stays null when openFd or the constructor throws. The descriptor is closed either way.
        AssetFileDescriptor openFd = null;
        try {
            openFd = kungfuActivity.getAssets().openFd("boss.ogg");
            this.bossMusic = new MediaPlayer();
            this.bossMusic.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
            this.bossMusic.prepare();
            // Any failure before this line leaves bossMusic either null or an unprepared player,
            // and callers of its methods see that state.
            this.bossMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(openFd);
        }
    }

    // Characters after the first four are XOR-masked with 0x52.
    public static String decodeString(String str) {
        // The result is built one character at a time, keeps the input length, and is empty for
        // empty input.
        String str2 = "";
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (i > 3) {
                charAt = (char) (charAt ^ 82);
            }
            str2 = str2 + charAt;
        }
        return str2;
    }

    public static Sprite getRankImage(int i) {
        int i2 = i;
        // Indexes above 24 share the last image, and the file number is i+1 padded to two digits,
        // so 3 gives rank_04 and 30 gives rank_25.
        if (i2 > 24) {
            i2 = 24;
        }
        String format = String.format("%02d", new Object[]{Integer.valueOf(i2 + 1)});
        // A Chinese default locale selects the zh folder, and any other language selects the en
        // folder; both images are 256 by 64.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            return new Sprite("imgs/imgs_zh/rank_" + format + ".png", 256.0f, 64.0f, 256.0f, 64.0f);
        }
        return new Sprite("imgs/imgs_en/rank_" + format + ".png", 256.0f, 64.0f, 256.0f, 64.0f);
    }

    public static void init() {
    }

    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().equals("zh");
    }

    /**
     * Forwards all seven values unchanged to the slash manager.
     */
    public final void addSlash(float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        this.particles.addSlash(f, f2, f3, f4, f5, f6, f7);
    }

    public final Sprite getImage(int i) {
        return this.resources2.getSprite(i);
    }

    /**
     * Stages use 0 for normal play; ClassicStage writes 1 and 2 during its reward round and resets
     * to 0 in init and destroy.
     */
    public final void setState(int i) {
        this.state = i;
    }

    public final int getState() {
        return this.state;
    }
}
