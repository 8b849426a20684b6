/*
 * Text view that only chooses its font: getFontPath, the hook from TextViewCustomFont, returns the
 * fixed Panton-Black font path, and all three constructors pass straight to the superclass.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewPantonBlack extends TextViewCustomFont {

    private static final String PATH_FONT = "font/Panton-Black.otf";

    public TextViewPantonBlack(Context context) {
        super(context);
    }

    public TextViewPantonBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPantonBlack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }
}
