/*
 * Holder of four mutable strings, which start null, and a fixed activity reference.
 */
package com.galvarix.kungfu.game;

final class ShareInfo {
    String notice;
    final KungfuActivity activity;
    String modeName;
    String rank;
    String scoreText;

    ShareInfo(KungfuActivity kungfuActivity) {
        this.activity = kungfuActivity;
    }
}
