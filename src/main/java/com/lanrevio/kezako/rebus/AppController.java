/*
 * Runs once when the app process starts, before any activity. It stores the instance and opens one
 * SharedPreferences handle and one Editor for each of the three files. It also registers the
 * unlock receiver. The public static fields stay null until onCreate has run, and all callers
 * share these editors.
 */
package com.lanrevio.kezako.rebus;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lanrevio.kezako.rebus.receiver.ScreenBroadcastReceiver;
import com.lanrevio.kezako.rebus.util.AppUtils;

/**
 * The application: its instance and the three preference files (app, player, tags) are ready
 * before any activity runs.
 */
public class AppController extends Application {

	public static SharedPreferences prefsApp;
	public static SharedPreferences.Editor editorApp;
	public static SharedPreferences prefsPlayer;
	public static SharedPreferences.Editor editorPlayer;
	public static SharedPreferences prefsTags;
	public static SharedPreferences.Editor editorTags;

	private static AppController sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		prefsApp = getSharedPreferences("app", MODE_PRIVATE);
		// Callers reuse this one editor and chain put calls with commit, as ProfileManager does
		// with editorTags.
		editorApp = prefsApp.edit();
		prefsPlayer = getSharedPreferences("player", MODE_PRIVATE);
		editorPlayer = prefsPlayer.edit();
		prefsTags = getSharedPreferences("tags", MODE_PRIVATE);
		editorTags = prefsTags.edit();

		// The system's unlock becomes the app's SCREEN_UNLOCK_RECEIVER broadcast.
		registerReceiver(new ScreenBroadcastReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
	}

	/**
	 * Returns null before onCreate has set the instance.
	 */
	public static AppController getInstance() {
		return sInstance;
	}

	public int getVCode() {
		return AppUtils.getVersionCodeApp();
	}
}
