/*
 * Application subclass that adds no start-up work and holds a shared array of four game mode
 * names.
 */
package com.galvarix.kungfu.game;

import android.app.Application;

/**
 * Application
 */
public class KFApplication extends Application {

    public static final String[] modeNames = new String[]{"Classic", "Time", "Queue", "Crazy"};
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
