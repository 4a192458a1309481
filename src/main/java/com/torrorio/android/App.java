package com.torrorio.android;

import android.app.Application;

import tv.v51.android.db.DatabaseManager;

/**
 * The app's start: opens the local database (drafts, failed uploads, downloaded lessons) before
 * any screen reads it.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.getInstance().init(this);
    }
}
