/*
 * Static helpers shared across the app for display density, reflective resource lookup, package
 * and version queries, touch hit-testing on a phoneme shape, enabling view trees, a top-of-screen
 * overlay toast, store links and closing streams. Most helpers read the application instance from
 * AppController, so they need no caller context. The others work only on the activity, view or
 * context they are given. Failures are handled inside each helper, which logs or prints them and
 * returns a fallback such as -1, 0, false or an empty string.
 */
package com.lanrevio.kezako.rebus.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.kezako.rebus.AppController;
import com.lanrevio.kezako.rebus.R;
import com.lanrevio.kezako.rebus.view.PhonemeView;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;

public class AppUtils {

    /* ****************************************************************************************** RESOURCE STRING ***
     * get String density.
     */

    public static String getStringDensity() {
        // Picks the highest density bucket that the scale factor reaches. For example, 2.625 gives
        // "xhdpi", 3.5 gives "xxhdpi", and anything below 1.5, such as 0.75 or 1.0, gives "mdpi".
        float density = AppController.getInstance().getResources().getDisplayMetrics().density;

        if (density >= 3.0f)
            return "xxhdpi";

        if (density >= 2.0f)
            return "xhdpi";

        if (density >= 1.5f)
            return "hdpi";

        return "mdpi";
    }

    /* ******************************************************************************************** GET BUCKET NAME ***
     * Get bucket name.
     */
    public static String getBucketName() {
        return "kzr";
    }

    /* ************************************************************************************** RESOURCE IDENTIFIER ***
     * get a resource identifier from its field name.
     */

    public static int getIdResourceIdentifier(String resourceName) {
        // -1 is returned when no field in R.id has this name; getInt(null) works because the
        // generated ids are static fields.
        int idIdentifier = -1;
        try {
            Field idfield = R.id.class.getField(resourceName);
            idIdentifier = idfield.getInt(null);

        } catch (NoSuchFieldException e) {
            AppLog.e("Failure to get id identifier: " + e);
        } catch (IllegalAccessException e) {
            AppLog.e("Failure to get id identifier: " + e);
        }

        return idIdentifier;
    }

    public static int getIdDrawableIdentifier(String resourceName) {
        // Uses the same reflective lookup against R.drawable, with -1 meaning the name was not
        // found.
        int idIdentifier = -1;
        try {
            Field idfield = R.drawable.class.getField(resourceName);
            idIdentifier = idfield.getInt(null);

        } catch (NoSuchFieldException e) {
            AppLog.e("Failure to get id identifier: " + e);
        } catch (IllegalAccessException e) {
            AppLog.e("Failure to get id identifier: " + e);
        }

        return idIdentifier;
    }

    public static int getIdColorIdentifier(String colorName) {
        // Uses the same reflective lookup against R.color; the result is the resource id, not the
        // color value.
        int idIdentifier = -1;
        try {
            Field idfield = R.color.class.getField(colorName);
            idIdentifier = idfield.getInt(null);

        } catch (NoSuchFieldException e) {
            AppLog.e("Failure to get id identifier: " + e);
        } catch (IllegalAccessException e) {
            AppLog.e("Failure to get id identifier: " + e);
        }

        return idIdentifier;
    }

