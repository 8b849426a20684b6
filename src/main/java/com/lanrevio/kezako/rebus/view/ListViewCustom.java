package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/*
 * List view whose user scrolling can be switched off, e.g. while the level animations run.
 * Scrolling from code keeps working.
 */
public class ListViewCustom extends ListView {

    private boolean mScrollEnabled = true;

    public ListViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScroll(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A drag is swallowed while scrolling is off; taps still reach the rows.
        if (!mScrollEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
