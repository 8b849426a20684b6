/*
 * Builds a circular slot as a FrameLayout with a background shape image under a centered vertical
 * LinearLayout that holds an image and a text label. It has three layouts: a language slot with a
 * flag and a colored label, a settings slot with an icon and a label, and a rebus phoneme slot.
 * The phoneme layout also adds a hidden hint label and a question-mark badge over the circle, and
 * loads its SVG image on a background task. For the slot flagged last, it asks the GameListener to
 * show the rebus once that image is set. startAnimationShowHint later shrinks the image, lifts the
 * content and fades the hint in.
 */
package com.lanrevio.kezako.rebus.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.GameListener;
import com.lanrevio.kezako.rebus.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines the circle view to load in different contexts :
 * Phoneme slot of a Rebus
 * Slot in Settings screen
 * Language slot
 */
public class PhonemeView extends FrameLayout {

    /**
     * Held weakly so this view does not keep the listener alive; checkGameListener fails if the
     * listener was never set or has been collected.
     */
    protected WeakReference<GameListener> mGameListenerWeakRef;

    /**
     * Only set by the single-argument constructor; the setup methods use it to build the text
     * views and read colors and drawables.
     */
    protected Context mContext;
    /**
     * Read when the SVG load completes; only a slot set up with isLast true notifies the listener.
     */
    protected boolean mIsLast;

    /**
     * These three child views are created only by the single-argument constructor, so the setup
     * methods and the hint animation need a view built that way.
     */
    public ImageView mImageViewShape;
    public LinearLayout mLinearLayout;
    protected ImageView mImageView;
    /**
     * Created anew by each setup method: a caption in the language and settings layouts, and the
     * hidden hint label in the phoneme layout.
     */
    protected TextView mTextView;
    /**
     * Only created by setPhonemeView; it starts fully transparent and invisible.
     */
    protected TextView mTextViewQuestionMark;


    public PhonemeView(Context context) {
        super(context);
        mContext = context;

        mImageViewShape = new ImageView(context);
        mLinearLayout = new LinearLayout(context);
        mImageView = new ImageView(context);
    }

    public PhonemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhonemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public ImageView getImageViewShape() {
        return mImageViewShape;
    }

