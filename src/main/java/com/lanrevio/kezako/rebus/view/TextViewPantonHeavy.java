/*
 * Text view that only chooses its font: getFontPath, the hook from TextViewCustomFont, returns the
 * fixed Panton-Heavy font path, and all three constructors pass straight to the superclass.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewPantonHeavy extends TextViewCustomFont {

    private static final String PATH_FONT = "font/Panton-Heavy.otf";

    public TextViewPantonHeavy(Context context) {
        super(context);
    }

    public TextViewPantonHeavy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPantonHeavy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }
}
