/*
 * An ImageButton with no background or padding that gives its own touch feedback. It tints its
 * drawable darker on press and clears the tint on release or cancel, or when a drag leaves the
 * bounds recorded at press time. The rect field carries those bounds from ACTION_DOWN to later
 * ACTION_MOVE events. Pressed state passed down from an already pressed parent is ignored, so only
 * a direct touch highlights the button.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ImageButtonAutoBg extends ImageButton {

    public ImageButtonAutoBg(Context context) {
        super(context);
        init();
    }

    public ImageButtonAutoBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageButtonAutoBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Removing the default background and padding lets the image fill the view with no
        // standard button frame.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (this.getDrawable() != null && this.isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Bounds are taken in parent coordinates. For that reason, ACTION_MOVE
                        // adds getLeft and getTop to the touch point, which is local to the view.
                        rect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());

                        // Multiplies each color channel by 0xCC / 0xFF, about 0.8, so a channel
                        // value of 200 becomes 160. The add color of 1 raises only blue by one.
                        this.getDrawable().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
                        invalidate();

                        break;

                    case MotionEvent.ACTION_UP:
                        this.getDrawable().clearColorFilter();
                        invalidate();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        this.getDrawable().clearColorFilter();
                        invalidate();
                        break;

                    // The test uses the rect recorded at ACTION_DOWN; once the finger leaves it,
                    // the tint is cleared even though the gesture continues.
                    case MotionEvent.ACTION_MOVE:
                        // Clear the highlight once the touch leaves the button bounds
                        if (!rect.contains(this.getLeft() + (int) event.getX(), this.getTop() + (int) event.getY())) {
                            this.getDrawable().clearColorFilter();
                            invalidate();
                        }
                        break;
                }

            }

        } catch (NullPointerException e) {
            // Catches a null pointer here, for example an ACTION_MOVE arriving before any
            // ACTION_DOWN has set rect.
            e.printStackTrace();
        }
        // The base ImageButton handling always runs afterwards, so clicks and pressed state still
        // behave normally.
        return super.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ImageButton#setPressed(boolean)
     */
    @Override
    public void setPressed(boolean pressed) {

        // If the parent is pressed, do not set to pressed.
        if (pressed && this.getParent() instanceof View && ((View) this.getParent()).isPressed()) {
            // Skipping only the pressed = true case keeps the button from lighting up with a
            // pressed container, while unpressing always passes through.
            return;
        }
        super.setPressed(pressed);
    }

    /**
     * Holds the bounds recorded at the last ACTION_DOWN; it stays null until the first press.
     */
    private Rect rect;
}
