/*
 * Runs one rebus screen. It picks which puzzle to show through a chain of cursor loaders, builds a
 * grid of phoneme views for it, and drives the tap, zoom, hint and answer flows with animators.
 * Loading starts in onActivityCreated, and each onLoadFinished case starts the next query until
 * setUI lays out the phonemes. Progression rows are written through NotifyingAsyncQueryHandler,
 * whose completion callbacks start the layout or the win animation. State is split between the
 * Game model, the view fields and public static flags that gate every tap handler. Answer, share,
 * win and tutorial screens are separate fragments that the activity's FragmentManager places in
 * frameLayoutFragmentContainer.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.AsyncQueryListener;
import com.lanrevio.kezako.rebus.callback.GameFragmentListener;
import com.lanrevio.kezako.rebus.callback.GameListener;
import com.lanrevio.kezako.rebus.database.KRContract;
import com.lanrevio.kezako.rebus.database.NotifyingAsyncQueryHandler;
import com.lanrevio.kezako.rebus.dialog.HintsStoreDialog;
import com.lanrevio.kezako.rebus.dialog.NoMoreHintDialog;
import com.lanrevio.kezako.rebus.fragment.BaseFragment;
import com.lanrevio.kezako.rebus.fragment.home.HomeFragmentListView;
import com.lanrevio.kezako.rebus.manager.FacebookAnalyticsManager;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.manager.PlayerManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.model.Game;
import com.lanrevio.kezako.rebus.util.AppLog;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.util.GameUtils;
import com.lanrevio.kezako.rebus.view.PhonemeView;
import com.lanrevio.kezako.rebus.view.TextViewPantonHeavy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buttons are handled in onClick, while phoneme frames and question marks go through onTouch so
 * the touch shape can be checked. The class also receives cursor results as LoaderCallbacks and
 * database completions as AsyncQueryListener, so every loading step arrives back on this one
 * object.
 */
