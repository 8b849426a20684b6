/*
 * An EditText that uses the Panton Bold font. Its path is a static final constant, so it is
 * already available when the base constructor calls getFontPath, and each constructor only
 * forwards to the base.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.util.AttributeSet;

/*
 * Custom font edit text
 */
public class EditTextPantonBold extends EditTextCustomFont {

    private static final String PATH_FONT = "font/Panton-Bold.otf";

    public EditTextPantonBold(Context context) {
        super(context);
    }

    public EditTextPantonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPantonBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }
}
