/*
 * Text view that only chooses its font: getFontPath, the hook from TextViewCustomFont, returns the
 * fixed Panton-Bold font path, and all three constructors pass straight to the superclass.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewPantonBold extends TextViewCustomFont {

    private static final String PATH_FONT = "font/Panton-Bold.otf";

    public TextViewPantonBold(Context context) {
        super(context);
    }

    public TextViewPantonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPantonBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }
}
