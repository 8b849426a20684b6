/*
 * Lets the player pick the game language from a grid of flag buttons, built in code from the
 * locale list in the bundled asset data/common.json. parseCommonDataJson fills mLocalesJson and
 * arrayListLanguageView in the same order and names each button "language<index>", so onTouch can
 * map a tapped view back to its locale by rebuilding that id. Choosing a different language saves
 * it through GameSettingsManager and then starts an asynchronous chain: delete every row under the
 * rebus content URI, then every row under rebus_phoneme, then run LoadRebusDataTask.
 * indexLastSelectedLanguage is set while the grid is built and read on each tap, so the previously
 * selected button can be restyled.
 */
package com.lanrevio.kezako.rebus.fragment.home.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.AsyncQueryListener;
import com.lanrevio.kezako.rebus.callback.LoadingRebusDataListener;
import com.lanrevio.kezako.rebus.database.KRContract;
import com.lanrevio.kezako.rebus.database.NotifyingAsyncQueryHandler;
import com.lanrevio.kezako.rebus.fragment.BaseFragment;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.model.error.AppError;
import com.lanrevio.kezako.rebus.model.json.DataJson;
import com.lanrevio.kezako.rebus.model.json.LocaleJson;
import com.lanrevio.kezako.rebus.task.LoadRebusDataTask;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.util.GameUtils;
import com.lanrevio.kezako.rebus.view.PhonemeView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The back arrow uses clicks, while the language buttons use touch so each tap can be checked
 * against the button shape; the fragment also receives the results of its own delete queries.
 */
public class ChooseLanguageFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AsyncQueryListener, LoadingRebusDataListener {

	// View
	private RelativeLayout mRelativeLayoutLanguagesRow;
	/**
	 * Holds only the row container being built; earlier rows are reached through
	 * mRelativeLayoutLanguagesRow.
	 */
	private RelativeLayout mRelativeLayoutButtons;

	/**
	 * Locales in file order; position i matches view "language<i>" and
	 * arrayListLanguageView.get(i).
	 */
	private ArrayList<LocaleJson> mLocalesJson;
	private ArrayList<PhonemeView> arrayListLanguageView;

	/** Index Last Language Selected */
	private int indexLastSelectedLanguage;

	// Bdd
	private NotifyingAsyncQueryHandler mNotifyingAsyncQueryHandler;
	/**
	 * Token of the first delete, whose completion starts the rebus_phoneme delete; the second
	 * token's completion starts the reload.
	 */
	private static final int TOKEN_DELETE_ENTRY_REBUS = 1;
	private static final int TOKEN_DELETE_ENTRY_REBUS_PHONEME = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The grid is built while inflating, so the saved locale is already highlighted when the
		// view appears.
		View view = inflater.inflate(R.layout.fragment_settings_language, container, false);