    public TextView getTextView(){
        return mTextView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextViewQuestionMark() {
        return mTextViewQuestionMark;
    }

    public LinearLayout getLinearLayout() {
        return mLinearLayout;
    }

    /**
     * This is the listener told to show the Rebus once the last phoneme image is loaded
     */
    public  void setGameListener(GameListener gameListener){
        // Must be called before the last phoneme's image finishes loading, or checkGameListener
        // throws when the load completes.
        this.mGameListenerWeakRef = new WeakReference<>(gameListener);
    }

    /**
     * Throws IllegalStateException when no listener was set or the referenced listener has been
     * garbage collected.
     */
    private void checkGameListener(){
        if(mGameListenerWeakRef == null || mGameListenerWeakRef.get() == null){
            throw new IllegalStateException("Game listener not set");
        }
    }


    /**
     * Stacks the given shape under a flag image and a label drawn in the given color. Every setup
     * method adds the same child views to this layout, so call only one of them, once; adding
     * mImageViewShape a second time throws because it already has a parent. text must not be null,
     * since its length picks the margin.
     */
    public void setLanguageView(int resourceShapeId, int resourceFlagId, String text, int textColor){
        mImageViewShape.setImageResource(resourceShapeId);
        this.addView(mImageViewShape);

        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setGravity(Gravity.CENTER);
        this.addView(mLinearLayout);

        mImageView.setImageResource(resourceFlagId);
        mLinearLayout.addView(mImageView);

        mTextView = new TextViewPantonSemiBold(mContext);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_12));
        mTextView.setText(text);
        mTextView.setTextColor(textColor);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginTop;
        // Labels shorter than 10 characters get the one-line top margin and longer ones get the
        // two-line margin; a 12-character label, for example, takes the two-line margin.
        if(text.length() < 10){
            marginTop = (int) getResources().getDimension(R.dimen.text_view_label_settings_1_line);
        }else {
            marginTop = (int) getResources().getDimension(R.dimen.text_view_label_settings_2_lines);
        }
        int margin = (int) getResources().getDimension(R.dimen.text_view_side_margin);
        textViewParams.setMargins(margin, marginTop, margin, 0);
        mTextView.setLayoutParams(textViewParams);
        mTextView.setGravity(Gravity.CENTER);
        mLinearLayout.addView(mTextView);
    }

    /**
     * Same layout as setLanguageView, but with the fixed bg_phoneme shape and the label's default
     * text color.
     */
    public void setSettingsView(int resourceId, String text) {
        mImageViewShape.setImageResource(R.drawable.bg_phoneme);
        this.addView(mImageViewShape);

        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setGravity(Gravity.CENTER);
        this.addView(mLinearLayout);

        mImageView.setImageResource(resourceId);
        mLinearLayout.addView(mImageView);

        mTextView = new TextViewPantonSemiBold(mContext);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_12));
        mTextView.setText(text);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int marginTop;
        // Same 10-character threshold as in setLanguageView.
        if(text.length() < 10){
            marginTop = (int) getResources().getDimension(R.dimen.text_view_label_settings_1_line);
        }else {
            marginTop = (int) getResources().getDimension(R.dimen.text_view_label_settings_2_lines);
        }
        int margin = (int) getResources().getDimension(R.dimen.text_view_side_margin);
        textViewParams.setMargins(margin, marginTop, margin, 0);
        mTextView.setLayoutParams(textViewParams);
        mTextView.setGravity(Gravity.CENTER);
        mLinearLayout.addView(mTextView);
    }

    /**
     * Sets up a phoneme slot that is not the last one, so its image load never notifies the
     * listener.
     */
    public void setPhonemeView(int resourceId){
        this.setPhonemeView(false, resourceId);
    }

    /**
     * Every layer fills this view, added in this order: the shape, then the LinearLayout with the
     * SVG image and the hint label, then the question-mark badge, which FrameLayout draws on top.
     * mIsLast is set before the load starts so that the completion callback reads the right value.
     */
    public void setPhonemeView(boolean isLast, int resourceId){
        mIsLast = isLast;
        LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(frameLayoutParams);

        mImageViewShape.setImageResource(R.drawable.bg_phoneme);
        mImageViewShape.setAdjustViewBounds(true);
        LayoutParams imageViewShapeParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageViewShape.setLayoutParams(imageViewShapeParams);
        this.addView(mImageViewShape);

        LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(linearLayoutParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setGravity(Gravity.CENTER);
        this.addView(mLinearLayout);

        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageViewParams);
        // Canvas.drawPicture, which draws the PictureDrawable, is not supported on
        // hardware-accelerated canvases before API 23, so this image view is drawn in software.
        mImageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        // Returns at once; the drawable is set later on the main thread, after mImageView has been
        // added below.
        setImageDrawableAsync(resourceId);
        mLinearLayout.addView(mImageView);

        mTextView = new TextViewPantonBold(mContext);
        // The id and the color are looked up by name through AppUtils.
        mTextView.setId(AppUtils.getIdResourceIdentifier("textViewHintStr"));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_16));
        mTextView.setTextColor(ContextCompat.getColor(mContext, AppUtils.getIdColorIdentifier("textColorHint")));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(textViewParams);
        // Hidden until startAnimationShowHint makes it visible and fades it in.
        mTextView.setVisibility(GONE);
        mLinearLayout.addView(mTextView);


        mTextViewQuestionMark = new TextViewPantonBlack(mContext);
        mTextViewQuestionMark.setText("?");
        mTextViewQuestionMark.setId(AppUtils.getIdResourceIdentifier("textViewQuestionMark"));
        mTextViewQuestionMark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
        mTextViewQuestionMark.setTextColor(ContextCompat.getColor(mContext, AppUtils.getIdColorIdentifier("white")));
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.background_hints_circle);
        // setBackground exists from API 16 on; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTextViewQuestionMark.setBackground(drawable);
        } else {
            mTextViewQuestionMark.setBackgroundDrawable(drawable);
        }
        mTextViewQuestionMark.setGravity(Gravity.CENTER);
        // startAnimationShowHint fades the badge from alpha 1 to 0 and leaves it invisible.
        mTextViewQuestionMark.setAlpha(0f);
        mTextViewQuestionMark.setVisibility(INVISIBLE);
        this.addView(mTextViewQuestionMark);
    }

    /**
     * Needs setPhonemeView to have run and the view to have been measured, because every target
     * comes from getMeasuredWidth; before layout the targets are 0. All six animators run together
     * for 350 ms. With a measured width of 200 px, the image goes from its current size to 160 by
     * 160, and the top margins of the LinearLayout and the hint label go to -30, which lifts the
     * content.
     */
    public void startAnimationShowHint(final String hintStr, final int zoomRatio){
        mTextView.setAlpha(0f);
        mTextView.setVisibility(VISIBLE);
        mTextView.setText(hintStr);

        List<Animator> animatorList = new ArrayList<>();

        final LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        ValueAnimator valueAnimatorWidth = ValueAnimator.ofInt(mImageView.getWidth(), (int) (0.80 *  getMeasuredWidth())).setDuration(350);
        valueAnimatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageViewParams.width = (Integer) valueAnimator.getAnimatedValue();
                mImageView.requestLayout();
            }
        });

        animatorList.add(valueAnimatorWidth);

        // The height also targets 80% of the width, so the image ends square.
        ValueAnimator valueAnimatorHeight = ValueAnimator.ofInt(mImageView.getHeight(), (int) (0.80 *  getMeasuredWidth())).setDuration(350);
        valueAnimatorHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageViewParams.height = (Integer) valueAnimator.getAnimatedValue();
                mImageView.requestLayout();
            }
        });

        animatorList.add(valueAnimatorHeight);

        final FrameLayout.LayoutParams mLinearLayoutParams = (FrameLayout.LayoutParams) mLinearLayout.getLayoutParams();
        ValueAnimator valueAnimatorLinearLayout = ValueAnimator.ofInt(mLinearLayoutParams.topMargin, (int) (-0.15 *  getMeasuredWidth())).setDuration(350);
        valueAnimatorLinearLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mLinearLayoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mLinearLayout.requestLayout();
            }
        });

        animatorList.add(valueAnimatorLinearLayout);

        final LinearLayout.LayoutParams mTextViewParams = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
        ValueAnimator valueAnimatorTextView = ValueAnimator.ofInt(mTextViewParams.topMargin, (int) (-0.15 *  getMeasuredWidth())).setDuration(350);
        valueAnimatorTextView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mTextViewParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
                mTextView.requestLayout();
            }
        });

        animatorList.add(valueAnimatorTextView);

        ObjectAnimator objectAnimatorTextViewHintAlpha = ObjectAnimator.ofFloat(mTextView, "alpha", 0f, 1f).setDuration(350);
        animatorList.add(objectAnimatorTextViewHintAlpha);

        // The fade always starts at alpha 1, whatever the badge's current alpha is.
        ObjectAnimator objectAnimatorTextViewQuestionMarkAlpha = ObjectAnimator.ofFloat(mTextViewQuestionMark, "alpha", 1f, 0f).setDuration(350);
        animatorList.add(objectAnimatorTextViewQuestionMarkAlpha);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The zoomed size is applied when the set starts, as font_16 times the ratio; with
                // a ratio of 1, the size set in setPhonemeView stays.
                if(zoomRatio != 1) {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_16) * zoomRatio);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mTextViewQuestionMark.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();


    }

    /**
     * Shows the hint at its base text size.
     */
    public void startAnimationShowHint(final String hintStr){
        this.startAnimationShowHint(hintStr, 1);
    }


    /*
     * Loads the SVG resource off the main thread and renders it into the image view.
     * */
    private void setImageDrawableAsync(final int resourceId){
        // Parses the SVG resource and renders it to a Picture on a background thread; a parse
        // error is only printed, and the task then returns null.
        AsyncTask<Void, Void, PictureDrawable> asyncTaskSetImageDrawable = new AsyncTask<Void, Void, PictureDrawable>() {
            @Override
            protected PictureDrawable doInBackground(Void... params) {
                SVG svg = null;
                try {
                    svg = SVG.getFromResource(mContext.getResources(), resourceId);
                } catch (SVGParseException e) {
                    e.printStackTrace();
                }
                return svg != null ? new PictureDrawable(svg.renderToPicture()) : null;
            }

            @Override
            protected void onPostExecute(PictureDrawable pictureDrawable) {
                super.onPostExecute(pictureDrawable);
                // On a null result nothing happens: the image stays empty, the view stays enabled,
                // and the listener is not called, even for the last slot.
                if(pictureDrawable != null){
                    mImageView.setImageDrawable(pictureDrawable);
                    setEnabled(false);
                    if(mIsLast){
                        // Runs on the main thread and throws IllegalStateException there if the
                        // listener was never set or has been collected.
                        checkGameListener();
                        mGameListenerWeakRef.get().startAnimationShowRebus();
                    }
                }
            }
        };

        // The task's callbacks keep references to this view and its fields until the task
        // finishes.
        asyncTaskSetImageDrawable.execute();
    }
}
