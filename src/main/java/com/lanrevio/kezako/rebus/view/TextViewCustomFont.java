/*
 * Applies a font to a text view from each of its three constructors: subclasses name the asset
 * path, and the face is loaded once per path through the shared cache.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.util.Typefaces;

/*
 * Custom font text view
 */
public abstract class TextViewCustomFont extends TextView {

    public TextViewCustomFont(Context context) {
        super(context);
        init();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor, or with a null path, the default face is kept.
        if (!isInEditMode() && this.getFontPath() != null) {
            this.setTypeface(Typefaces.get(getContext(), this.getFontPath()));
        }
    }

    /**
     * Called during the superclass constructor, before the subclass's own fields are set, so it
     * must not depend on them.
     */
    protected abstract String getFontPath();
}
