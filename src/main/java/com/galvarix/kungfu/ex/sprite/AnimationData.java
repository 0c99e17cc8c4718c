/*
 * Reads thirteen sprite frames from a bundled asset and tunes each one with fixed game values. The
 * static loadFrames reads a small header giving byte order and frame count. For each frame it then
 * reads a depth float, one main mesh and a list of extra meshes, handing mesh parsing to loadMesh
 * with one shared scratch buffer. load then sets each frame's texture, scale, points, sound,
 * height, index table and shape flag, derives hit radii from depth and scale, and links five
 * frames to frame 11.
 */
package com.galvarix.kungfu.ex.sprite;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.galvarix.kungfu.game.GameTextures;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * Loads the animation mesh file and configures thirteen sprite frames. Each new instance replaces
 * the one held in instance.
 */
public final class AnimationData extends MeshLoader {

    public static final int[] pairIndices;
    public static final int[] groupOne;
    public static final int[] groupTwo;
    public static final int[] groupThree;
    public static AnimationData instance = null;
    /**
     * Null until load runs; afterwards it holds exactly 13 configured frames, indexed 0 to 12.
     */
    private SpriteFrame[] frames = null;

    static {
        // Java zero-fills new arrays, so pairIndices ends as {0, 2} and groupThree as {0, 2, 5}.
        int[] some_array = new int[2];
        some_array[1] = 2;
        pairIndices = some_array;
        groupOne = new int[]{1, 3, 4, 6, 7, 8, 9};
        groupTwo = new int[]{5};
        int[] some_array_1 = new int[3];
        some_array_1[1] = 2;
        some_array_1[2] = 5;
        groupThree = some_array_1;
    }

    public AnimationData() {
        instance = this;
    }

    /**
     * Maps an index from 0 to 9 to a speed multiplier; any other value, negative or 10 and up,
     * keeps the default 1.0. For example speedFor(5) returns 1.6 and speedFor(12) returns 1.0.
     */
    public static float speedFor(int speed) {
        float ret = 1.0f;

        switch (speed) {
            case 0:
                ret = 1.2f;
                break;
            case 1:
                ret = 1.2f;
                break;
            case 2:
                ret = 1.3f;
                break;
            case 3:
                ret = 1.25f;
                break;
            case 4:
                ret = 1.15f;
                break;
            case 5:
                ret = 1.6f;
                break;
            case 6:
                ret = 1.35f;
                break;
            case 7:
                ret = 1.3f;
                break;
            case 8:
                ret = 1.4f;
                break;
            case 9:
                ret = 1.25f;
                break;
        }
        return ret;
    }

    /**
     * Must run after scale and depth are set. Frame 0, with scale 2.0 and factor 0.91, gets a hit
     * radius of 1.82 times its depth.
     */
    private static void applyScale(SpriteFrame sf, float size_factor) {
        sf.hitRadius = sf.depth * sf.scale * size_factor;
    }

