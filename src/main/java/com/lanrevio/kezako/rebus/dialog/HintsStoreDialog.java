/*
 * Shows a list of five hint packs and passes the product id of a tapped pack to the host activity.
 * onAttach stores the host as a weak reference, and every call to it goes through checkListener,
 * so a host that is gone makes taps do nothing. onCreateView builds the list and its adapter and
 * then fills them through setInAppArray. updatePrice can later change the last pack's pre-discount
 * price. Tapping a pack sets a flag that onDismiss reads to skip the back sound.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.adapter.InAppAdapter;
import com.lanrevio.kezako.rebus.callback.HintsStoreDialogListener;
import com.lanrevio.kezako.rebus.manager.InAppManager;
import com.lanrevio.kezako.rebus.manager.SoundManager;
import com.lanrevio.kezako.rebus.model.inapp.HintsInAppItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HintsStoreDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG_HINTS_STORE_DIALOG = "dialog_hints_store";

    // Listener
    private WeakReference<HintsStoreDialogListener> mHintsStoreDialogListenerWeakRef;
    /**
     * Set to true by a pack tap and never reset, so every later dismiss of this instance skips the
     * back sound.
     */
    private boolean isClickedInAppItem = false;

    // Adapter
    private InAppAdapter mInAppAdapter;
    /**
     * The adapter and the row click handler share this list, so the order built in setInAppArray
     * is also the order of the product ids for each row position.
     */
    private ArrayList<HintsInAppItem> mInAppArrayList;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Creation
     * goes through newInstance, which passes no arguments.
     */
    public HintsStoreDialog() {
    }

    public static HintsStoreDialog newInstance() {
        return new HintsStoreDialog();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_hints_store, container, false);

        ImageView mImageViewClose = (ImageView)view.findViewById(R.id.imageViewClose);

        mImageViewClose.setOnClickListener(this);

        // InApp list view
        mInAppArrayList = new ArrayList<>();
        // Set the adapter
        mInAppAdapter = new InAppAdapter(getActivity(), R.layout.item_inapp, mInAppArrayList);
        ListView mInAppListView = (ListView) view.findViewById(R.id.listViewInApp);
        mInAppListView.setAdapter(mInAppAdapter);
        mInAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                // A tap does not dismiss the dialog here. It only reports the product and marks
                // the click.
                if(checkListener()) {
                    isClickedInAppItem = true;
                    // The row position is used directly as an index into mInAppArrayList.
                    mHintsStoreDialogListenerWeakRef.get().onInAppItemClicked(mInAppArrayList.get(position).getProductId());
                }
            }
        });
        // This has to run after the adapter is created, because setInAppArray ends by notifying
        // it.
        setInAppArray();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here at attach time, not later on
            // a tap.
            mHintsStoreDialogListenerWeakRef =
                    new WeakReference<HintsStoreDialogListener>((HintsStoreDialogListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement HintsStoreDialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // This overload serves older platforms that call only the Activity version. Where both
            // versions run, the field is simply assigned the same host again.
            mHintsStoreDialogListenerWeakRef =
                    new WeakReference<HintsStoreDialogListener>((HintsStoreDialogListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement HintsStoreDialogListener");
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
        // The style must be set before onCreateDialog builds the dialog, so it belongs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 85% for the width
        if (getDialog() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int widthScreen = displaymetrics.widthPixels;
            // Example: a screen 1080 px wide gives 918 px. If the max dimension is 600 px, the
            // width drops to 600.
            int dialogWidth = (int) (widthScreen * 0.85f);
            if (dialogWidth > getResources().getDimension(R.dimen.max_width_general_dialog)) {
                // getDimension returns a float in pixels, and adding 0.5 before the cast rounds it
                // to the nearest pixel. The comparison above uses the unrounded value.
                dialogWidth = (int) (getResources().getDimension(R.dimen.max_width_general_dialog) + 0.5f);
            }

            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes the fragment on any close but the dismiss of a torn down view (rotation).
        super.onDismiss(dialog);
        // Skipped after a pack click, so the back sound plays only on a plain close, and after a
        // teardown, which comes once the fragment is no longer resumed.
        if (isResumed() && checkListener() && !isClickedInAppItem) {
            SoundManager.getInstance().playInterBackMenu();
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                // Dismissing here goes through onDismiss, which plays the back sound unless a pack
                // was tapped.
                this.dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Set InApp array
     */
    private void setInAppArray() {

        // Clearing first means each new view of this dialog shows exactly five rows, with no
        // duplicates.
        mInAppArrayList.clear();
        mInAppArrayList.add(new HintsInAppItem(InAppManager.INAPP_ID_HINTS_TIER_1, InAppManager.PERCENT_HINTS_TIER_1,
                InAppManager.TITLE_HINTS_TIER_1, InAppManager.VALUE_HINTS_TIER_1, R.drawable.ic_store_pack_1));

        mInAppArrayList.add(new HintsInAppItem(InAppManager.INAPP_ID_HINTS_TIER_2, InAppManager.PERCENT_HINTS_TIER_2,
                InAppManager.TITLE_HINTS_TIER_2, InAppManager.VALUE_HINTS_TIER_2, R.drawable.ic_store_pack_2));

        mInAppArrayList.add(new HintsInAppItem(InAppManager.INAPP_ID_HINTS_TIER_3, InAppManager.PERCENT_HINTS_TIER_3,
                InAppManager.TITLE_HINTS_TIER_3, InAppManager.VALUE_HINTS_TIER_3, R.drawable.ic_store_pack_3));

        mInAppArrayList.add(new HintsInAppItem(InAppManager.INAPP_ID_HINTS_TIER_4, InAppManager.PERCENT_HINTS_TIER_4,
                InAppManager.TITLE_HINTS_TIER_4, InAppManager.VALUE_HINTS_TIER_4, R.drawable.ic_store_pack_4));

        // Only the fifth pack takes the extra price argument, and updatePrice depends on it
        // staying last in the list.
        mInAppArrayList.add(new HintsInAppItem(InAppManager.INAPP_ID_HINTS_TIER_5, InAppManager.PERCENT_HINTS_TIER_5,
                InAppManager.TITLE_HINTS_TIER_5, InAppManager.VALUE_HINTS_TIER_5, InAppManager.getPriceReductionForTheLastItem(),
                R.drawable.ic_store_pack_5));

        mInAppAdapter.notifyDataSetChanged();
    }

    private boolean checkListener(){
        // Returns false before onAttach has run and after the host has been garbage collected.
        return mHintsStoreDialogListenerWeakRef != null && mHintsStoreDialogListenerWeakRef.get() != null;
    }

    public void updatePrice() {
        // Precondition: onCreateView must already have filled the list. The last index here is 5 −
        // 1 = 4, the tier-5 pack.
        mInAppArrayList.get(mInAppArrayList.size()-1).setPriceWithoutDiscount(InAppManager.getPriceReductionForTheLastItem());
        if (mInAppAdapter != null) {
            mInAppAdapter.notifyDataSetChanged();
        }
    }
}