		// Back Button
		ImageView mImageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);

		// Layout Row
		mRelativeLayoutLanguagesRow = (RelativeLayout) view.findViewById(R.id.relativeLayoutLanguagesRow);

		// Listener
		mImageViewBack.setOnClickListener(this);

		// Get Data JSON
		parseCommonDataJson();

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		// The back-menu sound plays whenever the view is torn down, however the screen was left.
		SoundManager.getInstance().playInterBackMenu();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewBack:
				// Action: Back
				getActivity().onBackPressed();
				break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean state = false;
		final int viewId = v.getId();

		// MotionEvent: Up
		if (event.getAction() == MotionEvent.ACTION_UP && AppUtils.checkTouchShape(v, event)) {
			// Only an up event inside the button shape reaches this switch; every other event
			// returns true, so the gesture is consumed with no action. The twelve ids cover locale
			// indexes 0 to 11.
			switch (v.getId()) {
				case R.id.language0:
				case R.id.language1:
				case R.id.language2:
				case R.id.language3:
				case R.id.language4:
				case R.id.language5:
				case R.id.language6:
				case R.id.language7:
				case R.id.language8:
				case R.id.language9:
				case R.id.language10:
				case R.id.language11:
					// Sound
					SoundManager.getInstance().playEventClick();

					// Get Index Language Clicked
					int indexLanguage = -1;
					// Rebuilds each candidate id from its index, as parseCommonDataJson named the
					// views; a tap on the third button matches at i = 2.
					for (int i = 0; i < arrayListLanguageView.size(); i++) {
						if (viewId == AppUtils.getIdResourceIdentifier(String.format(Locale.US, "language%d", i))) {
							indexLanguage = i;
							break;
						}
					}

					// Action
					if (indexLanguage != indexLastSelectedLanguage) {
						// Tapping the language already selected does nothing, so no data is
						// deleted or reloaded. Otherwise the locale is saved before the delete
						// chain starts, and the buttons are restyled at once without waiting for
						// it.
						GameSettingsManager.setGameLocale(mLocalesJson.get(indexLanguage));
						deleteRebusEntry();

						// Change StateList Language Clicked
						PhonemeView mLanguageClicked = arrayListLanguageView.get(indexLanguage);
						mLanguageClicked.getImageViewShape().setImageResource(R.drawable.ic_language_select);
						mLanguageClicked.getTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

						// Change StateList Language Last Selected
						PhonemeView mLastLanguageSelected = arrayListLanguageView.get(indexLastSelectedLanguage);
						mLastLanguageSelected.getImageViewShape().setImageResource(R.drawable.bg_phoneme);
						mLastLanguageSelected.getTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogGreyTitle));

						// Update Index
						indexLastSelectedLanguage = indexLanguage;
					}

					state = true;
					break;
			}
		}
		else {
			state = true;
		}

		return state;
	}

	/**************************************
	 * Parse Json
	 **************************************/

	private void parseCommonDataJson() {
		// If the asset cannot be opened, the exception is only printed and dataReader stays null.
		Reader dataReader = null;
		InputStream dataInputStream;
		AssetManager assetManager = getActivity().getAssets();

		try {
			dataInputStream = assetManager.open("data/common.json");
			dataReader = new InputStreamReader(dataInputStream);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		DataJson dataJson = gson.fromJson(dataReader, DataJson.class);
		AppUtils.close(dataReader);

		// Without parsed data the container keeps its inflated content and both lists stay null.
		if (dataJson != null) {
			// Data Locale
			mLocalesJson = dataJson.getLocaleData();

			// Array Language Views
			arrayListLanguageView = new ArrayList<>(mLocalesJson.size());

			// Create Layout
			int index = 0;
			// Gives the number of buttons per row; the loops below read mLocalesJson with one
			// running index, so the counts must add up to the number of locales.
			ArrayList<Integer> repartitionViewByRow = GameUtils.getRepartitionPhoneme(mLocalesJson.size());
			mRelativeLayoutLanguagesRow.removeAllViews();
			mRelativeLayoutLanguagesRow.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams mRelativeLayoutLanguagesRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mRelativeLayoutLanguagesRowParams.leftMargin = AppUtils.getSizeInDp(getActivity(), 16);
			mRelativeLayoutLanguagesRowParams.rightMargin = AppUtils.getSizeInDp(getActivity(), 16);
			mRelativeLayoutLanguagesRow.setLayoutParams(mRelativeLayoutLanguagesRowParams);

			// Repartition Language
			for (int i = 0; i < repartitionViewByRow.size(); i++) {
				// Create Layout Row
				mRelativeLayoutButtons = new RelativeLayout(getActivity());
				// Each row gets the id "settingsRow<i>" so the next row can be placed BELOW it;
				// row 0 has no rule and sits at the top.
				mRelativeLayoutButtons.setId(AppUtils.getIdResourceIdentifier(String.format(Locale.US, "settingsRow%d", i)));
				mRelativeLayoutButtons.setGravity(Gravity.CENTER_HORIZONTAL);
				RelativeLayout.LayoutParams mRelativeLayoutButtonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					mRelativeLayoutButtonsParams.addRule(RelativeLayout.BELOW, AppUtils.getIdResourceIdentifier(String.format(Locale.US, "settingsRow%d", i - 1)));
				}
				// Every row but the last gets the negative_margin_between_phoneme dimension as
				// bottom margin: with three rows, rows 0 and 1 get it and row 2 gets 0.
				mRelativeLayoutButtonsParams.bottomMargin = i < (repartitionViewByRow.size() - 1) ? (int) AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme) : 0;
				mRelativeLayoutButtons.setLayoutParams(mRelativeLayoutButtonsParams);

				// Add Language Views
				for (int j = 0; j < repartitionViewByRow.get(i); j++) {

					// Get Data Locale
					LocaleJson localeJson = mLocalesJson.get(index);

					// Get Icon Flag Locale
					int resourceFlagId = AppUtils.getIdDrawableIdentifier("ic_settings_langue_autre");
					// For an ISO code such as "pt-BR", the part after the hyphen gives
					// "ic_settings_langue_br". If that drawable lookup returns -1, or the code has
					// no hyphen, the generic "ic_settings_langue_autre" icon stays.
					if (localeJson.getIso().split("-").length > 1) {
						String nameIcon = String.format("ic_settings_langue_%s", localeJson.getIso().split("-")[1].toLowerCase());
						if (AppUtils.getIdDrawableIdentifier(nameIcon) != -1) {
							resourceFlagId = AppUtils.getIdDrawableIdentifier(String.format("ic_settings_langue_%s", localeJson.getIso().split("-")[1].toLowerCase()));
						}
					}

					// Get Text TextView
					String countryLanguageStr = localeJson.getLanguage() + "\n" + "(" + localeJson.getCountry() + ")";

					// Check Current Language
					int resourceShapeId;
					int textColor;
					// The locale whose id equals the saved game locale's id is drawn selected and
					// its index recorded; all others get the plain shape and grey text.
					if (localeJson.getId() == GameSettingsManager.getGameLocale().getId()) {
						resourceShapeId = R.drawable.ic_language_select;
						textColor = ContextCompat.getColor(getActivity(), R.color.white);
						indexLastSelectedLanguage = index;
					}
					else {
						resourceShapeId = R.drawable.bg_phoneme;
						textColor = ContextCompat.getColor(getActivity(), R.color.dialogGreyTitle);
					}

					// Create View Phoneme
					PhonemeView mLanguageView = new PhonemeView(getActivity());
					// Uses the running index across rows, not j, so the id matches the position in
					// mLocalesJson.
					mLanguageView.setId(AppUtils.getIdResourceIdentifier(String.format(Locale.US, "language%d", index)));
					mLanguageView.setLanguageView(resourceShapeId, resourceFlagId, countryLanguageStr, textColor);
					RelativeLayout.LayoutParams mLanguageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Every button but the last in its row gets a right margin, and each one after
					// the first sits RIGHT_OF the previous index; in a row of three starting at
					// index 3, index 4 is right of "language3".
					if (j < repartitionViewByRow.get(i) - 1) {
						mLanguageParams.rightMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.layout_settings_margin_between_phoneme);
					}
					mLanguageView.setLayoutParams(mLanguageParams);
					if (j > 0) {
						mLanguageParams.addRule(RelativeLayout.RIGHT_OF, AppUtils.getIdResourceIdentifier(String.format(Locale.US, "language%d", index - 1)));
					}

					// For Each is Clickable
					mLanguageView.setOnTouchListener(this);

					// Add In Layout
					mRelativeLayoutButtons.addView(mLanguageView);
					arrayListLanguageView.add(mLanguageView);

					index++;
				}

				// Update Layout
				mRelativeLayoutLanguagesRow.addView(mRelativeLayoutButtons);
				mRelativeLayoutLanguagesRow.bringToFront();
			}
		}
	}

	/**
	 * Removes every row under "/rebus" (no selection). The query handler is created lazily, shared
	 * with deleteRebusPhonemeEntry, and reports back to this fragment.
	 */
	private void deleteRebusEntry() {
		if (mNotifyingAsyncQueryHandler == null) {
			mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
		}

		mNotifyingAsyncQueryHandler.startDelete(TOKEN_DELETE_ENTRY_REBUS, null, Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus"), null, null);
	}

	/**
	 * Called only from onDeleteComplete once the rebus delete has finished.
	 */
	private void deleteRebusPhonemeEntry() {
		if (mNotifyingAsyncQueryHandler == null) {
			mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
		}

		mNotifyingAsyncQueryHandler.startDelete(TOKEN_DELETE_ENTRY_REBUS_PHONEME, null, Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_phoneme"), null, null);
	}

	/** AsyncQueryListener */
	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {

	}

	@Override
	public void onInsertComplete(int token, Object cookie, Uri uri) {

	}

	/**
	 * The token drives the chain: the rebus delete leads to the phoneme delete, and the phoneme
	 * delete starts the reload, so loading begins only after both deletes complete.
	 */
	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {
		switch (token) {
			case TOKEN_DELETE_ENTRY_REBUS_PHONEME:
				// Load new Rebus. The application context loads it even when this screen was left
				// before the deletes ended; the activity, then null, shows no loading view.
				LoadRebusDataTask loadRebusDataTask = new LoadRebusDataTask((MainActivity) getActivity(), AppController.getInstance());
				loadRebusDataTask.execute();
				break;
			case TOKEN_DELETE_ENTRY_REBUS:
				deleteRebusPhonemeEntry();
				break;
		}
	}

	//LoadingRebusDataListener
	@Override
	public void onStartLoadingRebusData() {
	}

	@Override
	public void onErrorLoadingRebusData(AppError error) {
	}

	@Override
	public void onFinishLoadingRebusData() {
	}
}