    /**
     * Returns null if opening or reading the asset throws an IOException, because the exception is
     * only printed. mesh_buffer serves as scratch for every read, at least the 4-byte depth.
     */
    private static SpriteFrame[] loadFrames(Resources res, String ani_name, byte[] mesh_buffer) {
        SpriteFrame[] ret = null;
        try {
            InputStream r = res.getAssets().open(ani_name, AssetManager.ACCESS_BUFFER);
            r.read(); // skip
            r.read(); // skip
            r.read(); // skip
            // The fourth header byte picks the byte order: 1 means big-endian and any other value
            // little-endian. The choice is kept in the static littleEndian field.
            int i = r.read();
            ByteOrder b = i == 1 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
            littleEndian = b;

            // frame count is stored XOR-masked with 0x49
            int n = 73 ^ r.read();
            // load reads indices 0 to 12, so the asset must hold at least 13 frames.
            ret = new SpriteFrame[n];
            for (int j = 0; j < n; j++) {
                SpriteFrame frame = new SpriteFrame();
                readFully(r, 4, mesh_buffer);
                // The depth is assembled most significant byte first, whatever byte order the
                // header chose.
                float f = Float.intBitsToFloat(
                        ((mesh_buffer[0] & 255) << 24) +
                                ((mesh_buffer[1] & 255) << 16) +
                                ((mesh_buffer[2] & 255) << 8) +
                                ((mesh_buffer[3] & 255)));

                frame.depth = f;
                r.read(); // skip

                MeshData mesh_data = new MeshData();
                frame.buffer = mesh_data;

                // loadMesh consumes bytes from the same stream, so the order of reads here must
                // match the file layout exactly.
                loadMesh(mesh_data, r, mesh_buffer);

                // One byte gives the number of extra meshes. For the thirteenth frame (j == 12)
                // the array always has two slots, and each mesh read is also stored in slot 1, so
                // with m = 1 both slots hold the same mesh.
                int m = r.read();
                MeshData[] other_meshes = new MeshData[(j == 12) ? 2 : m];
                for (int o = 0; o < m; o++) {
                    MeshData md = new MeshData();
                    other_meshes[o] = md;
                    loadMesh(md, r, mesh_buffer);
                    if (j == 12) {
                        other_meshes[1] = md;
                    }
                }

                frame.buffers = other_meshes;
                ret[j] = frame;
            }
            r.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Must be called before getFrame. The fields are set in place on the loaded objects, so
     * frames[i] is the same object as loaded[i]; the scratch buffer is 204800 bytes.
     */
    public final void load(Resources res) {
        SpriteFrame[] loaded = loadFrames(res, "md.ogg", new byte[200 * 1024]);

        frames = new SpriteFrame[13];

        // load 1
        frames[0] = loaded[0];
        SpriteFrame f = frames[0];
        f.textureIndex = 2;
        f.scale = 2.0f;
        f.points = 2;
        f.soundId = 0;
        f.height = 60;
        f.indices = GameTextures.greenWallFrames;
        f.circular = true;

        // load 2
        frames[1] = loaded[1];
        f = frames[1];
        f.textureIndex = 0x1b;
        f.scale = 1.4f;
        f.points = 2;
        f.soundId = 1;
        f.height = 64;
        f.indices = GameTextures.yellowWallFrames;
        f.circular = true;

        // load 3
        frames[2] = loaded[2];
        f = frames[2];
        f.textureIndex = 0x1c;
        f.scale = 2.1f;
        f.points = 2;
        f.soundId = 2;
        f.height = 60;
        f.indices = GameTextures.kiwiWallFrames;
        f.circular = true;

        // load 4
        frames[3] = loaded[3];
        f = frames[3];
        f.textureIndex = 0x1d;
        f.scale = 2.3f;
        f.points = 4;
        f.soundId = 3;
        f.height = 60;
        f.indices = GameTextures.greenWallFrames;
        f.circular = true;

        // load 5
        frames[4] = loaded[4];
        f = frames[4];
        f.textureIndex = 0x26;
        f.scale = 2.4f;
        f.points = 5;
        f.soundId = 4;
        f.height = 64;
        f.indices = GameTextures.yellowWallFrames;
        f.circular = false;

        // load 6
        frames[5] = loaded[5];
        f = frames[5];
        f.textureIndex = 0x27;
        f.scale = 1.8f;
        f.points = 1;
        f.soundId = 5;
        f.height = 0x3a;
        f.indices = GameTextures.redWallFrames;
        f.circular = false;

        // load 7
        frames[6] = loaded[6];
        f = frames[6];
        f.textureIndex = 40;
        f.scale = 1.7f;
        f.points = 3;
        f.soundId = 6;
        f.height = 0x3a;
        f.indices = GameTextures.redWallFrames;
        f.circular = true;

        // load 8
        frames[7] = loaded[7];
        f = frames[7];
        f.textureIndex = 0x01;
        f.scale = 2.4f;
        f.points = 1;
        f.soundId = 6;
        f.height = 0x3b;
        f.indices = GameTextures.boluoWallFrames;
        f.circular = true;

        // load 9
        frames[8] = loaded[8];
        f = frames[8];
        f.textureIndex = 0x29;
        f.scale = 2.2f;
        f.points = 2;
        f.soundId = 6;
        f.height = 0x3f;
        f.indices = GameTextures.whiteWallFrames;
        f.circular = true;

        // load 10
        frames[9] = loaded[9];
        f = frames[9];
        f.textureIndex = 0x37;
        f.scale = 2.2f;
        f.points = 1;
        f.soundId = 6;
        f.height = 0x40;
        f.indices = GameTextures.yellowWallFrames;
        f.circular = true;

        // load 11
        frames[10] = loaded[10];
        f = frames[10];
        f.disabled = true;
        f.textureIndex = 0;
        f.scale = 2.08f;
        f.points = 0;
        f.soundId = -1;
        f.height = 0x3a;
        f.indices = GameTextures.redWallFrames;
        f.circular = true;

        // load 12
        frames[11] = loaded[11];
        f = frames[11];
        f.disabled = false;
        f.textureIndex = 56;
        f.scale = 1.8f;
        f.points = 1;
        f.soundId = -1;
        // Frame 11 takes frame 5's depth instead of its own loaded value; neither depth changes
        // after this point.
        f.depth = frames[5].depth;
        f.height = 0x3a;
        f.indices = GameTextures.redWallFrames;
        f.circular = true;

        // load 13
        frames[12] = loaded[12];
        f = frames[12];
        f.disabled = false;
        f.textureIndex = 79;
        f.scale = 2.5f;
        f.points = 1;
        f.soundId = 0;
        f.height = 0x3a;
        f.indices = GameTextures.redWallFrames;
        f.circular = true;

        // Every frame starts with count 0 except frame 12, which gets 1.
        for (int i = 0; i < frames.length; i++) {
            frames[i].count = 0;
        }
        frames[12].count = 1;

        // Radii are derived only after every scale is set. Frame 11 gets no applyScale call, so
        // load leaves its hitRadius untouched.
        applyScale(frames[0], 0.91f);
        applyScale(frames[1], 0.91f);
        applyScale(frames[2], 0.96f);
        applyScale(frames[3], 0.91f);
        applyScale(frames[5], 0.91f);
        applyScale(frames[6], 0.91f);
        applyScale(frames[8], 0.98f);
        applyScale(frames[4], 0.94f);
        applyScale(frames[7], 1.0f);
        applyScale(frames[10], 1.0f);
        applyScale(frames[9], 1.0f);
        applyScale(frames[12], 0.91f);
        // Some radii shrink further. Frame 10, with scale 2.08, ends at 2.08 × 1.0 × 0.56 ≈ 1.165
        // times its depth.
        f = frames[10];
        f.hitRadius = 0.56f * f.hitRadius;
        f = frames[1];
        f.hitRadius = 0.75f * f.hitRadius;
        f = frames[7];
        f.hitRadius = 0.42f * f.hitRadius;
        frames[7].width = 26.0f;
        frames[4].width = 14.25f;
        f = frames[5];
        f.hitRadius = 0.36f * f.hitRadius;
        frames[5].width = 27.0f;
        // Frame 5 ends with a fixed hit radius of 30, independent of its depth.
        frames[5].hitRadius = 30.0f;
        // Frames 5, 2, 9, 3 and 8 all point next at frame 11, each with its own sizeFactor and
        // offsets.
        frames[5].next = frames[11];
        frames[5].sizeFactor = 1.0f;
        frames[5].offsetX = 0.0f;
        frames[5].offsetY = 0.0f;
        frames[5].offsetX = 0.0f;
        frames[2].next = frames[11];
        frames[2].sizeFactor = 0.578f;
        frames[2].offsetX = 0.0f;
        frames[2].offsetY = 4.0f;
        frames[2].offsetZ = -1.2f;
        frames[9].next = frames[11];
        frames[9].sizeFactor = 0.766f;
        frames[9].offsetX = 0.0f;
        frames[9].offsetY = 4.685f;
        frames[9].offsetZ = -1.84f;
        frames[3].next = frames[11];
        frames[3].sizeFactor = 0.705f;
        frames[3].offsetX = 0.0f;
        frames[3].offsetY = 3.519f;
        frames[3].offsetZ = 0.0f;
        frames[8].next = frames[11];
        frames[8].sizeFactor = 0.786f;
        frames[8].offsetX = 0.0f;
        frames[8].offsetY = 3.204f;
        frames[8].offsetZ = 0.0f;
    }

    /**
     * Throws NullPointerException before load has run, and ArrayIndexOutOfBoundsException for an
     * index outside 0 to 12.
     */
    public final SpriteFrame getFrame(int index) {
        return frames[index];
    }
}
