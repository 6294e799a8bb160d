/*
 * Runs the block-log query off the main thread and hands the resulting cursor to the CursorAdapter
 * passed in at construction. All queries and cancellations use one fixed token, so cancelOperation
 * affects only queries this handler started.
 */
package com.oppo.safe.block.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CursorAdapter;

public class SmsBlockLogQueryhandler extends AsyncQueryHandler {
    private static final int QUERY_TOKEN = 42;

    private CursorAdapter mAdapter;

    public SmsBlockLogQueryhandler(ContentResolver cr, CursorAdapter adapter) {
        super(cr);
        mAdapter = adapter;
    }

    public void startQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super.startQuery(QUERY_TOKEN, null, uri, projection, selection, selectionArgs, sortOrder);
    }

    public void cancelOperation() {
        super.cancelOperation(QUERY_TOKEN);
    }
    
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null result sets the adapter's cursor to null and refreshes it, emptying the list;
        // otherwise changeCursor installs the new cursor and closes the previous one.
        if(cursor == null) {
            mAdapter.changeCursor(null);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.changeCursor(cursor);
        }

    }
}
