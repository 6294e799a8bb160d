package com.oppo.safe;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The platform's AsyncQueryHandler, as the host should give it: every onXxxComplete comes later,
 * on the looper of the thread that made the handler, and cancelOperation drops what is still
 * pending. (Robolectric's own shadow calls them at once inside startXxx, an order that no phone
 * shows and that the app's screens do not expect.) Writes run at once, as a worker thread would
 * run them before the main thread's next message, so content observers hear of them before the
 * reply; a query runs when its reply is due. Test classes take it with
 * {@code @Config(shadows = PostingAsyncQueryHandler.class)}.
 */
@Implements(AsyncQueryHandler.class)
public class PostingAsyncQueryHandler {

    @RealObject
    private AsyncQueryHandler mRealObject;

    private ContentResolver mResolver;

    private Handler mReplies;

    @Implementation
    protected void __constructor__(ContentResolver resolver) {
        mResolver = resolver;
        mReplies = new Handler(Looper.myLooper());
    }

    private void reply(int token, Runnable callback) {
        Message message = Message.obtain(mReplies, callback);
        message.what = token;
        mReplies.sendMessage(message);
    }

    private void complete(String callback, int token, Object cookie, Class<?> type, Object result) {
        ReflectionHelpers.callInstanceMethod(AsyncQueryHandler.class, mRealObject, callback,
                from(int.class, token), from(Object.class, cookie), from(type, result));
    }

    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        reply(token, () -> complete("onQueryComplete", token, cookie, Cursor.class,
                mResolver.query(uri, projection, selection, selectionArgs, orderBy)));
    }

    @Implementation
    protected void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
        Uri result = mResolver.insert(uri, values);
        reply(token, () -> complete("onInsertComplete", token, cookie, Uri.class, result));
    }

    @Implementation
    protected void startUpdate(int token, Object cookie, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        int result = mResolver.update(uri, values, selection, selectionArgs);
        reply(token, () -> complete("onUpdateComplete", token, cookie, int.class, result));
    }

    @Implementation
    protected void startDelete(int token, Object cookie, Uri uri, String selection,
            String[] selectionArgs) {
        int result = mResolver.delete(uri, selection, selectionArgs);
        reply(token, () -> complete("onDeleteComplete", token, cookie, int.class, result));
    }

    @Implementation
    protected final void cancelOperation(int token) {
        mReplies.removeMessages(token);
    }
}
