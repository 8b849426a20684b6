/*
 * A DialogFragment with a single close button over a transparent, untitled window. onCreate picks
 * the no-title style, onCreateDialog clears the window background, and onCreateView inflates the
 * layout and wires the close image. A tap on the close image plays the back-menu sound and
 * dismisses.
 */
package com.lanrevio.kezako.rebus.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.manager.SoundManager;

/**
 * Dialog telling the player that every rebus of the locale is found. It needs no host callback.
 */
public class EndOfGameDialog extends DialogFragment implements View.OnClickListener {

    /**
     * @return EndOfGameDialog
     */
    public static EndOfGameDialog newInstance() {
        return new EndOfGameDialog();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_end_of_game, container, false);
        view.findViewById(R.id.imageViewClose).setOnClickListener(this);
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // TRANSPARENT WINDOW BACKGROUND
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // Without a transparent background, the default dialog frame would show around the
        // layout's own shape.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return mDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, so it sits in onCreate, which comes before
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the close image is given this listener, so it is the only case.
            case R.id.imageViewClose:
                SoundManager.getInstance().playInterBackMenu();
                // Lets a close tap after the state is saved dismiss without throwing.
                dismissAllowingStateLoss();
                break;
        }
    }
}
