/*
 * The view is built by inflation. onFinishInflate wires the list, the delete-all indicator, the
 * adapter with its data-set observer and the async query handler, and the host then drives
 * onResume, onPause, onStop and onDestroy. Every refresh goes through startQuery, whose result
 * replaces the adapter's cursor, and the observer then enables or disables the indicator from the
 * row count. Row actions read the number from the adapter's cursor at the pressed position.
 * Deletions go through two id-keyed dialogs that restart the query after the provider delete.
 */
package com.oppo.safe.block.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.oppo.safe.ContactNameAndPhotoLoader;
import com.oppo.safe.ContactPhotoViews;
import com.oppo.safe.R;
import com.oppo.safe.block.activity.BlockCallMainActivity;
import com.oppo.safe.block.detect.NotifyListener;
import com.oppo.safe.block.utils.BlockUtils;
import com.oppo.safe.utils.DataFormater;
import com.oppo.safe.utils.SecureUtils;
import com.oppo.safe.widget.BaseTabView;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoShortCutIndicators;

import java.lang.ref.WeakReference;

/**
 * Tab view listing blocked-call threads, newest first: the jobs of BlockCallMainActivity in a
 * panel. A tap opens the number's calls, a long press offers dial, message, save, IP dial, delete
 * and location, the shortcut deletes all.
 */
