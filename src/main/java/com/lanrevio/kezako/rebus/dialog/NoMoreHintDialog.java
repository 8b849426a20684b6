/*
 * Asks the player to confirm an action once they are out of hints, and reports the result to the
 * host activity. The host is held as a weak reference set in onAttach, and every call goes through
 * checkListener. The validate icon calls onValidateNoMoreHintDialog and then closes the dialog. A
 * plain close, from the close icon or the back key, plays the back sound and calls
 * onDismissNoMoreHintsDialog. The isValidated flag stops a validated close from also reporting a
 * dismiss.
 */
package com.lanrevio.kezako.rebus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.callback.NoMoreHintDialogListener;
import com.lanrevio.kezako.rebus.manager.SoundManager;

import java.lang.ref.WeakReference;

public class NoMoreHintDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG_NO_MORE_HINT_DIALOG = "dialog_no_more_hint";

    // Listeners
    private WeakReference<NoMoreHintDialogListener> mNoMoreHintDialogListenerWeakRef;
    /**
     * Set just before the validate path dismisses, so the onDismiss that follows sees it. It is
     * never reset.
     */
    private boolean isValidated = false;

    /**
     * A public no-argument constructor is needed for the framework to recreate the fragment.
     */
    public NoMoreHintDialog() {
    }

    public static NoMoreHintDialog newInstance() {
        return new NoMoreHintDialog();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_no_more_hint, container, false);

        ImageView mImageViewClose = (ImageView)view.findViewById(R.id.imageViewClose);
        ImageView mImageViewValidate = (ImageView)view.findViewById(R.id.imageViewValidate);

        mImageViewClose.setOnClickListener(this);
        mImageViewValidate.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach time.
            mNoMoreHintDialogListenerWeakRef =
                    new WeakReference<NoMoreHintDialogListener>((NoMoreHintDialogListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement NoMoreHintDialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mNoMoreHintDialogListenerWeakRef =
                    new WeakReference<NoMoreHintDialogListener>((NoMoreHintDialogListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement NoMoreHintDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Transparent window background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateDialog so the title area is left out.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewValidate:
                if(checkListener()) {
                    // The flag has to be set before dismissing, or onDismiss would also report a
                    // dismiss and play the back sound. If the host is gone, nothing happens and
                    // the dialog stays open.
                    isValidated = true;
                    mNoMoreHintDialogListenerWeakRef.get().onValidateNoMoreHintDialog();
                    this.dismissAllowingStateLoss();
                }
                break;
            case R.id.imageViewClose:
                // Dismissing routes through onDismiss, which handles the sound and the dismiss
                // callback.
                this.dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached from the close button and the back key. It plays the back sound and reports the
        // dismiss unless validation already happened. The dismiss of a torn down view (rotation)
        // comes once the fragment is no longer resumed, and is not the user's.
        if (isResumed() && checkListener() && !isValidated) {
            SoundManager.getInstance().playInterBackMenu();
            mNoMoreHintDialogListenerWeakRef.get().onDismissNoMoreHintsDialog();
            this.dismissAllowingStateLoss();
        }
    }

    private boolean checkListener(){
        // Returns false before attach and after the host has been garbage collected.
        return mNoMoreHintDialogListenerWeakRef != null && mNoMoreHintDialogListenerWeakRef.get() != null;
    }
}
