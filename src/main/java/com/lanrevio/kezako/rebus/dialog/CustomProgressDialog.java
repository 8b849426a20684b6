/*
 * A dialog fragment shows a spinning SVG loader over a transparent window. onCreateView inflates
 * the layout and stores its root. addLoader then parses the raw SVG resource, adds a square view
 * centered in that root and starts an endless rotation on it. The host activity must implement
 * CustomProgressDialogListener, which is held weakly; when the dialog is dismissed, onDismiss
 * notifies that listener and removes the fragment. If the SVG fails to parse, the trace is printed
 * and the dialog shows no loader.
 */
package com.lanrevio.kezako.rebus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.CustomProgressDialogListener;
import com.lanrevio.kezako.rebus.util.AppUtils;

import java.lang.ref.WeakReference;

public class CustomProgressDialog extends DialogFragment {

    /*
     * Constants.
     */
    public static final String TAG_CUSTOM_PROGRESS_DIALOG = "dialog_custom_progress";

    /*
     * Declares.
     */
    private RelativeLayout                           mRelativeLayoutRoot;
    /**
     * Assigned in addLoader; setAnimation reads it, so the animation can only start after this
     * view exists.
     */
    private SVGImageView                             mSvgImageViewLoader;
    /**
     * Held weakly so the dialog does not keep the activity alive. onDismiss uses the listener only
     * while the reference still holds it.
     */
    private WeakReference<CustomProgressDialogListener> mCustomProgressDialogListenerWeakRef;

    /**
     * @return CustomProgressDialog
     */
    public static CustomProgressDialog newInstance() {
        return new CustomProgressDialog();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLATE THE VIEW
        View mView = inflater.inflate(R.layout.dialog_custom_progress, container, false);

        // Must be assigned before addLoader runs, because the loader view is added to this layout.
        mRelativeLayoutRoot = (RelativeLayout) mView.findViewById(R.id.relativeLayoutRoot);

        // SET/ADD LOADER
        addLoader();

        return mView;
    }

    /**
     * On newer platforms super.onAttach(Context) also calls onAttach(Activity), so both overloads
     * may cast the host; on older platforms only the Activity overload runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        try {
            mCustomProgressDialogListenerWeakRef = new WeakReference<>((CustomProgressDialogListener) context);
        } catch (final ClassCastException e) {
            // THE ACTIVITY DOESN'T IMPLEMENT THE INTERFACE, THROW EXCEPTION
            throw new ClassCastException("context must implement CustomProgressDialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            mCustomProgressDialogListenerWeakRef = new WeakReference<>((CustomProgressDialogListener) activity);
        } catch (final ClassCastException e) {
            // THE ACTIVITY DOESN'T IMPLEMENT THE INTERFACE, THROW EXCEPTION
            throw new ClassCastException("context must implement CustomProgressDialogListener");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TRANSPARENT WINDOW BACKGROUND
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return mDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // CALL
        super.onCreate(savedInstanceState);

        // SET STYLE
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    /**
     * Does not call super.onDismiss. Notifying the host and removing the fragment both happen only
     * when the listener is still reachable; with an empty reference neither the callback nor
     * dismissAllowingStateLoss runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (checkListener()) {
            // CALLBACK
            mCustomProgressDialogListenerWeakRef.get().onDismissCustomProgressDialog();

            dismissAllowingStateLoss();
        }
    }

    /**
     * Add loader.
     */
    private void addLoader() {
        // SVG parsing can throw SVGParseException. The catch below prints the trace, leaving the
        // layout without a loader and with no animation started.
        try {
            SVG mSvgLoader = SVG.getFromResource(getActivity().getResources(), R.raw.ic_loader);

            mSvgImageViewLoader = new SVGImageView(getActivity());
            mSvgImageViewLoader.setSVG(mSvgLoader);

            // Width and height both come from AppUtils.getSizeInDp with 128, which gives a square
            // view.
            RelativeLayout.LayoutParams mSvgImageViewLoaderParams = new RelativeLayout.LayoutParams(AppUtils.getSizeInDp(getActivity(), 128), AppUtils.getSizeInDp(getActivity(), 128));
            mSvgImageViewLoaderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSvgImageViewLoader.setLayoutParams(mSvgImageViewLoaderParams);

            // The view is added to the layout before setAnimation starts the rotation on it.
            mRelativeLayoutRoot.addView(mSvgImageViewLoader);

            // UPDATE THE ANIMATION
            setAnimation();
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set animation.
     */
    private void setAnimation() {
        // The pivot sits at half the view's own width and height, so the view spins from 0 to 360
        // degrees around its center.
        RotateAnimation mRotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per second at constant speed, repeated until the view goes away.
        mRotateAnimation.setDuration(1000);
        // A linear interpolator keeps the speed even, so the jump from 360 back to 0 on each
        // repeat shows no slowdown.
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);

        mSvgImageViewLoader.startAnimation(mRotateAnimation);
    }

    /**
     * @return true if the listener is not null
     */
    private boolean checkListener() {
        return mCustomProgressDialogListenerWeakRef != null && mCustomProgressDialogListenerWeakRef.get() != null;
    }
}
