/*
 * Binds a mixed list of Level and Reward objects to two row layouts for a ListView, and passes
 * taps to the host through HomeFragmentListener. getItemViewType picks the row kind. getView
 * inflates or recycles that kind's row through a view holder and colours it by comparing the
 * item's level with mCurrentLevel. The click listeners set there read values that were stored in
 * view tags at bind time. The host context must be an Activity that implements
 * HomeFragmentListener; it is held weakly, so every callback first passes checkListener, and taps
 * are ignored while HomeFragmentListView.isAnimated is true.
 */
package com.lanrevio.kezako.rebus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.MainActivity;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.HomeFragmentListener;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.fragment.home.HomeFragmentListView;
import com.lanrevio.kezako.rebus.model.Level;
import com.lanrevio.kezako.rebus.model.Reward;
import com.lanrevio.kezako.rebus.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeAdapter extends ArrayAdapter<Object> {

    private static final int VIEW_TYPE_LEVEL = 0;
    private static final int VIEW_TYPE_REWARD = 1;

    /**
     * Same list handed to the superclass; getPosition and getItemViewType index it directly, so
     * positions count level and reward rows together.
     */
    private List<Object> mItems;

    static class ViewHolderLevel {
        public TextView textViewLevel;
    }

    static class ViewHolderReward {
        public LinearLayout linearLayoutRoot;
        public ImageView imageViewReward;
        public TextView textViewReward;
    }

    private Context mContext;
    /**
     * Weak so the adapter does not keep the host alive; the referent can be cleared at any time,
     * hence checkListener before each call.
     */
    private WeakReference<HomeFragmentListener> mHomeFragmentListenerWeakRef;
    /**
     * Compared with level ids offset by one: a Level whose id equals mCurrentLevel - 1 is current,
     * lower ids are finished and higher ids are locked.
     */
    private int mCurrentLevel;
    /**
     * Indexed by level id; for a finished level the entry becomes that row's tag and is passed to
     * chooseRebusClick as the rebus index.
     */
    private ArrayList<Integer> mArrayListIndexRebusFound;

    public HomeAdapter(Context context, int currentLevel, List<Object> items, ArrayList<Integer> arrayListIndexRebusFound) {
        super(context, currentLevel, items);
        this.mContext = context;
        this.mCurrentLevel = currentLevel;
        this.mItems = items;
        this.mArrayListIndexRebusFound = arrayListIndexRebusFound;
        // The cast fails here at construction rather than on the first tap, and the rethrown
        // exception names the interface the context must implement.
        try {
            mHomeFragmentListenerWeakRef = new WeakReference<>((HomeFragmentListener) context);

        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity must implement HomeFragmentListener");
        }
    }

    @Override
    public int getPosition(Object item) {
        // Linear scan with equals; when nothing matches, the loop runs out and the result is
        // mItems.size(), e.g. 3 for an absent item in a three-item list.
        int position = 0;
        for (Object listItem : this.mItems) {
            if (listItem.equals(item)) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Anything that is neither a Level nor a Reward gets -1, which matches no case in getView, so
     * getView returns convertView as given.
     */
    @Override
    public int getItemViewType(int position) {
        // VIEW_TYPE_LEVEL and VIEW_TYPE_REWARD must stay below getViewTypeCount(), so that
        // ListView hands each row a convertView of its own type.
        return mItems.get(position) instanceof Level ? VIEW_TYPE_LEVEL : mItems.get(position) instanceof Reward ? VIEW_TYPE_REWARD : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        // v starts as the recycled row and is replaced only when a new row is inflated.
        View v = convertView;
        switch (viewType) {
            case VIEW_TYPE_LEVEL: {
                final ViewHolderLevel holder;
                // ListView only passes back a convertView of the same view type, so its tag holds
                // a ViewHolderLevel.
                if (convertView == null) {
                    final LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
                    v = inflater.inflate(R.layout.item_level, null);
                    holder = new ViewHolderLevel();
                    holder.textViewLevel = (TextView) v.findViewById(R.id.textViewLevel);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolderLevel) v.getTag();
                }

                final Level level = (Level) this.getItem(position);
                holder.textViewLevel.setText(String.valueOf(level.getLevel()));
                // The TextView's id is overwritten with the level id on every bind.
                holder.textViewLevel.setId(level.getId());
                holder.textViewLevel.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.textViewLevel.setGravity(Gravity.CENTER);

                // A fresh LayoutParams on every bind clears whichever margin a recycled row kept
                // from its previous position.
                LayoutParams textViewLevelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                // Even positions take the margin on the left and odd ones on the right; positions
                // include reward rows, so a reward between levels shifts which side later levels
                // use.
                if (position % 2 == 0) {
                    textViewLevelParams.leftMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_left_right_phoneme);
                } else {
                    textViewLevelParams.rightMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_left_right_phoneme);
                }

                holder.textViewLevel.setLayoutParams(textViewLevelParams);
                // Re-enabled on every bind because the locked branch below disables the view and
                // rows are recycled.
                holder.textViewLevel.setEnabled(true);

                int mColorBackground;
                int mColorText;

                // Current level: white background, text in the level's colour, and a null tag, so
                // a tap starts play through onPlayGameClick.
                if (level.getId() == mCurrentLevel - 1) {
                    mColorBackground = ContextCompat.getColor(mContext, R.color.white);

                    // Picks one of eight colour resources by name: id 10 gives 10 % 8 + 1 = 3, so
                    // backgroundLevelColor3; getIdentifier returns 0 when no such resource exists.
                    int backgroundColorLevelId = mContext.getResources().getIdentifier(String.format(Locale.US, "backgroundLevelColor%d", (level.getId() % 8) + 1), "color", mContext.getPackageName());

                    mColorText = ContextCompat.getColor(mContext, backgroundColorLevelId);

                    holder.textViewLevel.setTag(null);

                } else if (level.getId() > mCurrentLevel - 1) {
                    // Locked level: both colours come from opacity25, the view is disabled and the
                    // tag is cleared.
                    mColorBackground = ContextCompat.getColor(mContext, R.color.opacity25);
                    mColorText = ContextCompat.getColor(mContext, R.color.opacity25);

                    holder.textViewLevel.setEnabled(false);
                    holder.textViewLevel.setTag(null);
                } else {
                    // Finished level: background in the level's colour and white text.
                    int backgroundColorLevelId = mContext.getResources().getIdentifier(String.format(Locale.US, "backgroundLevelColor%d", (level.getId() % 8) + 1), "color", mContext.getPackageName());

                    mColorBackground = ContextCompat.getColor(mContext, backgroundColorLevelId);
                    mColorText = ContextCompat.getColor(mContext, R.color.white);
                    // The click listener reads this tag as the rebus index to reopen, so the list
                    // needs an entry at every finished level's id.
                    holder.textViewLevel.setTag(mArrayListIndexRebusFound.get(level.getId()));
                }

                Drawable d;
                // The two-argument getDrawable exists from Lollipop; older versions use the
                // one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    d = mContext.getResources().getDrawable(R.drawable.bg_phoneme, null);

                } else {
                    d = mContext.getResources().getDrawable(R.drawable.bg_phoneme);

                }
                // mutate gives this drawable its own state, so the colour filter does not tint
                // other drawables loaded from bg_phoneme.
                d.mutate();
                // MULTIPLY scales each pixel by the colour, so white leaves the shape unchanged.
                d.setColorFilter(mColorBackground, PorterDuff.Mode.MULTIPLY);

                // setBackground exists from Jelly Bean; earlier versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.textViewLevel.setBackground(d);

                } else {
                    holder.textViewLevel.setBackgroundDrawable(d);

                }

                holder.textViewLevel.setTextColor(mColorText);

                // The listener is replaced on every bind; level is captured from this bind, while
                // the rebus index is read from the tag at tap time.
                holder.textViewLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (!HomeFragmentListView.isAnimated) {
                            Reward reward = null;

                            Log.d("KR", "current level: " + mCurrentLevel);
                            if (mCurrentLevel > 1) {
                                // The check uses mCurrentLevel, not the tapped level, so the same
                                // pending reward governs a tap on any level row.
                                if (((mCurrentLevel - 1) % ProfileManager.getBonusRewardPeriodicity()) == 0) {
                                    // With a periodicity of 5 and mCurrentLevel 11: 10 % 5 == 0,
                                    // idxToAdd = 11 / 5 - 1 = 1, so the item at index 11 - 1 + 1 =
                                    // 11 must be a Reward or the cast throws.
                                    int idxToAdd = (mCurrentLevel / ProfileManager.getBonusRewardPeriodicity()) - 1;
                                    reward = (Reward) HomeAdapter.this.getItem(mCurrentLevel - 1 + idxToAdd);
                                }
                            }

                            // No bonus due: a tag means a finished level to replay, and no tag
                            // means starting play.
                            if (reward == null) {
                                if (v.getTag() != null) {
                                    int mIndexRebusToLoad = (int) v.getTag();
                                    if (checkListener()) {
                                        mHomeFragmentListenerWeakRef.get().chooseRebusClick(mIndexRebusToLoad, level.getLevel());
                                    }

                                } else {
                                    if (checkListener()) {
                                        mHomeFragmentListenerWeakRef.get().onPlayGameClick();
                                    }
                                }

                            } else {
                                // An unconsumed reward blocks navigation from any level row and
                                // only shows a toast; mContext must be a MainActivity for this
                                // cast.
                                if (!reward.isConsumed()) {
                                    int backgroundToastInformationId = AppController.getInstance().getResources().getIdentifier("bg_toast_information", "drawable", mContext.getPackageName());
                                    AppUtils.showCustomToast((MainActivity) mContext, backgroundToastInformationId, "1 récompense en attente.", null, 3500);

                                } else {
                                    // Once the reward is consumed, the tap routes exactly as in
                                    // the no-reward branch.
                                    if (v.getTag() != null) {
                                        int mIndexRebusToLoad = (int) v.getTag();
                                        if (checkListener()) {
                                            mHomeFragmentListenerWeakRef.get().chooseRebusClick(mIndexRebusToLoad, level.getLevel());
                                        }

                                    } else {
                                        if (checkListener()) {
                                            mHomeFragmentListenerWeakRef.get().onPlayGameClick();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                break;
            }

            case VIEW_TYPE_REWARD: {
                final ViewHolderReward holder;
                if (convertView == null) {
                    final LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
                    v = inflater.inflate(R.layout.item_reward, null);
                    holder = new ViewHolderReward();
                    holder.linearLayoutRoot = (LinearLayout) v.findViewById(R.id.linearLayoutRoot);
                    holder.imageViewReward = (ImageView) v.findViewById(R.id.imageViewReward);
                    holder.textViewReward = (TextView) v.findViewById(R.id.textViewReward);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolderReward) v.getTag();
                }

                final Reward reward = (Reward) this.getItem(position);
                // The reward is stored on the root so the click listener reads whichever reward
                // was bound last to this recycled row.
                holder.linearLayoutRoot.setTag(reward);

                LayoutParams mLinearLayoutRootParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                // Same left and right alternation by position parity as level rows.
                if (position % 2 == 0) {
                    mLinearLayoutRootParams.leftMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_left_right_phoneme);
                } else {
                    mLinearLayoutRootParams.rightMargin = (int) AppController.getInstance().getResources().getDimension(R.dimen.negative_margin_left_right_phoneme);
                }

                holder.linearLayoutRoot.setLayoutParams(mLinearLayoutRootParams);

                // String.format without a locale formats the amount in the default locale.
                holder.textViewReward.setText(String.format("+%d", reward.getBonusRewardAmount()));

                Drawable d;
                int mColorBackgroundLinearLayout;

                // Reward for the level just finished: while unconsumed it gets a white background
                // with yellow text and icon; once consumed it turns blue with white text and icon.
                if (reward.getCorrespondingLevel() == mCurrentLevel - 1) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        d = mContext.getResources().getDrawable(R.drawable.bg_phoneme, null);

                    } else {
                        d = mContext.getResources().getDrawable(R.drawable.bg_phoneme);
                    }

                    if (!reward.isConsumed()) {
                        mColorBackgroundLinearLayout = ContextCompat.getColor(mContext, R.color.white);

                        holder.textViewReward.setTextColor(ContextCompat.getColor(mContext, R.color.phonemeViewRewardYellow));
                        int color = ContextCompat.getColor(mContext, R.color.phonemeViewRewardYellow);
                        // Mutating first keeps the tint off other ImageViews sharing the icon;
                        // every branch sets a tint, so a recycled row never keeps the previous
                        // one.
                        holder.imageViewReward.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                    } else {
                        mColorBackgroundLinearLayout = ContextCompat.getColor(mContext, R.color.phonemeViewRewardPassesBlue);

                        holder.textViewReward.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                        int color = ContextCompat.getColor(mContext, R.color.white);
                        holder.imageViewReward.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    }

                } else {
                    // Reward for any other level: a consumed one gets the same blue bg_phoneme
                    // look.
                    if (reward.isConsumed()) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            d = mContext.getResources().getDrawable(R.drawable.bg_phoneme, null);

                        } else {
                            d = mContext.getResources().getDrawable(R.drawable.bg_phoneme);
                        }

                        mColorBackgroundLinearLayout = ContextCompat.getColor(mContext, R.color.phonemeViewRewardPassesBlue);

                        holder.textViewReward.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                        int color = ContextCompat.getColor(mContext, R.color.white);
                        holder.imageViewReward.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                    } else {
                        // An unconsumed reward of another level uses the hexagon drawable without
                        // a background filter.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            d = mContext.getResources().getDrawable(R.drawable.ic_reward_hexagone, null);

                        } else {
                            d = mContext.getResources().getDrawable(R.drawable.ic_reward_hexagone);

                        }

                        // -1 marks that no filter is applied; as an ARGB int it is opaque white,
                        // which under MULTIPLY would leave the drawable unchanged anyway.
                        mColorBackgroundLinearLayout = -1;

                        holder.textViewReward.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                        int color = ContextCompat.getColor(mContext, R.color.white);
                        holder.imageViewReward.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                    }

                }
                // d is assigned in every branch above, and it is mutated before filtering so other
                // bg_phoneme or hexagon drawables stay untinted.
                d.mutate();
                if (mColorBackgroundLinearLayout != -1)
                    d.setColorFilter(mColorBackgroundLinearLayout, PorterDuff.Mode.MULTIPLY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.linearLayoutRoot.setBackground(d);
                } else {
                    holder.linearLayoutRoot.setBackgroundDrawable(d);

                }

                holder.linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (!HomeFragmentListView.isAnimated) {
                            // The tag set at bind time is passed on, not the reward captured in
                            // this bind.
                            if (v.getTag() != null) {
                                Reward reward = (Reward) v.getTag();
                                if (checkListener()) {
                                    mHomeFragmentListenerWeakRef.get().onRewardClick(reward);
                                }
                            }
                        }
                    }
                });

                break;
            }

        }

        return v;
    }

    /**
     * False when the reference was never set or the host has been garbage-collected; callers then
     * skip the callback.
     */
    private boolean checkListener() {
        return mHomeFragmentListenerWeakRef != null && mHomeFragmentListenerWeakRef.get() != null;
    }

}
