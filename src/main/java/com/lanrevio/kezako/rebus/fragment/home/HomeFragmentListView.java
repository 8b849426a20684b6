/*
 * Shows the home list: a full-screen header with a title and a play button, followed by one row
 * per level with a reward row inserted after each block of levels. Each resume restores the saved
 * scroll position and runs three chained cursor loaders: the rebus count, then the found rebus for
 * the game locale, then the reward progression. The last result calls fillUILevels, which builds
 * the list. Animations zoom a floating copy of a level number (mTextViewShapeToAnim) to or from
 * its row while scrolling is off, then hand control to the host through HomeFragmentListener.
 * Consuming a reward runs an asynchronous update, or an insert when no row matched, before the
 * bonus dialog opens and hints are credited.
 */
package com.lanrevio.kezako.rebus.fragment.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.adapter.HomeAdapter;
import com.lanrevio.kezako.rebus.callback.AsyncQueryListener;
import com.lanrevio.kezako.rebus.callback.HomeFragmentListener;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.database.KRContract;
import com.lanrevio.kezako.rebus.database.NotifyingAsyncQueryHandler;
import com.lanrevio.kezako.rebus.dialog.BonusHintsDialog;
import com.lanrevio.kezako.rebus.dialog.EndOfGameDialog;
import com.lanrevio.kezako.rebus.fragment.BaseFragment;
import com.lanrevio.kezako.rebus.manager.GameSettingsManager;
import com.lanrevio.kezako.rebus.manager.PlayerManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.model.Level;
import com.lanrevio.kezako.rebus.model.Reward;
import com.lanrevio.kezako.rebus.util.AppLog;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.view.ListViewCustom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives clicks, list scroll events, loader results and content-provider write results. The
 * hosting context must implement HomeFragmentListener and is held through a WeakReference, so
 * every host call first checks checkListener.
 */
public class HomeFragmentListView extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<Cursor> , AsyncQueryListener {

    /** id for loaders */
    private static final int COUNT_REBUS_LOADER_ID = 1;
    /**
     * Loader ids share the activity's LoaderManager; onCreateLoader and onLoadFinished switch on
     * them, and onDestroyView destroys each one that exists.
     */
    private static final int REBUS_FOUND_LOADER_ID = 2;
    private static final int ALL_REWARD_LOADER_ID = 3;

    /**
     * Alias given to COUNT(*) in the count query so onLoadFinished can read the value by column
     * name.
     */
    private static final String ALIAS_COUNT_REBUS = "COUNT_REBUS";
    /**
     * key of arguments for this fragment
     */
    public static final String ENTER_ANIMATED_KEY = "enter_animated";
    /**
     * Preference key for the list's first visible position, written in onPause and read back in
     * onResume.
     */
    public static final String PREF_SCROLL_POSITION = "scroll_position";
    /**
     * Boolean argument that makes fillUILevels run startAnimationGoodAnswer, but only when
     * ENTER_ANIMATED_KEY is not also true.
     */
    public static final String ANIMATION_GOOD_ANSWER_TAG = "animation_good_answer";
    /**
     * Integer argument holding the 1-based number of the level just completed, read only together
     * with ANIMATION_GOOD_ANSWER_TAG.
     */
    public static final String LEVEL_COMPLETED_TAG = "level_completed";
    /**
     * Milliseconds; the minimum scroll time, and the time per screen of rows in
     * startDismissRebusClickedAnimation.
     */
    private static final int DEFAULT_SCROLL_DURATION = 300;
    /**
     * Milliseconds per list position, used to estimate how long the smooth scroll in
     * startAnimationShowLevels lasts before the reward opens.
     */
    private static final int DURATION_SMOOTH = 50;
    /**
     * Token passed to both the update and the fallback insert of reward progression; the
     * completion callbacks act only on this token.
     */
    private static final int TOKEN_UPDATE_REWARD_PROGRESSION = 1;
    private ListView mListViewHome;
    /**
     * Host callbacks; a weak reference so the fragment does not keep the host alive.
     */
    private WeakReference<HomeFragmentListener> mHomeFragmentListenerWeakRef;
    private HomeAdapter mHomeAdapter;
    private TextView mTextViewPlay;
    private ImageView mImageViewPlay;
    private RelativeLayout mRelativeLayoutRoot;
    private LinearLayout mLinearLayoutTitle;
    /**
     * Screen size comes from MainActivity in onActivityCreated and is used to size the header,
     * fade it, and centre rows.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Restored in onResume and applied with setSelection once the adapter is set.
     */
    private int mFirstVisiblePosition;
    /** array list of levels */
    private ArrayList<Level> arrayListLevel;
    /**
     * Mixed Level and Reward objects in display order; this becomes the adapter's data.
     */
    private ArrayList<Object> mArrayListItemsAdapter;
    /**
     * Rewards read from the reward progression table; only its size is used, as mCountReward.
     */
    private ArrayList<Reward> arrayListReward;
    /**
     * Read from the negative_margin_between_phoneme dimension; used as the divider height, to
     * shorten the header, and as a negative bottom margin on the play frame.
     */
    private int heightDivider;
    /**
     * Overlay text view that imitates a level cell during the zoom animations and is hidden when
     * they are not running.
     */
    private TextView mTextViewShapeToAnim;
    /**
     * Set to true by both row animations; only the good-answer animation sets it back to false
     * when it ends.
     */
    public static boolean isAnimated = false;
    /**
     * Next level to play, 1-based: the number of found rebus plus one, so 7 found rebus give 8.
     */
    private int mLevel;
    /**
     * Number of stored reward rows for the locale, increased after each reward is consumed.
     */
    private int mCountReward;
    /**
     * Created on the first reward save and reused after that; this fragment receives its
     * callbacks.
     */
    private NotifyingAsyncQueryHandler mNotifyingAsyncQueryHandler;
    /**
     * Total rebus count from the count loader; it is left unchanged when the query returns zero.
     */
    public static int mCountRebus;