public class GameFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener,
LoaderManager.LoaderCallbacks<Cursor>, GameListener, AsyncQueryListener {

    /**
     * These ids are registered on the activity's LoaderManager, not the fragment's, so they must
     * not clash with ids used by anything else sharing that activity. onDestroyView destroys each
     * one.
     */
    private static final int LEVEL_LOADER_ID = 1;
    private static final int LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID = 2;
    private static final int LAST_REBUS_PLAYED_LOADER_ID = 3;
    private static final int REBUS_ORDER_LOADER_ID = 4;
    private static final int REBUS_RANDOM_LOADER_ID = 5;
    private static final int PHONEME_SYMBOL_LOADER_ID = 6;
    private static final int HINTS_STATE_LOADER_ID = 7;
    private static final int IS_PROGRESSION_EXISTED_LOADER_ID = 8;
    private static final int POSITION_PLAYED_LOADER_ID = 11;
    private static final int NEXT_REBUS_LOADER_ID = 12;

    /**
     * Column alias for the count in the level query; onLoadFinished reads the column back by this
     * same name, so both must stay equal.
     */
    private static final String ALIAS_COUNT_REBUS_FOUND = "COUNT_REBUS_FOUND";

    /**
     * Argument key for a rebus id to replay. The same key also carries the id inside the Bundles
     * given to the hints-state and position loaders.
     */
    public static final String INDEX_REBUS_TO_LOAD_KEY = "index_rebus_to_load";

    /**
     * Tokens tell the async completion callbacks which write finished. Only the insert and the
     * progression update lead to further work; the hints-state update is fire and forget.
     */
    private static final int TOKEN_INSERT_PROGRESSION = 1;
    private static final int TOKEN_UPDATE_PROGRESSION = 2;
    private static final int TOKEN_UPDATE_HINTS_STATE = 3;

    /**
     * Keys for the share button position handed to ShareFragment in displayShareLayout.
     */
    public static final String COORDINATE_X_IMAGE_VIEW_SHARE = "coordinate_x_image_view_share";
    public static final String COORDINATE_Y_IMAGE_VIEW_SHARE = "coordinate_y_image_view_share";

    public static final String REBUS_ID_TAG = "rebus_id_tag";
    public static final String ANSWER_TAG = "answer_tag";
    public static final String LEVEL_NUMBER_TAG = "level_tag";
    public static final String BACKGROUND_COLOR_TAG = "background_color";

    /**
     * Tags used when placing the overlay fragments in the shared container.
     */
    public static final String FRAGMENT_ANSWER_TAG = "fragment_answer";
    public static final String FRAGMENT_WIN_PATTERN_TAG = "fragment_win_patter";
    public static final String FRAGMENT_SHARE_TAG = "fragment_share";
    public static final String FRAGMENT_TUTORIAL_TAG = "fragment_answer";

    /**
     * Each key turns true once its tutorial has been shown or its button tapped. setUI reads them
     * in order to choose which tutorial, if any, to schedule.
     */
    public static final String PREF_TUTORIAL_ANSWER_DONE = "tutorial_answer_done";
    public static final String PREF_TUTORIAL_HINT_DONE = "tutorial_hint_done";
    public static final String PREF_TUTORIAL_SHARE_DONE = "tutorial_share_done";

    public static final String INDEX_TUTORIAL_TO_SHOW_TAG = "index_tutorial_to_show";

	public Game getGame() {
		return mGame;
	}

	/**
	 * Model of the current rebus: id, level, answer, phoneme symbols, hint words and which hints
	 * were used. One instance lives as long as the fragment and is refilled by setData for each
	 * rebus.
	 */
	protected Game mGame;

    /**
     * The host is held weakly so this fragment does not keep the activity alive; every use checks
     * that get() is still non-null.
     */
    private WeakReference<GameFragmentListener> mGameFragmentListenerWeakRef;

    /**
     * Index of the phoneme zoomed by the last tap. dezoomOnPhoneme and the hints button in zoomed
     * state both act on this index, not on the view that was tapped.
     */
    private int indexPhonemeToAnimate = 0;

    /**
     * Static, so these flags are shared by all instances and outlive any single fragment; nothing
     * in this class resets them on creation. mAnimationInProgress blocks new zoom and hint
     * transitions while an animator set runs; mPhonemeIsZoomed decides whether a tap zooms in or
     * out.
     */
    public static boolean mAnimationInProgress = false;
    public static boolean mPhonemeIsZoomed = false;

    private RelativeLayout mRelativeLayoutTop, mRelativeLayoutRoot, mRelativeLayoutImages;
    private LinearLayout mLinearLayoutButtons;

    private FrameLayout mFrameLayoutHints;
    private ImageView mImageViewAnswer, mImageViewHints, mImageViewShare, mImageViewBack;
    private TextViewPantonHeavy mTextViewLevelNumber;
    private TextView mTextViewHintsCounter;
    
    /**
     * Size and position of the tapped phoneme, captured before zooming, so that dezoomOnPhoneme
     * can animate it back to exactly where it was.
     */
    private int mPhonemeViewClickedWidth = 0, mPhonemeViewClickedHeight = 0;
    private float mPhonemeViewClickedX = 0.0f, mPhonemeViewClickedY = 0.0f;

    /**
     * isHintsShow is true from the start of the hint-mode animation until its dismiss animation
     * ends; while true, a phoneme tap spends a hint instead of zooming.
     */
    public static boolean isHintsShow = false;
    public static boolean isTutorialShow = false;

    /**
     * Reassigned on every zoom and dezoom, so these fields hold only the most recent run's
     * animators.
     */
    private ValueAnimator valueAnimatorWidth, valueAnimatorHeight, valueAnimatorTextViewTextSize, valueAnimatorImageViewWidth, valueAnimatorImageViewHeight;
    private ObjectAnimator objectAnimatorY, objectAnimatorX, objectAnimatorOpacityRelativeLayoutTop, objectAnimatorOpacityImageViewAnswer, objectAnimatorOpacityImageViewShare, objectAnimatorOpacityFrameLayoutHints;
    
    private AnswerFragment answerFragment;
    private WinPatterFragment winPatternFragment;
    private ShareFragment shareFragment;
    private TutorialFragment tutorialFragment;

    /**
     * Color resource id of the top gradient color, chosen in setData and passed to the answer,
     * share and win fragments so they match the screen.
     */
    private int mBackgroundColorTopId;

    private Gson mGson;

    private Handler mHandler;

    /**
     * setUI runs only when both are true. The loader and insert callbacks set both right before
     * calling it, and setUI clears mDataIsSet so a second call without new data does nothing.
     */
    private boolean mDataIsSet, mUIIsSetup;

    /**
     * Phoneme count per row from GameUtils, filled in setUI. Zoom and hint code derive their zoom
     * ratio from its largest entry, so they need setUI to have run first.
     */
    private ArrayList<Integer> repartitionPhonemeByRow;

    /**
     * Created by the first database write and reused by every later write.
     */
    private NotifyingAsyncQueryHandler mNotifyingAsyncQueryHandler;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        HomeFragmentListView.isAnimated = false;
		// A fresh Game per fragment creation. The Handler is bound to the thread running onCreate,
		// the main thread, and carries the delayed tutorial posts.
		mGame = new Game();
        mGson = new Gson();
        mHandler = new Handler();
	}

	@Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game, container, false);

        mRelativeLayoutRoot = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoot);
        mRelativeLayoutTop = (RelativeLayout) view.findViewById(R.id.relativeLayoutTop);
        mRelativeLayoutImages = (RelativeLayout) view.findViewById(R.id.relativeLayoutImages);

        mLinearLayoutButtons = (LinearLayout) view.findViewById(R.id.linearLayoutButtons);
        // The buttons and the top bar stay invisible until startAnimationShowRebus fades and
        // slides them in.
        mLinearLayoutButtons.setVisibility(View.INVISIBLE);

        mRelativeLayoutTop.setVisibility(View.INVISIBLE);

        mImageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
        mImageViewAnswer = (ImageView) view.findViewById(R.id.imageViewAnswer);
        mImageViewHints = (ImageView) view.findViewById(R.id.imageViewHints);
        mImageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);

        mFrameLayoutHints = (FrameLayout) view.findViewById(R.id.frameLayoutHints);

        mTextViewHintsCounter = (TextView) view.findViewById(R.id.textViewHintsCounter);
        // Shows the current credit count; getHintForPhoneme refreshes it after each debit.
        mTextViewHintsCounter.setText(String.valueOf(PlayerManager.getHints()));

        mImageViewBack.setOnClickListener(this);
        mImageViewAnswer.setOnClickListener(this);
        mImageViewHints.setOnClickListener(this);
        mImageViewShare.setOnClickListener(this);

        // The level label is created in code; its text is set later in setData, which checks it
        // for null.
        addLevelNumberTextView();

        return view;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With arguments, a chosen rebus is replayed through the position loader. Without them,
        // the found rebus are counted first and the next rebus is picked from that count. Either
        // path ends in setData from onLoadFinished.
        if (getArguments() != null) {
            // A missing key yields 0 as the rebus id.
            int indexRebusToLoad = getArguments().getInt(INDEX_REBUS_TO_LOAD_KEY, 0);
            getPositionPlayed(indexRebusToLoad);
        }
        else {
            getLevel();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Both onAttach overloads store the host as GameFragmentListener, because platforms before
        // API 23 call only the Activity overload. A host that does not implement the interface
        // fails fast with ClassCastException.
        super.onAttach(context);

        try {
            mGameFragmentListenerWeakRef = new WeakReference<>((GameFragmentListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement GameFragmentListener");
        }
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
			mGameFragmentListenerWeakRef = new WeakReference<>((GameFragmentListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement GameFragmentListener");
		}
    }

	@Override
	public void onDestroyView() {
        // Drops pending tutorial posts so none runs after the view is gone.
        mHandler.removeCallbacksAndMessages(null);

		// The loaders live on the activity's LoaderManager and would outlive this view, so each
		// one that exists is destroyed here before the view goes.
		if (getActivity().getLoaderManager().getLoader(LEVEL_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(LEVEL_LOADER_ID);
		}

        if (getActivity().getLoaderManager().getLoader(LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(LAST_REBUS_PLAYED_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(LAST_REBUS_PLAYED_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(REBUS_ORDER_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(REBUS_ORDER_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(REBUS_RANDOM_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(REBUS_RANDOM_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(PHONEME_SYMBOL_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(PHONEME_SYMBOL_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(HINTS_STATE_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(HINTS_STATE_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(POSITION_PLAYED_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(POSITION_PLAYED_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(NEXT_REBUS_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(NEXT_REBUS_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(IS_PROGRESSION_EXISTED_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(IS_PROGRESSION_EXISTED_LOADER_ID);
        }

        super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();

        mGame.onStart(this);
	}

	@Override
    public void onStop() {
		super.onStop();

        // An unsolved rebus saves its hints state on stop with FOUND false. The update matches
        // only rows still unfound, so a solved row is not touched.
        if (!mGame.isAlreadyFound()) {
            saveProgression(false);
        }

        mGame.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Starts true, so every event on a listened view, ACTION_DOWN included, is consumed and
        // the gesture keeps coming here; it is acted on only at ACTION_UP.
        boolean ret = true;

        int viewId = v.getId();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (viewId) {
                case R.id.frameLayoutPhoneme0:
                case R.id.frameLayoutPhoneme1:
                case R.id.frameLayoutPhoneme10:
                case R.id.frameLayoutPhoneme11:
                case R.id.frameLayoutPhoneme2:
                case R.id.frameLayoutPhoneme3:
                case R.id.frameLayoutPhoneme4:
                case R.id.frameLayoutPhoneme5:
                case R.id.frameLayoutPhoneme6:
                case R.id.frameLayoutPhoneme7:
                case R.id.frameLayoutPhoneme8:
                case R.id.frameLayoutPhoneme9:
                    // Acts only when AppUtils.checkTouchShape accepts the touch point for this
                    // view. Clearing the handler first cancels any tutorial still waiting to
                    // appear.
                    if (AppUtils.checkTouchShape(v, event)) {
                        mHandler.removeCallbacksAndMessages(null);

                        int indexPhonemeInRebus = -1;
                        PhonemeView mPhonemeViewClicked;

                        // Maps the view id back to its phoneme index by comparing it with the ids
                        // setUI assigned by name; the twelve case labels are exactly the twelve
                        // names tried here.
                        for (int i = 0; i < 12; i++) {
                            if (viewId == AppUtils.getIdResourceIdentifier(String.format(Locale.US, "frameLayoutPhoneme%d", i))) {
                                indexPhonemeInRebus = i;
                                break;
                            }
                        }

                        // The Game list holds views in the order setUI added them, so the index
                        // from the id picks the same phoneme.
                        mPhonemeViewClicked = mGame.getArrayListPhonemeView().get(indexPhonemeInRebus);

                        // Outside hint mode a tap toggles zoom: zoom in when nothing is zoomed or
                        // animating, zoom out when zoomed and idle. In hint mode the tap spends a
                        // hint on the tapped phoneme instead.
                        if (!isHintsShow) {
                            if (!mPhonemeIsZoomed && !mAnimationInProgress) {
                                // Set before the animation starts so a second tap during the 350
                                // ms zoom is ignored; zoomOnPhoneme clears it when the set ends.
                                mAnimationInProgress = true;

                                indexPhonemeToAnimate = indexPhonemeInRebus;

                                // Phonemes and every button except hints are disabled while
                                // zoomed; dezoomOnPhoneme re-enables all of them.
                                for (int i = 0; i < mGame.getArrayListPhonemeView().size(); i++) {
                                    mGame.getArrayListPhonemeView().get(i).setClickable(false);
                                }

                                mImageViewBack.setEnabled(false);
                                mImageViewAnswer.setEnabled(false);
                                mImageViewShare.setEnabled(false);

                                // The hints button stays usable only if this phoneme's hint is
                                // allowed, second being false, and has not been used yet.
                                if (mGame.getArrayListHint().get(indexPhonemeToAnimate).second || mGame.getArrayListHintUsed().get(indexPhonemeToAnimate)) {
                                    mImageViewHints.setEnabled(false);
                                }

                                // Raised above its siblings so it draws over them as it grows. Its
                                // geometry is captured here, before any change, for the way back.
                                mPhonemeViewClicked.bringToFront();
                                mPhonemeViewClickedWidth = mPhonemeViewClicked.getMeasuredWidth();
                                mPhonemeViewClickedHeight = mPhonemeViewClicked.getMeasuredHeight();
                                mPhonemeViewClickedX = mPhonemeViewClicked.getX();
                                mPhonemeViewClickedY = mPhonemeViewClicked.getY();

                                SoundManager.getInstance().playJingZoomPhoneme();

                                zoomOnPhoneme(indexPhonemeToAnimate);
                            }
                            else if (!mAnimationInProgress){
                                SoundManager.getInstance().playInterBackMenu();
                                // Zooming out always acts on indexPhonemeToAnimate, whichever
                                // phoneme received the tap.
                                dezoomOnPhoneme();
                            }
                        }
                        else {
                            SoundManager.getInstance().playJingHintsPopOrUsed();
                            getHintForPhoneme(indexPhonemeInRebus);
                        }
                    }

                    break;
                case R.id.questionMarkPhoneme0:
                case R.id.questionMarkPhoneme1:
                case R.id.questionMarkPhoneme10:
                case R.id.questionMarkPhoneme11:
                case R.id.questionMarkPhoneme2:
                case R.id.questionMarkPhoneme3:
                case R.id.questionMarkPhoneme4:
                case R.id.questionMarkPhoneme5:
                case R.id.questionMarkPhoneme6:
                case R.id.questionMarkPhoneme7:
                case R.id.questionMarkPhoneme8:
                case R.id.questionMarkPhoneme9:
                    // Question marks are visible only in hint mode, so a tap on one always tries
                    // to spend a hint; the index comes from the same name lookup used for frames.
                    int indexPhonemeInRebus = -1;

                    for (int i = 0; i < 12; i++) {
                        if (viewId == AppUtils.getIdResourceIdentifier(String.format(Locale.US, "questionMarkPhoneme%d", i))) {
                            indexPhonemeInRebus = i;
                            break;
                        }
                    }

                    SoundManager.getInstance().playJingHintsPopOrUsed();
                    getHintForPhoneme(indexPhonemeInRebus);
                    break;
                default:
                    // Touches on views not listed above are left unconsumed at ACTION_UP.
                    ret = false;
                    break;
            }
        }

        return ret;
    }

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewBack:
            // Back goes through the activity so its own back handling applies.
            getActivity().onBackPressed();
			break;
        case R.id.imageViewShare:
            // Each button cancels a pending tutorial post and marks its own tutorial as done, so
            // that tutorial is not offered later.
            mHandler.removeCallbacksAndMessages(null);

            if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_SHARE_DONE, false)) {
                AppController.editorApp
                        .putBoolean(PREF_TUTORIAL_SHARE_DONE, true)
                        .commit();
            }

            SoundManager.getInstance().playEventClick();
            displayShareLayout();
            break;
        case R.id.imageViewAnswer:
            mHandler.removeCallbacksAndMessages(null);

            if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_ANSWER_DONE, false)) {
                AppController.editorApp
                        .putBoolean(PREF_TUTORIAL_ANSWER_DONE, true)
                        .commit();
            }

            SoundManager.getInstance().playJingButtonAnswer();
            displayAnswerLayout();
            break;
        case R.id.imageViewHints:
            mHandler.removeCallbacksAndMessages(null);

            if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_HINT_DONE, false)) {
                AppController.editorApp
                        .putBoolean(PREF_TUTORIAL_HINT_DONE, true)
                        .commit();
            }

            // Credit is checked first; with none, the no-more-hint dialog shows whatever the mode.
            // With credit, the tap enters hint mode, or on a zoomed phoneme spends a hint on it at
            // once, or leaves hint mode when already in it. Taps while an animation runs do
            // nothing.
            if (PlayerManager.canDebitHints(1)) {
                if (!isHintsShow) {
                    if (!mAnimationInProgress) {
                        if (!mPhonemeIsZoomed) {
                            SoundManager.getInstance().playJingHintsUp();
                            startShowHintsAnimation();
                        }
                        else {
                            SoundManager.getInstance().playJingHintsPopOrUsed();
                            getHintForPhoneme(indexPhonemeToAnimate);
                        }
                    }
                }
                else {
                    if (!mAnimationInProgress) {
                        SoundManager.getInstance().playJingHintsPopOrUsed();
                        startDismissShowHintsAnimation();
                    }
                }
            }
            else {
                NoMoreHintDialog noMoreHintDialog = NoMoreHintDialog.newInstance();
                noMoreHintDialog.show(getActivity().getFragmentManager(), "dialog_no_more_hint");
            }
            break;
		}
    }

    /*
     * Add the level number, centered in the top layout
     */
    private void addLevelNumberTextView() {
        mTextViewLevelNumber = new TextViewPantonHeavy(getActivity());
        mTextViewLevelNumber.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        // getDimension returns pixels, so the size is applied as pixels and is already scaled for
        // the screen.
        mTextViewLevelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));

        RelativeLayout.LayoutParams mTextViewLevelNumberParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTextViewLevelNumberParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextViewLevelNumber.setLayoutParams(mTextViewLevelNumberParams);

        mRelativeLayoutTop.addView(mTextViewLevelNumber);
    }

    /*
     * Display the answer view
     * if existed, the share view is replaced by the answer view
     */
    private void displayAnswerLayout() {
        // A new AnswerFragment replaces whatever sits in the container and is pushed on the back
        // stack, so back removes it. commitAllowingStateLoss avoids an exception if the activity
        // state is already saved, at the cost that the change may be lost on restore.
        answerFragment = new AnswerFragment();

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle mBundle = new Bundle(2);
        mBundle.putInt(BACKGROUND_COLOR_TAG, mBackgroundColorTopId);
        mBundle.putString(ANSWER_TAG, mGame.getAnswer());
        answerFragment.setArguments(mBundle);

        fragmentTransaction.replace(R.id.frameLayoutFragmentContainer, answerFragment, FRAGMENT_ANSWER_TAG);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commitAllowingStateLoss();
    }

    /*
     * Display the share view
     */
    private void displayShareLayout() {
        shareFragment = new ShareFragment();

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle mBundle = new Bundle(3);
        mBundle.putInt(BACKGROUND_COLOR_TAG, mBackgroundColorTopId);
        // Share button position relative to the buttons layout's parent: its x within the layout
        // plus the layout's own x, so 120 inside a layout at 40 gives 160.
        mBundle.putFloat(COORDINATE_X_IMAGE_VIEW_SHARE, mImageViewShare.getX() + mLinearLayoutButtons.getX());
        mBundle.putFloat(COORDINATE_Y_IMAGE_VIEW_SHARE, mImageViewShare.getY() + mLinearLayoutButtons.getY());
        mBundle.putInt(REBUS_ID_TAG, mGame.getId());
        shareFragment.setArguments(mBundle);

        fragmentTransaction.replace(R.id.frameLayoutFragmentContainer, shareFragment, FRAGMENT_SHARE_TAG);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Called when the found animation ends. onGoodAnswer has already incremented the level, so the
     * level passed to the win screen is the next one.
     */
    private void displayWinPatternLayout() {
        winPatternFragment = new WinPatterFragment();

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle mBundle = new Bundle(2);
        mBundle.putInt(BACKGROUND_COLOR_TAG, mBackgroundColorTopId);
        mBundle.putInt(LEVEL_NUMBER_TAG, mGame.getLevel());
        winPatternFragment.setArguments(mBundle);

        fragmentTransaction.replace(R.id.frameLayoutFragmentContainer, winPatternFragment, FRAGMENT_WIN_PATTERN_TAG);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Goes through the listener held by Game rather than calling this fragment's onGoodAnswer
     * directly.
     */
    public void callOnGoodAnswer() {
        mGame.getGameListener().onGoodAnswer();
    }

    /**
     * Closes the tracked answer fragment and pops the back stack entry added with it. A null field
     * makes this a no-op, so a repeat call does nothing.
     */
    public void callDismissAnswerFragment() {
        AppLog.d("callDismissAnswerLayout");
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (answerFragment != null) {
            fragmentTransaction.remove(answerFragment);
            fragmentManager.popBackStack();
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            answerFragment = null;
        }
    }

    /**
     * Same as for the answer screen, for the tracked share fragment.
     */
    public void callDismissShareFragment() {
        AppLog.d("callDismissShareFragment");

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (shareFragment != null) {
            fragmentTransaction.remove(shareFragment);
            fragmentManager.popBackStack();
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            shareFragment = null;
        }
    }

    /**
     * Closes the win screen if it is still tracked, then hands the new level to the host through
     * startDismissGameGoodAnswerAnimation.
     */
    public void callOnEndTransitionGoodAnswer() {
        AppLog.d("callOnEndTransitionGoodAnswer");

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (winPatternFragment != null) {
            fragmentTransaction.remove(winPatternFragment);
            fragmentManager.popBackStack();
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            winPatternFragment = null;
        }

        startDismissGameGoodAnswerAnimation();
    }

    /**
     * The tutorial was added without a back stack entry, so it is only removed, with no pop.
     * isTutorialShow is cleared only when a tutorial was tracked.
     */
    public void onEndTutorial() {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (tutorialFragment != null) {
            SoundManager.getInstance().playInterBackMenu();

            fragmentTransaction.remove(tutorialFragment);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            tutorialFragment = null;

            isTutorialShow = false;
        }
    }

    public void showHintsStore() {
        HintsStoreDialog hintsStoreDialog = HintsStoreDialog.newInstance();
        hintsStoreDialog.show(getActivity().getFragmentManager(), "dialog_hints_store");
    }

    /**
     * Applies one rebus row: picks colors from the level, shows the level number, clears every
     * per-rebus list in Game, then stores id, answer and phoneme indexes and starts the next load.
     * The cursor must be on the row and carry ANSWER and PHONEMES, plus _id when the rebus is not
     * already found.
     */
    private void setData(Cursor data) {
        // The interstitial shows when the level is a multiple of periodicity_interstitial; level 0
        // passes this test too.
        if (mGame.getLevel() % getResources().getInteger(R.integer.periodicity_interstitial) == 0 && mGameFragmentListenerWeakRef != null && mGameFragmentListenerWeakRef.get() != null) {
            mGameFragmentListenerWeakRef.get().displayInterstitial();
        }

        // Cycles through eight color pairs: level 9 gives 9 % 8 + 1 = 2, so
        // backgroundGameColorTop2 and backgroundGameColorBottom2 are used.
        int backgroundColorIndex = (mGame.getLevel() % 8) + 1;
        int mBackgroundColorBottomId;

        mBackgroundColorTopId = getResources().getIdentifier(String.format(Locale.US, "backgroundGameColorTop%d", backgroundColorIndex), "color", getActivity().getPackageName());
        mBackgroundColorBottomId = getResources().getIdentifier(String.format(Locale.US, "backgroundGameColorBottom%d", backgroundColorIndex), "color", getActivity().getPackageName());

        GradientDrawable gradientDrawable = new GradientDrawable();
        int[] colorsGradient = new int[]{ContextCompat.getColor(getActivity(), mBackgroundColorTopId), ContextCompat.getColor(getActivity(), mBackgroundColorBottomId)};

		// From Jelly Bean, setBackground is used with a mutated drawable; older versions use the
		// deprecated setBackgroundDrawable with a TOP_BOTTOM gradient built in the constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setColors(colorsGradient);

            mRelativeLayoutRoot.setBackground(gradientDrawable);
		}
		else {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsGradient);
            mRelativeLayoutRoot.setBackgroundDrawable(gradientDrawable);
		}

        if (mTextViewLevelNumber != null) {
            // The level is zero-based, so level 4 is shown as 5.
            mTextViewLevelNumber.setText(String.format("%d", mGame.getLevel() + 1));
        }

        // Clearing the hint-used list here is what lets the phoneme loader tell later whether a
        // saved hints state was loaded in between.
        mGame.clearArrayListHint();
        mGame.clearArrayListPhonemeView();
        mGame.clearArrayListPhonemesSymbol();
        mGame.clearArrayListHintUsed();

        // Paths for an already-found rebus set the id from ID_REBUS before calling in, so _id is
        // read only for a new rebus.
        if (!mGame.isAlreadyFound()) {
            mGame.setId(data.getInt(data.getColumnIndex("_id")));
        }

        mGame.setAnswer(data.getString(data.getColumnIndex("ANSWER")));
        mGame.setPhonemesIndex(data.getString(data.getColumnIndex("PHONEMES")));

        // When the row has a HINTS_STATE column, the saved hints load before the phonemes.
        // Otherwise the phonemes load directly, but only for a rebus not already found, so an
        // already-found row without that column goes no further.
        if (data.getColumnIndex("HINTS_STATE") != -1) {
            getHintsState(mGame.getId());
        }
        else {
            if (!mGame.isAlreadyFound()) {
                getPhonemesSymbol();
            }
        }
    }

    /**
     * Builds the phoneme grid from the symbols in Game, places each view by row and column,
     * attaches touch listeners, then may schedule one tutorial.
     */
    private void setUI() {
        // Both flags are set together right before each call, so in practice this checks that new
        // data arrived since the last layout.
        if (mUIIsSetup && mDataIsSet) {
            mDataIsSet = false;

            // Old phoneme views are removed and the list is rebuilt, so setUI can run again for
            // the next rebus.
            mRelativeLayoutImages.removeAllViews();

            // Half of the images layout's measured size; the layout must already be measured, or
            // every position below works from 0.
            int mRelativeLayoutMiddleWidth = mRelativeLayoutImages.getMeasuredWidth() / 2;
            int mRelativeLayoutMiddleHeight = mRelativeLayoutImages.getMeasuredHeight() / 2;

            TextView mTextViewQuestionMark;

            mGame.clearArrayListPhonemeView();

            int nbPhonemes = mGame.getArrayListPhonemesSymbol().size();

            repartitionPhonemeByRow = GameUtils.getRepartitionPhoneme(nbPhonemes);

            int mPhonemeViewWidth;
            int index = 0;

            // Phonemes are square. With at most two per row the width is a third of the layout,
            // otherwise the layout width divided by the fullest row: for a 900 px layout, rows [4,
            // 4] give 225 px and rows [2, 1] give 300 px.
            if (Collections.max(repartitionPhonemeByRow) <= 2) {
                mPhonemeViewWidth = mRelativeLayoutImages.getMeasuredWidth() / 3;
            }
            else {
                mPhonemeViewWidth = mRelativeLayoutImages.getMeasuredWidth() / Collections.max(repartitionPhonemeByRow);
            }

            // Programmatically set content
            for (int i = 0; i < repartitionPhonemeByRow.size(); i++) {
                // Vertical position of the row, centered in the images layout
                int coor_y = mRelativeLayoutMiddleHeight - (mPhonemeViewWidth / 2), marginTop = 0;

                // Rows are stacked around the vertical center and pulled toward each other by a
                // top margin. With two rows of 300 px, row 0 moves up 150 px with a 22 px margin
                // and row 1 moves down 150 px with -22 px. Three rows move a full width and use
                // 15%; a single row stays centered.
                if (repartitionPhonemeByRow.size() == 2) {
                    if (i == 0) {
                        coor_y -= (mPhonemeViewWidth / 2);
                        marginTop = (int) (mPhonemeViewWidth * 0.075f);
                    }
                    else if (i == 1) {
                        coor_y += (mPhonemeViewWidth / 2);
                        marginTop = (int) (-(mPhonemeViewWidth * 0.075f));
                    }
                }
                else if (repartitionPhonemeByRow.size() == 3) {
                    if (i == 0) {
                        coor_y -= mPhonemeViewWidth;
                        marginTop = (int) (mPhonemeViewWidth * 0.15f);
                    }
                    else if (i == 2) {
                        coor_y += mPhonemeViewWidth;
                        marginTop = (int) (-(mPhonemeViewWidth * 0.15f));
                    }
                }

                for (int j = 0; j < repartitionPhonemeByRow.get(i); j++) {
                    // Each view starts at the horizontal center and is then shifted according to
                    // its column.
                    int coor_x = mRelativeLayoutMiddleWidth - (mPhonemeViewWidth / 2);

                    // In a 900 px layout with 300 px views the centered start is 300, giving x 75
                    // and 375 on row 0 and x 225 and 525 on row 1.
                    if (nbPhonemes == 4) { // Special case: two staggered rows of two
                        if (i == 0) {
                            if (j == 0) {
                                coor_x -= ((mPhonemeViewWidth * 3) / 4);
                            }
                            else if (j == 1) {
                                coor_x += (mPhonemeViewWidth / 4);
                            }
                        }
                        else if (i == 1) {
                            if (j == 0) {
                                coor_x -= (mPhonemeViewWidth / 4);
                            }
                            else if (j == 1) {
                                coor_x += ((mPhonemeViewWidth * 3) / 4);
                            }
                        }
                    }
                    else if (repartitionPhonemeByRow.get(i) == 2) {
                        if (j == 0) {
                            coor_x -= (mPhonemeViewWidth / 2);
                        }
                        else if (j == 1) {
                            coor_x += (mPhonemeViewWidth / 2);
                        }
                    }
                    else if (repartitionPhonemeByRow.get(i) == 3) {
                        if (j == 0) {
                            coor_x -= mPhonemeViewWidth;
                        }
                        else if (j == 2) {
                            coor_x += (mPhonemeViewWidth);
                        }
                    }
                    else if (repartitionPhonemeByRow.get(i) == 4) {
                        if (j == 0) {
                            coor_x -= ((mPhonemeViewWidth * 3) / 2);
                        }
                        else if (j == 1) {
                            coor_x -= (mPhonemeViewWidth / 2);
                        }
                        else if (j == 2) {
                            coor_x += (mPhonemeViewWidth / 2);
                        }
                        else if (j == 3) {
                            coor_x += ((mPhonemeViewWidth * 3) / 2);
                        }
                    }

                    // The phoneme image is the raw resource named s followed by the symbol number,
                    // looked up by name at run time.
                    int resourceId = AppController.getInstance().getResources().getIdentifier(String.format(Locale.US, "s%d", mGame.getArrayListPhonemesSymbol().get(index)), "raw", AppController.getInstance().getPackageName());

                    PhonemeView mPhonemeView = new PhonemeView(getActivity());
                    // Ids come from resource names by position, which is how onTouch maps a view
                    // back to its index.
                    mPhonemeView.setId(AppUtils.getIdResourceIdentifier(String.format(Locale.US, "frameLayoutPhoneme%d", index)));
                    mPhonemeView.setVisibility(View.INVISIBLE);
                    mPhonemeView.setGameListener(this);

                    // Only the last phoneme goes through the overload that takes true.
                    if (index != nbPhonemes - 1) {
                        mPhonemeView.setPhonemeView(resourceId);
                    }
                    else {
                        mPhonemeView.setPhonemeView(true, resourceId);
                    }

                    mTextViewQuestionMark = mPhonemeView.getTextViewQuestionMark();
                    mTextViewQuestionMark.setId(AppUtils.getIdResourceIdentifier(String.format(Locale.US, "questionMarkPhoneme%d", index)));
                    mTextViewQuestionMark.setOnTouchListener(this);

                    // Set phoneme position and margin (top only)
                    RelativeLayout.LayoutParams mPhonemeViewParams = new RelativeLayout.LayoutParams(mPhonemeViewWidth, mPhonemeViewWidth);
                    mPhonemeViewParams.topMargin = marginTop;
                    mPhonemeView.setLayoutParams(mPhonemeViewParams);

                    mPhonemeView.setX(coor_x);
                    mPhonemeView.setY(coor_y);

                    // Register and display the phoneme
                    mGame.addPhonemeView(mPhonemeView);
                    mRelativeLayoutImages.addView(mPhonemeView);

                    // index runs across all rows in order, so the views in Game line up with the
                    // symbol list.
                    index++;
                }
            }

            // Listeners are attached by finding the frames again through getView, so the views
            // must already be in the hierarchy, as they are after the loop above.
            setAllTouchListener();

            int indexTutorialToShow = -1;
            String tutorialPrefKey = null;
            int timerMs = 0;

            // At most one tutorial per rebus, in a fixed order: answer first at any level, then
            // hint from level 1 once answer is done, then share from level 2 once hint is done.
            // Level 3 with answer done and hint not done gives the hint tutorial.
            if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_ANSWER_DONE, false)) {
                indexTutorialToShow = 0;
            }
            else {
                if (mGame.getLevel() >= 1) {
                    if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_HINT_DONE, false)) {
                        indexTutorialToShow = 1;
                    }
                    else {
                        if (mGame.getLevel() >= 2) {
                            if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_SHARE_DONE, false)) {
                                indexTutorialToShow = 2;
                            }
                        }
                    }
                }
            }

            // The first tutorial waits 3000 ms and the others wait 2000 ms.
            if (indexTutorialToShow != -1) {
                switch (indexTutorialToShow) {
                    case 0:
                        timerMs = 3000;
                        tutorialPrefKey = PREF_TUTORIAL_ANSWER_DONE;
                        break;
                    case 1:
                        timerMs = 2000;
                        tutorialPrefKey = PREF_TUTORIAL_HINT_DONE;
                        break;
                    case 2:
                        timerMs = 2000;
                        tutorialPrefKey = PREF_TUTORIAL_SHARE_DONE;
                        break;
                }

                final int finalIndexTutorialToShow = indexTutorialToShow;
                final String finalTutorialPrefKey = tutorialPrefKey;

                if (mHandler == null) {
                    mHandler = new Handler();
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The preference is read again when the post runs, because tapping the
                        // matching button in the meantime marks it done; any button tap also
                        // removes the pending post.
                        if (!AppController.prefsApp.getBoolean(finalTutorialPrefKey, false)) {
                            isTutorialShow = true;

                            tutorialFragment = new TutorialFragment();

                            Bundle mBundle = new Bundle(1);
                            mBundle.putInt(INDEX_TUTORIAL_TO_SHOW_TAG, finalIndexTutorialToShow);

                            tutorialFragment.setArguments(mBundle);

                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            // Shown without a back stack entry; onEndTutorial removes it.
                            fragmentTransaction.replace(R.id.frameLayoutFragmentContainer, tutorialFragment, FRAGMENT_ANSWER_TAG);

                            fragmentTransaction.commitAllowingStateLoss();

                            // The preference is marked done as soon as the tutorial shows, so each
                            // tutorial is offered once.
                            switch (finalIndexTutorialToShow) {
                                case 0:
                                    AppController.editorApp
                                            .putBoolean(PREF_TUTORIAL_ANSWER_DONE, true)
                                            .commit();

                                    FacebookAnalyticsManager.logTutorialProposition();
                                    break;
                                case 1:
                                    AppController.editorApp
                                            .putBoolean(PREF_TUTORIAL_HINT_DONE, true)
                                            .commit();

                                    FacebookAnalyticsManager.logTutorialHint();
                                    break;
                                case 2:
                                    AppController.editorApp
                                            .putBoolean(PREF_TUTORIAL_SHARE_DONE, true)
                                            .commit();

                                    FacebookAnalyticsManager.logTutorialShare();
                                    break;
                            }
                        }
                    }
                }, timerMs);
            }
        }
    }

    /**
     * Loops up to getCountPhonemeInRebus and skips ids with no view, so a count larger than the
     * views built attaches nothing for the missing ones.
     */
    private void setAllTouchListener() {
        for (int i = 0; i < mGame.getCountPhonemeInRebus(); i++) {
            View view = getView().findViewById(AppUtils.getIdResourceIdentifier(String.format(Locale.US, "frameLayoutPhoneme%d", i)));

            if (view != null) {
                view.setOnTouchListener(this);
            }
        }
    }

    /**
     * Reveals a laid-out rebus, invoked through GameListener. The root is disabled and
     * mAnimationInProgress set until the set ends, about 1250 ms after the call: 500 ms set delay
     * plus the 400 ms delay and 350 ms fade of the bars.
     */
    @Override
    public void startAnimationShowRebus() {
        AppUtils.setEnabled(mRelativeLayoutRoot, false);

        mAnimationInProgress = true;

        ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimator;
        int index = 0;

        // Animate each phoneme
        for (PhonemeView phonemeView : mGame.getArrayListPhonemeView()) {
            // setUI added the views invisible; they become visible at alpha 0 so the fade starts
            // from nothing.
            phonemeView.setVisibility(View.VISIBLE);
            phonemeView.setAlpha(0.0f);

            objectAnimator = ObjectAnimator.ofFloat(phonemeView, View.ALPHA, 0.0f, 1.0f).setDuration(350);
            animatorList.add(objectAnimator);

            // Hints used in an earlier session are revealed again from the restored state.
            if (mGame.getArrayListHintUsed().get(index)) {
                mGame.getArrayListPhonemeView().get(index).startAnimationShowHint(mGame.getArrayListHint().get(index).first);
            }

            index++;
        }

        // Animate layout buttons
        ObjectAnimator objectAnimatorAlphaLayoutBottom;
        objectAnimatorAlphaLayoutBottom = ObjectAnimator.ofFloat(mLinearLayoutButtons, View.ALPHA, 0.0f, 1.0f).setDuration(350);
        objectAnimatorAlphaLayoutBottom.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility flips when the fade starts, and a separate slide up from its own
                // height runs alongside. That slide is not in the set, so the set's end does not
                // wait for it.
                mLinearLayoutButtons.setVisibility(View.VISIBLE);

                ObjectAnimator objectAnimatorTranslateYLayoutBottom = ObjectAnimator.ofFloat(mLinearLayoutButtons, View.TRANSLATION_Y, mLinearLayoutButtons.getHeight(), 0.0f).setDuration(350);
                objectAnimatorTranslateYLayoutBottom.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        objectAnimatorAlphaLayoutBottom.setStartDelay(400);
        animatorList.add(objectAnimatorAlphaLayoutBottom);

        // Animate layout top
        ObjectAnimator objectAnimatorAlphaLayoutTop;
        objectAnimatorAlphaLayoutTop = ObjectAnimator.ofFloat(mRelativeLayoutTop, View.ALPHA, 0.0f, 1.0f).setDuration(350);
        objectAnimatorAlphaLayoutTop.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRelativeLayoutTop.setVisibility(View.VISIBLE);

                // The top bar slides down from above by its own height, mirroring the buttons.
                ObjectAnimator objectAnimatorTranslateYLayoutTop = ObjectAnimator.ofFloat(mRelativeLayoutTop, View.TRANSLATION_Y, -mRelativeLayoutTop.getHeight(), 0.0f).setDuration(350);
                objectAnimatorTranslateYLayoutTop.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        objectAnimatorAlphaLayoutTop.setStartDelay(400);
        animatorList.add(objectAnimatorAlphaLayoutTop);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundManager.getInstance().playJingStartGame();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Taps are allowed again only after every child animation in the set has finished.
                AppUtils.setEnabled(mRelativeLayoutRoot, true);

                mAnimationInProgress = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        set.setStartDelay(500);
        set.start();
    }

    /**
     * Fades the board out after a 1000 ms pause, then closes any answer fragment still tracked and
     * shows the win screen. The root stays disabled, and nothing in this method re-enables it.
     */
    private void startAnimationRebusFound() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimator;

        for (PhonemeView phonemeView : mGame.getArrayListPhonemeView()) {
            objectAnimator = ObjectAnimator.ofFloat(phonemeView, View.ALPHA, 1.0f, 0.0f).setDuration(350);
            animatorList.add(objectAnimator);
        }

        AppUtils.setEnabled(mRelativeLayoutRoot, false);

        ObjectAnimator objectAnimatorAlphaRelativeLayoutTop = ObjectAnimator.ofFloat(mRelativeLayoutTop, View.ALPHA, 1.0f, 0.0f).setDuration(350);
        animatorList.add(objectAnimatorAlphaRelativeLayoutTop);

        ObjectAnimator objectAnimatorAlphaLinearLayoutButtons = ObjectAnimator.ofFloat(mLinearLayoutButtons, View.ALPHA, 1.0f, 0.0f).setDuration(350);
        animatorList.add(objectAnimatorAlphaLinearLayoutButtons);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set when the set starts, after the 1000 ms delay; the root is already disabled
                // during that delay.
                mAnimationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if (answerFragment != null) {
                    fragmentTransaction.remove(answerFragment);
                    fragmentManager.popBackStack();

                    fragmentTransaction.commitAllowingStateLoss();

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

                    answerFragment = null;
                }

                displayWinPatternLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        set.setStartDelay(1000);
        set.start();
    }

    /**
     * Each get helper starts its loader the first time and restarts it afterwards, so the query
     * runs again with fresh arguments and the current Game fields.
     */
    private void getLevel() {
        if (getActivity().getLoaderManager().getLoader(LEVEL_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(LEVEL_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(LEVEL_LOADER_ID, null, this);
        }
    }

    private void getLastRebusPlayedNotFound() {
        if (getActivity().getLoaderManager().getLoader(LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID, null, this);
        }
    }

    private void getLastRebusPlayed() {
        if (getActivity().getLoaderManager().getLoader(LAST_REBUS_PLAYED_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(LAST_REBUS_PLAYED_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(LAST_REBUS_PLAYED_LOADER_ID, null, this);
        }
    }

    private void getOrderRebus() {
        if (getActivity().getLoaderManager().getLoader(REBUS_ORDER_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(REBUS_ORDER_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(REBUS_ORDER_LOADER_ID, null, this);
        }
    }

    private void getRandomRebus() {
        if (getActivity().getLoaderManager().getLoader(REBUS_RANDOM_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(REBUS_RANDOM_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(REBUS_RANDOM_LOADER_ID, null, this);
        }
    }

    /**
     * The rebus id travels in the args Bundle and is read back in onCreateLoader.
     */
    private void getHintsState(int indexRebusToLoad) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(INDEX_REBUS_TO_LOAD_KEY, indexRebusToLoad);

        if (getActivity().getLoaderManager().getLoader(HINTS_STATE_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(HINTS_STATE_LOADER_ID, mBundle, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(HINTS_STATE_LOADER_ID, mBundle, this);
        }
    }

    /**
     * The loader reads mGame's id when it is created, so setId must have run first.
     */
    private void getPhonemesSymbol() {
        if (getActivity().getLoaderManager().getLoader(PHONEME_SYMBOL_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(PHONEME_SYMBOL_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(PHONEME_SYMBOL_LOADER_ID, null, this);
        }
    }

    private void getPositionPlayed(int indexRebusToLoad) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(INDEX_REBUS_TO_LOAD_KEY, indexRebusToLoad);

        if (getActivity().getLoaderManager().getLoader(POSITION_PLAYED_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(POSITION_PLAYED_LOADER_ID, mBundle, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(POSITION_PLAYED_LOADER_ID, mBundle, this);
        }
    }

    /**
     * Queries with mGame's current level as POSITION_PLAYED.
     */
    private void getNextRebus() {
        if (getActivity().getLoaderManager().getLoader(NEXT_REBUS_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(NEXT_REBUS_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(NEXT_REBUS_LOADER_ID, null, this);
        }
    }

    /**
     * Reads mGame's id at creation time, like the phoneme loader.
     */
    private void isProgressionExisted() {
        if (getActivity().getLoaderManager().getLoader(IS_PROGRESSION_EXISTED_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(IS_PROGRESSION_EXISTED_LOADER_ID, null, this);
        }
        else {
            getActivity().getLoaderManager().restartLoader(IS_PROGRESSION_EXISTED_LOADER_ID, null, this);
        }
    }

    /**
     * Spends one credit to reveal the hint of one phoneme. The hint is marked used before the
     * credit is debited and the state saved, so the saved JSON includes it. An index not below the
     * list size does nothing.
     */
    private void getHintForPhoneme(int hintPhonemeIndex) {
        if (PlayerManager.canDebitHints(1)) {
            if (hintPhonemeIndex < mGame.getArrayListPhonemeView().size()) {
                PhonemeView phonemeView = mGame.getArrayListPhonemeView().get(hintPhonemeIndex);

                mGame.setHintUsed(hintPhonemeIndex);

                // Not zoomed: the phoneme and its question mark are disabled so the hint cannot be
                // bought twice, the word is revealed, and hint mode is left unless another
                // animation runs.
                if (!mPhonemeIsZoomed) {
                    AppLog.d("disabled phonemeView");

                    phonemeView.setEnabled(false);
                    phonemeView.getTextViewQuestionMark().setEnabled(false);

                    phonemeView.startAnimationShowHint(mGame.getArrayListHint().get(hintPhonemeIndex).first);

                    if (!mAnimationInProgress) {
                        startDismissShowHintsAnimation();
                    }
                }
                else {
                    // Zoomed phoneme: show the hint at the zoom ratio
                    int zoomRatio;

                    // The ratio is how many phoneme widths fit across the layout, matching setUI:
                    // rows [4, 4] give 4, since 225 px times 4 is the 900 px zoomed width.
                    if (Collections.max(repartitionPhonemeByRow) <= 2) {
                        zoomRatio = 3;
                    }
                    else {
                        zoomRatio = Collections.max(repartitionPhonemeByRow);
                    }

                    phonemeView.startAnimationShowHint(mGame.getArrayListHint().get(hintPhonemeIndex).first, zoomRatio);

                    // A hint was just used on the zoomed phoneme, so the hints button is disabled
                    // and its area dimmed, as zoomOnPhoneme does for a phoneme with no hint
                    // available.
                    mImageViewHints.setEnabled(false);

                    ObjectAnimator objectAnimatorAlphaFrameLayoutHints = ObjectAnimator.ofFloat(mFrameLayoutHints, View.ALPHA, 1.0f, 0.5f).setDuration(350);
                    objectAnimatorAlphaFrameLayoutHints.start();
                }

                PlayerManager.debitHints(1);

                FacebookAnalyticsManager.logSpendHintCredit();

                mTextViewHintsCounter.setText(String.valueOf(PlayerManager.getHints()));

                // Writes HINTS_STATE for this rebus and locale whatever FOUND is; no callback acts
                // on this token.
                saveHintsState();
            }
        }
        else {
            NoMoreHintDialog noMoreHintDialog = NoMoreHintDialog.newInstance();
            noMoreHintDialog.show(getActivity().getFragmentManager(), "dialog_no_more_hint");
        }
    }

    /**
     * Posts to the current thread's queue, so the host is told on a later pass rather than inside
     * the caller.
     */
    private void endOfGame() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startDismissGameAnimation(true);
            }
        });
    }

    /**
     * Enters hint mode: dims the back, level, answer and share controls to half, shrinks each
     * phoneme to 85% in 200 ms, then shows question marks. isHintsShow is set at once, so taps
     * during the animation already count as hint taps.
     */
    private void startShowHintsAnimation() {
        isHintsShow = true;

        ArrayList<Animator> animatorList = new ArrayList<>();

        int index = 0;

        mImageViewBack.setEnabled(false);
        mImageViewAnswer.setEnabled(false);
        mImageViewShare.setEnabled(false);

        ObjectAnimator objectAnimatorAlphaBack = ObjectAnimator.ofFloat(mImageViewBack, View.ALPHA, 1.0f, 0.5f).setDuration(200);
        animatorList.add(objectAnimatorAlphaBack);

        ObjectAnimator objectAnimatorAlphaLevelNumber = ObjectAnimator.ofFloat(mTextViewLevelNumber, View.ALPHA, 1.0f, 0.5f).setDuration(200);
        animatorList.add(objectAnimatorAlphaLevelNumber);

        ObjectAnimator objectAnimatorAlphaAnswer = ObjectAnimator.ofFloat(mImageViewAnswer, View.ALPHA, 1.0f, 0.5f).setDuration(200);
        animatorList.add(objectAnimatorAlphaAnswer);

        ObjectAnimator objectAnimatorAlphaShare = ObjectAnimator.ofFloat(mImageViewShare, View.ALPHA, 1.0f, 0.5f).setDuration(200);
        animatorList.add(objectAnimatorAlphaShare);

        ObjectAnimator objectAnimatorScaleX, objectAnimatorAlpha, objectAnimatorScaleY;

        // Animate each phoneme
        for (index = 0; index < mGame.getArrayListPhonemeView().size(); index++) {
            final PhonemeView phonemeView = mGame.getArrayListPhonemeView().get(index);

            // When the x shrink ends, a 30 ms dip to 75% and a 30 ms return to 85% on both axes
            // give a bounce. The chain hangs off the x animator only, so both axes follow its
            // timing.
            objectAnimatorScaleX = ObjectAnimator.ofFloat(phonemeView, View.SCALE_X, 1.0f, 0.85f).setDuration(200);
            objectAnimatorScaleX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    ArrayList<Animator> animatorList = new ArrayList<>();

                    ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(phonemeView, View.SCALE_X, 0.85f, 0.75f).setDuration(30);
                    objectAnimatorScaleX.setInterpolator(new DecelerateInterpolator());
                    objectAnimatorScaleX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ArrayList<Animator> animatorList = new ArrayList<>();

                            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(phonemeView, View.SCALE_X, 0.75f, 0.85f).setDuration(30);
                            objectAnimatorScaleX.setInterpolator(new AccelerateInterpolator());
                            animatorList.add(objectAnimatorScaleX);

                            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(phonemeView, View.SCALE_Y, 0.75f, 0.85f).setDuration(30);
                            objectAnimatorScaleY.setInterpolator(new AccelerateInterpolator());
                            animatorList.add(objectAnimatorScaleY);

                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(animatorList);
                            set.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                    animatorList.add(objectAnimatorScaleX);

                    ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(phonemeView, View.SCALE_Y, 0.85f, 0.75f).setDuration(30);
                    objectAnimatorScaleY.setInterpolator(new DecelerateInterpolator());
                    animatorList.add(objectAnimatorScaleY);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animatorList);
                    set.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animatorList.add(objectAnimatorScaleX);

            objectAnimatorScaleY = ObjectAnimator.ofFloat(phonemeView, View.SCALE_Y, 1.0f, 0.85f).setDuration(200);
            animatorList.add(objectAnimatorScaleY);

            // Phonemes whose hint is disallowed or already used are dimmed and disabled, and they
            // get no question mark.
            if (mGame.getArrayListHint().get(index).second || mGame.getArrayListHintUsed().get(index)) {
                phonemeView.setEnabled(false);

                objectAnimatorAlpha = ObjectAnimator.ofFloat(phonemeView, View.ALPHA, 1.0f, 0.5f).setDuration(200);
                animatorList.add(objectAnimatorAlpha);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mAnimationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnimationInProgress = false;

                // Chained so the question marks fade in only after the phonemes have shrunk.
                startShowQuestionMark();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        set.start();
    }

    /**
     * Sizes each question mark from its phoneme's measured width: a square 28% wide, left margin
     * 14%, bottom margin 11%, pinned to the bottom end. A 300 px phoneme gets an 84 px mark with
     * margins of 42 and 33 px.
     */
    private void startShowQuestionMark() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        PhonemeView phonemeView;
        TextView mTextViewQuestionMark;
        ObjectAnimator objectAnimatorAlpha;
        FrameLayout.LayoutParams mTextViewQuestionMarkParams;

        for (int i = 0; i < mGame.getArrayListPhonemeView().size(); i++) {
            phonemeView = mGame.getArrayListPhonemeView().get(i);

            // Only phonemes whose hint is allowed and unused get a mark; the dismiss animation
            // uses the same test to choose which marks to hide.
            if (!mGame.getArrayListHint().get(i).second && !mGame.getArrayListHintUsed().get(i)) {
                mTextViewQuestionMark = phonemeView.getTextViewQuestionMark();

                mTextViewQuestionMarkParams = new FrameLayout.LayoutParams((int) (phonemeView.getMeasuredWidth() * 0.28f), (int) (phonemeView.getMeasuredWidth() * 0.28f));
                mTextViewQuestionMarkParams.leftMargin = (int) ((phonemeView.getMeasuredWidth() * 0.28f) / 2.0f);
                mTextViewQuestionMarkParams.bottomMargin = (int) (phonemeView.getMeasuredWidth() * 0.11f);
                mTextViewQuestionMarkParams.gravity = Gravity.END | Gravity.BOTTOM;

                mTextViewQuestionMark.setLayoutParams(mTextViewQuestionMarkParams);

                mTextViewQuestionMark.setAlpha(0.0f);
                mTextViewQuestionMark.setVisibility(View.VISIBLE);

                objectAnimatorAlpha = ObjectAnimator.ofFloat(mTextViewQuestionMark, View.ALPHA, 0.0f, 1.0f).setDuration(200);
                animatorList.add(objectAnimatorAlpha);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mAnimationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnimationInProgress = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        set.start();
    }

    /**
     * Leaves hint mode: restores the dimmed controls and the phoneme scale, fades the marks out,
     * and brings dimmed phonemes back from their current alpha. The hints button itself is not
     * changed here.
     */
    public void startDismissShowHintsAnimation() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        PhonemeView phonemeView;
        int index = 0;

        ObjectAnimator objectAnimatorAlphaBack = ObjectAnimator.ofFloat(mImageViewBack, View.ALPHA, 0.5f, 1.0f).setDuration(200);
        animatorList.add(objectAnimatorAlphaBack);

        ObjectAnimator objectAnimatorAlphaLevelNumber = ObjectAnimator.ofFloat(mTextViewLevelNumber, View.ALPHA, 0.5f, 1.0f).setDuration(200);
        animatorList.add(objectAnimatorAlphaLevelNumber);

        ObjectAnimator objectAnimatorAlphaAnswer = ObjectAnimator.ofFloat(mImageViewAnswer, View.ALPHA, 0.5f, 1.0f).setDuration(200);
        animatorList.add(objectAnimatorAlphaAnswer);

        ObjectAnimator objectAnimatorAlphaShare = ObjectAnimator.ofFloat(mImageViewShare, View.ALPHA, 0.5f, 1.0f).setDuration(200);
        animatorList.add(objectAnimatorAlphaShare);

        ObjectAnimator objectAnimatorScaleX, objectAnimatorAlpha, objectAnimatorScaleY;
        TextView mTextViewQuestionMark;

        // Animate each phoneme
        for (index = 0; index < mGame.getArrayListPhonemeView().size(); index++) {
            phonemeView = mGame.getArrayListPhonemeView().get(index);

            objectAnimatorScaleX = ObjectAnimator.ofFloat(phonemeView, View.SCALE_X, 0.85f, 1.0f).setDuration(200);
            animatorList.add(objectAnimatorScaleX);

            objectAnimatorScaleY = ObjectAnimator.ofFloat(phonemeView, View.SCALE_Y, 0.85f, 1.0f).setDuration(200);
            animatorList.add(objectAnimatorScaleY);

            if (!mGame.getArrayListHint().get(index).second && !mGame.getArrayListHintUsed().get(index)) {
                mTextViewQuestionMark = phonemeView.getTextViewQuestionMark();
                mTextViewQuestionMark.setAlpha(1.0f);

                objectAnimatorAlpha = ObjectAnimator.ofFloat(mTextViewQuestionMark, View.ALPHA, 1.0f, 0.0f).setDuration(200);
                animatorList.add(objectAnimatorAlpha);
            }
            else {
                // Starts from the phoneme's current alpha, which is 0.5 when it was dimmed on
                // entry.
                objectAnimatorAlpha = ObjectAnimator.ofFloat(phonemeView, View.ALPHA, phonemeView.getAlpha(), 1.0f).setDuration(200);
                animatorList.add(objectAnimatorAlpha);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mAnimationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hint mode ends only here, after the 200 ms set; until then phoneme taps still
                // spend hints.
                mAnimationInProgress = false;

                isHintsShow = false;

                PhonemeView phonemeView;
                TextView mTextViewQuestionMark;

                for (int i = 0; i < mGame.getArrayListPhonemeView().size(); i++) {
                    phonemeView = mGame.getArrayListPhonemeView().get(i);

                    // Marks are hidden, not removed, so the next hint mode can show them again;
                    // phonemes disabled on entry are enabled again.
                    if (!mGame.getArrayListHint().get(i).second && !mGame.getArrayListHintUsed().get(i)) {
                        mTextViewQuestionMark = phonemeView.getTextViewQuestionMark();
                        mTextViewQuestionMark.setVisibility(View.INVISIBLE);
                    }
                    else {
                        phonemeView.setEnabled(true);
                    }
                }

                mImageViewBack.setEnabled(true);
                mImageViewAnswer.setEnabled(true);
                mImageViewShare.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        set.start();
    }

    /**
     * Grows one phoneme to the images layout's full width as a square and centers it vertically,
     * while the rest of the screen dims to half. The inner image, text size and margins grow by
     * the zoom ratio only when this phoneme's hint was used.
     */
    private void zoomOnPhoneme(final int indexPhonemeToZoom) {
        ArrayList<Animator> animatorList = new ArrayList<>();

        final PhonemeView mPhonemeView = mGame.getArrayListPhonemeView().get(indexPhonemeToZoom);
        final RelativeLayout.LayoutParams mPhonemeViewParams = (RelativeLayout.LayoutParams) mPhonemeView.getLayoutParams();

        valueAnimatorWidth = ValueAnimator.ofInt(mPhonemeView.getMeasuredWidth(), mRelativeLayoutImages.getMeasuredWidth()).setDuration(350);
        valueAnimatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Width and height both follow the width animator, keeping the view square.
                mPhonemeViewParams.width = (int) valueAnimator.getAnimatedValue();
                mPhonemeViewParams.height = (int) valueAnimator.getAnimatedValue();

                mPhonemeView.requestLayout();
            }
        });
        animatorList.add(valueAnimatorWidth);

        objectAnimatorX = ObjectAnimator.ofFloat(mPhonemeView, "x", mPhonemeView.getX(), 0.0f).setDuration(350);
        animatorList.add(objectAnimatorX);

        // The vertical target centers the square: a layout 900 px wide and 1200 px tall gives y =
        // (1200 - 900) / 2 = 150.
        int mDiff = mRelativeLayoutImages.getMeasuredHeight() - mRelativeLayoutImages.getMeasuredWidth();
        objectAnimatorY = ObjectAnimator.ofFloat(mPhonemeView, "y", mPhonemeView.getY(), (mDiff / 2)).setDuration(350);
        animatorList.add(objectAnimatorY);

        final ImageView mImageViewPhoneme = mPhonemeView.getImageView();
        final ViewGroup.LayoutParams mImageViewPhonemeParams = mImageViewPhoneme.getLayoutParams();

        final TextView mTextView = mPhonemeView.getTextView();
        final LinearLayout mLinearLayout = mPhonemeView.getLinearLayout();
        final LinearLayout.LayoutParams mTextViewParams = (LinearLayout.LayoutParams) mTextView.getLayoutParams();

        if (mGame.getArrayListHintUsed().get(indexPhonemeToZoom)) {
            final int zoomRatio;

            if (Collections.max(repartitionPhonemeByRow) <= 2) {
                zoomRatio = 3;
            }
            else {
                zoomRatio = Collections.max(repartitionPhonemeByRow);
            }

            // The inner image grows by the zoom ratio, so a 100 px image at ratio 3 becomes 300
            // px.
            valueAnimatorImageViewWidth = ValueAnimator.ofInt(mImageViewPhoneme.getMeasuredWidth(), mImageViewPhoneme.getMeasuredWidth() * zoomRatio).setDuration(350);
            valueAnimatorImageViewWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mImageViewPhonemeParams.width = (int) valueAnimator.getAnimatedValue();

                    mImageViewPhoneme.requestLayout();
                }
            });
            animatorList.add(valueAnimatorImageViewWidth);

            valueAnimatorImageViewHeight = ValueAnimator.ofInt(mImageViewPhoneme.getMeasuredHeight(), mImageViewPhoneme.getMeasuredHeight() * zoomRatio).setDuration(350);
            valueAnimatorImageViewHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mImageViewPhonemeParams.height = (int) valueAnimator.getAnimatedValue();

                    mImageViewPhoneme.requestLayout();
                }
            });
            animatorList.add(valueAnimatorImageViewHeight);

            // Text size is read with getTextSize and written with COMPLEX_UNIT_PX, both in pixels,
            // so the scaling is applied to the same unit.
            valueAnimatorTextViewTextSize = ValueAnimator.ofFloat(mTextView.getTextSize(), mTextView.getTextSize() * zoomRatio).setDuration(350);
            valueAnimatorTextViewTextSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) valueAnimator.getAnimatedValue());

                    mTextView.requestLayout();
                }
            });
            animatorList.add(valueAnimatorTextViewTextSize);

            // Margins scale with the content so the layout inside the phoneme keeps its
            // proportions.
            ValueAnimator valueAnimatorTextView = ValueAnimator.ofInt(mTextViewParams.topMargin, mTextViewParams.topMargin * zoomRatio).setDuration(350);
            valueAnimatorTextView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mTextViewParams.topMargin = (int) valueAnimator.getAnimatedValue();

                    mTextView.requestLayout();
                }
            });
            animatorList.add(valueAnimatorTextView);

            final FrameLayout.LayoutParams mLinearLayoutParams = (FrameLayout.LayoutParams) mLinearLayout.getLayoutParams();

            ValueAnimator valueAnimatorLinearLayout = ValueAnimator.ofInt(mLinearLayoutParams.topMargin, mLinearLayoutParams.topMargin * zoomRatio).setDuration(350);
            valueAnimatorLinearLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mLinearLayoutParams.topMargin = (int) valueAnimator.getAnimatedValue();

                    mLinearLayout.requestLayout();
                }
            });
            animatorList.add(valueAnimatorLinearLayout);
        }

        objectAnimatorOpacityRelativeLayoutTop = ObjectAnimator.ofFloat(mRelativeLayoutTop, "alpha", 1.0f, 0.5f).setDuration(350);
        animatorList.add(objectAnimatorOpacityRelativeLayoutTop);

        objectAnimatorOpacityImageViewAnswer = ObjectAnimator.ofFloat(mImageViewAnswer, "alpha", 1.0f, 0.5f).setDuration(350);
        animatorList.add(objectAnimatorOpacityImageViewAnswer);

        objectAnimatorOpacityImageViewShare = ObjectAnimator.ofFloat(mImageViewShare, "alpha", 1.0f, 0.5f).setDuration(350);
        animatorList.add(objectAnimatorOpacityImageViewShare);

        // The hints area dims only when no hint can be bought for this phoneme, matching the
        // button disabled in onTouch.
        if (mGame.getArrayListHint().get(indexPhonemeToZoom).second || mGame.getArrayListHintUsed().get(indexPhonemeToZoom)) {
            objectAnimatorOpacityFrameLayoutHints = ObjectAnimator.ofFloat(mFrameLayoutHints, View.ALPHA, 1.0f, 0.5f).setDuration(350);
            animatorList.add(objectAnimatorOpacityFrameLayoutHints);
        }

        // Every other phoneme fades to half so the zoomed one stands out.
        for (int i = 0; i < mGame.getArrayListPhonemeView().size(); i++) {
            if (i != indexPhonemeToZoom) {
                PhonemeView mPhonemeViewTmp = mGame.getArrayListPhonemeView().get(i);

                ObjectAnimator objectAnimatorAlphaPhonemeView = ObjectAnimator.ofFloat(mPhonemeViewTmp, View.ALPHA, 1.0f, 0.5f).setDuration(350);
                animatorList.add(objectAnimatorAlphaPhonemeView);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Currently disabled in touch listener
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the zoomed phoneme becomes clickable again; the others stay off until
                // dezoomOnPhoneme ends.
                mGame.getArrayListPhonemeView().get(indexPhonemeToZoom).setClickable(true);

                mPhonemeIsZoomed = true;
                mAnimationInProgress = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        set.start();
    }

    /**
     * Reverses zoomOnPhoneme for indexPhonemeToAnimate, returning to the size and position saved on
     * the tap. Inner sizes are divided with integer division by the ratio used to grow them, so
     * that ratio must still come from the same row split. At the end all buttons and phonemes are
     * enabled and clickable again.
     */
    public void dezoomOnPhoneme() {
        // Set at once so a second tap during the 350 ms return is ignored.
        mAnimationInProgress = true;

        ArrayList<Animator> animatorList = new ArrayList<>();

        final PhonemeView mPhonemeView = mGame.getArrayListPhonemeView().get(indexPhonemeToAnimate);
        final RelativeLayout.LayoutParams mPhonemeViewParams = (RelativeLayout.LayoutParams) mPhonemeView.getLayoutParams();

        // Starts from the current laid-out width and height and returns each to the value captured
        // on the tap.
        valueAnimatorWidth = ValueAnimator.ofInt(mPhonemeView.getWidth(), mPhonemeViewClickedWidth).setDuration(350);
        valueAnimatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mPhonemeViewParams.width = (int) valueAnimator.getAnimatedValue();

                mPhonemeView.requestLayout();
            }
        });
        animatorList.add(valueAnimatorWidth);

        valueAnimatorHeight = ValueAnimator.ofInt(mPhonemeView.getHeight(), mPhonemeViewClickedHeight).setDuration(350);
        valueAnimatorHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mPhonemeViewParams.height = (int) valueAnimator.getAnimatedValue();

                mPhonemeView.requestLayout();
            }
        });
        animatorList.add(valueAnimatorHeight);

        objectAnimatorX = ObjectAnimator.ofFloat(mPhonemeView, "x", mPhonemeView.getX(), mPhonemeViewClickedX).setDuration(350);
        animatorList.add(objectAnimatorX);

        objectAnimatorY = ObjectAnimator.ofFloat(mPhonemeView, "y", mPhonemeView.getY(), mPhonemeViewClickedY).setDuration(350);
        animatorList.add(objectAnimatorY);

        final ImageView mImageViewPhoneme = mPhonemeView.getImageView();
        final ViewGroup.LayoutParams mImageViewPhonemeParams = mImageViewPhoneme.getLayoutParams();

        final TextView mTextView = mPhonemeView.getTextView();
        final LinearLayout mLinearLayout = mPhonemeView.getLinearLayout();
        final LinearLayout.LayoutParams mTextViewParams = (LinearLayout.LayoutParams) mTextView.getLayoutParams();

        // Same test as on the way in, so inner sizes shrink only where zoomOnPhoneme grew them: an
        // image grown from 300 to 900 px at ratio 3 comes back to 300 px.
        if (mGame.getArrayListHintUsed().get(indexPhonemeToAnimate)) {
            final int dezoomRatio;

            if (Collections.max(repartitionPhonemeByRow) <= 2) {
                dezoomRatio = 3;
            }
            else {
                dezoomRatio = Collections.max(repartitionPhonemeByRow);
            }

            valueAnimatorImageViewWidth = ValueAnimator.ofInt(mImageViewPhoneme.getMeasuredWidth(), mImageViewPhoneme.getMeasuredWidth() / dezoomRatio).setDuration(350);
            valueAnimatorImageViewWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mImageViewPhonemeParams.width = (int) valueAnimator.getAnimatedValue();

                    mImageViewPhoneme.requestLayout();
                }
            });
            animatorList.add(valueAnimatorImageViewWidth);

            valueAnimatorImageViewHeight = ValueAnimator.ofInt(mImageViewPhoneme.getMeasuredHeight(), mImageViewPhoneme.getMeasuredHeight() / dezoomRatio).setDuration(350);
            valueAnimatorImageViewHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mImageViewPhonemeParams.height = (int) valueAnimator.getAnimatedValue();

                    mImageViewPhoneme.requestLayout();
                }
            });
            animatorList.add(valueAnimatorImageViewHeight);

            valueAnimatorTextViewTextSize = ValueAnimator.ofFloat(mTextView.getTextSize(), mTextView.getTextSize() / dezoomRatio).setDuration(350);
            valueAnimatorTextViewTextSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) valueAnimator.getAnimatedValue());

                    mTextView.requestLayout();
                }
            });
            animatorList.add(valueAnimatorTextViewTextSize);

            ValueAnimator valueAnimatorTextView = ValueAnimator.ofInt(mTextViewParams.topMargin, mTextViewParams.topMargin / dezoomRatio).setDuration(350);
            valueAnimatorTextView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mTextViewParams.topMargin = (int) valueAnimator.getAnimatedValue();

                    mTextView.requestLayout();
                }
            });
            animatorList.add(valueAnimatorTextView);

            final FrameLayout.LayoutParams mLinearLayoutParams = (FrameLayout.LayoutParams) mLinearLayout.getLayoutParams();

            ValueAnimator valueAnimatorLinearLayout = ValueAnimator.ofInt(mLinearLayoutParams.topMargin, mLinearLayoutParams.topMargin / dezoomRatio).setDuration(350);
            valueAnimatorLinearLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mLinearLayoutParams.topMargin = (int) valueAnimator.getAnimatedValue();

                    mLinearLayout.requestLayout();
                }
            });
            animatorList.add(valueAnimatorLinearLayout);
        }

        // Restores the controls that zoomOnPhoneme dimmed to half.
        objectAnimatorOpacityRelativeLayoutTop = ObjectAnimator.ofFloat(mRelativeLayoutTop, "alpha", 0.5f, 1.0f).setDuration(350);
        animatorList.add(objectAnimatorOpacityRelativeLayoutTop);

        objectAnimatorOpacityImageViewAnswer = ObjectAnimator.ofFloat(mImageViewAnswer, "alpha", 0.5f, 1.0f).setDuration(350);
        animatorList.add(objectAnimatorOpacityImageViewAnswer);

        objectAnimatorOpacityImageViewShare = ObjectAnimator.ofFloat(mImageViewShare, "alpha", 0.5f, 1.0f).setDuration(350);
        animatorList.add(objectAnimatorOpacityImageViewShare);

        if (mGame.getArrayListHint().get(indexPhonemeToAnimate).second || mGame.getArrayListHintUsed().get(indexPhonemeToAnimate)) {
            objectAnimatorOpacityFrameLayoutHints = ObjectAnimator.ofFloat(mFrameLayoutHints, View.ALPHA, 0.5f, 1.0f).setDuration(350);
            animatorList.add(objectAnimatorOpacityFrameLayoutHints);
        }

        for (int i = 0; i < mGame.getArrayListPhonemeView().size(); i++) {
            if (i != indexPhonemeToAnimate) {
                ObjectAnimator objectAnimatorAlphaPhonemeView = ObjectAnimator.ofFloat(mGame.getArrayListPhonemeView().get(i), View.ALPHA, 0.5f, 1.0f).setDuration(350);
                animatorList.add(objectAnimatorAlphaPhonemeView);
            }
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The zoomed phoneme stops taking clicks during the return.
                mGame.getArrayListPhonemeView().get(indexPhonemeToAnimate).setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mImageViewBack.setEnabled(true);
                mImageViewAnswer.setEnabled(true);
                mImageViewShare.setEnabled(true);

                if (!mImageViewHints.isEnabled()) {
                    mImageViewHints.setEnabled(true);
                }

                for (int i = 0; i < mGame.getArrayListPhonemeView().size(); i++) {
                    mGame.getArrayListPhonemeView().get(i).setClickable(true);
                }

                mPhonemeIsZoomed = false;
                mAnimationInProgress = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        set.start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every loader queries the content provider under KRContract.BASE_CONTENT_URI; the path
        // and selection decide what comes back. LIMIT is appended to the sort order string, which
        // relies on that string being placed at the end of the SQL, after ORDER BY.
        CursorLoader loader = null;

        switch (id) {
            case LEVEL_LOADER_ID:
                // Counts found progression rows of the current locale. The selection names the
                // aliases RP and R, so the query behind rebus_progression_count must define both;
                // 5 found rows make the level 5.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression_count"),
                        new String[] {
                                String.format("COUNT(*) as %s", ALIAS_COUNT_REBUS_FOUND)
                        },
                        String.format("%s = ? AND %s.%s = ? AND %s.%s = %s.%s",
                                "FOUND",
                                "RP",
                                "ID_LOCALE",
                                "RP",
                                "ID_REBUS",
                                "R",
                                "_id"),
                        new String[] {
                                String.valueOf(1),
                                String.valueOf(GameSettingsManager.getGameLocale().getId())
                        },
                        null
                );
                break;
            case LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID:
                // The first played rebus of this locale still not found, by POSITION. The _id =
                // ID_REBUS term compares two columns rather than binding a value.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/last_rebus_played"),
                        null,
                        String.format("%s = %s AND %s = ? AND %s = ?",
                                "_id",
                                "ID_REBUS",
                                "ID_LOCALE",
                                "FOUND"),
                        new String[] {
                                String.valueOf(GameSettingsManager.getGameLocale().getId()),
                                String.valueOf(0)
                        },
                        String.format("%s LIMIT 1",
                                "POSITION")
                );
                break;
            case LAST_REBUS_PLAYED_LOADER_ID:
                // Same without the FOUND filter: the first played rebus in POSITION order.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/last_rebus_played"),
                        null,
                        String.format("%s = %s AND %s = ?",
                                "_id",
                                "ID_REBUS",
                                "ID_LOCALE"),
                        new String[] {
                                String.valueOf(GameSettingsManager.getGameLocale().getId())
                        },
                        String.format("%s LIMIT 1",
                                "POSITION")
                );
                break;
            case REBUS_ORDER_LOADER_ID:
                // The first rebus by POSITION with no progression row in this locale, that is,
                // never played.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus"),
                        null,
                        String.format("NOT EXISTS (SELECT 1 FROM %s WHERE %s = %s AND %s = ?)",
                                "REBUS_PROGRESSION",
                                "_id",
                                "ID_REBUS",
                                "ID_LOCALE"),
                        new String[] {
                                String.valueOf(GameSettingsManager.getGameLocale().getId())
                        },
                        String.format("%s LIMIT 1",
                                "POSITION")
                );
                break;
            case REBUS_RANDOM_LOADER_ID:
                // A random never-played rebus at the Game's current difficulty; onLoadFinished
                // raises the difficulty from 0 up to 2 on empty results.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus"),
                        null,
                        String.format("NOT EXISTS (SELECT 1 FROM %s WHERE %s = %s AND %s = ?) AND %s = ?",
                                "REBUS_PROGRESSION",
                                "_id",
                                "ID_REBUS",
                                "ID_LOCALE",
                                "DIFFICULTY"),
                        new String[] {
                                String.valueOf(GameSettingsManager.getGameLocale().getId()),
                                String.valueOf(mGame.getDifficulty())
                        },
                        "RANDOM() LIMIT 1"
                );
                break;
            case PHONEME_SYMBOL_LOADER_ID:
                // Phonemes of the current rebus in RPH.POSITION order, so the list index matches
                // the position. The positional format expands to R._id = RPH.ID_REBUS AND P._id =
                // RPH.ID_PHONEME AND R._id = ?.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/phonemes"),
                        new String[] {
                                String.format("%s.%s",
                                        "P",
                                        "_id"),
                                String.format("%s.%s",
                                        "P",
                                        "WORD"),
                                String.format("%s.%s",
                                        "P",
                                        "SYMBOL"),
                                String.format("%s.%s",
                                        "P",
                                        "DISALLOWED_HINT")
                        },
                        String.format("%1$s.%2$s = %3$s.%4$s AND %5$s.%6$s = %3$s.%7$s AND %1$s.%2$s = ?",
                                "R",
                                "_id",
                                "RPH",
                                "ID_REBUS",
                                "P",
                                "_id",
                                "ID_PHONEME"),
                        new String[] {
                                String.valueOf(mGame.getId())
                        },
                        String.format("%s.%s ASC",
                                "RPH",
                                "POSITION")
                );
                break;
            case HINTS_STATE_LOADER_ID:
                // Progression row for the rebus id in args and this locale; args must be the
                // Bundle built by getHintsState.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression"),
                        null,
                        String.format("%s = ? AND %s = ?",
                                "ID_REBUS",
                                "ID_LOCALE"),
                        new String[] {
                                String.valueOf(args.getInt(INDEX_REBUS_TO_LOAD_KEY)),
                                String.valueOf(GameSettingsManager.getGameLocale().getId())
                        },
                        String.format("%s LIMIT 1",
                                "ID_REBUS")
                );
                break;
            case POSITION_PLAYED_LOADER_ID:
                // Played rebus with the id from args, used to replay a chosen rebus.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/last_rebus_played"),
                        null,
                        String.format("%s = ? AND %s = ? AND %s = %s",
                                "ID_REBUS",
                                "ID_LOCALE",
                                "ID_REBUS",
                                "_id"),
                        new String[] {
                                String.valueOf(args.getInt(INDEX_REBUS_TO_LOAD_KEY)),
                                String.valueOf(GameSettingsManager.getGameLocale().getId())
                        },
                        String.format("%s LIMIT 1",
                        "ID_REBUS")
                );
                break;
            case NEXT_REBUS_LOADER_ID:
                // Played rebus whose POSITION_PLAYED equals the current level.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/last_rebus_played"),
                        null,
                        String.format("%s = ? AND %s = ? AND %s = %s",
                                "POSITION_PLAYED",
                                "ID_LOCALE",
                                "ID_REBUS",
                                "_id"),
                        new String[] {
                                String.valueOf(mGame.getLevel()),
                                String.valueOf(GameSettingsManager.getGameLocale().getId())
                        },
                        String.format("%s LIMIT 1",
                                "POSITION_PLAYED")
                );
                break;
            case IS_PROGRESSION_EXISTED_LOADER_ID:
                // Tells whether a progression row already exists for this rebus and locale.
                loader = new CursorLoader(
                        getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression"),
                        null,
                        String.format("%s = ? AND %s = ?",
                                "ID_LOCALE",
                                "ID_REBUS"),
                        new String[] {
                                String.valueOf(GameSettingsManager.getGameLocale().getId()),
                                String.valueOf(mGame.getId())
                        },
                        String.format("%s LIMIT 1",
                                "ID_REBUS")
                );
                break;
            default:
                // An unknown id fails loudly instead of returning a null loader.
                throw new UnsupportedOperationException(String.format("Unknown loader id: %d", id));
        }

        return loader;
    }

	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Results are dropped when the cursor is null or the fragment is detached. Each case must
		// read what it needs before the switch ends, because the cursor is closed right after it.
		if (data != null && isAdded()) {
			switch (loader.getId()) {
			case LEVEL_LOADER_ID:
                // The count of found rebus is the zero-based level of the next one: 5 found means
                // level 5.
                if (data.moveToFirst()) {
                    mGame.setLevel(data.getInt(data.getColumnIndex(ALIAS_COUNT_REBUS_FOUND)));
                    mGame.setIsAlreadyFound(false);

                    getLastRebusPlayedNotFound();
                }

				break;
			case LAST_REBUS_PLAYED_NOT_FOUND_LOADER_ID:
                if (data.moveToFirst()) {
                    setData(data);
                }
                else {
                    // Below count_fix_rebus, new rebus come in fixed POSITION order; from then on
                    // they are random, starting at difficulty 0.
                    if (mGame.getLevel() < getResources().getInteger(R.integer.count_fix_rebus)) {
                        getOrderRebus();
                    }
                    else {
                        mGame.setDifficulty(0);
                        getRandomRebus();
                    }
                }

                break;
                // Last fallback when no unplayed rebus is left: the first played one in POSITION
                // order, found since no unfound one is left, is replayed at its level as found.
                case LAST_REBUS_PLAYED_LOADER_ID:
                    if (data.moveToFirst()) {
                        mGame.setLevel(data.getInt(data.getColumnIndex("POSITION_PLAYED")));
                        mGame.setId(data.getInt(data.getColumnIndex("ID_REBUS")));
                        mGame.setIsAlreadyFound(true);

                        setData(data);
                    }

                    break;
                case REBUS_ORDER_LOADER_ID:
                    if (data.moveToFirst()) {
                        setData(data);
                    }
                    else {
                        getLastRebusPlayed();
                    }

                    break;
                case REBUS_RANDOM_LOADER_ID:
                    if (data.moveToFirst()) {
                        setData(data);
                    }
                    else {
                        // An empty result at difficulty 0 retries at 1, then at 2; empty at 2
                        // falls back to replaying a played rebus.
                        if (mGame.getDifficulty() < 2) {
                            mGame.setDifficulty(mGame.getDifficulty() + 1);
                            getRandomRebus();
                        }
                        else {
                            getLastRebusPlayed();
                        }
                    }

                    break;
                case PHONEME_SYMBOL_LOADER_ID:
                    if (data.moveToFirst()) {
                        String phonemeSymbol, phonemeWord;
                        boolean phonemeDisallowedHint;
                        ArrayList<Integer> arrayListPhonemesSymbol = new ArrayList<>();
                        ArrayList<Pair<String, Boolean>> arrayListHint = new ArrayList<>();
                        Pair<String, Boolean> pairHint;
                        ArrayList<Boolean> arrayListHintUsed;

                        // SYMBOL must be numeric text, since Integer.valueOf parses it. Each row
                        // also yields a pair of hint word and disallowed flag.
                        do {
                            phonemeSymbol = data.getString(data.getColumnIndex("SYMBOL"));
                            arrayListPhonemesSymbol.add(Integer.valueOf(phonemeSymbol));

                            phonemeWord = data.getString(data.getColumnIndex("WORD"));
                            // Boolean.parseBoolean is true only for the text "true" in any letter case;
                            // "1" reads as false.
                            phonemeDisallowedHint = Boolean.parseBoolean(data.getString(data.getColumnIndex("DISALLOWED_HINT")));
                            pairHint = new Pair<>(phonemeWord, phonemeDisallowedHint);
                            arrayListHint.add(pairHint);
                        } while (data.moveToNext());

                        mGame.setArrayListPhonemesSymbol(arrayListPhonemesSymbol);
                        mGame.setArrayListHint(arrayListHint);

                        // An empty used list means no saved state was loaded, because setData
                        // cleared it, so every hint starts unused. A list restored by the
                        // hints-state case is kept.
                        if (mGame.getArrayListHintUsed().size() == 0) {
                            arrayListHintUsed = new ArrayList<>();

                            for (int i = 0; i < mGame.getArrayListHint().size(); i++) {
                                arrayListHintUsed.add(false);
                            }

                            mGame.setArrayListHintUsed(arrayListHintUsed);
                        }

                        // Before showing the rebus, make sure a progression row exists; it is
                        // created when missing.
                        isProgressionExisted();
                    }

                    break;
                case HINTS_STATE_LOADER_ID:
                    if (data.moveToFirst()) {
                        try {
                            // The stored text is unwrapped before parsing: each backslash-quote
                            // pair becomes a single quote and the first and last characters are
                            // dropped. Stored text "{\"hints_state\":[true,false]}", outer quotes
                            // included, becomes {'hints_state':[true,false]}, which org.json
                            // accepts because it allows single-quoted names.
                            String mHintsStateStr = data.getString(data.getColumnIndex("HINTS_STATE"));
                            mHintsStateStr = mHintsStateStr.replace("\\\"", "\'");

                            JSONObject jsonObjectHintsState = new JSONObject(mHintsStateStr.substring(1, mHintsStateStr.length() - 1));
                            JSONArray jsonArrayHintsState = jsonObjectHintsState.getJSONArray("hints_state");

                            ArrayList<Boolean> arrayListHintUsed = new ArrayList<>();

                            for (int i = 0; i < jsonArrayHintsState.length(); i++) {
                                arrayListHintUsed.add(jsonArrayHintsState.getBoolean(i));
                            }

                            mGame.setArrayListHintUsed(arrayListHintUsed);

                            // Phonemes load only after the saved state is set, so the phoneme case
                            // keeps it. On a JSON error the chain stops here.
                            getPhonemesSymbol();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case POSITION_PLAYED_LOADER_ID:
                    if (data.moveToFirst()) {
                        // Replaying a chosen rebus: its stored position becomes the level and it
                        // counts as already found, so onStop saves nothing for it.
                        mGame.setLevel(data.getInt(data.getColumnIndex("POSITION_PLAYED")));
                        mGame.setId(data.getInt(data.getColumnIndex("ID_REBUS")));
                        mGame.setIsAlreadyFound(true);

                        setData(data);
                    }

                    break;
                case NEXT_REBUS_LOADER_ID:
                    if (data.moveToFirst()) {
                        // A found row at this level is replayed; otherwise the normal not-found
                        // lookup runs.
                        if (data.getInt(data.getColumnIndex("FOUND")) == 1) {
                            mGame.setId(data.getInt(data.getColumnIndex("ID_REBUS")));
                            mGame.setIsAlreadyFound(true);

                            setData(data);
                        }
                        else {
                            mGame.setIsAlreadyFound(false);

                            getLastRebusPlayedNotFound();
                        }
                    }

                    break;
                case IS_PROGRESSION_EXISTED_LOADER_ID:
                    if (data.moveToFirst()) {
                        // A row whose cursor includes HINTS_STATE goes straight to layout. Without
                        // that column, or with no row at all, a progression row is inserted first
                        // and onInsertComplete lays out the rebus.
                        if (data.getColumnIndex("HINTS_STATE") != -1) { // HINTS_STATE into data
                            mDataIsSet = true;
                            mUIIsSetup = true;

                            setUI();
                        }
                        else {
                            createProgression();
                        }
                    }
                    else {
                        createProgression();
                    }

                    break;
                default:
                    throw new UnsupportedOperationException(String.format("Unknown loader id: %d", loader.getId()));
            }

            data.close();
        }
	}

	@Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * Only forwards to the host, which does the dismissal; isEndOfGame passes through unchanged.
     */
    public void startDismissGameAnimation(boolean isEndOfGame) {
        if (mGameFragmentListenerWeakRef != null && mGameFragmentListenerWeakRef.get() != null) {
            mGameFragmentListenerWeakRef.get().onDismissGameFinished(isEndOfGame);
        }
    }

    /**
     * Clears the animation flag left set by startAnimationRebusFound, then tells the host the new
     * level.
     */
    public void startDismissGameGoodAnswerAnimation() {
        mAnimationInProgress = false;

        if (mGameFragmentListenerWeakRef != null && mGameFragmentListenerWeakRef.get() != null) {
            mGameFragmentListenerWeakRef.get().onDismissGameGoodAnswerFinished(mGame.getLevel());
        }
    }

    /**
     * Handles a correct answer: logs the level just solved, which is level + 1 before the
     * increment, moves to the next level and closes the answer screen. A new rebus then saves
     * FOUND and waits for onUpdateComplete; an already-found one animates at once.
     */
    @Override
    public void onGoodAnswer() {
        FacebookAnalyticsManager.logLevelAchieved(mGame.getLevel() + 1, mGame.getId(), mGame.getCountHintUsed());

        mGame.setLevel(mGame.getLevel() + 1);

        // Level 10 here means ten rebus solved in this progression.
        if (mGame.getLevel() == 10) {
            FacebookAnalyticsManager.logEngagedUser();
        }

        // Requests an interstitial when the new level is a multiple of periodicity_interstitial,
        // ahead of setData's display check at that same level.
        if (mGame.getLevel() % getResources().getInteger(R.integer.periodicity_interstitial) == 0 && mGameFragmentListenerWeakRef != null && mGameFragmentListenerWeakRef.get() != null) {
            mGameFragmentListenerWeakRef.get().requestInterstitial();
        }

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (answerFragment != null) {
            fragmentTransaction.remove(answerFragment);
            fragmentManager.popBackStack();

            fragmentTransaction.commitAllowingStateLoss();

            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            answerFragment = null;
        }

        // The found animation for a new rebus waits until the update reports that one row changed.
        if (!mGame.isAlreadyFound()) {
            saveProgression(true);
        }
        else {
            startAnimationRebusFound();
        }
    }

    /**
     * Inserts an unfound progression row with the current hints state and the level as
     * POSITION_PLAYED; onInsertComplete then lays out the rebus. The id must already be set on
     * mGame.
     */
    private void createProgression() {
        if (mNotifyingAsyncQueryHandler == null) {
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        }

        // The hints state is serialized with Gson; the hints-state loader later unwraps this text
        // before parsing it.
        String hintsStateJson = mGson.toJson(mGame.getHintsState());

        ContentValues contentValues = new ContentValues(5);
        contentValues.put("ID_REBUS", mGame.getId());
        contentValues.put("ID_LOCALE", GameSettingsManager.getGameLocale().getId());
        contentValues.put("FOUND", false);
        contentValues.put("HINTS_STATE", hintsStateJson);
        contentValues.put("POSITION_PLAYED", mGame.getLevel());

        // AsyncQueryHandler runs the insert off the calling thread and reports through
        // onInsertComplete with the same token.
        mNotifyingAsyncQueryHandler.startInsert(TOKEN_INSERT_PROGRESSION, null, Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression"), contentValues);
    }

    /**
     * Updates FOUND and HINTS_STATE, matching only a row still at FOUND 0 for this rebus and
     * locale. The boolean travels as the cookie, so onUpdateComplete knows whether to start the
     * win animation.
     */
    private void saveProgression(boolean answerIsFound) {
        if (mNotifyingAsyncQueryHandler == null) {
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        }

        String hintsStateJson = mGson.toJson(mGame.getHintsState());

        ContentValues contentValues = new ContentValues(2);
        contentValues.put("FOUND", answerIsFound);
        contentValues.put("HINTS_STATE", hintsStateJson);

        mNotifyingAsyncQueryHandler.startUpdate(
                TOKEN_UPDATE_PROGRESSION,
                answerIsFound,
                Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression"),
                contentValues,
                String.format("%s = ? AND %s = ? AND %s == ?",
                        "ID_REBUS",
                        "ID_LOCALE",
                        "FOUND"),
                new String[]{
                        String.valueOf(mGame.getId()),
                        String.valueOf(GameSettingsManager.getGameLocale().getId()),
                        String.valueOf(0)
                }
        );
    }

    /**
     * Unlike saveProgression, the filter has no FOUND term, so solved rows get their hints state
     * updated too.
     */
    private void saveHintsState() {
        if (mNotifyingAsyncQueryHandler == null) {
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        }

        String hintsStateJson = mGson.toJson(mGame.getHintsState());

        ContentValues contentValues = new ContentValues(1);
        contentValues.put("HINTS_STATE", hintsStateJson);

        mNotifyingAsyncQueryHandler.startUpdate(
                TOKEN_UPDATE_HINTS_STATE,
                null,
                Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression"),
                contentValues,
                String.format("%s = ? AND %s = ?",
                        "ID_LOCALE",
                        "ID_REBUS"),
                new String[] {
                        String.valueOf(GameSettingsManager.getGameLocale().getId()),
                        String.valueOf(mGame.getId())
                });
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        // The win animation starts only if exactly one row changed and the cookie says found. A
        // row already marked found matches nothing, so the result is 0 and no animation runs.
        if (token == TOKEN_UPDATE_PROGRESSION) {
            if (result == 1) {
                boolean answerIsFound = (boolean) cookie;

                if (answerIsFound) {
                    startAnimationRebusFound();
                }
            }
        }
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        Log.d("KR", String.format("onInsertComplete -- token: %d - uri: %s", token, uri.toString()));

        // The new row exists, so the rebus counts as played and the layout can be built.
        if (token == TOKEN_INSERT_PROGRESSION) {
            mDataIsSet = true;
            mUIIsSetup = true;

            mGame.setIsAlreadyPlayed(true);

            setUI();
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {}
}
