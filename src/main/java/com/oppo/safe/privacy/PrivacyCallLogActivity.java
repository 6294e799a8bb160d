/*
 * Shows the private call log newest first and, in the background, resolves each number to a
 * contact name and photo. onResume starts an AsyncQueryHandler query and hands the resulting
 * cursor to changeCursor; onPause and onStop stop the lookup worker, and onStop and onDestroy call
 * closeCursor. CallLogAdapter binds each row from its mContactInfo cache, showing an uncached
 * number as is and queueing it in mRequests. A low-priority worker thread, started by a message to
 * the adapter's Handler, drains that queue. It queries the private phone lookup URI, caches each
 * match and posts REDRAW so the rows rebind with the names it found. Tapping a row's call icon
 * opens the dialer for that number.
 */
package com.oppo.safe.privacy;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.common.BaseCursorActivity;
import com.oppo.safe.utils.DataFormater;
import com.oppo.safe.utils.IntentBuilder;
import com.oppo.safeconstants.privacy.PrivacyCallLog;
import com.oppo.safeconstants.privacy.PrivacyContactsContract;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PrivacyCallLogActivity extends BaseCursorActivity {

    private static final String TAG = "PrivacyCallLogActivity";

    /**
     * Projection for the call log query; bindView reads columns only by these positions, so each
     * INDEX constant must match its column's place in project.
     */
    public interface PrivacyCalLogCloumns {

        int INDEX_NUMBER = 0;
        int INDEX_NAME = 1;
        int INDEX_DATE = 2;
        int INDEX_NEW = 3;
        int IDNEX_TYPE = 4;
        int INDEX_DURATION = 5;
        int INDEX_ID = 6;

        String[] project = new String[]{
                "number",
                "name",
                "date",
                "new",
                "type",
                "duration",
                "_id"
        };
    }

    /**
     * Projection for the phone lookup in queryContactInfo; each index constant is the position of
     * its column in project.
     */
    public interface PhoneLookCloumns {

        int INDEX_DISPLAY_NAME = 0;
        int INDEX_NUMBER = 1;
        int IDNEX_PHOTO = 2;
        int INDEX_ID = 3;

        String[] project = new String[]{
                "display_name",
                "number",
                "photo",
                "_id"
        };
    }

    private static final boolean DEBUG = true;
    /**
     * Tags the call log query so startQuery can cancel a pending one and onQueryComplete can
     * recognise its result.
     */
    private static final int TOKEN_QUERY = 0x88;
    /**
     * Static counter that names worker threads; it is incremented before use, so the first worker
     * is named with suffix 2.
     */
    private static int THREADID = 1;

    private ListView mListView;

    private QueryHandler mQueryHandler;

    private CallLogAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_calllog);
        setupView();
        mAdapter = new CallLogAdapter(this, null);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requerying on every resume refreshes the list after the user returns to it.
        startQuery();
    }

    @Override
    protected void onPause() {
        // Called here and again in onStop; a second call repeats the same flag changes, interrupt
        // and message removal.
        mAdapter.stopRequestProcessing();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.stopRequestProcessing();
        closeCursor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.destroy();
        closeCursor();
    }

    protected void startQuery() {
        if (mQueryHandler == null) {
            mQueryHandler = new QueryHandler(this, getContentResolver());
        }
        // Cancelling a pending query with the same token first leaves only the newest request
        // queued.
        mQueryHandler.cancelOperation(TOKEN_QUERY);
        mQueryHandler.startQuery(
                TOKEN_QUERY, null, PrivacyCallLog.CONTENT_URI,
                PrivacyCalLogCloumns.project, null, null,
                "date DESC");
    }

    @Override
    protected CursorAdapter getAdapter() {
        return mAdapter;
    }

    private void setupView() {
        mListView = (ListView) findViewById(android.R.id.list);
    }

    /**
     * The static class to express the contacts info.
     */
    static final class ContactInfo {

        /**
         * Shared placeholder used as the old value in queryContactInfo when a number has no cache
         * entry, so the comparison there needs no null checks; its fields must stay unchanged.
         */
        public static ContactInfo EMPTY = new ContactInfo();

        public byte[] photoBytes;
        public String name;
        public String label;
        public String number;
        public int type = 0;
        public long personId = -1;

    }

    /**
     * One pending lookup on mRequests; enqueueRequest sets only number.
     */
    static final class CallerInfoQuery {
        String number;
        String name;
    }

    /**
     * View holder stored as each item's tag in newView and read back in bindView.
     */
    public static final class RecentCallsListItemViews {
        TextView line1View;
        TextView dateView;
        ImageView photoView;
        ImageView callView;
        CheckBox selView;

        String number;
    }

    final class CallLogAdapter extends CursorAdapter
            implements View.OnClickListener, Runnable {

        private DataFormater mDateFormater;

        /**
         * Maps a call log number to its lookup result. It is synchronized because the worker
         * writes it while bindView reads it on the UI thread. Numbers with no match are never
         * stored, so they are queued again each time their row is bound.
         */
        Map<String, ContactInfo> mContactInfo;
        /**
         * FIFO of pending lookups; every access locks the list itself, which is also the monitor
         * the worker waits on and enqueueRequest notifies.
         */
        private LinkedList<CallerInfoQuery> mRequests;
        /**
         * Volatile so the worker loop sees a stop set from the UI thread.
         */
        private volatile boolean mDone;
        private Thread mCallerIdThread;
        private Drawable mDrawableIncoming;
        private Drawable mDrawableOutgoing;

        private static final int START_THREAD = 666;
        private static final int REDRAW = 88;

        /**
         * True once a worker has been requested and until it ends; requestQueryContactInfo starts
         * a new worker only while this is false.
         */
        private boolean mbRequestQuerying = false;

        public CallLogAdapter(Context context, Cursor c) {
            super(context, c);
            mDateFormater = new DataFormater(context);

            mContactInfo = Collections.synchronizedMap(new HashMap<String, ContactInfo>());

            mRequests = new LinkedList<CallerInfoQuery>();

            Resources resource = getResources();
            mDrawableIncoming = resource.getDrawable(
                    R.drawable.online_secure_ic_call_log_list_incoming_call);
            // Bounds are set here because setCompoundDrawables in bindView draws each drawable
            // with the bounds it already has.
            mDrawableIncoming.setBounds(0, 0, mDrawableIncoming.getIntrinsicWidth(),
                    mDrawableIncoming.getIntrinsicHeight());
            mDrawableOutgoing = resource.getDrawable(
                    R.drawable.online_secure_ic_call_log_list_outgoing_call);
            mDrawableOutgoing.setBounds(0, 0, mDrawableOutgoing.getIntrinsicWidth(),
                    mDrawableOutgoing.getIntrinsicHeight());
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            RecentCallsListItemViews item = (RecentCallsListItemViews) view.getTag();
            String number = cursor.getString(PrivacyCalLogCloumns.INDEX_NUMBER);
            String name = cursor.getString(PrivacyCalLogCloumns.INDEX_NAME);
            long date = cursor.getLong(PrivacyCalLogCloumns.INDEX_DATE);
            int callType = cursor.getInt(PrivacyCalLogCloumns.IDNEX_TYPE);

            String dateAsText = mDateFormater.formatDate(date);

            item.line1View.setTag(number);
            // open dialer by click call view.
            item.callView.setTag(number);
            item.callView.setOnClickListener(this);

            // A cached entry supplies the name, falling back to the number when the name is empty,
            // and the photo. A miss queues a lookup and shows the number with the default image
            // until a later REDRAW rebinds the row.
            ContactInfo info = getContactInfo(number);
            if (info == null) {
                enqueueRequest(number);
                // display number as name String.
                name = number;
                item.line1View.setText(name);
                ContactsPhotoLoader.attachBytesForImageView(null, item.photoView);
            } else {
                name = TextUtils.isEmpty(info.name) ? number : info.name;
                item.line1View.setText(name);
                ContactsPhotoLoader.attachBytesForImageView(info.photoBytes, item.photoView);
            }

            Drawable callTypeDrawable = getCallTypeDrawable(callType);
            item.line1View.setCompoundDrawables(null, null, callTypeDrawable, null);
            item.dateView.setText(dateAsText);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_privacy_callslog, null);
            final RecentCallsListItemViews recentCallsListItemViews =
                    new RecentCallsListItemViews();
            recentCallsListItemViews.line1View = (TextView) view.findViewById(R.id.line1);
            recentCallsListItemViews.dateView = (TextView) view.findViewById(R.id.date);
            recentCallsListItemViews.photoView = (ImageView)view.findViewById(R.id.call_photo);
            recentCallsListItemViews.callView = (ImageView)view.findViewById(R.id.call_btn);
            recentCallsListItemViews.selView = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(recentCallsListItemViews);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The tag is the row's number, set in bindView; any other tag does nothing.
            Object obj = v.getTag();
            if (obj != null && obj instanceof String) {
                String number = (String) obj;
                Context context = v.getContext();
                context.startActivity(IntentBuilder.buildDialIntent(number));
            }
        }

        @Override
        public void run() {
            // Whether any lookup since the last redraw found a contact; it is cleared once a
            // REDRAW is posted as the queue empties.
            boolean update = false;

            try {
                while (!mDone) {
                    if (mCallerIdThread != null && mCallerIdThread.isInterrupted()) {
                        break;
                    }
                    CallerInfoQuery ciq = null;
                    synchronized (mRequests) {
                        if (mRequests.isEmpty()) {
                            if (update) {
                                update = false;
                                mHandler.sendEmptyMessage(REDRAW);
                            }
                            // The wait lasts at most one second; if the queue is still empty
                            // afterwards, the worker clears mbRequestQuerying and ends, so the
                            // next enqueueRequest starts a fresh worker.
                            try {
                                mRequests.wait(1000);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                            // Wait briefly for more requests before stopping.
                            if (mRequests.isEmpty()) {
                                mbRequestQuerying = false;
                                mDone = true;
                            }
                        } else {
                            // The request is taken under the lock but looked up outside it, so
                            // enqueueRequest on the UI thread is not blocked by a provider query.
                            ciq = mRequests.removeFirst();
                        }
                    }
                    // mDone is checked again because the wait above may have ended the loop or
                    // stopRequestProcessing may have run meanwhile.
                    if (!mDone && ciq != null && queryContactInfo(ciq)) {
                        update = true;
                    }
                }
            } finally {
                // Clearing the flag on every exit, including an exception, lets the next request
                // start a new worker.
                mbRequestQuerying = false;
            }
        }

        /**
         * Created on the UI thread along with the adapter, so its messages run there. This lets
         * the worker trigger notifyDataSetChanged and keeps thread starts on the UI thread.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (REDRAW == msg.what) {
                    mAdapter.notifyDataSetChanged();
                } else if (START_THREAD == msg.what) {
                    startRequestProcessing();
                }
            }
        };

        /**
         * A lookup already in progress is not cut short: the worker sees mDone at its next loop
         * check, and the interrupt wakes it if it is waiting.
         */
        public void stopRequestProcessing() {
            // stop the worker thread and drop pending messages
            mDone = true;
            mbRequestQuerying = false;
            if (mCallerIdThread != null) {
                mCallerIdThread.interrupt();
            }
            mHandler.removeMessages(REDRAW);
            mHandler.removeMessages(START_THREAD);
        }

        public void destroy() {
            destoryDrawable();
            clearCache();
        }

        private void destoryDrawable() {
            if (mDrawableIncoming != null) {
                // Clearing the callbacks detaches the drawables from the views that last displayed
                // them.
                mDrawableIncoming.setCallback(null);
            }
            if (mDrawableOutgoing != null) {
                mDrawableOutgoing.setCallback(null);
            }
        }

        private void clearCache() {
            synchronized (mContactInfo) {
                mContactInfo.clear();
            }
        }

        private void requestQueryContactInfo() {
            // Turns a burst of enqueue calls into one worker start: only the first call while no
            // worker is flagged stops any old worker and posts START_THREAD. For example, binding
            // ten uncached rows queues ten requests but posts one message.
            if (mbRequestQuerying == false) {
                stopRequestProcessing();
                mbRequestQuerying = true;
                mHandler.sendEmptyMessage(START_THREAD);
            }
        }

        private void startRequestProcessing() {
            mDone = true;
            // The previous worker, if any, is interrupted before a new minimum-priority thread
            // takes its place.
            if (mCallerIdThread != null) mCallerIdThread.interrupt();

            // it only be called by UI thread, so it's thread safe.
            mDone = false;
            mCallerIdThread = new Thread(this,
                    "PrivacyCallLogActivity" + (++PrivacyCallLogActivity.THREADID));
            mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
            mCallerIdThread.start();
        }

        /**
         * Queues the number and wakes a waiting worker; the same number can be queued several
         * times, and each copy is looked up.
         */
        private void enqueueRequest(String number) {
            CallerInfoQuery ciq = new CallerInfoQuery();
            ciq.number = number;

            synchronized (mRequests) {
                mRequests.add(ciq);
                mRequests.notifyAll();
            }
            requestQueryContactInfo();
        }

        private ContactInfo getContactInfo(String number) {
            return mContactInfo.get(number);
        }

        /**
         * Returns true when the lookup found a row and false when the cursor is null or empty;
         * only a match updates the cache. REDRAW is posted at once when name, type or label differ
         * from the old entry. Because the lookup never sets type or label, in practice that means
         * a name change. For example, the first match for a number with a non-empty name differs
         * from the null name of EMPTY, so REDRAW is posted.
         */
        private boolean queryContactInfo(CallerInfoQuery ciq) {
            ContactInfo info_old = mContactInfo.get(ciq.number);
            boolean update = false;
            if (info_old == null) {
                info_old = ContactInfo.EMPTY;
            }
            // Uri.encode escapes the number so characters such as '+' or '#' stay inside one path
            // segment.
            Uri uri = Uri.withAppendedPath(PrivacyContactsContract.PrivateContactPhoneLookup.CONTENT_FILTER_URI, Uri.encode(ciq.number));
            // query in people and query in photo.
            Cursor cursor = getContentResolver().query(uri, PhoneLookCloumns.project, null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                ContactInfo info_new = new ContactInfo();
                info_new.number = cursor.getString(PhoneLookCloumns.INDEX_NUMBER);
                info_new.name = cursor.getString(PhoneLookCloumns.INDEX_DISPLAY_NAME);
                info_new.personId = cursor.getLong(PhoneLookCloumns.INDEX_ID);
                info_new.photoBytes = cursor.getBlob(PhoneLookCloumns.IDNEX_PHOTO);
                cursor.close();
                // Keyed by the call log number that bindView looks up, whatever format the
                // provider returns.
                mContactInfo.put(ciq.number, info_new);

                if (!TextUtils.equals(info_new.name, info_old.name)
                        || info_new.type != info_old.type
                        || !TextUtils.equals(info_new.label, info_old.label)) {
                    update = true;
                }
                if (update) {
                    mHandler.sendEmptyMessage(REDRAW);
                }
                return true;
            }
            cursor.close();
            return false;
        }

        /**
         * Any call type other than incoming or outgoing, for example missed, gets the incoming
         * icon.
         */
        private Drawable getCallTypeDrawable(int type) {
            if (CallLog.Calls.INCOMING_TYPE == type) {
                return mDrawableIncoming;
            } else if (CallLog.Calls.OUTGOING_TYPE == type) {
                return mDrawableOutgoing;
            }
            return mDrawableIncoming;
        }
    }

    /**
     * Holds the activity only weakly, so a pending query does not keep a finished activity alive.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<PrivacyCallLogActivity> mActivity;

        public QueryHandler(PrivacyCallLogActivity activity, ContentResolver cr) {
            super(cr);
            mActivity = new WeakReference<PrivacyCallLogActivity>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor or a result with another token is ignored; a result that arrives after
            // the activity is finishing or gone is closed here, because no adapter takes it.
            if (cursor != null && (TOKEN_QUERY == token)) {
                final PrivacyCallLogActivity activity = mActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.changeCursor(cursor);
                } else {
                    if (cursor != null) cursor.close();
                }
            }
        }
    }
}