    /* ******************************************************************************************** PIXEL CONVERTER ***
     * Convert a dp size to px.
     */
    public static int getSizeInDp(Context context, int sizeInDp) {
        // Converts a dp value to pixels for this screen, truncating toward zero. For example, 10
        // dp at density 1.5 gives 15 px, and at density 1.33 it gives 13.3, which becomes 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Check whether or not the package passed in is installed.
     * 
     * @param packageName the package to check against.
     * @param context the context to check for the presence of the package.
     * @return true if installed, false otherwise.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        PackageManager mPackageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true; // available
        } catch (NameNotFoundException e) {
            return false; // not available
        }
    }

    /**
     * Get app version name.
     * 
     */
    public static String getVersionNameApp() {

        // An empty string is what callers receive when the own package cannot be looked up.
        String version = "";
        PackageInfo pInfo;

        try {
            pInfo = AppController.getInstance().getPackageManager()
                    .getPackageInfo(AppController.getInstance().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Get app version code.
     * 
     */
    public static int getVersionCodeApp() {

        // 0 is what callers receive when the own package cannot be looked up.
        int version = 0;
        PackageInfo pInfo;

        try {
            pInfo = AppController.getInstance().getPackageManager()
                    .getPackageInfo(AppController.getInstance().getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Check whether the pixel touched on the phoneme view shape is white.
     */
    public static boolean checkTouchShape(View v, MotionEvent event) {

        // Touched XY position
        float eventX = event.getX();
        float eventY = event.getY();
        float[] eventXY = new float[]{eventX, eventY};

        // Invert matrix from image view
        Matrix invertMatrix = new Matrix();
        // v must be a PhonemeView, and its shape must be shown through a BitmapDrawable, or the
        // casts below throw.
        ImageView imageViewShape = ((PhonemeView) v).getImageViewShape();
        // Inverting the matrix that the ImageView applies to its image maps view coordinates back
        // to bitmap pixels. For example, with the image scaled by 2, a touch at (100, 50) lands on
        // pixel (50, 25).
        imageViewShape.getImageMatrix().invert(invertMatrix);
        invertMatrix.mapPoints(eventXY);

        // Touched pixel position
        int x = (int) eventXY[0];
        int y = (int) eventXY[1];

        Drawable imgDrawable = imageViewShape.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) imgDrawable).getBitmap();

        // Limit x, y range within bitmap
        if (x < 0) {
            x = 0;
        } else if (x > bitmap.getWidth() - 1) {
            x = bitmap.getWidth() - 1;
        }

        if (y < 0) {
            y = 0;
        } else if (y > bitmap.getHeight() - 1) {
            y = bitmap.getHeight() - 1;
        }

        // Touched pixel
        int touchedRGB = bitmap.getPixel(x, y);

        // getPixel returns ARGB, so only fully opaque pure white gives "ffffffff". Any other color
        // or any transparency gives false.
        return Integer.toHexString(touchedRGB).equalsIgnoreCase("ffffffff");
    }

    /**
     * Enable layout and children in layout.
     */
    public static void setEnabled(ViewGroup layout, boolean enabled) {
        // Each nested ViewGroup is enabled or disabled by its own recursive call, so every level
        // of the tree gets the same state.
        layout.setEnabled(enabled); // Apply to every child of the layout
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                setEnabled((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Show a custom toast view at the top of the screen for the given duration.
     */
    public static void showCustomToast(final Activity activity, int backgroundId, String textTitle, int colorTitle,
                                       String textSubtitle, int colorSubtitle, int duration) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // The root is passed only so the layout params in the toast layout are resolved;
        // attachToRoot is false because the view goes into its own window below.
        final View layout = inflater.inflate(R.layout.toast_custom,
                (ViewGroup) activity.findViewById(R.id.relativeLayoutRoot), false);

        // Description
        ImageView mImageViewBackground = (ImageView) layout.findViewById(R.id.imageViewBackground);
        mImageViewBackground.setImageResource(backgroundId);

        TextView mTextViewTitle = ((TextView) layout.findViewById(R.id.textViewTitle));
        TextView mTextViewSubtitle = ((TextView) layout.findViewById(R.id.textViewSubtitle));

        // With a subtitle, title and subtitle each take one line; without one, the subtitle is
        // removed and the title may wrap to two lines.
        if (textSubtitle != null && !textSubtitle.isEmpty()) {
            mTextViewSubtitle.setVisibility(View.VISIBLE);
            mTextViewSubtitle.setText(textSubtitle);
            mTextViewSubtitle.setSingleLine(true);
            mTextViewTitle.setSingleLine(true);
        } else {
            mTextViewSubtitle.setVisibility(View.GONE);
            mTextViewTitle.setMaxLines(2);
        }

        mTextViewTitle.setText(textTitle);

        // -1 means keep the text color defined in the layout, which is what the shorter overload
        // passes for both colors.
        if (colorTitle != -1)
            mTextViewTitle.setTextColor(colorTitle);

        if (colorSubtitle != -1)
            mTextViewSubtitle.setTextColor(colorSubtitle);

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window takes no focus or touches, so the activity underneath stays usable, and it
        // keeps the screen on while it is visible.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;

        // FLAG_LAYOUT_IN_SCREEN is only added on releases after Jelly Bean MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            mParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // The window manager comes from the application context, and the overlay is placed at the
        // top of the screen.
        final WindowManager mWM = (WindowManager) layout.getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mParams.gravity = Gravity.TOP;
        mWM.addView(layout, mParams);

        // The Handler binds to the calling thread's Looper, so this method must run on a thread
        // with one, normally the UI thread. After duration milliseconds the overlay window is
        // removed.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mWM.removeView(layout);
            }
        }, duration);
    }

    public static void showCustomToast(Activity activity, int backgroundId, String textTitle, String textSubtitle,
                                       int duration) {
        // Passing -1 for both colors keeps the layout's default title and subtitle colors.
        showCustomToast(activity, backgroundId, textTitle, -1, textSubtitle, -1, duration);
    }

    /**
     * Check if an app is installed.
     * 
     * @param packageName app package name
     * @return true if app with packageName is installed, false otherwise
     */
    public static boolean isAppInstalled(String packageName) {

        // Unlike isPackageInstalled, this uses the application's package manager and treats any
        // exception as not installed.
        PackageManager pm = AppController.getInstance().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Open the store page of an app, in the web browser when no store app answers.
     */
    public static void openStorePage(Activity activity, String packageName) {
        try {
            // The market scheme opens a store app if one is installed. When none can handle it,
            // ActivityNotFoundException falls through to the web page for the same package id.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Close a stream or reader once it has been read; a failure to close is only printed.
     */
    public static void close(Closeable closeable) {
        try {
            // closeable must not be null; an IOException while closing is printed and not
            // rethrown.
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
