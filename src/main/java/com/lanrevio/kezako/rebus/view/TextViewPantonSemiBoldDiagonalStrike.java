/*
 * Text view in the same Panton-SemiBold font path as TextViewPantonSemiBold that paints a diagonal
 * line across itself. onDraw builds a new Paint on every draw, with a color resource and a stroke
 * width from AppUtils.getSizeInDp. It lets the superclass draw the text and then draws the line
 * over it.
 */
package com.lanrevio.kezako.rebus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.util.AppUtils;

public class TextViewPantonSemiBoldDiagonalStrike extends TextViewCustomFont {

    private static final String PATH_FONT = "font/Panton-SemiBold.otf";

    public TextViewPantonSemiBoldDiagonalStrike(Context context) {
        super(context);
    }

    public TextViewPantonSemiBoldDiagonalStrike(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPantonSemiBoldDiagonalStrike(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.hintsStoreDialogOrangeBackgroundPercent));
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        paint.setStrikeThruText(true);
        paint.setStrokeWidth(AppUtils.getSizeInDp(getContext(), 1));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Drawing the text first keeps the line on top of it. For a 100 by 40 px view, the line
        // runs from (10, 36) to (90, 4).
        super.onDraw(canvas);
        // Diagonal strike from bottom-left to top-right, inset by a tenth of the size
        canvas.drawLine(getWidth() / 10f, getHeight() - (getHeight() / 10f), getWidth() - (getWidth() / 10f),  (getHeight() / 10f), paint);

    }
}
