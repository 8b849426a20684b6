/*
 * Relays each completed insert, update or delete from AsyncQueryHandler to an AsyncQueryListener
 * held only through a weak reference. A pending query therefore does not keep its listener in
 * memory. Each callback first checks that the listener is still reachable and otherwise drops the
 * result. As with any Handler, the callbacks run on the looper of the thread that built the
 * handler.
 */
package com.lanrevio.kezako.rebus.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import com.lanrevio.kezako.rebus.callback.AsyncQueryListener;

import java.lang.ref.WeakReference;

/**
 * Runs inserts, updates and deletes off the main thread and hands each result, with its token and
 * cookie unchanged, to the listener while it is still reachable.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

    /**
     * Weak, so a query that outlives the listener does not keep it from being collected.
     */
    private WeakReference<AsyncQueryListener> mAsyncQueryListenerWeakRef;

    public NotifyingAsyncQueryHandler(ContentResolver cr, AsyncQueryListener listener) {
        super(cr);
        mAsyncQueryListenerWeakRef = new WeakReference<>(listener);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (checkListener()) {
            mAsyncQueryListenerWeakRef.get().onInsertComplete(token, cookie, uri);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (checkListener()) {
            mAsyncQueryListenerWeakRef.get().onUpdateComplete(token, cookie, result);
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (checkListener()) {
            mAsyncQueryListenerWeakRef.get().onDeleteComplete(token, cookie, result);
        }
    }

    /**
     * False when the reference was never set or its listener has already been collected.
     */
    private boolean checkListener() {
        return mAsyncQueryListenerWeakRef != null && mAsyncQueryListenerWeakRef.get() != null;
    }
}
