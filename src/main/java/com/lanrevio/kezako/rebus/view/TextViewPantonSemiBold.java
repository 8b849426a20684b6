/*
 * Text view that only chooses its font: getFontPath, the hook from TextViewCustomFont, returns the
 * fixed Panton-SemiBold font path, and all three constructors pass straight to the superclass.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewPantonSemiBold extends TextViewCustomFont {

    private static final String PATH_FONT = "font/Panton-SemiBold.otf";

    public TextViewPantonSemiBold(Context context) {
        super(context);
    }

    public TextViewPantonSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPantonSemiBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }
}
