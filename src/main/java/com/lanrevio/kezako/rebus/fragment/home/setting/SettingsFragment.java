/*
 * Shows six settings buttons in rows of three, two and one, built in code from three parallel name
 * lists that share one index. A tap either acts here (toggling sound, composing a feedback email)
 * or is forwarded to the host activity through SettingsFragmentListener, held as a weak reference
 * set in onAttach. The sound flag stored under PREF_SOUND is read when the sound icon is first
 * built and again after each toggle. addSettingsButtons runs in onCreateView and must run before
 * setSound, which finds the sound button by its id.
 */
package com.lanrevio.kezako.rebus.fragment.home.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.SettingsFragmentListener;
import com.lanrevio.kezako.rebus.fragment.BaseFragment;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.view.PhonemeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	// Key
	public static final String PREF_SOUND = "sound";

	// Listener
	private WeakReference<SettingsFragmentListener> mSettingsFragmentListenerWeakRef;

	// View
	private RelativeLayout mRelativeLayoutRoot;
	private RelativeLayout mRelativeLayoutSettingsRow;
	/**
	 * Holds only the row container being built; finished rows live inside
	 * mRelativeLayoutSettingsRow.
	 */
	private RelativeLayout mRelativeLayoutButtons;

	// Param
	private static final ArrayList<Integer> nbButtonsByRow = new ArrayList<>(Arrays.asList(3, 2, 1));

	/**
	 * Position i here, in arrayListLabelIconSettings and in arrayListLabelTitleSettings describes
	 * one button: index 3 has id "imageViewLangue", icon label "langue" and title
	 * "settings_locale_title". The six entries match the 3 + 2 + 1 buttons per row.
	 */
	private ArrayList<String> arrayListIdSettings = new ArrayList<>(Arrays.asList(
			"imageViewShop",
			"imageViewSound",
			"imageViewRate",
			"imageViewLangue",
			"imageViewInvite",
			"imageViewContact"));

	/**
	 * Suffixes for "ic_settings_<label>"; entries 1 and 3 are not read, because the sound and
	 * language icons depend on current settings.
	 */
	private ArrayList<String> arrayListLabelIconSettings = new ArrayList<>(Arrays.asList(
			"store",
			"sound",
			"rate",
			"langue",
			"fb",
			"contact"));

	private ArrayList<String> arrayListLabelTitleSettings = new ArrayList<>(Arrays.asList(
			"store",
			"sound",
			"rate",
			"locale",
			"appinvite",
			"contact"));

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		// Root Layout
		mRelativeLayoutRoot = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoot);

		// Settings View Layout
		mRelativeLayoutSettingsRow = (RelativeLayout) view.findViewById(R.id.relativeLayoutSettingsRow);

		// Back Button
		ImageView mImageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);

		// Listener
		mImageViewBack.setOnClickListener(this);

		// Set Settings Buttons
		addSettingsButtons();

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A weak reference keeps the fragment from holding the activity alive. A host that does
		// not implement SettingsFragmentListener fails here with a ClassCastException naming that
		// requirement.
		try {
			mSettingsFragmentListenerWeakRef = new WeakReference<>((SettingsFragmentListener) context);
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement SettingsFragmentListener");
		}
	}

	/**
	 * The deprecated overload does the same cast for platform versions that call only this one.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mSettingsFragmentListenerWeakRef = new WeakReference<>((SettingsFragmentListener) activity);
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement SettingsFragmentListener");
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean state = false;

		// MotionEvent: Up
		if (event.getAction() == MotionEvent.ACTION_UP && AppUtils.checkTouchShape(v, event)) {
			// Reached only by an up event inside the button shape; any other event returns true
			// with no action.
			switch (v.getId()) {
				case R.id.imageViewShop:
					// Shop, language and invite taps go to the host; if the host is gone, the tap
					// is consumed without sound or action.
					if (mSettingsFragmentListenerWeakRef != null && mSettingsFragmentListenerWeakRef.get() != null) {
						// Sound
						SoundManager.getInstance().playEventClick();

						// Action: Display Shop
						mSettingsFragmentListenerWeakRef.get().showHintsStoreDialog();
						state = true;
					}
					else {
						state = true;
					}
					break;
				case R.id.imageViewSound:
					// Sound
					SoundManager.getInstance().playEventClick();

					// Action: Set Sound
					setSound();
					state = true;
					break;
				// The click sound plays even without a host, because rateApp checks the listener
				// itself.
				case R.id.imageViewRate:
					// Sound
					SoundManager.getInstance().playEventClick();

					// Action: Rate App
					rateApp();
					state = true;
					break;
				case R.id.imageViewLangue:
					if (mSettingsFragmentListenerWeakRef != null && mSettingsFragmentListenerWeakRef.get() != null) {
						// Sound
						SoundManager.getInstance().playEventClick();

						// Action: Go to language settings view
						mSettingsFragmentListenerWeakRef.get().displaySettingLanguage();
						state = true;
					}
					else {
						state = true;
					}
					break;
				case R.id.imageViewInvite:
					if (mSettingsFragmentListenerWeakRef != null && mSettingsFragmentListenerWeakRef.get() != null) {
						// Sound
						SoundManager.getInstance().playEventClick();

						// Action: App Invite
						mSettingsFragmentListenerWeakRef.get().onAppInviteClicked();
						state = true;
					}
					else {
						state = true;
					}
					break;
				case R.id.imageViewContact:
					// Sound
					SoundManager.getInstance().playEventClick();

					// Action: Feedback / Contact
					contact();
					state = true;
					break;
			}
		}
		else {
			state = true;
		}

		return state;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewBack:
				// Sound
				SoundManager.getInstance().playInterBackMenu();

				// Action: Back
				getActivity().onBackPressed();
				break;
		}
	}

	private void addSettingsButtons() {
		// A running index over all buttons picks the entry in each parallel list: row 0 holds
		// indexes 0 to 2, row 1 holds 3 and 4, and row 2 holds 5.
		int index = 0;

		// Create Layout
		mRelativeLayoutSettingsRow.removeAllViews();
		mRelativeLayoutSettingsRow.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams mRelativeLayoutSettingsRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mRelativeLayoutSettingsRowParams.leftMargin = AppUtils.getSizeInDp(getActivity(), 16);
		mRelativeLayoutSettingsRowParams.rightMargin = AppUtils.getSizeInDp(getActivity(), 16);
		mRelativeLayoutSettingsRow.setLayoutParams(mRelativeLayoutSettingsRowParams);

		// Repartition Buttons
		for (int i = 0; i < nbButtonsByRow.size(); i++) {

			// Create Layout Button
			mRelativeLayoutButtons = new RelativeLayout(getActivity());
			// Rows are named "settingsRow<i>", and each row after the first is placed BELOW the
			// previous one; every row but the last gets the negative_margin_between_phoneme bottom
			// margin.
			mRelativeLayoutButtons.setId(AppUtils.getIdResourceIdentifier(String.format(Locale.US, "settingsRow%d", i)));
			mRelativeLayoutButtons.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams mRelativeLayoutButtonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				mRelativeLayoutButtonsParams.addRule(RelativeLayout.BELOW, AppUtils.getIdResourceIdentifier(String.format(Locale.US, "settingsRow%d", i - 1)));
			}
			mRelativeLayoutButtonsParams.bottomMargin = i < (nbButtonsByRow.size() - 1) ? (int) AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme) : 0;
			mRelativeLayoutButtons.setLayoutParams(mRelativeLayoutButtonsParams);

			// Add buttons
			for (int j = 0; j < nbButtonsByRow.get(i); j++) {
				// Get Resource ID
				int resourceIdDrawable;
				// Index 1 is the sound button; its icon follows the stored flag, and a missing
				// flag counts as sound on.
				if (index == 1) {
					// Sound
					if (AppController.prefsApp.getBoolean(PREF_SOUND, true)) {
						resourceIdDrawable = AppUtils.getIdDrawableIdentifier("ic_settings_sound");
					}
					else {
						resourceIdDrawable = AppUtils.getIdDrawableIdentifier("ic_settings_sound_off");
					}
				}
				else if (index == 3) {
					// Settings Language
					if (GameSettingsManager.getGameLocale().getIso().split("-").length > 1) {
						// With a hyphen, the icon name uses the part after it; a code without a
						// hyphen uses the whole code, both lowercased. getIdentifier returns 0
						// when no drawable has that name.
						String strIconName = String.format("ic_settings_langue_%s", GameSettingsManager.getGameLocale().getIso().split("-")[1].toLowerCase());
						resourceIdDrawable = AppController.getInstance().getResources().getIdentifier(strIconName, "drawable", getActivity().getPackageName());
					}
					else {
						String strIconName = String.format("ic_settings_langue_%s", GameSettingsManager.getGameLocale().getIso().split("-")[0].toLowerCase());
						resourceIdDrawable = getResources().getIdentifier(strIconName, "drawable", getActivity().getPackageName());
					}
				}
				else {
					// Other Settings
					String strName = String.format("ic_settings_%s", arrayListLabelIconSettings.get(index));
					resourceIdDrawable = AppController.getInstance().getResources().getIdentifier(strName, "drawable", getActivity().getPackageName());
				}

				// Get Resource ID
				String strNameTitle = String.format("settings_%s_title", arrayListLabelTitleSettings.get(index));
				// The title string is looked up by name; index 4 gives "settings_appinvite_title".
				int resourceIdStr = AppController.getInstance().getResources().getIdentifier(strNameTitle, "string", getActivity().getPackageName());

				// Create View Phoneme
				PhonemeView mPhonemeView = new PhonemeView(getActivity());
				// Ids come from the names in arrayListIdSettings, so onTouch can switch on
				// constants such as R.id.imageViewShop.
				mPhonemeView.setId(AppUtils.getIdResourceIdentifier(arrayListIdSettings.get(index)));
				mPhonemeView.setSettingsView(resourceIdDrawable, AppController.getInstance().getString(resourceIdStr));
				RelativeLayout.LayoutParams mPhonemeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (j < nbButtonsByRow.get(i) - 1) {
					mPhonemeParams.rightMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.layout_settings_margin_between_phoneme);
				}
				mPhonemeView.setLayoutParams(mPhonemeParams);
				// Each button after the first in a row sits RIGHT_OF the previous index's view,
				// and all but the last get a right margin.
				if (j > 0) {
					mPhonemeParams.addRule(RelativeLayout.RIGHT_OF, AppUtils.getIdResourceIdentifier(arrayListIdSettings.get(index - 1)));
				}

				// For Each is Clickable
				mPhonemeView.setOnTouchListener(this);

				// Add In Layout
				mRelativeLayoutButtons.addView(mPhonemeView);
				index++;
			}

			// Update Layout
			mRelativeLayoutSettingsRow.addView(mRelativeLayoutButtons);
			mRelativeLayoutSettingsRow.bringToFront();
		}
	}

	/**
	 * Tells the host at once when it is still reachable; otherwise nothing happens.
	 */
	public void startDismissSettingsAnimation() {
		if (checkListener()) {
			mSettingsFragmentListenerWeakRef.get().onDismissSettingsFinished();
		}
	}

	// Check Listener
	private boolean checkListener() {
		return (mSettingsFragmentListenerWeakRef != null && mSettingsFragmentListenerWeakRef.get() != null);
	}

	/** Rate Application */
	private void rateApp() {
		if (mSettingsFragmentListenerWeakRef != null && mSettingsFragmentListenerWeakRef.get() != null) {
			mSettingsFragmentListenerWeakRef.get().onItemRateAppClicked();
		}
	}

	/**
	 * Feedback
	 *
	 * Open Mail App to send a feedback
	 */
	private void contact() {
		// Four blank lines leave room for the user's text, followed by a block with app version
		// name and code, game locale id and ISO code, Android SDK level and release, and device
		// model. Html.fromHtml turns the br tags into line breaks.
		String message = String.format("<br/><br/><br/><br/>=================<br/>v: %1$s (%2$d)<br/>l: %3$d (%4$s)<br/>s: %5$d (%6$s)<br/>m: %7$s<br/>=================",
				AppUtils.getVersionNameApp(),
				AppUtils.getVersionCodeApp(),
				GameSettingsManager.getGameLocale().getId(),
				GameSettingsManager.getGameLocale().getIso(),
				Build.VERSION.SDK_INT,
				Build.VERSION.RELEASE,
				Build.MODEL);

		// Addressed through a mailto URI to R.string.contact_mail, with the subject "<app name> -
		// Contact". If no app can handle it, the exception is printed and nothing else happens.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.contact_mail), null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s - Contact", getString(R.string.app_name)));
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

		try {
			startActivity(emailIntent);
		}
		catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	// Sound
	private void setSound() {
		// Flips the stored flag and commits it synchronously, then reads it back to pick the icon.
		// Because a missing value counts as true, the first toggle turns sound off.
		AppController.editorApp.putBoolean(PREF_SOUND, !AppController.prefsApp.getBoolean(PREF_SOUND, true)).commit();

		// Get Icon sound
		int soundIconId;
		if (AppController.prefsApp.getBoolean(PREF_SOUND, true)) {
			soundIconId = AppUtils.getIdDrawableIdentifier("ic_settings_sound");
		}
		else {
			soundIconId = AppUtils.getIdDrawableIdentifier("ic_settings_sound_off");
		}

		// Update Icon Sound
		PhonemeView mPhonemeView = (PhonemeView) mRelativeLayoutRoot.findViewById(AppUtils.getIdResourceIdentifier(arrayListIdSettings.get(1)));
		// The sound button is looked up under the root view by the id built from "imageViewSound",
		// so addSettingsButtons must already have run.
		ImageView mImageViewPhoneme = mPhonemeView.getImageView();
		mImageViewPhoneme.setImageResource(soundIconId);
	}
}