public class CallBlockLogView extends BaseTabView implements View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "CallBlockLogView";

    private static final boolean DEBUG = true;

    /**
     * Context item ids, matched in onContextItemSelected; any other id falls through to false
     * there.
     */
    private static final int MENU_ITEM_DELETE = 1;
    private static final int MENU_ITEM_IP_DIAL = 2;
    private static final int MENU_ITEM_LOCATION = 3;
    /**
     * Items whose intents are started here rather than set on the item: ButtonTabActivity reports
     * every context item as not handled, so the menu would start an item's own intent as well,
     * from the window's context, which refuses it.
     */
    private static final int MENU_ITEM_SAVE = 4;
    private static final int MENU_ITEM_SEND_MSG = 5;
    private static final int MENU_ITEM_EDIT_BEFORE_DIAL = 6;

    /**
     * Columns of the thread query. The *_INDEX constants below are positions in this array, so
     * reordering it breaks bindView and the menus.
     */
    static final String[] CALL_LOG_PROJECTION = {
            "_id", "number", "date", "name", "photo_id", "new" };
    static final int ID_COLUMN_INDEX = 0;
    static final int NUMBER_COLUMN_INDEX = 1;
    static final int DATE_COLUMN_INDEX = 2;

    /**
     * The same token is passed to startQuery and cancelOperation, so at most one list query is
     * pending at a time.
     */
    private static final int QUERY_TOKEN = 51;

    /**
     * The managed dialogs are the activity's, kept by id: these ids differ from those of the other
     * panels of the block tab.
     */
    private static final int DELETE_ONE_DIALOG = 11;
    private static final int DELETE_ALL_DIALOG = 12;

    private ListView mListView;
    private BlockCallslogAdapter mAdapter;
    private QueryHandler mQueryHandler;
    private OppoShortCutIndicators mShortCutButton;
    private BlockCallObserver mBlockCallObserver;
    /**
     * Read once in onFinishInflate. A row whose number equals it is shown as voicemail in the
     * context menu; a null value matches no stored number.
     */
    String mVoiceMailNumber;

    public CallBlockLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * View holder stored as the row's tag.
     */
    static final class RecentCallsListItemViews extends ContactPhotoViews {
        TextView dateView;
        /**
         * The number of the row currently bound, used as the key under which the loader fills in
         * name and photo.
         */
        String mNumber;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        mShortCutButton.addIndicator(getResources().getString(R.string.oppo_menu_delete_all), null);
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {
            @Override
            public void onIndicatorClick(View view) {
                // the first (and only) indicator has id 0
                if (view.getId() == 0) {
                    // The activity manages the dialog and calls back into onCreateDialog by id. It
                    // carries no per-row data, so reusing a built one is harmless.
                    showDialog(DELETE_ALL_DIALOG);
                }
            }
        });
        mAdapter = new BlockCallslogAdapter(getContext());
        mVoiceMailNumber = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE))
                .getVoiceMailNumber();
        mQueryHandler = new QueryHandler(getContext(), this);
        // Keeps the delete-all indicator enabled only while the list has rows.
        mBlockCallObserver = new BlockCallObserver();
        // Registered before any cursor arrives, so the indicator also follows the first query
        // result.
        mAdapter.registerDataSetObserver(mBlockCallObserver);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        // Cancels the blocked-call notification when unread blocked calls exist as the log shows.
        if (BlockUtils.getAllUnReadBlockCallCount(getContentResolver()) > 0) {
            NotifyListener.cancelNotification(getContext());
        }
        // Re-queries on every resume so that rows blocked while the panel was hidden appear. The
        // loader is resumed as soon as the query is issued, not when it returns.
        startQuery();
        mAdapter.resume();
    }

    @Override
    public void onPause() {
        // Only the loader is paused; the adapter's cursor is kept for the return in onResume.
        mAdapter.pause();
    }

    @Override
    public void onStop() {
        mAdapter.stop();
    }

    @Override
    public void onDestroy() {
        // The observer is removed before the final cursor is closed by hand, so the invalidation
        // that closing causes triggers no indicator refresh.
        mAdapter.stop();
        mAdapter.unregisterDataSetObserver(mBlockCallObserver);
        final Cursor cursor = mAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onDataSetChanged() {
        // Re-runs the list query whenever BaseTabView reports changed data.
        startQuery();
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        // Context menus whose info is of another type get no menu.
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        } catch (ClassCastException e) {
            return;
        }
        // Adapter positions exclude list headers. With one header, a press on list position 3 is
        // adapter row 2; anything outside the adapter's rows gets no menu.
        int position = menuInfo.position - mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // getItem moves the adapter's cursor to that row and returns it, so the number comes from
        // the pressed row.
        String number = ((Cursor) mAdapter.getItem(position)).getString(NUMBER_COLUMN_INDEX);
        Uri numberUri = null;
        // Find the name of the entry, if any.
        String name = null;
        // A synchronous contact lookup. The first match's display name becomes the header title
        // and hides the save entry.
        Cursor phonesCursor = getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
        if (phonesCursor != null) {
            if (phonesCursor.moveToFirst()) {
                name = phonesCursor.getString(0);
            }
            phonesCursor.close();
        }
        boolean isVoicemail = false;
        // Stored numbers "-1", "-2" and "-3" get readable labels and no dial, message or save
        // entries.
        if (number.equals(BlockCallMainActivity.CALLERINFO_UNKNOWN_NUMBER)) {
            number = getResources().getString(R.string.oppo_unknown);
        } else if (number.equals(BlockCallMainActivity.CALLERINFO_PRIVATE_NUMBER)) {
            number = getResources().getString(R.string.oppo_private_num);
        } else if (number.equals(BlockCallMainActivity.CALLERINFO_PAYPHONE_NUMBER)) {
            number = getResources().getString(R.string.oppo_payphone);
        } else if (number.equals(mVoiceMailNumber)) {
            number = getResources().getString(R.string.oppo_voicemail);
            // A non-null uri marks a number that can be dialled. Voicemail gets one only to set it
            // apart from the special numbers, and isVoicemail then keeps dial, message and save
            // away.
            numberUri = Uri.parse("voicemail:x");
            isVoicemail = true;
        } else {
            numberUri = Uri.fromParts("tel", number, null);
        }
        boolean contactInfoPresent = !TextUtils.isEmpty(name);
        menu.setHeaderTitle(contactInfoPresent ? name : number);

        if (numberUri != null && !isVoicemail) {
            // The third argument sets display order: save 0, send message 1, IP dial 2, edit
            // before dial 3, delete 4, location 5.
            menu.add(0, MENU_ITEM_EDIT_BEFORE_DIAL, 3, R.string.oppo_menu_edit_before_dial);
            menu.add(0, MENU_ITEM_SEND_MSG, 1, R.string.oppo_menu_send_msg);
        }
        if (!contactInfoPresent && numberUri != null && !isVoicemail) {
            menu.add(0, MENU_ITEM_SAVE, 0, R.string.oppo_menu_save);
        }
        menu.add(0, MENU_ITEM_IP_DIAL, 2, R.string.oppo_menu_ip_dial);
        menu.add(0, MENU_ITEM_DELETE, 4, R.string.oppo_menu_delete);
        menu.add(0, MENU_ITEM_LOCATION, 5, R.string.oppo_menu_Location);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // if there's no items, disable the menu
        final Cursor callsCursor = getContentResolver().query(
                BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, CALL_LOG_PROJECTION, null,
                null, BlockCallMainActivity.DEFAULT_SORT_ORDER);
        // A null cursor disables group 0 as if the log were empty. Returning true keeps the menu
        // showable either way.
        if (callsCursor == null) {
            menu.setGroupEnabled(0, false);
            return true;
        }
        // Counts the rows of the whole call log rather than the thread view the list shows; any
        // row enables group 0.
        menu.setGroupEnabled(0, callsCursor.getCount() > 0);
        callsCursor.close();
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        // Same header adjustment as when the menu was built. If the row has gone since then, the
        // click is consumed with true and nothing happens.
        int position = info.position - mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return true;
        }
        // The stored number is read again, so the special numbers reach IP dial, delete and
        // location as their raw stored values, not as the labels shown in the header.
        final String number = ((Cursor) mAdapter.getItem(position)).getString(NUMBER_COLUMN_INDEX);
        switch (item.getItemId()) {
            case MENU_ITEM_DELETE: {
                Bundle bundle = new Bundle(1);
                // The number travels in the args bundle because the dialog is built later, by id,
                // in onCreateDialog.
                bundle.putString("number", number);
                // Rebuilt with this number rather than reusing the dialog of an earlier one.
                removeDialog(DELETE_ONE_DIALOG);
                showDialog(DELETE_ONE_DIALOG, bundle);
                break;
            }
            case MENU_ITEM_SAVE: {
                Intent phoneIntent = new Intent("oppo.intent.insertcontact_resolver",
                        ContactsContract.Contacts.CONTENT_URI);
                phoneIntent.putExtra("phone", number);
                startActivity(phoneIntent);
                break;
            }
            case MENU_ITEM_SEND_MSG: {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null)));
                break;
            }
            case MENU_ITEM_EDIT_BEFORE_DIAL: {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
                break;
            }
            case MENU_ITEM_IP_DIAL: {
                Intent intent = new Intent("com.oppo.aidial.ipcaller");
                intent.putExtra("number", number);
                startActivity(intent);
                break;
            }
            case MENU_ITEM_LOCATION: {
                // Not a managed dialog: it is built and shown directly for this number each time.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.oppo_menu_Location)
                        .setMessage(SecureUtils.getPhoneLocation(getContext(), number))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
            }
            default:
                // Ids this view did not add return false, so other handlers can take the item.
                return false;
        }
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers are subtracted as in the context menu, and taps outside the adapter's rows do
        // nothing.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        String number = ((Cursor) mAdapter.getItem(position)).getString(NUMBER_COLUMN_INDEX);
        // Marks this number's unread blocked calls as read before opening its calls, so the unread
        // count no longer includes them.
        BlockUtils.markCallBlockAsRead(getContentResolver(), number);
        if (BlockUtils.getAllUnReadBlockCallCount(getContentResolver()) > 0) {
            NotifyListener.cancelNotification(getContext());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The number is encoded so that characters such as '+' or '#' stay inside one path segment
        // of the per-number URI.
        intent.setData(Uri.withAppendedPath(BlacklistConstDefine.FirewallLogCall.CONTENT_URI_FILTER_BY_NUMBER,
                Uri.encode(number)));
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        if (DELETE_ONE_DIALOG == id) {
            // args is the bundle put by MENU_ITEM_DELETE; the number is captured for the OK click.
            final String number = args.getString("number");
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.oppo_delete_confirmation_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.oppo_delete_one_item_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Deletes through the per-number URI, so every blocked call of this
                            // number goes, then re-queries to refresh the list.
                            Uri uri = Uri.withAppendedPath(
                                    BlacklistConstDefine.FirewallLogCall.CONTENT_URI_FILTER_BY_NUMBER, Uri.encode(number));
                            getContentResolver().delete(uri, null, null);
                            startQuery();
                        }
                    }).create();
        } else if (DELETE_ALL_DIALOG == id) {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.oppo_delete_confirmation_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.oppo_delete_all_item_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Deletes the whole call log, not only the rows of the thread view.
                            // The query restart then empties the list, and the observer disables
                            // the indicator.
                            getContentResolver().delete(
                                    BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, null, null);
                            startQuery();
                        }
                    }).create();
        } else {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    private void startQuery() {
        // Cancels any query still pending, so only the latest result reaches the adapter.
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        // Queries the thread view with no selection. QueryHandler was created on the UI thread, so
        // the cursor is delivered there.
        mQueryHandler.startQuery(QUERY_TOKEN, null,
                BlacklistConstDefine.FirewallLogCall.CONTENT_URI_VIEW_ALL_THREAD, CALL_LOG_PROJECTION,
                null, null, BlockCallMainActivity.DEFAULT_SORT_ORDER);
    }

    private void refreshShortCutButtonByCurrentItem() {
        if (mShortCutButton != null) {
            // Enabled with one or more rows; a null adapter counts as empty.
            mShortCutButton.setAllIndicatorEnable(mAdapter != null && mAdapter.getCount() >= 1);
        }
    }

    private class BlockCallObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refreshShortCutButtonByCurrentItem();
        }

        @Override
        public void onInvalidated() {
            refreshShortCutButtonByCurrentItem();
        }
    }

    /**
     * Created with no cursor; QueryHandler supplies each one through changeCursor.
     */
    final class BlockCallslogAdapter extends ResourceCursorAdapter {
        private DataFormater mDateFormater;
        private ContactNameAndPhotoLoader mLoader;

        public BlockCallslogAdapter(Context context) {
            super(context, R.layout.oppo_block_callslog_item, null);
            mDateFormater = new DataFormater(context);
            mLoader = new ContactNameAndPhotoLoader(context);
        }

        /**
         * resume, pause and stop pass the panel's lifecycle on to the loader.
         */
        public void resume() {
            mLoader.resume();
        }

        public void pause() {
            mLoader.pause();
        }

        public void stop() {
            mLoader.stop();
            mLoader.clear();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder is made once per inflated row and reused through the tag whenever the
            // list recycles the view.
            View convertView = super.newView(context, cursor, parent);
            RecentCallsListItemViews views = new RecentCallsListItemViews();
            views.nameView = (TextView) convertView.findViewById(R.id.oppo_name);
            views.numberView = (TextView) convertView.findViewById(R.id.oppo_number);
            views.dateView = (TextView) convertView.findViewById(R.id.oppo_date);
            views.photoView = (ImageView) convertView.findViewById(R.id.oppo_callslog_icon);
            convertView.setTag(views);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            RecentCallsListItemViews views = (RecentCallsListItemViews) view.getTag();
            views.mNumber = c.getString(NUMBER_COLUMN_INDEX);
            // Name and photo are filled in by the loader, keyed by the row's number.
            mLoader.load(views, views.mNumber);
            // The date column is read as a long and formatted by DataFormater.
            views.dateView.setText(mDateFormater.formatDate(c.getLong(DATE_COLUMN_INDEX)));
        }
    }

    /**
     * Holds the panel only weakly, so a pending query does not keep a destroyed view alive.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<CallBlockLogView> mView;

        public QueryHandler(Context context, CallBlockLogView view) {
            super(context.getContentResolver());
            mView = new WeakReference<CallBlockLogView>(view);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A collected view means the panel is gone, so the cursor has no owner and is closed
            // here.
            CallBlockLogView view = mView.get();
            if (view != null) {
                // changeCursor closes the cursor it replaces, so only the latest one stays open.
                view.mAdapter.changeCursor(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }
}
