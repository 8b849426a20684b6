/*
 * Holds the state of one rebus puzzle: id, level, answer, difficulty, played and found flags,
 * phoneme symbols, phoneme views and hint lists, plus a weakly held GameListener. onStart wraps
 * the listener in a WeakReference and onStop clears it, so the game never keeps the listener alive
 * and getGameListener returns null after onStop. The list fields are handed out and replaced by
 * reference, so callers share and change the same lists the game reads. getHintsState turns the
 * hint-used flags into JSON, and getPhonemesIndexOrderBySQL turns the comma-separated phoneme
 * index string into an SQL ORDER BY clause.
 */
package com.lanrevio.kezako.rebus.model;

import android.support.v4.util.Pair;

import com.lanrevio.kezako.rebus.callback.GameListener;
import com.lanrevio.kezako.rebus.view.PhonemeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game {
	protected int mIdentifier;
	protected int mLevel;

	protected Boolean mIsAlreadyPlayed = false;
	protected Boolean mIsAlreadyFound = false;

	protected String mAnswer;
	protected int mDifficulty;
	protected String mPhonemesIndex;

	protected ArrayList<Integer> mArrayListPhonemesSymbol;

	protected ArrayList<PhonemeView> mArrayListPhonemeView;
    protected ArrayList<Pair<String, Boolean>> mArrayListHint;
	protected ArrayList<Boolean> mArrayListHintUsed;

	/**
	 * Null until onStart runs, so calling getGameListener before onStart throws
	 * NullPointerException.
	 */
	protected WeakReference<GameListener> mGameListenerWeakReference;

	public static final String TAG_JSON_HINTS_STATE = "hints_state";

	public Game() {
		mArrayListPhonemesSymbol = new ArrayList<Integer>();
		mArrayListPhonemeView = new ArrayList<PhonemeView>();
		mArrayListHint = new ArrayList<Pair<String, Boolean>>();
		mArrayListHintUsed = new ArrayList<Boolean>();
	}

	public void onStart(GameListener gameListener) {
		setGameListener(gameListener);
	}

	public void onStop() {
		if (mGameListenerWeakReference != null) {
			// Clearing the reference instead of setting the field to null keeps getGameListener
			// from throwing; it returns null afterwards.
			mGameListenerWeakReference.clear();
		}
	}

	/*
	 * PROPERTIES:
	 */
	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public int getId() {
		return mIdentifier;
	}

	public void setId(int id) {
		mIdentifier = id;
	}

	public GameListener getGameListener() {
		return mGameListenerWeakReference.get();
	}

	private void setGameListener(GameListener gameListener) {
		mGameListenerWeakReference = new WeakReference<GameListener>(gameListener);
	}

	public String getAnswer() {
		return mAnswer;
	}

	public void setAnswer(String answer) {
		mAnswer = answer;
	}

	public Boolean isAlreadyFound() {
		return mIsAlreadyFound;
	}

	public void setIsAlreadyFound(Boolean isAlreadyFound) {
		mIsAlreadyFound = isAlreadyFound;
	}

	public Boolean isAlreadyPlayed() {
		return mIsAlreadyPlayed;
	}

	public void setIsAlreadyPlayed(Boolean isAlreadyPlayed) {
		mIsAlreadyPlayed = isAlreadyPlayed;
	}

	public int getDifficulty() {
		return mDifficulty;
	}

	public void setDifficulty(int difficulty) {
		mDifficulty = difficulty;
	}

	public String getPhonemesIndex() {
		return mPhonemesIndex;
	}

	public void setPhonemesIndex(String phonemesIndex) {
		mPhonemesIndex = phonemesIndex;
	}

	/*
	 * Build the ORDER BY formatted from reference value.
	 * ORDER BY _id=55 DESC, _id=14 DESC
	 */
	public String getPhonemesIndexOrderBySQL() {
		// mPhonemesIndex must be non-null. For "55,14" the split gives ["55","14"] and the result
		// is "_id=55 DESC, _id=14 DESC". Each _id=n test is 1 for the matching row and 0 for the
		// others, so DESC puts the matching rows first and the rows come out in the listed order.
		String phonemesIndexArray[] = mPhonemesIndex.split(",");
		StringBuilder queryStringBuilder = new StringBuilder();

		// First...
		queryStringBuilder.append("_id");
		queryStringBuilder.append("=");
		queryStringBuilder.append(phonemesIndexArray[0]);
		queryStringBuilder.append(" DESC");

		// others...
		for (int i = 1; i < phonemesIndexArray.length; i++) {
			queryStringBuilder.append(", ");
			queryStringBuilder.append("_id");
			queryStringBuilder.append("=");
			queryStringBuilder.append(phonemesIndexArray[i]);
			queryStringBuilder.append(" DESC");
		}

		return queryStringBuilder.toString();
	}

	public ArrayList<Integer> getArrayListPhonemesSymbol() {
		return mArrayListPhonemesSymbol;
	}

	/**
	 * Stores the caller's list object itself, so later changes made through either reference are
	 * seen by both.
	 */
	public void setArrayListPhonemesSymbol(ArrayList<Integer> arrayListPhonemesSymbol) {
		mArrayListPhonemesSymbol = arrayListPhonemesSymbol;
	}

	public void clearArrayListPhonemesSymbol() {
		mArrayListPhonemesSymbol.clear();
	}

	public int getCountPhonemeInRebus() {
		return mArrayListPhonemesSymbol.size();
	}

	public ArrayList<PhonemeView> getArrayListPhonemeView() {
		return mArrayListPhonemeView;
	}

	public void addPhonemeView(PhonemeView phonemeView) {
		mArrayListPhonemeView.add(phonemeView);
	}

	public void clearArrayListPhonemeView() {
		mArrayListPhonemeView.clear();
	}

	public ArrayList<Pair<String, Boolean>> getArrayListHint() {
		return mArrayListHint;
	}

	public void setArrayListHint(ArrayList<Pair<String, Boolean>> arrayListHint) {
		mArrayListHint = arrayListHint;
	}

	public void clearArrayListHint() {
		mArrayListHint.clear();
	}

	public ArrayList<Boolean> getArrayListHintUsed() {
		return mArrayListHintUsed;
	}

	public int getCountHintUsed() {
		int uses = 0;

		// Each entry is unboxed, so a null entry throws NullPointerException.
		for (Boolean hintUsed : mArrayListHintUsed) {
			if (hintUsed) {
				uses++;
			}
		}

		return uses;
	}

	public void setArrayListHintUsed(ArrayList<Boolean> arrayListHint) {
		mArrayListHintUsed = arrayListHint;
	}

	public void setHintUsed(int indexHintUsed) {
		// ArrayList.set only replaces an existing slot and does not grow the list, so an entry
		// must already exist at indexHintUsed or IndexOutOfBoundsException is thrown.
		mArrayListHintUsed.set(indexHintUsed, true);
	}

	public void clearArrayListHintUsed() {
		mArrayListHintUsed.clear();
	}

	/*
	 * Structure JSON:
	 * {
	 * "hints_state": [true, false]
	 * }
	 */
	public String getHintsState() {
		String hintState = "";

		try {
			JSONObject jsonObjectRoot = new JSONObject();

			JSONArray jsonArrayHintsState = new JSONArray();
			// The loop runs over the phoneme symbol count, not the hint list size.
			// mArrayListHintUsed therefore needs at least that many entries, and any extra ones
			// are dropped. With two symbols and flags [true, false, true] the result is
			// {"hints_state":[true,false]}.
			for (int i = 0; i < mArrayListPhonemesSymbol.size(); i++) {
				if (mArrayListHintUsed.get(i)) {
					jsonArrayHintsState.put(mArrayListHintUsed.get(i));
				} else {
					jsonArrayHintsState.put(false);
				}
			}
			jsonObjectRoot.put(TAG_JSON_HINTS_STATE, jsonArrayHintsState);

			hintState = jsonObjectRoot.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hintState;
	}
}
