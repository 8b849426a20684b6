/*
 * Hosts every game screen in one container and swaps between a home list, a game, a settings and a
 * language-choice fragment. An int screen code in mFragmentDisplayed records which one is showing;
 * it drives back-button handling and survives recreation through the saved-instance bundle. A
 * home-screen click first plays the home fragment's exit animation, and onDismissHomeFinished then
 * shows the requested screen, reading the rebus index stored at click time. Game and settings exit
 * animations report back the same way and bring the home screen back. Dialog, answer and share
 * callbacks are mostly forwarded to whichever fragment is found by tag, and null lookups are
 * ignored.
 */
package com.lanrevio.kezako.rebus;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.lanrevio.kezako.rebus.callback.AnswerFragmentListener;
import com.lanrevio.kezako.rebus.callback.BonusHintsDialogListener;
import com.lanrevio.kezako.rebus.callback.CustomProgressDialogListener;
import com.lanrevio.kezako.rebus.callback.GameFragmentListener;
import com.lanrevio.kezako.rebus.callback.HintsStoreDialogListener;
import com.lanrevio.kezako.rebus.callback.HomeFragmentListener;
import com.lanrevio.kezako.rebus.callback.LoadingRebusDataListener;
import com.lanrevio.kezako.rebus.callback.NoMoreHintDialogListener;
import com.lanrevio.kezako.rebus.callback.SettingsFragmentListener;
import com.lanrevio.kezako.rebus.callback.ShareFragmentListener;
import com.lanrevio.kezako.rebus.callback.TutorialListener;
import com.lanrevio.kezako.rebus.callback.WinPatternFragmentListener;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.fragment.game.AnswerFragment;
import com.lanrevio.kezako.rebus.fragment.game.GameFragment;
import com.lanrevio.kezako.rebus.fragment.game.ShareFragment;
import com.lanrevio.kezako.rebus.fragment.home.HomeFragmentListView;
import com.lanrevio.kezako.rebus.fragment.home.setting.ChooseLanguageFragment;
import com.lanrevio.kezako.rebus.fragment.home.setting.SettingsFragment;
import com.lanrevio.kezako.rebus.manager.FacebookAnalyticsManager;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.model.Reward;
import com.lanrevio.kezako.rebus.model.error.AppError;
import com.lanrevio.kezako.rebus.util.AppUtils;

import java.util.Locale;

