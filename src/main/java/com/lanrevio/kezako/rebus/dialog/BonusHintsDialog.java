/*
 * A dialog fragment shows the level just passed and the bonus hint amount from ProfileManager,
 * with a single validate image. The host activity must implement BonusHintsDialogListener; the
 * attach callbacks store the host behind a weak reference. A click on the validate image plays a
 * sound, calls onValidateBonusHintsDialog and dismisses. The level comes from the TAG_LEVEL_PASSED
 * argument, which callers must put into the arguments themselves because newInstance sets none.
 */
package com.lanrevio.kezako.rebus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.BonusHintsDialogListener;
import com.lanrevio.kezako.rebus.common.profile.ProfileManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;

import java.lang.ref.WeakReference;

/**
 * Dialog showing the bonus hints reward.
 */
public class BonusHintsDialog extends DialogFragment implements View.OnClickListener {

    /*
     * Constants.
     */
    public static final String TAG_BONUS_HINTS_DIALOG = "dialog_bonus_hints";
    /**
     * This is the argument key for the passed level. If the key or the whole arguments bundle is
     * missing, the level shown is 0, the field's default.
     */
    public static final String TAG_LEVEL_PASSED = "level_passed";

    /*
     * Declares.
     */
    private int mLevelPassed;
    /**
     * The listener is held weakly so the dialog does not keep the activity alive. checkListener
     * tests it before each callback because the reference can be cleared.
     */
    private WeakReference<BonusHintsDialogListener> mBonusHintsDialogListenerWeakReference;

    /**
     * @return BonusHintsDialog
     */
    public static BonusHintsDialog newInstance() {
        // Sets no arguments; a caller supplies the level with setArguments under TAG_LEVEL_PASSED
        // before showing the dialog.
        return new BonusHintsDialog();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLATE THE VIEW
        View  view               = inflater.inflate(R.layout.dialog_bonus_hints, container, false);

        // GET EXTRA(s)
        if (getArguments() != null) {
            mLevelPassed                   = getArguments().getInt(TAG_LEVEL_PASSED);
        }

        // GET AND UPDATE VIEWS
        TextView  mTextViewLevelPassed = (TextView) view.findViewById(R.id.textViewLevelPassed);
        // The resource string is used as a format pattern, with the level as its only argument.
        mTextViewLevelPassed.setText(String.format(AppController.getInstance().getString(R.string.bonusreward_lbl_content_format), mLevelPassed));

        TextView  mTextViewValueHintsBonus = (TextView) view.findViewById(R.id.textViewValueHintsBonus);
        // Shows the amount with a leading plus sign, so an amount of 5 becomes "+5".
        mTextViewValueHintsBonus.setText(String.format("+%d", ProfileManager.getBonusRewardAmount()));

        ImageView mImageViewReward     = (ImageView) view.findViewById(R.id.imageViewReward);
        int       mColorReward         = ContextCompat.getColor(getActivity(), R.color.phonemeViewRewardYellow);
        // MULTIPLY tints the reward image by multiplying its pixels with the yellow color from
        // resources.
        mImageViewReward.getDrawable().setColorFilter(mColorReward, PorterDuff.Mode.MULTIPLY);

        ImageView mImageViewValidate   = (ImageView) view.findViewById(R.id.imageViewValidate);
        // The validate image is the only way to close this dialog. It is made non-cancelable just
        // below, so back presses and outside taps are ignored.
        mImageViewValidate.setOnClickListener(this);

        // SET CANCELABLE
        setCancelable(false);

        return view;
    }

    /**
     * On newer platforms super.onAttach(Context) itself calls onAttach(Activity), so both
     * overloads run and both cast the host; older platforms call only the Activity overload.
     * Either way, a host lacking the interface fails at attach time rather than at the first
     * click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented the callback interface
        try {
            mBonusHintsDialogListenerWeakReference = new WeakReference<>((BonusHintsDialogListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement BonusHintsDialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented the callback interface
        try {
            mBonusHintsDialogListenerWeakReference = new WeakReference<>((BonusHintsDialogListener) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement BonusHintsDialogListener");
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TRANSPARENT WINDOW BACKGROUND
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout visible instead of the
        // theme's dialog background.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return mDialog;
    }

    /**
     * setStyle is called here because it only takes effect before onCreateDialog builds the
     * dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // CALL
        super.onCreate(savedInstanceState);

        // SET STYLE
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    // =============================================================================================
    // Interface
    // =============================================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // dismissAllowingStateLoss is used so that dismissing after the activity has saved its
            // state does not throw.
            case R.id.imageViewValidate:
                // If the activity has been collected, nothing happens and the dialog stays open,
                // since it cannot be canceled.
                if (checkListener()) {
                    // SOUND MANAGER
                    SoundManager.getInstance().playInterBackMenu();

                    // CALLBACK
                    mBonusHintsDialogListenerWeakReference.get().onValidateBonusHintsDialog();

                    // DISMISS
                    dismissAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * @return true if the listener is not null
     */
    private boolean checkListener() {
        return mBonusHintsDialogListenerWeakReference != null && mBonusHintsDialogListenerWeakReference.get() != null;
    }

}
