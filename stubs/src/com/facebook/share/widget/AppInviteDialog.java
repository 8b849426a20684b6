// Stand-in for the Facebook SDK's app-invite dialog, which can't be had here: it takes the invite
// and writes its app link and preview image to the log, and sends nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final String TAG = "AppInviteDialog";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.d(TAG, content.getApplinkUrl() + " " + content.getPreviewImageUrl());
    }
}
