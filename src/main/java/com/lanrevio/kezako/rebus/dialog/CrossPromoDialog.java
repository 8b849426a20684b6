/*
 * A dialog fragment advertises another app and is shown only once its image is available.
 * showCrossPromoDialog asks CrossPromoManager for a promotion and loads its image through the
 * shared Volley ImageLoader. It creates and shows the dialog only when a loaded bitmap arrives.
 * onCreateView then marks the promotion displayed, requests the same image for its view, and wires
 * the close button, the validate button and the image. The validate button and the image both call
 * downloadApp with the host activity and then dismiss.
 */
package com.lanrevio.kezako.rebus.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.common.crosspromo.CrossPromo;
import com.lanrevio.kezako.rebus.common.crosspromo.CrossPromoManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.util.NetworkUtils;

public class CrossPromoDialog extends DialogFragment {

    private static final String TAG_DIALOG_CROSS_PROMO = "dialog_cross_promo";
    private static final String KEY_CROSS_PROMO        = "cross_promo";

    public static CrossPromoDialog newInstance(CrossPromo crossPromo) {
        CrossPromoDialog     crossPromoDialog = new CrossPromoDialog();
        Bundle args   = new Bundle();

        // Only the promotion travels in the arguments bundle, which is kept with the fragment
        // state across recreation; the image is taken from the image loader's cache.
        args.putParcelable(KEY_CROSS_PROMO, crossPromo);

        crossPromoDialog.setArguments(args);

        return crossPromoDialog;
    }

    public static void showCrossPromoDialog(final FragmentManager fragmentManager) {
        // With no promotion available, the method returns without loading anything or showing a
        // dialog.
        final CrossPromo crossPromo = CrossPromoManager.getCrossPromo();

        if (crossPromo != null) {
            ImageLoader imageLoader = NetworkUtils.getInstance(AppController.getInstance()).getImageLoader();
            // Volley calls onResponse right away with isImmediate true, with no bitmap while the
            // request is pending and again when it completes. If the image is already cached, the
            // first call carries the bitmap. Only a call carrying a bitmap shows the dialog, so it
            // appears at most once per request.
            imageLoader.get(crossPromo.getUrlImage(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        try {
                            CrossPromoDialog crossPromoDialog = CrossPromoDialog.newInstance(crossPromo);
                            // show commits a fragment transaction, which throws
                            // IllegalStateException once the activity has saved its state, for
                            // example when the image arrives after the app went to the background.
                            // The exception is printed and the dialog is not shown.
                            crossPromoDialog.show(fragmentManager, TAG_DIALOG_CROSS_PROMO);
                        }catch (IllegalStateException e){
                            e.printStackTrace();
                        }

                    }
                }

                // A failed load leaves the dialog unshown and reports nothing.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.dialog_crosspromo, container, false);
        ImageView     crossPromoImageView        = (ImageView)     inflateView.findViewById(R.id.iv_cross_promo);
        ImageButton   validateImageButton        = (ImageButton)   inflateView.findViewById(R.id.ib_validate);
        ImageButton   closeImageButton           = (ImageButton)   inflateView.findViewById(R.id.ib_close);

        // The value comes from newInstance; a dialog created another way has no arguments here.
        final CrossPromo crossPromo         = getArguments().getParcelable(KEY_CROSS_PROMO);

        // This runs each time the view is created, so recreating the dialog calls it again.
        crossPromo.setDisplayed();

        // The image was already loaded before the dialog was shown, so this request is normally
        // answered from the loader's cache. The two zeros mean no placeholder image and no error
        // image.
        NetworkUtils.getInstance(AppController.getInstance()).getImageLoader().get(crossPromo.getUrlImage(), ImageLoader.getImageListener(crossPromoImageView, 0, 0));
        validateImageButton.setVisibility(View.VISIBLE);
        closeImageButton.setVisibility(View.VISIBLE);

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SOUND MANAGER
                SoundManager.getInstance().playInterBackMenu();

                // Only the close button plays the back sound; the other two clickable views
                // dismiss silently.
                dismissAllowingStateLoss();
            }
        });

        validateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validate button and the promotion image share this behavior: they hand the
                // host activity to downloadApp, then dismiss.
                crossPromo.downloadApp(getActivity());
                dismissAllowingStateLoss();
            }
        });

        crossPromoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crossPromo.downloadApp(getActivity());
                dismissAllowingStateLoss();
            }
        });

        return inflateView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard in whatever state it had when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TRANSPARENT WINDOW BACKGROUND
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return mDialog;
    }

    /**
     * setStyle must run here, before onCreateDialog builds the dialog, for the no-title style and
     * theme to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // CALL
        super.onCreate(savedInstanceState);

        // SET STYLE
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

}
