/*
 * Subclasses supply the adapter. Both methods fetch it anew on each call and accept its absence,
 * so a query that finishes after the adapter is gone still gets its cursor closed.
 */
package com.oppo.safe.common;

import android.app.Activity;
import android.database.Cursor;
import android.widget.CursorAdapter;

/**
 * Base of the screens that show one queried cursor in one CursorAdapter. The subclass names its
 * adapter; a finished query is handed on with changeCursor, and closeCursor lets go of it when the
 * screen stops or goes away.
 */
public abstract class BaseCursorActivity extends Activity {
    private static final String TAG = "BaseCursorActivity";

    private static final boolean DEBUG = false;

    /**
     * May return null; changeCursor and closeCursor both allow for it.
     */
    protected abstract CursorAdapter getAdapter();

    /**
     * The adapter takes the new cursor and closes the one it held. Without an adapter the cursor
     * has no taker and is closed here.
     */
    protected void changeCursor(Cursor cursor) {
        CursorAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.changeCursor(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Closes the adapter's cursor and leaves the adapter without one, so the list never reads a
     * closed cursor; the next query fills it again.
     */
    protected void closeCursor() {
        CursorAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCursor() != null) {
            // CursorAdapter.changeCursor closes the cursor it held, so passing null both closes
            // the old cursor and clears it from the adapter.
            adapter.changeCursor(null);
        }
    }
}
