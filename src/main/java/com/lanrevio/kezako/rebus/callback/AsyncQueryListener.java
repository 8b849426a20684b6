/*
 * NotifyingAsyncQueryHandler forwards each insert, update and delete completion here, with its
 * token and cookie.
 */
package com.lanrevio.kezako.rebus.callback;

import android.net.Uri;

public interface AsyncQueryListener {

    public void onUpdateComplete(int token, Object cookie, int result);
    public void onInsertComplete(int token, Object cookie, Uri uri);
    public void onDeleteComplete(int token, Object cookie, int result);
}
