/*
 * Handler holding a reference to the activity; handleMessage is empty, so every message it
 * receives is ignored.
 */
package com.galvarix.kungfu.game;

import android.os.Handler;
import android.os.Message;

final class KungfuHandler
extends Handler {
    final KungfuActivity activity;

    KungfuHandler(KungfuActivity kungfuActivity) {
        this.activity = kungfuActivity;
    }

    @Override
    public final void handleMessage(Message message) {
    }
}
