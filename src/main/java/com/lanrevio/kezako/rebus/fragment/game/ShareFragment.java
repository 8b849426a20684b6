/*
 * Shows a half-transparent overlay with a fan of share buttons spread around a point passed in the
 * arguments, and reports the chosen share target to the host activity. onCreateView reads the
 * background colour and the anchor point, then addImageViewOptions places each button on a circle
 * around that point and animates it outward. onClick forwards the rebus id to the listener stored
 * by onAttach, then calls removeShareIcons, which animates everything back and fades the root.
 * When that fade ends, the host's back handling is triggered, so every handled tap, including on
 * the background or the close button, ends in dismissal.
 */
package com.lanrevio.kezako.rebus.fragment.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.ShareFragmentListener;
import com.lanrevio.kezako.rebus.fragment.BaseFragment;
import com.lanrevio.kezako.rebus.util.AppUtils;
import com.lanrevio.kezako.rebus.view.ImageButtonAutoBg;

import java.lang.ref.WeakReference;

/**
 * The host activity must implement ShareFragmentListener; attaching to any other host throws, so
 * the share callbacks never need an instanceof check.
 */
public class ShareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public tag constant; nothing in this class reads it.
     */
    public final static String TAG_SHARE_FRAGMENT = "fragment_share";

    /**
     * Checked through AppUtils.isPackageInstalled both to pick the fan layout and to choose
     * between the Messenger and SMS buttons.
     */
    private static final String PACKAGE_NAME_FACEBOOK_MESSENGER = "com.facebook.orca";

    private RelativeLayout mRelativeLayoutRoot;

    /**
     * A weak reference does not keep the activity reachable, so each callback checks both the
     * reference and its referent and simply skips the call if the host is gone.
     */
    private WeakReference<ShareFragmentListener> mShareListenerWeakRef;

    /**
     * Anchor point for the menu: the close button sits here, and every share button slides out
     * from it and back to it. Both stay 0 when arguments are absent.
     */
    private float mXImageViewShare, mYImageViewShare;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_share, container, false);

        mRelativeLayoutRoot = (RelativeLayout) view.findViewById(R.id.relativeLayoutRoot);
        // The full-screen root is clickable so that a tap anywhere outside the buttons dismisses
        // the menu.
        mRelativeLayoutRoot.setOnClickListener(this);

        // Without arguments no background colour or buttons are set up. A tap still dismisses,
        // because removeShareIcons skips views it cannot find.
        if(getArguments() != null) {
            // background_color holds a colour resource id, not a colour value, because it is
            // resolved through ContextCompat.getColor.
            mRelativeLayoutRoot.setBackgroundColor(ContextCompat.getColor(getActivity(), getArguments().getInt("background_color")));
            // 128 of 255 makes only the background drawable about half transparent; the buttons
            // added later keep full opacity.
            mRelativeLayoutRoot.getBackground().setAlpha(128);
            // Bundle.getFloat returns 0f for a missing key, which would put the anchor at the
            // origin.
            mXImageViewShare = getArguments().getFloat("coordinate_x_image_view_share");
            mYImageViewShare = getArguments().getFloat("coordinate_y_image_view_share");

            addImageViewOptions();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads store the same cast host, so the listener is set whichever one
        // the platform calls; a second call just replaces the reference with an equal one.
        try {
            mShareListenerWeakRef = new WeakReference<>((ShareFragmentListener) context);
        } catch (ClassCastException e) {
            // The original exception is replaced by this one, which carries only the message.
            throw new ClassCastException("context must implement ShareFragmentListener");
        }
    }

    /**
     * The deprecated Activity overload is still overridden for platforms that call only this one.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mShareListenerWeakRef = new WeakReference<>((ShareFragmentListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement ShareFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {

        // Share buttons exist only when arguments were present, so getArguments() is non-null in
        // the share cases; a missing rebus_id_tag reads as 0.
        switch (v.getId()){

            case R.id.imageViewShareTw:

                if(mShareListenerWeakRef != null && mShareListenerWeakRef.get() != null){
                    mShareListenerWeakRef.get().onTwitterShareClicked(getArguments().getInt("rebus_id_tag"));
                }

                // Dismissal runs even when the listener call was skipped.
                removeShareIcons();
                break;

            case R.id.imageViewShareFb:
                if(mShareListenerWeakRef != null && mShareListenerWeakRef.get() != null){
                    mShareListenerWeakRef.get().onFacebookShareClicked(getArguments().getInt("rebus_id_tag"));
                }

                removeShareIcons();
                break;

            case R.id.imageViewShareFbM:
                if(mShareListenerWeakRef != null && mShareListenerWeakRef.get() != null){
                    mShareListenerWeakRef.get().onFacebookMessengerShareClicked(getArguments().getInt("rebus_id_tag"));
                }

                removeShareIcons();
                break;
            case R.id.imageViewShareSms:
                if(mShareListenerWeakRef != null && mShareListenerWeakRef.get() != null){
                    mShareListenerWeakRef.get().onSmsShareClicked(getArguments().getInt("rebus_id_tag"));
                }

                removeShareIcons();
                break;

            // Falls through to the root case: the close button and a background tap both just
            // dismiss.
            case R.id.imageViewShareClose:

            case R.id.relativeLayoutRoot:
                removeShareIcons();
                break;
        }
    }

    //section private methods

    private void addImageViewOptions(){

        // Angles are in degrees in screen coordinates, where y grows downward: 270 points straight
        // up, 315 up and right, and 5 just below the right-hand side.
        int angleFb, angleTw, angleFbMOrSms;

        // The layout has only two buttons when the device has neither telephony nor Messenger. In
        // that case angleFbMOrSms = 0 marks that no third button is wanted.
        if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) &&
                !AppUtils.isPackageInstalled(getActivity(), PACKAGE_NAME_FACEBOOK_MESSENGER)){

            angleFb = 280;
            angleTw = 350;
            angleFbMOrSms = 0;

        } else {
            // Three-button layout. With radius r at 315 degrees, the Twitter button lands at x = X
            // + 0.707r and y = Y − 0.707r.
            angleFb = 265;
            angleTw = 315;
            angleFbMOrSms = 5;
        }



        // The close button sits exactly on the anchor and only fades in, so the share buttons
        // appear to come out of it.
        final ImageButtonAutoBg mImageViewShareClose = new ImageButtonAutoBg(getActivity());
        mImageViewShareClose.setId(R.id.imageViewShareClose);
        mImageViewShareClose.setImageResource(R.drawable.btn_share_close);
        mImageViewShareClose.setX(mXImageViewShare);
        mImageViewShareClose.setY(mYImageViewShare);
        mRelativeLayoutRoot.addView(mImageViewShareClose);
        mImageViewShareClose.setOnClickListener(this);

        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0f, 1.0f);
        mAlphaAnimation.setDuration(350);
        // setFillAfter keeps the final alpha once the animation ends; without it the view would
        // snap back to its pre-animation state.
        mAlphaAnimation.setFillAfter(true);
        mImageViewShareClose.startAnimation(mAlphaAnimation);


        final ImageButtonAutoBg mImageViewShareFb = new ImageButtonAutoBg(getActivity());
        mImageViewShareFb.setId(R.id.imageViewShareFb);
        mImageViewShareFb.setImageResource(R.drawable.btn_share_fb);
        // Polar to screen position: anchor plus radius times cos/sin of the angle in radians. For
        // example, at 280 degrees with r = 100, x ≈ X + 17.4 and y ≈ Y − 98.5.
        final float xFb = (float) ( mXImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.cos(angleFb * (Math.PI / 180)));
        final float yFb = (float) ( mYImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.sin(angleFb * (Math.PI / 180)));
        mImageViewShareFb.setX(xFb);
        mImageViewShareFb.setY(yFb);
        mRelativeLayoutRoot.addView(mImageViewShareFb);
        mImageViewShareFb.setOnClickListener(this);


        // translationX/Y run from the anchor to the computed point. The button therefore slides
        // out while rotating from 90 to 0 degrees and fading in, all together over 350 ms.
        AnimatorSet  aAnimatorShareFb = new AnimatorSet();
        aAnimatorShareFb.playTogether(ObjectAnimator.ofFloat(mImageViewShareFb, "rotation", 90, 0),
                ObjectAnimator.ofFloat(mImageViewShareFb, "translationY", mYImageViewShare, yFb),
                ObjectAnimator.ofFloat(mImageViewShareFb, "translationX", mXImageViewShare, xFb),
                ObjectAnimator.ofFloat(mImageViewShareFb, "alpha", 0f, 1.0f));
        aAnimatorShareFb.setDuration(350).start();



        final ImageButtonAutoBg mImageViewShareTw = new ImageButtonAutoBg(getActivity());
        mImageViewShareTw.setId(R.id.imageViewShareTw);
        mImageViewShareTw.setImageResource(R.drawable.btn_share_tw);
        final float xTw = (float) ( mXImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.cos(angleTw * (Math.PI / 180)));
        final float yTw = (float) ( mYImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.sin(angleTw * (Math.PI / 180)));
        mImageViewShareTw.setX(xTw);
        mImageViewShareTw.setY(yTw);
        mRelativeLayoutRoot.addView(mImageViewShareTw);
        mImageViewShareTw.setOnClickListener(this);


        AnimatorSet  aAnimatorShareTwitter = new AnimatorSet();
        aAnimatorShareTwitter.playTogether(ObjectAnimator.ofFloat(mImageViewShareTw, "rotation", 90, 0),
                ObjectAnimator.ofFloat(mImageViewShareTw, "translationY", mYImageViewShare, yTw),
                ObjectAnimator.ofFloat(mImageViewShareTw, "translationX", mXImageViewShare, xTw),
                ObjectAnimator.ofFloat(mImageViewShareTw, "alpha", 0f, 1.0f));
        aAnimatorShareTwitter.setDuration(350).start();


        // True only in the three-button layout, since the two-button layout sets the angle to 0.
        if(angleFbMOrSms > 0){


            // Messenger takes the third slot when installed. Otherwise SMS is shown, which can
            // only happen here when telephony is present. Both use the same angle and id-based
            // click handling.
            if(AppUtils.isPackageInstalled(getActivity(), PACKAGE_NAME_FACEBOOK_MESSENGER)){

                final ImageButtonAutoBg mImageViewShareFbM = new ImageButtonAutoBg(getActivity());
                mImageViewShareFbM.setId(R.id.imageViewShareFbM);
                mImageViewShareFbM.setImageResource(R.drawable.btn_share_fbm);
                final float xFbM = (float) ( mXImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.cos(angleFbMOrSms * (Math.PI / 180)));
                final float yFbM = (float) ( mYImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.sin(angleFbMOrSms * (Math.PI / 180)));
                mImageViewShareFbM.setX(xFbM);
                mImageViewShareFbM.setY(yFbM);
                mRelativeLayoutRoot.addView(mImageViewShareFbM);
                mImageViewShareFbM.setOnClickListener(this);

                AnimatorSet  aAnimatorShareFbM = new AnimatorSet();
                aAnimatorShareFbM.playTogether(ObjectAnimator.ofFloat(mImageViewShareFbM, "rotation", 90, 0),
                        ObjectAnimator.ofFloat(mImageViewShareFbM, "translationY", mYImageViewShare, yFbM),
                        ObjectAnimator.ofFloat(mImageViewShareFbM, "translationX", mXImageViewShare, xFbM),
                        ObjectAnimator.ofFloat(mImageViewShareFbM, "alpha", 0f, 1.0f));

                aAnimatorShareFbM.setDuration(350).start();

            } else {

                final ImageButtonAutoBg mImageViewShareSms = new ImageButtonAutoBg(getActivity());
                mImageViewShareSms.setId(R.id.imageViewShareSms);
                mImageViewShareSms.setImageResource(R.drawable.btn_share_sms);
                final float xSms = (float) ( mXImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.cos(angleFbMOrSms * (Math.PI / 180)));
                final float ySms = (float) ( mYImageViewShare + getResources().getDimension(R.dimen.layout_share_radius) * Math.sin(angleFbMOrSms * (Math.PI / 180)));
                mImageViewShareSms.setX(xSms);
                mImageViewShareSms.setY(ySms);
                mRelativeLayoutRoot.addView(mImageViewShareSms);
                mImageViewShareSms.setOnClickListener(this);


                AnimatorSet  aAnimatorShareSms = new AnimatorSet();
                aAnimatorShareSms.playTogether(ObjectAnimator.ofFloat(mImageViewShareSms, "rotation", 90, 0),
                        ObjectAnimator.ofFloat(mImageViewShareSms, "translationY", mYImageViewShare, ySms),
                        ObjectAnimator.ofFloat(mImageViewShareSms, "translationX", mXImageViewShare, xSms),
                        ObjectAnimator.ofFloat(mImageViewShareSms, "alpha", 0f, 1.0f));
                aAnimatorShareSms.setDuration(350).start();

            }
        }
    }

    /**
     * Buttons are not kept in fields, so they are found again by id. The one of Messenger or SMS
     * that was never created, or all of them when arguments were absent, comes back null and is
     * skipped.
     */
    private void removeShareIcons(){


        final ImageButtonAutoBg mImageViewShareFb = (ImageButtonAutoBg) mRelativeLayoutRoot.findViewById(R.id.imageViewShareFb);
        final ImageButtonAutoBg mImageViewShareTw = (ImageButtonAutoBg) mRelativeLayoutRoot.findViewById(R.id.imageViewShareTw);
        final ImageButtonAutoBg mImageViewShareFbM = (ImageButtonAutoBg) mRelativeLayoutRoot.findViewById(R.id.imageViewShareFbM);
        final ImageButtonAutoBg mImageViewShareSms = (ImageButtonAutoBg) mRelativeLayoutRoot.findViewById(R.id.imageViewShareSms);

        if(mImageViewShareFb != null){
            AnimatorSet  aAnimatorFb = new AnimatorSet();
            // Reverses the entrance: from each button's current position back to the anchor,
            // rotating 0 to 90 degrees and fading out, with the same 350 ms as the root fade.
            aAnimatorFb.playTogether(ObjectAnimator.ofFloat(mImageViewShareFb, "rotation", 0, 90),
                    ObjectAnimator.ofFloat(mImageViewShareFb, "translationY", mImageViewShareFb.getY(), mYImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareFb, "translationX", mImageViewShareFb.getX(), mXImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareFb, "alpha", 1.0f, 0f));
            aAnimatorFb.setDuration(350).start();
        }

        if(mImageViewShareTw != null){
            AnimatorSet  aAnimatorTw = new AnimatorSet();
            aAnimatorTw.playTogether(ObjectAnimator.ofFloat(mImageViewShareTw, "rotation", 0, 90),
                    ObjectAnimator.ofFloat(mImageViewShareTw, "translationY", mImageViewShareTw.getY(), mYImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareTw, "translationX", mImageViewShareTw.getX(), mXImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareTw, "alpha", 1.0f, 0f));
            aAnimatorTw.setDuration(350).start();
        }


        if(mImageViewShareFbM != null){
            AnimatorSet  aAnimatorFbM = new AnimatorSet();
            aAnimatorFbM.playTogether(ObjectAnimator.ofFloat(mImageViewShareFbM, "rotation", 0, 90),
                    ObjectAnimator.ofFloat(mImageViewShareFbM, "translationY", mImageViewShareFbM.getY(), mYImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareFbM, "translationX", mImageViewShareFbM.getX(), mXImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareFbM, "alpha", 1.0f, 0f));
            aAnimatorFbM.setDuration(350).start();
        }

        if(mImageViewShareSms != null){
            AnimatorSet  aAnimatorSms = new AnimatorSet();
            aAnimatorSms.playTogether(ObjectAnimator.ofFloat(mImageViewShareSms, "rotation", 0, 90),
                    ObjectAnimator.ofFloat(mImageViewShareSms, "translationY", mImageViewShareSms.getY(), mYImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareSms, "translationX", mImageViewShareSms.getX(), mXImageViewShare),
                    ObjectAnimator.ofFloat(mImageViewShareSms, "alpha", 1.0f, 0f));
            aAnimatorSms.setDuration(350).start();
        }

        // The close button only fades in place, since it already sits on the anchor.
        final ImageView mImageViewShareClose = (ImageView) mRelativeLayoutRoot.findViewById(R.id.imageViewShareClose);

        if(mImageViewShareClose != null){
            final AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0f);
            mAlphaAnimation.setDuration(350);
            mAlphaAnimation.setFillAfter(true);
            mImageViewShareClose.startAnimation(mAlphaAnimation);
        }

        // The root fade carries the listener whose end triggers dismissal. Its 350 ms matches the
        // button animations, so the buttons finish collapsing as the overlay disappears.
        AlphaAnimation mAlphaAnimationRoot = new AlphaAnimation(1.0f, 0f);
        mAlphaAnimationRoot.setDuration(350);
        mAlphaAnimationRoot.setFillAfter(true);
        mAlphaAnimationRoot.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // getActivity() is null if the fragment was detached before the fade ended; the
                // back press is then skipped.
                if(getActivity() != null){
                    // The host's back handling closes this overlay; the fragment does not remove
                    // itself.
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRelativeLayoutRoot.startAnimation(mAlphaAnimationRoot);

    }
}
