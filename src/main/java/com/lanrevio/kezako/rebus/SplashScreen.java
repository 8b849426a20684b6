/*
 * Shows the splash, sends a fire-and-forget metrics GET, and loads game data in a background task.
 * When loading finishes, MainActivity opens at once if a profile is selected; otherwise a tags
 * download races a three-second timer, and whichever ends first opens it. Back press and destroy
 * both cancel the timer, and startMainActivity refuses to launch after back or once finishing.
 */
package com.lanrevio.kezako.rebus;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrevio.kezako.rebus.callback.LoadingGameDataListener;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.model.error.AppError;
import com.lanrevio.kezako.rebus.task.LoadGameDataTask;
import com.lanrevio.kezako.rebus.util.AppLog;
import com.lanrevio.kezako.rebus.util.NetworkUtils;

public class SplashScreen extends BaseActivity implements LoadingGameDataListener {

	/**
	 * Set by onBackPressed and checked by startMainActivity, so no callback arriving later opens
	 * MainActivity.
	 */
	private boolean mBackPressed;
	
	private CountDownTimer mCountDownTimer;

	// ===== Life Cycle ===== //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		
		mediametrie();
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Tints the indeterminate spinner opaque white; SRC_IN keeps the drawable's shape and
		// replaces its colour.
		progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

		startLoadingGameData();
	}

	private void startLoadingGameData() {
		// The activity serves as both the context and the listener that receives the load
		// callbacks.
		LoadGameDataTask mLoadGameDataTask = new LoadGameDataTask(this, this);
		mLoadGameDataTask.execute();
	}

	@Override
	public void onStartLoadingGameData() {
	}

	@Override
	public void onErrorLoadingGameData(AppError error) {
	}

	@Override
	public void onFinishLoadingGameData() {
		
		if (ProfileManager.profileIsSelected()) {
			startMainActivity();
		} else {
			// start tags download
			AppLog.d("[TAG] start download tags");
			mTagsManager.downloadTags();
			// start timer
			mCountDownTimer = new CountDownTimer(3000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
	
				}
				
				@Override
				public void onFinish() {
			        AppLog.d("mCountDownTimer onFinish");
					startMainActivity();
				}
			};
			mCountDownTimer.start();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mBackPressed = true;
		// super finishes the activity, and cancelling the timer stops it from firing afterwards.
		cancelCountDownTimer();
	}
	
	private void startMainActivity() {
		// A finished splash opens nothing: tags that answer after the timer opened MainActivity
		// would open it a second time.
		if (!mBackPressed && !isFinishing()) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			// The splash finishes right after the launch, so it does not stay in the back stack.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		cancelCountDownTimer();
		super.onDestroy();
	}

	private void cancelCountDownTimer() {
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
	}
	
	// ===== Tags Callback ===== //
	
	@Override
	public void onSuccessTagsDownload() {
		super.onSuccessTagsDownload();
		AppLog.d("onSuccessTagsDownload");
		// Stops the timer so it cannot trigger a second launch.
		cancelCountDownTimer();
		startMainActivity();
	}
	
	@Override
	public void onErrorTagsDownload() {
		super.onErrorTagsDownload();
		AppLog.d("onErrorTagsDownload");
		cancelCountDownTimer();
		startMainActivity();
	}

	private void mediametrie() {
		// The response and any error are both ignored; only the request being sent matters.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://metrics.example/app.txt",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		NetworkUtils.getInstance(this).addToRequestQueue(stringRequest);
	}
}
