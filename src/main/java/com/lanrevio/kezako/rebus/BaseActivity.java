package com.lanrevio.kezako.rebus;

import android.os.Bundle;

import com.lanrevio.kezako.rebus.common.tag.TagsListener;
import com.lanrevio.kezako.rebus.common.tag.TagsManager;
import com.lanrevio.kezako.rebus.util.AppTrackerActivity;

/**
 * Base of the app's activities: tracks entering and leaving the app and owns a tags manager
 * reporting to this activity.
 */
public class BaseActivity extends AppTrackerActivity implements TagsListener {

	protected TagsManager mTagsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTagsManager = new TagsManager(this);
	}

	/**
	 * On entering the app the tags are refreshed when the last download is old enough, with no
	 * listener, so no activity reacts to that download.
	 */
	@Override
	protected boolean onEnterApp() {
		boolean isEnterApp = super.onEnterApp();
		if (isEnterApp) {
			new TagsManager().downloadTagsIfNecessary();
		}
		return isEnterApp;
	}

	@Override
	public void onSuccessTagsDownload() {
	}

	@Override
	public void onErrorTagsDownload() {
	}
}
