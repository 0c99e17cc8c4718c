package com.galvarix.kungfu.game;

/**
 * Only activity is set on construction; the remaining fields stay null until assigned.
 */
final class ShareInfo {
    String imagePath;
    final KungfuActivity activity;
    String subtitle;
    String summary;
    String title;

    ShareInfo(KungfuActivity kungfuActivity) {
        this.activity = kungfuActivity;
    }
}