public class MainActivity extends InAppActivity
	implements LoadingRebusDataListener, HomeFragmentListener,
		GameFragmentListener, AnswerFragmentListener, WinPatternFragmentListener, SettingsFragmentListener,
		TutorialListener, NoMoreHintDialogListener, HintsStoreDialogListener, CustomProgressDialogListener,
		BonusHintsDialogListener, ShareFragmentListener {
	
	/**
	 * Screen codes 1 to 4 are stored in mFragmentDisplayed, passed as indexFragmentToLoad to the
	 * home exit animations, and matched in onDismissHomeFinished.
	 */
	public static final int GAME_FRAGMENT 							= 2;
	
	/**
	 * Each tag is the key the getters pass to findFragmentByTag, so an attached instance is reused
	 * instead of a new one being built.
	 */
	public static final String FRAGMENT_GAME_TAG					= "fragment_game";
	private static final String FRAGMENT_HOME_TAG					= "fragment_home";
	private static final String FRAGMENT_SETTINGS_TAG				= "fragment_settings";
	private static final String FRAGMENT_SETTINGS_LANGUAGE_TAG		= "fragment_settings_language";
	
	private static final int HOME_FRAGMENT 							= 1;
	private static final int SETTINGS_FRAGMENT						= 3;
	private static final int SETTINGS_LANGUAGE_FRAGMENT				= 4;
	
	/**
	 * Bundle key that carries mFragmentDisplayed from onSaveInstanceState to onCreate.
	 */
	private static final String KEY_FRAGMENT_DISPLAYED				= "fragment_displayed";
	
	/**
	 * -1 means no screen has been shown yet, which onBackPressed sends to its default branch.
	 */
	private int mFragmentDisplayed									= -1;
	
	/**
	 * Holds the rebus chosen on the home screen until the home exit animation ends; -1 means the
	 * game fragment gets no index argument.
	 */
	private int mIndexRebusToLoad									= -1;

	// ===== Life Cycle ===== //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		logUser();

		// On recreation the fragment manager may still hold the fragment, so each display method
		// finds it by tag and reuses it; a game restore passes -1, so a newly built game fragment
		// gets no index argument.
		if (savedInstanceState != null) {
			mFragmentDisplayed = savedInstanceState.getInt(KEY_FRAGMENT_DISPLAYED);
			switch (mFragmentDisplayed) {
				case HOME_FRAGMENT:
					displayHomeFragment();
					break;
				case GAME_FRAGMENT:
					displayGameFragment(-1);
					break;
				case SETTINGS_FRAGMENT:
					displaySettingsFragment();
					break;
			}
		} else {
			displayHomeFragment();
			// The rebus count is requested only if the home fragment is already findable by tag; a
			// null lookup skips it.
			HomeFragmentListView homeFragmentListView = getHomeFragmentListView();
			if (homeFragmentListView != null)
				homeFragmentListView.getCountRebus();
		}

        displayCrossPromo();
	}

	/**
	 * Tags crash reports with the game locale's ISO code and, only when a profile is selected,
	 * with the profile name.
	 */
	private void logUser() {
		
		Crashlytics.setString("locale", GameSettingsManager.getGameLocale().getIso());
		
		if (ProfileManager.profileIsSelected())
			Crashlytics.setString("profile", ProfileManager.getName());
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause, so the analytics session follows the activity's
		// foreground time.
		FacebookAnalyticsManager.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FacebookAnalyticsManager.deactivateApp(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    // Saves the current screen code so that onCreate can rebuild the same screen.
	    savedInstanceState.putInt(KEY_FRAGMENT_DISPLAYED, mFragmentDisplayed);
	    super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Back behaviour depends on the screen code; while the home list is animating, back is
		// ignored.
		switch (mFragmentDisplayed) {
			case HOME_FRAGMENT:
				if (!HomeFragmentListView.isAnimated)
					super.onBackPressed();
				break;
			case GAME_FRAGMENT:
				// Checked in priority order: an open tutorial is closed even mid-animation, then a
				// zoomed phoneme is dezoomed, then the hints popup is dismissed; the last two wait
				// until GameFragment.mAnimationInProgress is false, so a back press during an
				// animation does nothing.
				if (GameFragment.isTutorialShow) {
					onEndTutorial();
				} else if (GameFragment.mPhonemeIsZoomed && !GameFragment.mAnimationInProgress) {
					GameFragment gameFragment = getGameFragment();
					if (gameFragment != null) {
						SoundManager.getInstance().playInterBackMenu();
						gameFragment.dezoomOnPhoneme();
					}
				} else if (GameFragment.isHintsShow && !GameFragment.mAnimationInProgress) {
					GameFragment gameFragment = getGameFragment();
					if (gameFragment != null) {
						SoundManager.getInstance().playJingHintsPopOrUsed();
						gameFragment.startDismissShowHintsAnimation();
					}
				} else {
					// With entries on the back stack, the answer and share fragments are looked up
					// by tag, and each one present is dismissed through the game fragment; if
					// neither is found, back does nothing.
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						if (!GameFragment.mAnimationInProgress) {
							FragmentManager fragmentManager = getFragmentManager();
							AnswerFragment answerFragment = (AnswerFragment) fragmentManager.findFragmentByTag("fragment_answer");
							if (answerFragment != null) {
								GameFragment gameFragment = getGameFragment();
								if (gameFragment != null) {
									SoundManager.getInstance().playInterBackMenu();
									gameFragment.callDismissAnswerFragment();
								}
							}
							ShareFragment shareFragment = (ShareFragment) fragmentManager.findFragmentByTag("fragment_share");
							if (shareFragment != null) {
								GameFragment gameFragment = getGameFragment();
								if (gameFragment != null) {
									SoundManager.getInstance().playInterBackMenu();
									gameFragment.callDismissShareFragment();
								}
							}
						}
					} else {
						// With an empty back stack, back starts the game exit animation, and
						// onDismissGameFinished then shows the home screen.
						if (!GameFragment.mAnimationInProgress) {
							GameFragment gameFragment = getGameFragment();
							if (gameFragment != null) {
								SoundManager.getInstance().playInterBackMenu();
								gameFragment.startDismissGameAnimation(false);
							}
						}
					}
				}
				break;
			case SETTINGS_FRAGMENT:
				// Stacked settings entries are popped one per press; only when none remain does
				// the settings exit animation run, ending in onDismissSettingsFinished.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					SoundManager.getInstance().playInterBackMenu();
					getFragmentManager().popBackStack();
				} else {
					SettingsFragment settingsFragment = getSettingsFragment();
					if (settingsFragment != null) {
						SoundManager.getInstance().playInterBackMenu();
						settingsFragment.startDismissSettingsAnimation();
					}
				}
				break;
			// The language screen goes straight back to settings with no animation and resets the
			// code to the settings code.
			case SETTINGS_LANGUAGE_FRAGMENT:
				SoundManager.getInstance().playInterBackMenu();
				displaySettingsFragment();
				break;
			// Also reached while the code is still -1.
			default:
				super.onBackPressed();
				break;
		}
	}
	
	/**
	 * Returns the default display width in pixels, using getSize on API 13 and above and the older
	 * getWidth below that; getScreenHeight follows the same split.
	 */
	public int getScreenWidth() {
		int mScreenWidth;
		final Display display = getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			mScreenWidth = size.x;
		} else {
			mScreenWidth = display.getWidth();
		}
		return mScreenWidth;
	}
	
	public int getScreenHeight() {
		int mScreenHeight;
		final Display display = getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			mScreenHeight = size.y;
		} else {
			mScreenHeight = display.getHeight();
		}
		return mScreenHeight;
	}
	
	// ===== Fragments ===== //
	
	private void displayHomeFragment() {
		// The code is set before the commit, so back handling sees the new screen even before the
		// scheduled transaction runs.
		mFragmentDisplayed = HOME_FRAGMENT;
		
		FragmentManager fragmentManager = getFragmentManager();
		
		HomeFragmentListView homeFragmentListView = getHomeFragmentListView();
		// Only a newly built home fragment resets the stored scroll position to -1, so a reused
		// one keeps its place.
		if (homeFragmentListView == null){
			homeFragmentListView = new HomeFragmentListView();
			AppController.editorApp.putInt("scroll_position", -1).commit();
		}
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_fragment_container, homeFragmentListView, FRAGMENT_HOME_TAG);
		// commitAllowingStateLoss lets the swap go ahead when an animation callback arrives after
		// state was saved; such a change can be lost if the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Reached after a correct answer: a newly built home fragment receives arguments to play the
	 * good-answer animation for that level, while a reused one gets no new arguments and the
	 * scroll position is left untouched.
	 */
	private void displayHomeFragmentWithGoodAnswerAnimation(int level) {
		mFragmentDisplayed = HOME_FRAGMENT;
		
		FragmentManager fragmentManager = getFragmentManager();
		
		HomeFragmentListView homeFragmentListView = getHomeFragmentListView();
		if (homeFragmentListView == null){
			homeFragmentListView = new HomeFragmentListView();
			Bundle args = new Bundle(2);
			args.putBoolean("animation_good_answer", true);
			args.putInt("level_completed", level);
			homeFragmentListView.setArguments(args);
		}
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_fade_in_fake, R.animator.fragment_fade_out);
		fragmentTransaction.replace(R.id.fl_fragment_container, homeFragmentListView, FRAGMENT_HOME_TAG);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void displayGameFragment(int indexRebusToLoad) {
		mFragmentDisplayed = GAME_FRAGMENT;
		
		FragmentManager fragmentManager = getFragmentManager();
		
		GameFragment gameFragment = getGameFragment();
		if (gameFragment == null){
			gameFragment = new GameFragment();
			// -1 adds no arguments; for example, chooseRebusClick(7, ...) leads to a new game
			// fragment with index_rebus_to_load = 7, and a reused fragment keeps its earlier
			// arguments.
			if (indexRebusToLoad != -1) {
				Bundle mBundle = new Bundle();
				mBundle.putInt("index_rebus_to_load", indexRebusToLoad);
				gameFragment.setArguments(mBundle);
			}
		}
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.fragment_fade_in_fake, R.animator.fragment_fade_out);
		fragmentTransaction.replace(R.id.fl_fragment_container, gameFragment, FRAGMENT_GAME_TAG);
		// The transaction is dropped while the activity is finishing, although the screen code has
		// already been set to the game code.
		if (!isFinishing())
			fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void displaySettingsFragment() {
		mFragmentDisplayed = SETTINGS_FRAGMENT;
		
		FragmentManager fragmentManager = getFragmentManager();
		
		SettingsFragment settingsFragment = getSettingsFragment();
		if (settingsFragment == null)
			settingsFragment = new SettingsFragment();
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_fragment_container, settingsFragment, FRAGMENT_SETTINGS_TAG);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * These getters return null when no fragment with the tag is attached, and every caller checks
	 * for that.
	 */
	private HomeFragmentListView getHomeFragmentListView() {
		return (HomeFragmentListView) getFragmentManager().findFragmentByTag(FRAGMENT_HOME_TAG);
	}
	
	private GameFragment getGameFragment() {
		return (GameFragment) getFragmentManager().findFragmentByTag(FRAGMENT_GAME_TAG);
	}
	
	private SettingsFragment getSettingsFragment() {
		return (SettingsFragment) getFragmentManager().findFragmentByTag(FRAGMENT_SETTINGS_TAG);
	}

	/**
	 * When no home fragment is found, no animation starts, so no onDismissHomeFinished follows
	 * from this call.
	 */
	private void startDismissHomeFragmentAnimation(int indexFragmentToLoad) {
		HomeFragmentListView homeFragmentListView = getHomeFragmentListView();
		if (homeFragmentListView != null)
			homeFragmentListView.startDismissAnimation(indexFragmentToLoad);
	}

	private void startDismissHomeFragmentRebusClickedAnimation(int indexFragmentToLoad, int levelToLoad) {
		HomeFragmentListView homeFragmentListView = getHomeFragmentListView();
		if (homeFragmentListView != null) {
			// A level of -1, as sent by the play button, selects the overload without a level.
			if (levelToLoad != -1)
				homeFragmentListView.startDismissRebusClickedAnimation(indexFragmentToLoad, levelToLoad);
			else
				homeFragmentListView.startDismissRebusClickedAnimation(indexFragmentToLoad);
		}
	}

	// ===== Loading Data Rebus Callback ===== //
	
	@Override
	public void onStartLoadingRebusData() {
		showLoadingView("Chargement des données...");
	}

	@Override
	public void onErrorLoadingRebusData(AppError error) {
		// An error and a normal finish both only hide the loading view.
		dismissLoadingView();
	}

	@Override
	public void onFinishLoadingRebusData() {
		dismissLoadingView();
	}
	
	// ===== Home Fragment Callback ===== //

	@Override
	public void onPlayGameClick() {
		// Resets the stored index so that an earlier rebus choice does not carry into a plain
		// play.
		mIndexRebusToLoad = -1;
		startDismissHomeFragmentRebusClickedAnimation(GAME_FRAGMENT, -1);
	}

	@Override
	public void settingsOnClick() {
		startDismissHomeFragmentAnimation(SETTINGS_FRAGMENT);
	}
	
	@Override
	public void onRewardClick(Reward reward) {
		HomeFragmentListView homeFragmentListView = getHomeFragmentListView();
		if (homeFragmentListView != null)
			homeFragmentListView.onRewardClick(reward);
	}

	@Override
	public void chooseRebusClick(int indexRebusToLoad, int levelToLoad) {
		SoundManager.getInstance().playInterPlay();
		// Read by onDismissHomeFinished(int) once the home exit animation finishes.
		mIndexRebusToLoad = indexRebusToLoad;
		startDismissHomeFragmentRebusClickedAnimation(GAME_FRAGMENT, levelToLoad);
	}

	// ===== Animation Callback ===== //

	@Override
	public void onDismissHomeFinished(int indexFragmentToLoad) {

		// This overload reads the index stored at click time; codes other than game and settings
		// do nothing.
		switch (indexFragmentToLoad) {

			case GAME_FRAGMENT:
				displayGameFragment(mIndexRebusToLoad);
				break;
			case SETTINGS_FRAGMENT:
				displaySettingsFragment();
				break;
		}
	}

	@Override
	public void onDismissHomeFinished(int indexFragmentToLoad, int indexRebusToLoad) {

		// This overload receives the rebus index directly and acts only on the game code.
		switch (indexFragmentToLoad) {
			case GAME_FRAGMENT:
				displayGameFragment(indexRebusToLoad);
				break;
		}
	}
	
	@Override
	public void onDismissGameFinished(boolean isEndOfGame) {
		displayHomeFragment();
	}
	
	@Override
	public void onDismissGameGoodAnswerFinished(int level) {
		displayHomeFragmentWithGoodAnswerAnimation(level);
	}

	@Override
	public void requestInterstitial() {
		// Interstitial requests and displays are passed to the inherited ad methods.
		requestNewInterstitial();
	}

	@Override
	public void displayInterstitial() {
		displayInterstitialAd();
	}

	@Override
	public void onDismissSettingsFinished() {
		displayHomeFragment();
	}

	// ===== Tutorial Callback ===== //
	
	@Override
	public void onEndTutorial() {
		// Also called from onBackPressed while the tutorial is showing.
		GameFragment gameFragment = getGameFragment();
		if (gameFragment != null)
			gameFragment.onEndTutorial();
	}

	@Override
	public void onValidateNoMoreHintDialog() {
		Log.d("MainActivity", "onValidateNoMoreHintDialog");
		// Confirming the no-more-hints dialog opens the game fragment's hints store.
		GameFragment gameFragment = getGameFragment();
		if (gameFragment != null)
			gameFragment.showHintsStore();
	}
	
	@Override
	public void onDismissNoMoreHintsDialog() {
		Log.d("MainActivity", "onDismissNoMoreHintsDialog");
	}
	
	@Override
	public void showHintsStoreDialog() {
		super.showHintsStoreDialog();
	}

	@Override
	public void onAppInviteClicked() {
		// The invite opens only when the Facebook SDK reports that the dialog can be shown;
		// otherwise the click does nothing.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
					.setPreviewImageUrl("https://static.example/res/img/fb/appinvites/preview.png")
					.build();
			AppInviteDialog.show(this, content);
		}
	}

	@Override
	public void displaySettingLanguage() {
		// A new language fragment is built each time rather than looked up by tag, and back from
		// it returns to settings.
		mFragmentDisplayed = SETTINGS_LANGUAGE_FRAGMENT;

		FragmentManager fragmentManager = getFragmentManager();

		ChooseLanguageFragment fragment = new ChooseLanguageFragment();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_fragment_container, fragment, FRAGMENT_SETTINGS_LANGUAGE_TAG);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onItemRateAppClicked() {
		rateApp();
	}

	@Override
	public void onDismissCustomProgressDialog() {
		Log.d("MainActivity", "onDismissCustomProgressDialog");
	}

	@Override
	public void onValidateBonusHintsDialog() {
		Log.d("MainActivity", "onValidateBonusHintsDialog");
		// The toast background is resolved by drawable name at runtime; getIdentifier returns 0 if
		// no such drawable exists. After the toast, the home list moves to the next level.
		int backgroundId = AppController.getInstance().getResources().getIdentifier("bg_toast_pack1", "drawable", getPackageName());
		AppUtils.showCustomToast(this, backgroundId, String.format(AppController.getInstance().getString(R.string.common_rewarded_hints_feedback_format), ProfileManager.getBonusRewardAmount()), null, 3500);
		HomeFragmentListView homeFragmentListView = getHomeFragmentListView();
		if (homeFragmentListView != null)
			homeFragmentListView.nextLevelAfterBonusHints();
	}

	// ===== Share Callback ===== //

	@Override
	public void onFacebookShareClicked(int idRebus) {
		// Locale.US keeps the %d digits in ASCII whatever the device locale; a language code such
		// as fr and rebus 42 give a path ending in /fr/r/42.
		String url = String.format(Locale.US, "http://share.example/%s/r/%d", GameSettingsManager.getGameLocale().getIsoLanguage(), idRebus);
		shareLinkOnFacebook(url, null, null, null);
	}

	@Override
	public void onTwitterShareClicked(int idRebus) {
		String url = String.format(Locale.US, "http://share.example/%s/r/%d", GameSettingsManager.getGameLocale().getIsoLanguage(), idRebus);
		shareLinkOnTwitter(url, getString(R.string.sc_game_twitter_body));
	}

	@Override
	public void onFacebookMessengerShareClicked(int idRebus) {
		String url = String.format(Locale.US, "http://share.example/%s/r/%d", GameSettingsManager.getGameLocale().getIsoLanguage(), idRebus);
		// The share intent is aimed at the Messenger package; if that app is absent, startActivity
		// throws ActivityNotFoundException, which is printed and otherwise ignored.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sc_game_twitter_body) + " - " + url);
		sendIntent.setType("text/plain");
		sendIntent.setPackage("com.facebook.orca");
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onSmsShareClicked(int idRebus) {
		String url = String.format(Locale.US, "http://share.example/%s/r/%d", GameSettingsManager.getGameLocale().getIsoLanguage(), idRebus);
		try {
			// Opens the SMS app through ACTION_VIEW on an sms: URI with an sms_body extra; any
			// exception, including no matching app, is printed and swallowed.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", getString(R.string.sc_game_messages_body) + " - " + url);
			startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ===== Answer Callback ===== //

	@Override
	public void onGoodAnswer() {
		GameFragment gameFragment = getGameFragment();
		if (gameFragment != null)
			gameFragment.callOnGoodAnswer();
	}

	@Override
	public void dismissAnswerFragment() {
		GameFragment gameFragment = getGameFragment();
		if (gameFragment != null) {
			// Plays the same sound as the back-button path before the game fragment dismisses the
			// answer screen.
			SoundManager.getInstance().playInterBackMenu();
			gameFragment.callDismissAnswerFragment();
		}
	}

	@Override
	public void onEndTransitionGoodAnswer() {
		GameFragment gameFragment = getGameFragment();
		if (gameFragment != null)
			gameFragment.callOnEndTransitionGoodAnswer();
	}
}