    /**
     * Rebus ids of the found rows in POSITION_PLAYED order, so index i holds the rebus of level i
     * + 1.
     */
    private ArrayList<Integer> arrayListIndexRebusFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the menu button is wired here; the play button belongs to the list header, which
        // fillUILevels builds.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mRelativeLayoutRoot = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoot);
        mListViewHome = (ListView) view.findViewById(R.id.listViewHome);
        ImageView mImageViewMenu = (ImageView) view.findViewById(R.id.imageViewMenu);
        mTextViewShapeToAnim = (TextView) view.findViewById(R.id.textViewShapeToAnim);
        mImageViewMenu.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must be MainActivity for these casts to succeed.
        mScreenWidth = ((MainActivity) getActivity()).getScreenWidth();
        mScreenHeight = ((MainActivity) getActivity()).getScreenHeight();
        // Read once per activity creation, before any loader result can call fillUILevels.
        heightDivider = (int) AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme);
    }

    @Override
    public void onAttach(Context context) {
        // On newer platforms the framework's onAttach(Context) also calls the Activity overload
        // below, so both may run; each one stores the same reference.
        super.onAttach(context);

        // A host that does not implement HomeFragmentListener fails at attach time with a clear
        // message, instead of failing later at the first callback.
        try {
            mHomeFragmentListenerWeakRef = new WeakReference<>((HomeFragmentListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement HomeFragmentListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Older platforms call only this overload, so the listener is set here too.
            mHomeFragmentListenerWeakRef = new WeakReference<>((HomeFragmentListener) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement HomeFragmentListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read before the loader chain starts so fillUILevels can restore the position once the
        // adapter exists.
        mFirstVisiblePosition = AppController.prefsApp.getInt(PREF_SCROLL_POSITION, 0);
        // The list is rebuilt on every resume, which picks up progress made in other screens.
        setUIMain();
    }

    @Override
    public void onPause() {
        super.onPause();
        // commit writes synchronously, so the position is stored before the view can be destroyed.
        AppController.editorApp.putInt(PREF_SCROLL_POSITION, mListViewHome.getFirstVisiblePosition()).commit();
    }

    @Override
    public void onDestroyView() {
        // Destroy loader for current fragment
        if (getActivity().getLoaderManager().getLoader(COUNT_REBUS_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(COUNT_REBUS_LOADER_ID);
        }

        // The loaders belong to the activity's LoaderManager and call back into this fragment, so
        // each one that exists is destroyed here. The next view then starts them again with
        // initLoader.
        if (getActivity().getLoaderManager().getLoader(REBUS_FOUND_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(REBUS_FOUND_LOADER_ID);
        }

        if (getActivity().getLoaderManager().getLoader(ALL_REWARD_LOADER_ID) != null) {
            getActivity().getLoaderManager().destroyLoader(ALL_REWARD_LOADER_ID);
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.imageViewMenu:
                // Plays the menu sound even when the host has gone; the settings call is skipped
                // in that case.
                SoundManager.getInstance().playInterBackMenu();
                if(checkListener()) {
                    mHomeFragmentListenerWeakRef.get().settingsOnClick();
                }

                break;

            case R.id.imageViewPlay:
                // The play button is in the list header; startAnimationShowLevels decides between
                // opening a pending reward and starting the game.
                SoundManager.getInstance().playInterPlay();
                startAnimationShowLevels();
                break;

            default:

                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the header view added in fillUILevels.
        if(getViewByPosition(0, mListViewHome) != null) {
            if (mTextViewPlay != null && mImageViewPlay != null) {
                // Fades the header as it scrolls up: alpha = (screen height + header top) / screen
                // height. With a 1920-pixel screen and a header top of -480, alpha is 1440/1920 =
                // 0.75; at top 0 it is 1.
                mTextViewPlay.setAlpha(((float) (mScreenHeight + getViewByPosition(0, mListViewHome).getTop())) / mScreenHeight);
                mImageViewPlay.setAlpha(((float) (mScreenHeight + getViewByPosition(0, mListViewHome).getTop())) / mScreenHeight);
            }

            if (mLinearLayoutTitle != null) {
                mLinearLayoutTitle.setAlpha(((float) (mScreenHeight + getViewByPosition(0, mListViewHome).getTop())) / mScreenHeight);
            }
        }
    }

    /**
     * Get the view at a position of the list: the visible child if it is on screen, otherwise a view built by the adapter
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // Last on-screen position is the first position plus the child count minus one. For
        // example, a first position of 4 with 3 children gives 6.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // An off-screen position gets a fresh view from the adapter with no recycled view.
            // That view is not attached, so only its content and measured size are useful, not its
            // location.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            // For an on-screen position the child index is the offset from the first visible
            // position: position 5 with a first position of 4 is child 1.
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Set UI of main activity
     */
    private void setUIMain() {
        // Starts the chain count → found → rewards; the last step calls fillUILevels, so nothing
        // is drawn until all three loads finish.
        getCountRebus();
    }

    /**
     * Fill UI of levels
     */
    private void fillUILevels() {

        // create array list of levels
        arrayListLevel = new ArrayList<>(mCountRebus);
        // Builds one Level per rebus and inserts a Reward after every block of
        // bonusRewardPeriodicity levels. With a periodicity of 5 and 12 rebus, the items are L1 to
        // L5, R, L6 to L10, R, L11, L12: 14 items, matching the capacity 12 + 12/5.
        int indexLevel = 0;
        int indexReward = 0;

        int counterFromReward = 0;
        int bonusRewardPeriodicity = ProfileManager.getBonusRewardPeriodicity();

        // Integer division counts full blocks only, so a last block that is not full gets no
        // reward row.
        int totalItemInArrayListAdapter = mCountRebus + (mCountRebus/bonusRewardPeriodicity);
        mArrayListItemsAdapter = new ArrayList<>(totalItemInArrayListAdapter);

        for (int i = 0; i < mCountRebus; i++) {
            arrayListLevel.add(new Level(indexLevel, indexLevel+1));

            mArrayListItemsAdapter.add(arrayListLevel.get(indexLevel));
            indexLevel++;
            counterFromReward++;

            // if it's time to add a reward
            if(counterFromReward == bonusRewardPeriodicity) {
                counterFromReward = 0;
                // The first mCountReward reward rows are flagged by the first constructor
                // argument, in list order. The second argument is the number of levels placed so
                // far, for example 5 for the first reward when the periodicity is 5.
                mArrayListItemsAdapter.add(new Reward(indexReward < mCountReward, indexLevel));
                indexReward++;
            }
        }


        View mListViewHeader = getActivity().getLayoutInflater().inflate(R.layout.header_listview, null);
        // The tag lets the next rebuild find this header and remove it.
        mListViewHeader.setTag(this.getClass().getSimpleName() + "header");

        // Each resume builds a new header; the previous one is removed when it is found among the
        // list's children, so headers do not pile up.
        if (mListViewHome.getHeaderViewsCount() > 0) {
            View oldView = mListViewHome.findViewWithTag(this.getClass().getSimpleName() + "header");
            if (oldView != null) {
                 mListViewHome.removeHeaderView(oldView);
            }
        }

        LinearLayout mLinearLayoutRoot = (LinearLayout) mListViewHeader.findViewById(R.id.relativeLayoutRoot);
        // The header is one screen wide and one screen tall minus heightDivider, so the first
        // level row appears below the first screen.
        AbsListView.LayoutParams mLinearLayoutRootParams = new AbsListView.LayoutParams(mScreenWidth, mScreenHeight - heightDivider);
        mLinearLayoutRoot.setLayoutParams(mLinearLayoutRootParams);

        FrameLayout mFrameLayoutPlay = (FrameLayout) mListViewHeader.findViewById(R.id.frameLayoutPlay);
        LinearLayout.LayoutParams mFrameLayoutPlayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The play frame gets a bottom margin of minus heightDivider.
        mFrameLayoutPlayParams.bottomMargin = -heightDivider;
        mFrameLayoutPlay.setLayoutParams(mFrameLayoutPlayParams);

        mTextViewPlay = (TextView) mListViewHeader.findViewById(R.id.textViewPlay);
        mImageViewPlay = (ImageView) mListViewHeader.findViewById(R.id.imageViewPlay);
        // Kept in fields so onScroll can fade them; the click goes to onClick and then to
        // startAnimationShowLevels.
        mImageViewPlay.setOnClickListener(this);

        // The header is added before setAdapter, which older platforms require for header views.
        mListViewHome.addHeaderView(mListViewHeader);

        // The adapter receives the next level and the found rebus ids, so it can tell found,
        // current and locked levels apart.
        mHomeAdapter = new HomeAdapter(getActivity(), mLevel, mArrayListItemsAdapter, arrayListIndexRebusFound);
        mListViewHome.setDividerHeight(heightDivider);
        mListViewHome.setAdapter(mHomeAdapter);
        // Positions include the header at 0, matching the value saved from getFirstVisiblePosition
        // in onPause.
        mListViewHome.setSelection(mFirstVisiblePosition);
        // smoothScrollToPosition later swaps this listener for its own and clears it when the list
        // is idle, so header fading stops until the next rebuild.
        mListViewHome.setOnScrollListener(this);

        mLinearLayoutTitle = (LinearLayout) mListViewHeader.findViewById(R.id.linearLayoutTitle);

        if(getArguments() != null) {
            // The enter flag is checked first; the good-answer animation runs only when that flag
            // is absent or false.
            if(getArguments().getBoolean(ENTER_ANIMATED_KEY, false)) {
                startEnterAnimation();
            }

            else if(getArguments().getBoolean(ANIMATION_GOOD_ANSWER_TAG, false)) {
                int levelCompleted = getArguments().getInt(LEVEL_COMPLETED_TAG);
                startAnimationGoodAnswer(levelCompleted);
            }

        }
    }

    /**
     * Only logs; the enter flag triggers no visible animation.
     */
    private void startEnterAnimation() {
        AppLog.d("startEnterAnimation");
    }

    /**
     * Start fragment changed after enter animation ends
     *
     * @param indexFragmentToLoad the index of fragment to load
     */
    public void startDismissAnimation(int indexFragmentToLoad) {

        // Calls the host at once, with no animation, passing the index of the fragment to load.
        AppLog.d("startDismissAnimation");
        if(checkListener()) {
            mHomeFragmentListenerWeakRef.get().onDismissHomeFinished(indexFragmentToLoad);
        }
    }

    /**
     * Smooth scroll to a position, scrolling again once the list is idle until the child is placed
     *
     * @param view        the view to smoothScroll
     * @param position    position to scroll to
     * @param offset      offset from the top of the view to scroll to
     * @param duration    duration of the scroll action
     */
    public static void smoothScrollToPosition(final AbsListView view, final int position, final int offset, final int duration) {
        // child is null while the target position is not on screen.
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at the offset or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == offset) || ((child.getTop() > offset) && !view.canScrollVertically(1)))) {
            return;
        }

        // When the scroll settles, the listener removes itself and the method runs again with the
        // default duration. This repeats until the first check finds the child at the offset, or
        // below it with the list unable to scroll further.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    smoothScrollToPosition(view, position, offset, DEFAULT_SCROLL_DURATION);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // not used
            }
        });

        // Posting starts the scroll after the current message, with the idle listener already
        // installed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, offset, duration);
            }
        });
    }

    /**
     * Get view at position in AdapterView
     * @param view - view from which we get views
     * @param position - position of view to access
     * @return view at specified position
     */
    public static View getChildAtPosition(AdapterView view, int position) {
        // Maps an adapter position to a child index: with a first visible position of 10, position
        // 12 is child 2 when at least 3 children exist; otherwise the result is null.
        final int index = position - view.getFirstVisiblePosition();
        return 0 <= index && index < view.getChildCount() ? view.getChildAt(index) : null;
    }

    /**
     * Centres the chosen level's row, zooms a copy of its number from the row to full screen in
     * the game colours, then calls onDismissHomeFinished on the host. Scrolling and the whole root
     * view stay disabled after the call.
     */
    public void startDismissRebusClickedAnimation(int indexFragmentToLoad, int levelToLoad) {

        // Converts a 1-based level to a list position: header at 0, plus one reward row per full
        // block before the level. With a periodicity of 5, level 6 gives 6 + 5/5 = 7, since L1 to
        // L5 occupy 1 to 5 and the reward occupies 6.
        final int mIndexLevelToLoad = levelToLoad + Math.abs((levelToLoad - 1) / ProfileManager.getBonusRewardPeriodicity());

        isAnimated = true;
        ((ListViewCustom) mListViewHome).enableScroll(false);
        // Disables the root and its content so no other tap starts a second transition during the
        // animation.
        AppUtils.setEnabled(mRelativeLayoutRoot, false);

        final int mTargetPos = mIndexLevelToLoad;

        View childView = getViewByPosition(mTargetPos, mListViewHome);
        // Measuring with UNSPECIFIED gives the row's natural height, even for an unattached view
        // built for an off-screen position.
        childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Top offset that centres the row: a 1920-pixel screen and a 200-pixel row give 960 - 100
        // = 860.
        final int offsetFromTop = mScreenHeight/2 - childView.getMeasuredHeight()/2;

        int mScrollDuration;
        // Estimated rows per screen. For example, with a 200-pixel row and a 40-pixel divider,
        // 1920/240 + 1 = 9 rows.
        final int childCount = mScreenHeight / (childView.getMeasuredHeight() + heightDivider) + 1;
        boolean isOnScreen = false;
        final int firstPos = mListViewHome.getFirstVisiblePosition();
        final int lastPos = firstPos + childCount - 1;

        int viewTravelCount = 0;

        // Counts how many rows the target lies beyond the estimated visible range; a row inside
        // the range needs no travel.
        if (mTargetPos < firstPos) {
            viewTravelCount = firstPos - mTargetPos;

        } else if (mTargetPos > lastPos) {
            viewTravelCount = mTargetPos - lastPos;

        } else {
            isOnScreen = true;
        }

        if (!isOnScreen) {
            // Scales the duration per screen of travel: 27 rows at 9 rows per screen is 3.0
            // screens, giving 900 ms. Less than one screen keeps 300 ms.
            float screenTravelCount = (float) viewTravelCount / childCount;
            if (screenTravelCount < 1.0f) {
                mScrollDuration = DEFAULT_SCROLL_DURATION;
            } else {
                mScrollDuration = (int) (screenTravelCount * DEFAULT_SCROLL_DURATION);
            }
        } else {
            mScrollDuration = DEFAULT_SCROLL_DURATION;
        }

        // Extra wait after the scroll, so the row has settled before its screen position is read.
        int offsetDurationScroll = 300;

        // If last visible position = 0 -> Trick to be sure we scroll to y = 0 when call smoothScroll
        if( mListViewHome.getLastVisiblePosition() == 0) {
            mListViewHome.smoothScrollByOffset(1);
        }

        // The animation is built only after the scroll time plus the extra wait, so it uses the
        // row's final position.
        smoothScrollToPosition(mListViewHome, mTargetPos, offsetFromTop, mScrollDuration);
        mListViewHome.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The row is looked up again because scrolling may have replaced the earlier view.
                View v = getViewByPosition(mTargetPos, mListViewHome);

                // The level's text view is looked up by the id levelToLoad - 1 inside the row.
                final TextView textViewLevel = (TextView) v.findViewById(levelToLoad - 1);

                int[] coordinates = new int[2];
                // Screen coordinates of the cell become the overlay's starting X and Y and the
                // start values of the translations.
                textViewLevel.getLocationOnScreen(coordinates);

                final int x_coordinate_tmp = coordinates[0];
                final int y_coordinate_tmp = coordinates[1];

                ArrayList<Animator> animatorList = new ArrayList<>();
                ArrayList<Animator> animatorListAfterTranslationX = new ArrayList<>();

                // translationX
                ObjectAnimator objectAnimatorTranslateX;
                // Odd list positions move the overlay by minus the margin dimension and even
                // positions by plus it. For example, level 6 sits at position 7 (odd), so it moves
                // left.
                if ((mIndexLevelToLoad % 2) == 1) {
                    objectAnimatorTranslateX = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "translationX", x_coordinate_tmp, x_coordinate_tmp - AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme)).setDuration(500);
                } else {
                    objectAnimatorTranslateX = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "translationX", x_coordinate_tmp, x_coordinate_tmp + AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme)).setDuration(500);
                }
                animatorList.add(objectAnimatorTranslateX);

                // translationY
                if (y_coordinate_tmp != (mScreenHeight / 2 - childView.getMeasuredHeight() / 2)) {
                    ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "translationY", y_coordinate_tmp, mScreenHeight / 2 - childView.getMeasuredHeight() / 2).setDuration(500);
                    animatorListAfterTranslationX.add(objectAnimatorTranslateY);
                }

                // scaleX
                ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "scaleX", 1.0f, 10.0f).setDuration(1250);
                animatorListAfterTranslationX.add(objectAnimatorScaleX);

                // scaleY
                ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "scaleY", 1.0f, 10.0f).setDuration(1250);
                animatorListAfterTranslationX.add(objectAnimatorScaleY);

                int colorIdBackgroundStart;
                int colorIdBackgroundEnd;
                int colorIdTextStart;
                int colorIdTextEnd;

                // Colour index (level - 1) % 8 + 1 cycles from 1 to 8: level 9 uses 1 and level 16
                // uses 8. A level other than the current one starts with its level colour behind
                // white text. The current level starts on white with level-coloured text. Both
                // fade to backgroundGameColorBottomN.
                if(levelToLoad != mLevel) {
                    colorIdBackgroundStart = AppUtils.getIdColorIdentifier(String.format(Locale.US, "backgroundLevelColor%d", ((levelToLoad - 1) % 8) + 1));
                    colorIdBackgroundEnd = AppUtils.getIdColorIdentifier(String.format(Locale.US, "backgroundGameColorBottom%d", ((levelToLoad - 1) % 8) + 1));
                    colorIdTextStart = R.color.white;
                    colorIdTextEnd = AppUtils.getIdColorIdentifier(String.format(Locale.US, "backgroundGameColorBottom%d", ((levelToLoad - 1) % 8) + 1));
                }

                else {
                    colorIdBackgroundStart = R.color.white;
                    colorIdBackgroundEnd = AppUtils.getIdColorIdentifier(String.format(Locale.US, "backgroundGameColorBottom%d", ((levelToLoad - 1) % 8) + 1));
                    colorIdTextStart = AppUtils.getIdColorIdentifier(String.format(Locale.US, "backgroundLevelColor%d", ((levelToLoad - 1) % 8) + 1));
                    colorIdTextEnd = AppUtils.getIdColorIdentifier(String.format(Locale.US, "backgroundGameColorBottom%d", ((levelToLoad - 1) % 8) + 1));
                }

                // background color of text view level
                ValueAnimator valueAnimatorBackgroundColorTextViewLevel
                        = ValueAnimator.ofObject(new ArgbEvaluator(),
                        ContextCompat.getColor(getActivity(), colorIdBackgroundStart),
                        ContextCompat.getColor(getActivity(), colorIdBackgroundEnd)).setDuration(750);

                valueAnimatorBackgroundColorTextViewLevel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // MULTIPLY applies the animated colour as a filter on the overlay's
                        // background drawable.
                        mTextViewShapeToAnim.getBackground().setColorFilter((int) animation.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                    }
                });
                animatorListAfterTranslationX.add(valueAnimatorBackgroundColorTextViewLevel);

                // text color of text view level
                ValueAnimator valueAnimatorColorTextViewLevel
                        = ValueAnimator.ofObject(new ArgbEvaluator(),
                        ContextCompat.getColor(getActivity(), colorIdTextStart),
                        ContextCompat.getColor(getActivity(), colorIdTextEnd)).setDuration(750);

                valueAnimatorColorTextViewLevel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mTextViewShapeToAnim.setTextColor((int) animation.getAnimatedValue());
                    }
                });
                animatorListAfterTranslationX.add(valueAnimatorColorTextViewLevel);

                final AnimatorSet setAfterTranslationX = new AnimatorSet();
                // Second stage: Y move, scaling and both colour fades run together once the X move
                // ends.
                setAfterTranslationX.playTogether(animatorListAfterTranslationX);
                setAfterTranslationX.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A software layer is set on the overlay for the duration of the zoom.
                        mTextViewShapeToAnim.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(checkListener()) {
                            // Until every rebus is found, the host gets only the fragment index.
                            // With all found, the host also gets the found rebus id of
                            // levelToLoad, taken from the POSITION_PLAYED order.
                            if(arrayListIndexRebusFound.size() < mCountRebus) {
                                mHomeFragmentListenerWeakRef.get().onDismissHomeFinished(indexFragmentToLoad);
                            }

                            else {
                                mHomeFragmentListenerWeakRef.get().onDismissHomeFinished(indexFragmentToLoad, arrayListIndexRebusFound.get(levelToLoad - 1));
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                final AnimatorSet set = new AnimatorSet();
                // First stage: only the 500 ms X move. Its start copies the cell's number, text
                // colour and background onto the overlay, places the overlay over the cell and
                // hides the cell.
                set.playTogether(animatorList);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mTextViewShapeToAnim.setScaleX(1.0f);
                        mTextViewShapeToAnim.setScaleY(1.0f);
                        mTextViewShapeToAnim.setAlpha(1.0f);
                        mTextViewShapeToAnim.setText(String.valueOf(levelToLoad));
                        mTextViewShapeToAnim.setTextColor(textViewLevel.getCurrentTextColor());

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mTextViewShapeToAnim.setBackground(textViewLevel.getBackground());
                        }

                        else {
                            mTextViewShapeToAnim.setBackgroundDrawable(textViewLevel.getBackground());
                        }

                        mTextViewShapeToAnim.setX(x_coordinate_tmp);
                        mTextViewShapeToAnim.setY(y_coordinate_tmp);
                        mTextViewShapeToAnim.setVisibility(View.VISIBLE);
                        textViewLevel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Chains the second stage, so stage two never starts before stage one
                        // ends.
                        setAfterTranslationX.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.start();
            }
        }, mScrollDuration + offsetDurationScroll);


    }

    public void startDismissRebusClickedAnimation(int indexFragmentToLoad) {

        // When every rebus is found, mLevel is the count plus one, so the last level is animated
        // instead: 40 rebus and an mLevel of 41 give level 40.
        if(mLevel >= mCountRebus) {
            startDismissRebusClickedAnimation(indexFragmentToLoad, mCountRebus);
        }

        else {
            startDismissRebusClickedAnimation(indexFragmentToLoad, mLevel);
        }
    }

    /**
     * Reverse of the dismiss zoom: the completed level's number starts nine times enlarged, beside
     * the centred row, and shrinks back into its cell. Afterwards the method opens a pending
     * reward, shows the end dialog, starts the next game, or replays the next found rebus.
     */
    private void startAnimationGoodAnswer(final int levelCompleted) {
        // Same level-to-position formula as in startDismissRebusClickedAnimation.
        final int mIndexLevelCompleted = levelCompleted + Math.abs((levelCompleted - 1) / ProfileManager.getBonusRewardPeriodicity());

        isAnimated = true;
        ((ListViewCustom) mListViewHome).enableScroll(false);
        AppUtils.setEnabled(mRelativeLayoutRoot, false);

        final int mTargetPos = mIndexLevelCompleted;

        View childView = getViewByPosition(mTargetPos, mListViewHome);

        childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int offsetFromTop = mScreenHeight/2 - childView.getMeasuredHeight()/2;
        // Jumps straight to the centred row with no smooth scroll, so one posted frame is enough
        // before measuring.
        mListViewHome.setSelectionFromTop(mTargetPos, offsetFromTop);

        // Posted so the cell's screen location is read after the selection has been laid out.
        mListViewHome.post(new Runnable() {
            @Override
            public void run() {
                View v = getViewByPosition(mTargetPos, mListViewHome);

                final TextView textViewLevel = (TextView) v.findViewById(levelCompleted - 1);

                int[] coordinates = new int[2];
                textViewLevel.getLocationOnScreen(coordinates);

                final int x_coordinate_tmp = coordinates[0];
                final int y_coordinate_tmp = coordinates[1];

                ArrayList<Animator> animatorList = new ArrayList<>();

                // scaleX
                ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "scaleX", 9.0f, 1.0f).setDuration(1250);
                animatorList.add(objectAnimatorScaleX);

                // scaleY
                ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "scaleY", 9.0f, 1.0f).setDuration(1250);
                animatorList.add(objectAnimatorScaleY);

                // translationX
                ObjectAnimator objectAnimatorTranslateX;
                if ((mIndexLevelCompleted % 2) == 1) {
                    objectAnimatorTranslateX = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "translationX", x_coordinate_tmp - AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme), x_coordinate_tmp).setDuration(500);
                } else {
                    objectAnimatorTranslateX = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "translationX", x_coordinate_tmp + AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme), x_coordinate_tmp).setDuration(500);
                }

                // The X slide starts when the 1250 ms shrink ends; during the shrink the overlay
                // stays shifted by the margin dimension.
                objectAnimatorTranslateX.setStartDelay(1250);
                animatorList.add(objectAnimatorTranslateX);

                // translationY
                if (y_coordinate_tmp != (mScreenHeight / 2 - childView.getMeasuredHeight() / 2)) {
                    ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(mTextViewShapeToAnim, "translationY", (mScreenHeight / 2 - childView.getMeasuredHeight() / 2), y_coordinate_tmp).setDuration(1000);
                    animatorList.add(objectAnimatorTranslateY);
                }

                // Colour names are looked up at run time with the same 1-to-8 cycle as the dismiss
                // animation.
                int colorLevelIdStart = getActivity().getResources().getIdentifier(String.format(Locale.US, "backgroundGameColorTop%d", ((levelCompleted - 1) % 8) + 1), "color", getActivity().getPackageName());
                int colorLevelIdEnd = getActivity().getResources().getIdentifier(String.format(Locale.US, "backgroundLevelColor%d", ((levelCompleted - 1) % 8) + 1), "color", getActivity().getPackageName());

                // The text fades from the game's top colour to white over 1000 ms.
                ValueAnimator valueAnimatorColorTextViewLevel
                        = ValueAnimator.ofObject(new ArgbEvaluator(),
                        ContextCompat.getColor(getActivity(), colorLevelIdStart),
                        ContextCompat.getColor(getActivity(), R.color.white)).setDuration(1000);

                valueAnimatorColorTextViewLevel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mTextViewShapeToAnim.setTextColor((int) animation.getAnimatedValue());
                    }
                });

                animatorList.add(valueAnimatorColorTextViewLevel);

                // background color of text view level
                ValueAnimator valueAnimatorBackgroundColorTextViewLevel
                        = ValueAnimator.ofObject(new ArgbEvaluator(),
                        ContextCompat.getColor(getActivity(), colorLevelIdStart),
                        ContextCompat.getColor(getActivity(), colorLevelIdEnd)).setDuration(1000);

                valueAnimatorBackgroundColorTextViewLevel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mTextViewShapeToAnim.getBackground().setColorFilter((int) animation.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                    }
                });

                // The background fade waits 500 ms, then runs from the top colour to the level
                // colour.
                valueAnimatorBackgroundColorTextViewLevel.setStartDelay(500);
                animatorList.add(valueAnimatorBackgroundColorTextViewLevel);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorList);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        // A software layer is set on the overlay before the animation runs.
                        mTextViewShapeToAnim.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                        // The starting state matches each animator's first value, so the overlay
                        // does not jump on the first frame.
                        mTextViewShapeToAnim.setScaleX(9.0f);
                        mTextViewShapeToAnim.setScaleY(9.0f);
                        mTextViewShapeToAnim.setAlpha(1.0f);
                        mTextViewShapeToAnim.setText(String.valueOf(levelCompleted));

                        mTextViewShapeToAnim.setTextColor(ContextCompat.getColor(getActivity(), colorLevelIdStart));

                        Drawable mDrawableBackgroundTextViewShapeToAnim = mTextViewShapeToAnim.getBackground();
                        // mutate gives this drawable its own state, so the colour filter does not
                        // spread to other drawables loaded from the same resource.
                        mDrawableBackgroundTextViewShapeToAnim.mutate();

                        mDrawableBackgroundTextViewShapeToAnim.setColorFilter(ContextCompat.getColor(getActivity(), colorLevelIdStart), PorterDuff.Mode.MULTIPLY);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mTextViewShapeToAnim.setBackground(mDrawableBackgroundTextViewShapeToAnim);
                        }

                        else {
                            mTextViewShapeToAnim.setBackgroundDrawable(mDrawableBackgroundTextViewShapeToAnim);
                        }

                        // The horizontal start uses the same odd/even rule as the X animator's
                        // start value.
                        if ((mIndexLevelCompleted % 2) == 1) {
                            mTextViewShapeToAnim.setX(x_coordinate_tmp - AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme));
                        } else {
                            mTextViewShapeToAnim.setX(x_coordinate_tmp + AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_between_phoneme));
                        }

                        mTextViewShapeToAnim.setY(y_coordinate_tmp);
                        textViewLevel.setVisibility(View.INVISIBLE);
                        mTextViewShapeToAnim.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the real cell, hides the overlay, and re-enables scrolling and
                        // touches before choosing the next step.
                        textViewLevel.setVisibility(View.VISIBLE);
                        mTextViewShapeToAnim.setVisibility(View.INVISIBLE);
                        isAnimated = false;
                        ((ListViewCustom) mListViewHome).enableScroll(true);
                        AppUtils.setEnabled(mRelativeLayoutRoot, true);

                        // A level that ends a block is followed by a reward row at its position
                        // plus one. With a periodicity of 5, level 10 sits at 10 + 9/5 = 11 and
                        // its reward at 12. If that row is not a Reward, none of the next steps
                        // run.
                        if(levelCompleted % ProfileManager.getBonusRewardPeriodicity() == 0) {
                            int index = levelCompleted + Math.abs((levelCompleted - 1) / ProfileManager.getBonusRewardPeriodicity());

                            if (mListViewHome.getItemAtPosition(index + 1) instanceof  Reward) {
                                final Reward reward = (Reward) mListViewHome.getItemAtPosition(index + 1);

                                // An unconsumed reward is centred, and after 300 ms the host's
                                // onRewardClick opens it.
                                if (!reward.isConsumed()) {
                                    View childView = mListViewHome.getAdapter().getView(index + 1, null, mListViewHome);
                                    childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                                    int offsetTop = mScreenHeight/2 - childView.getMeasuredHeight()/2;

                                    mListViewHome.smoothScrollToPositionFromTop(index + 1, offsetTop);
                                    mListViewHome.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(checkListener()) {
                                                mHomeFragmentListenerWeakRef.get().onRewardClick(reward);
                                            }
                                        }
                                    }, 300);
                                }

                                else {
                                    // An already consumed reward leads to the same choices as a
                                    // level that does not end a block.
                                    if(levelCompleted == mCountRebus) {
                                        EndOfGameDialog endOfGameDialog = EndOfGameDialog.newInstance();
                                        endOfGameDialog.show(getFragmentManager(), "dialog_end_of_game");
                                    }

                                    else if(levelCompleted + 1 == mLevel) {
                                        if(checkListener()) {
                                            mHomeFragmentListenerWeakRef.get().onPlayGameClick();
                                        }
                                    }

                                    else {
                                        if(checkListener() && (levelCompleted < arrayListIndexRebusFound.size())) {
                                            mHomeFragmentListenerWeakRef.get().chooseRebusClick(arrayListIndexRebusFound.get(levelCompleted), levelCompleted + 1);
                                        }
                                    }

                                }
                            }
                        }

                        else {
                            // The last level shows the end-of-game dialog. If the next level is
                            // the current one, a new game starts. Otherwise an earlier level was
                            // replayed, and the rebus of the next found level opens: index
                            // levelCompleted holds level levelCompleted + 1, so level 3 opens
                            // entry 3, which is level 4.
                            if(levelCompleted == mCountRebus) {
                                EndOfGameDialog endOfGameDialog = EndOfGameDialog.newInstance();
                                endOfGameDialog.show(getFragmentManager(), "dialog_end_of_game");
                            }

                            else if(levelCompleted + 1 == mLevel) {
                                if(checkListener()) {
                                    mHomeFragmentListenerWeakRef.get().onPlayGameClick();
                                }
                            }

                            else {
                                // The size check keeps the index inside the found list.
                                if(checkListener() && (levelCompleted < arrayListIndexRebusFound.size())) {
                                    mHomeFragmentListenerWeakRef.get().chooseRebusClick(arrayListIndexRebusFound.get(levelCompleted), levelCompleted + 1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.start();
            }
        });
    }

    /**
     * Handles the header's play button. When a reward row directly precedes the next level and is
     * unconsumed, the list scrolls to it and opens it; in every other case the host starts the
     * game.
     */
    private void startAnimationShowLevels() {
        AppLog.d("startAnimationShowLevels");

        // mLevel - 1 is the number of found levels. When it is a positive multiple of the
        // periodicity, a reward row precedes the next level. With a periodicity of 5, mLevel 6 and
        // no stored rewards, position 6 + 0 = 6 is the reward after level 5. Once every level is
        // found there is no next level, so no row there.
        if((mLevel - 1) % ProfileManager.getBonusRewardPeriodicity() == 0 && mLevel - 1 > 0 && mLevel <= mCountRebus) {

            if (mListViewHome.getItemAtPosition(mLevel + mCountReward) instanceof  Reward) {
                AppLog.d("Reward");

                final Reward reward = (Reward) mListViewHome.getItemAtPosition(mLevel + mCountReward);

                if (!reward.isConsumed()) {
                    AppLog.d("no consumed");
                    // Scrolls three rows past the reward and waits 50 ms per position before
                    // opening it. For example, mLevel 6 with no stored rewards scrolls to 9 and
                    // waits 300 ms.
                    mListViewHome.smoothScrollToPosition(mLevel + mCountReward + 3);
                    mListViewHome.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(checkListener()) {
                                mHomeFragmentListenerWeakRef.get().onRewardClick(reward);
                            }
                        }
                    }, (mLevel + mCountReward) * DURATION_SMOOTH);
                }

                else {
                    AppLog.d("Consumed");
                    if(checkListener()) {
                        mHomeFragmentListenerWeakRef.get().onPlayGameClick();
                    }
                }
            }

            else {
                AppLog.d("no Reward");
                if(checkListener()) {
                    mHomeFragmentListenerWeakRef.get().onPlayGameClick();
                }
            }
        }

        else {
            AppLog.d("no Reward2");
            if(checkListener()) {
                mHomeFragmentListenerWeakRef.get().onPlayGameClick();
            }
        }
    }

    /**
     * Only the reward that directly follows the last found level can be claimed: with an mLevel of
     * 11, that is the reward for level 10. It is marked, the list is redrawn, and the database
     * write follows; the bonus dialog opens after the write completes. Already consumed or earlier
     * rewards show an error toast for 3500 ms. Later rewards do nothing.
     */
    public void onRewardClick(Reward reward) {
        if(reward.getCorrespondingLevel() == mLevel - 1) {
            AppLog.d("reward.isConsumed(): " + reward.isConsumed());
            if (!reward.isConsumed()) {
                // Marking the object before the save lets the adapter redraw it at once;
                // saveRewardProgression writes this same flag.
                reward.setIsConsumed(true);
                mHomeAdapter.notifyDataSetChanged();
                saveRewardProgression(reward);
            }

            else {
                // The toast background is resolved by drawable name at run time.
                int backgroundId = AppController.getInstance().getResources().getIdentifier("bg_toast_error", "drawable", getActivity().getPackageName());
                AppUtils.showCustomToast(getActivity(), backgroundId, AppController.getInstance().getString(R.string.bonusreward_already_credited_feedback), null, 3500);
            }
        }

        else if(reward.getCorrespondingLevel() < mLevel - 1) {
            int backgroundId = AppController.getInstance().getResources().getIdentifier("bg_toast_error", "drawable", getActivity().getPackageName());
            AppUtils.showCustomToast(getActivity(), backgroundId, AppController.getInstance().getString(R.string.bonusreward_already_credited_feedback), null, 3500);

        }

    }

    /**
     * Runs only after the reward row is saved. It shows the bonus hints dialog with the reward's
     * level as level_passed, then credits the reward's amount of hints.
     */
    private void startUpdateLevelsViewAfterRewardAnimation(Reward reward) {
        BonusHintsDialog bonusHintsDialog = BonusHintsDialog.newInstance();
        Bundle mBundle = new Bundle(1);
        mBundle.putInt("level_passed", reward.getCorrespondingLevel());
        bonusHintsDialog.setArguments(mBundle);

        // Falls back to the fragment's own manager when the fragment is no longer attached to an
        // activity.
        if(getActivity() != null) {
            bonusHintsDialog.show(getActivity().getFragmentManager(), "dialog_bonus_hints");
        }

        else {
            bonusHintsDialog.show(getFragmentManager(), "dialog_bonus_hints");
        }

        // Keeps the in-memory count in step with the saved row, without reloading;
        // startAnimationShowLevels uses it to find the reward position.
        mCountReward++;
        PlayerManager.creditHints(reward.getBonusRewardAmount());
    }

    public void nextLevelAfterBonusHints() {
        // mLevel above the count means every rebus is found, so the end dialog replaces a new
        // game.
        if(mLevel > mCountRebus) {
            EndOfGameDialog endOfGameDialog = EndOfGameDialog.newInstance();
            endOfGameDialog.show(getFragmentManager(), "dialog_end_of_game");
        }

        else if(checkListener()) {
            mHomeFragmentListenerWeakRef.get().onPlayGameClick();
        }
    }

    /**
     * True only while the host is attached and not yet collected; every host call in this class is
     * guarded by it.
     */
    private boolean checkListener() {
        return (mHomeFragmentListenerWeakRef != null) && (mHomeFragmentListenerWeakRef.get() != null);
    }

    /**
     * Search how many rebus to play
     */
    public void getCountRebus() {
        // if the loader id don't exist call initloader
        // if is restartLoader
        if (getActivity().getLoaderManager().getLoader(COUNT_REBUS_LOADER_ID) == null) {
            // The first call creates the loader with this fragment as callbacks. Once the loader
            // exists, restartLoader runs a fresh query, so each resume sees current progress.
            getActivity().getLoaderManager().initLoader(COUNT_REBUS_LOADER_ID, null, this);

        } else {
            // Update the count rebus
            getActivity().getLoaderManager().restartLoader(COUNT_REBUS_LOADER_ID, null, this);
        }
    }

    /**
     * Second step of the chain, started only when the count query returns a positive count.
     */
    private void getRebusFound() {
        // if the loader id don't exist call initloader
        // if is restartLoader
        if (getActivity().getLoaderManager().getLoader(REBUS_FOUND_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(REBUS_FOUND_LOADER_ID, null, this);

        } else {
            // Update the rebus found
            getActivity().getLoaderManager().restartLoader(REBUS_FOUND_LOADER_ID, null, this);
        }
    }

    /**
     * Third step of the chain, started after the found list is filled; its result builds the list.
     */
    private void getAllReward() {
        // if the loader id don't exist call initloader
        // if is restartLoader
        if (getActivity().getLoaderManager().getLoader(ALL_REWARD_LOADER_ID) == null) {
            getActivity().getLoaderManager().initLoader(ALL_REWARD_LOADER_ID, null, this);

        } else {
            // Update the rewards
            getActivity().getLoaderManager().restartLoader(ALL_REWARD_LOADER_ID, null, this);
        }
    }

    /**
     * Creates a new loader after the initLoader() call
     *
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        final CursorLoader loader;
        switch (id) {
            case COUNT_REBUS_LOADER_ID:
                // One row with one column: the number of rows in the rebus table.
                loader = new CursorLoader(getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus"),
                        new String[] { String.format("COUNT(*) as %s", ALIAS_COUNT_REBUS) },
                        null,
                        null,
                        null);

                return loader;

            case REBUS_FOUND_LOADER_ID:
                // Found rebus for the current game locale, ordered by POSITION_PLAYED, so list
                // order matches level order.
                loader = new CursorLoader(getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/rebus_progression"),
                        null,
                        String.format("%s = ? AND %s = ?", "ID_LOCALE", "FOUND"),
                        new String[] { String.valueOf(GameSettingsManager.getGameLocale().getId()), String.valueOf(1) },
                        String.format("%s", "POSITION_PLAYED"));

                return loader;

            case ALL_REWARD_LOADER_ID:
                // Every reward progression row for the current game locale, in no set order.
                loader = new CursorLoader(getActivity(),
                        Uri.parse(KRContract.BASE_CONTENT_URI + "/reward_progression"),
                        null,
                        String.format("%s = ?", "ID_LOCALE"),
                        new String[] { String.valueOf(GameSettingsManager.getGameLocale().getId()) },
                        null);

                return loader;

            default:
                // An invalid id was passed in
                throw new UnsupportedOperationException(String.format("Unknown loader id: %d", id));
        }
    }

    /**
     * Called when a previously created loader has finished its load.
     *
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Ignores null cursors and results that arrive after the fragment is detached.
        if ((data != null) && isAdded()) {

            switch (loader.getId()) {
                /** Stock all rebus to play */
                case COUNT_REBUS_LOADER_ID:
                    // An empty cursor or a count of zero stops the chain, so no list is built and
                    // mCountRebus keeps its previous value.
                    if (data.moveToFirst() && (data.getInt(data.getColumnIndex(ALIAS_COUNT_REBUS))) > 0) {
                        // how many rebus to play
                        mCountRebus = data.getInt(data.getColumnIndex(ALIAS_COUNT_REBUS));
                        getRebusFound();
                    }

                    break;

                /** Stock the rebus found in array list */
                case REBUS_FOUND_LOADER_ID:
                    // Reused across reloads, so the found list is replaced, not extended.
                    if(arrayListIndexRebusFound != null) {
                        arrayListIndexRebusFound.clear();
                    }

                    else {
                        arrayListIndexRebusFound = new ArrayList<>();
                    }

                    // mLevel is set from the row count before the rows are read.
                    mLevel = data.getCount() + 1;
                    if(data.moveToFirst()) {
                        do {
                            arrayListIndexRebusFound.add(data.getInt(data.getColumnIndex("ID_REBUS")));
                        } while (data.moveToNext());
                    }

                    getAllReward();

                    break;

                /** Stock all the rewards */
                case ALL_REWARD_LOADER_ID:
                    if(arrayListReward != null) {
                        arrayListReward.clear();
                    }

                    else {
                        arrayListReward = new ArrayList<>();
                    }

                    if(data.moveToFirst()) {
                        do {
                            // Each reward row becomes a Reward object; only the list's size is
                            // used below.
                            arrayListReward.add(new Reward(data.getInt(data.getColumnIndex("CORRESPONDING_LEVEL")) == 0, data.getInt(data.getColumnIndex("CONSUMED"))));
                        } while (data.moveToNext());
                    }

                    mCountReward = arrayListReward.size();
                    // Every value the list needs is set by now: the count, mLevel, the found ids
                    // and the reward count.
                    fillUILevels();

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Called when a previously created loader is being reset, making its data unavailable.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Updates CONSUMED for this locale and the reward's level. The Reward object travels as the
     * cookie, so the completion callbacks know which reward was saved.
     */
    private void saveRewardProgression(Reward reward) {
        if(mNotifyingAsyncQueryHandler == null) {
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
        }

        ContentValues contentValues = new ContentValues(1);

        contentValues.put("CONSUMED", reward.isConsumed());
        mNotifyingAsyncQueryHandler.startUpdate(TOKEN_UPDATE_REWARD_PROGRESSION, reward, Uri.parse(KRContract.BASE_CONTENT_URI + "/reward_progression"), contentValues, String.format("%s = ? AND %s = ?", "ID_LOCALE", "CORRESPONDING_LEVEL"), new String[] { String.valueOf(GameSettingsManager.getGameLocale().getId()), String.valueOf(reward.getCorrespondingLevel()) });

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        AppLog.d("result: " + result);
        // Exactly one updated row means the row existed, so the bonus step runs at once.
        if(token == TOKEN_UPDATE_REWARD_PROGRESSION && result == 1) {
            Reward rewardConsumed = (Reward) cookie;

            if(rewardConsumed != null) {
                startUpdateLevelsViewAfterRewardAnimation(rewardConsumed);
            }
        }

        else if(token == TOKEN_UPDATE_REWARD_PROGRESSION && result == 0) {
            // No row updated: insert the reward progression
            Reward reward = (Reward) cookie;
            AppLog.d("insert reward : " + reward.getCorrespondingLevel());

            ContentValues contentValues = new ContentValues(1);
            contentValues.put("CONSUMED", true);
            contentValues.put("CORRESPONDING_LEVEL", reward.getCorrespondingLevel());
            contentValues.put("ID_LOCALE", GameSettingsManager.getIdGameLocale());

            mNotifyingAsyncQueryHandler.startInsert(TOKEN_UPDATE_REWARD_PROGRESSION, cookie, Uri.parse(KRContract.BASE_CONTENT_URI + "/reward_progression"), contentValues);
        }
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        Log.d("KR", String.format("onInsertComplete -- token: %d - uri: %s", token, uri.toString()));
        // Any completed insert with this token leads to the bonus dialog and the hint credit for
        // the cookie's reward.
        if(token == TOKEN_UPDATE_REWARD_PROGRESSION) {
            Reward rewardConsumed = (Reward) cookie;

            if(rewardConsumed != null) {
                startUpdateLevelsViewAfterRewardAnimation(rewardConsumed);
            }
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

    }
}
