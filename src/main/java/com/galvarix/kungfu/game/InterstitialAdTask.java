/*
 * Runnable that asks the activity to show an interstitial ad; anything thrown is printed instead
 * of propagated, so run always returns normally.
 */
package com.galvarix.kungfu.game;

final class InterstitialAdTask
implements Runnable {
    final KungfuActivity activity;

    InterstitialAdTask(KungfuActivity kungfuActivity) {
        this.activity = kungfuActivity;
    }

    @Override
    public final void run() {
        try {
            this.activity.showInterstitialAd();
            return;
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }
}
