/*
 * Holds static settings on top of the screen metrics: two key strings, a duration, a 14-entry
 * scale curve and two 10-entry index orders.
 */
package com.galvarix.kungfu.game;

public final class GameConfig extends com.galvarix.util.ScreenMetrics {
    public static long durationMs;
    public static String continueKey;
    public static String resumeKey;
    public static final float[] waveScale;
    public static final int[] mirrorOrder;
    public static final int[] identityOrder;

    static {
        durationMs = 0L;
        continueKey = "continuePlay";
        resumeKey = "resume";
        // The later assignment wins, so durationMs ends as 220000000.
        durationMs = 220000000L;
        // The values rise from 0.15 to a peak of 1.135 at index 8, then dip and settle at 1.0.
        waveScale = new float[]{0.15f, 0.45f, 0.65f, 0.8f, 0.93f, 1.0f, 1.04f, 1.08f, 1.135f, 1.07f, 0.98f, 0.935f, 0.97f, 1.0f};
        // Slot 1 keeps its default of 0, so the order is 2,0,7,3,6,1,4,5,8,9, which uses each of 0
        // to 9 once.
        int[] iArr = new int[10];
        iArr[0] = 2;
        iArr[2] = 7;
        iArr[3] = 3;
        iArr[4] = 6;
        iArr[5] = 1;
        iArr[6] = 4;
        iArr[7] = 5;
        iArr[8] = 8;
        iArr[9] = 9;
        mirrorOrder = iArr;
        // Slot 0 keeps its default of 0, so each index maps to itself.
        int[] iArr2 = new int[10];
        iArr2[1] = 1;
        iArr2[2] = 2;
        iArr2[3] = 3;
        iArr2[4] = 4;
        iArr2[5] = 5;
        iArr2[6] = 6;
        iArr2[7] = 7;
        iArr2[8] = 8;
        iArr2[9] = 9;
        identityOrder = iArr2;
    }
}
