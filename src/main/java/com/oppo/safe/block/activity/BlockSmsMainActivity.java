/*
 * Lists the numbers whose SMS messages were blocked, sorted by date descending, and lets the user
 * open a number's thread, delete one number's log or all logs, and act on a number from a
 * long-press menu. An async query handler, given the adapter, reruns the list query on each
 * resume, and the adapter's cursor is closed on stop. A data-set observer on the adapter enables
 * the delete-all shortcut only while rows exist. The long-press menu stores the chosen number in
 * mRecordNumber, which every later menu action and the single-delete dialog read.
 */
package com.oppo.safe.block.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safe.ContactInfoLoader;
import com.oppo.safe.R;
import com.oppo.safe.block.detect.NotifyListener;
import com.oppo.safe.block.utils.BlockUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoShortCutIndicators;

public class BlockSmsMainActivity extends Activity implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener {

    private static final String TAG = "BlockSmsMainActivity";

    private static final boolean DEBUG = true;

    /**
     * Managed-dialog ids; they must differ so showDialog and removeDialog address the right dialog
     * in onCreateDialog.
     */
    private static final int DIALOG_DELETE_ALL_LOG = 8;

    private static final int DIALOG_DELETE_SIMGLE_THREAD = 88;

    /**
     * Compared with the clicked view's id in onShortCutButtonClick.
     */
    private static final int SHORTCUT_DELETE_ALL = 1;

    private ListView mListView;

    private SmsBlockListAdapter mAdapter;

    private SmsBlockLogQueryhandler mQueryHandler;

    /**
     * Set in onCreateContextMenu and read by each context-menu action; null until a context menu
     * has been opened.
     */
    private String mRecordNumber = null;

    private ContentResolver mContentResolver = null;

    private OppoShortCutIndicators mShortCutButton;

    private Dialog mDeleteConfirmDialog;

    private ShortCutButtonObserver mShortCutObserver;

    private ContactInfoLoader mContactLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_sms);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new SmsBlockListAdapter(this, null);

        // A zero-height, non-selectable header shifts adapter positions by one, which onItemClick
        // and onCreateContextMenu subtract before reading the cursor.
        TextView zeroText = new TextView(this);
        zeroText.setHeight(0);
        mListView.addHeaderView(zeroText, null, false);

        mListView.setAdapter(mAdapter);
        mContentResolver = getContentResolver();
        // Opening the list dismisses the blocked-SMS notification when any blocked message is
        // still unread.
        int unReadSmslNum = BlockUtils.getAllUnReadBlockSmsCount(mContentResolver);
        if (unReadSmslNum > 0) {
            NotifyListener.cancelNotification(BlockSmsMainActivity.this);
        }
        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        mShortCutButton.addIndicator(getResources().getString(R.string.oppo_menu_delete_all), null);
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {
            @Override
            public void onIndicatorClick(View v) {
                switch (v.getId()) {
                // Reacts to the view whose id is 0; it returns early when the cursor is missing,
                // closed or empty, so no confirmation appears for an empty list.
                case 0:
                    Cursor c = mAdapter.getCursor();
                    if (c == null || c.isClosed() || c.getCount() == 0) {
                        return;
                    }
                    displayRemoveAllRecordDialog();
                    break;
                }
            }
        });
        mContactLoader = new ContactInfoLoader(this);
        mAdapter.setContactLoader(mContactLoader);
        // Keeps the delete-all shortcut's enabled state in step with the adapter's row count on
        // every data change.
        mShortCutObserver = new ShortCutButtonObserver();
        mAdapter.registerDataSetObserver(mShortCutObserver);
    }

    public void onResume() {
        super.onResume();
        // The query runs again on each resume because onStop closes the adapter's cursor.
        startQuery();
        mContactLoader.resume();
    }

    public void onPause() {
        super.onPause();
        mContactLoader.pause();
    }

    public void onStop() {
        super.onStop();
        closeCursor();
        mContactLoader.stop();
    }

    public void onDestroy() {
        // closeCursor returns early on an already closed cursor, so repeating it after onStop is a
        // no-op.
        closeCursor();
        mContactLoader.stop();
        mAdapter.unregisterDataSetObserver(mShortCutObserver);
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: a tap on the first data row arrives as position 1, and subtracting the one
        // header gives 0; a tap on the header gives -1 and is ignored.
        position = position - mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        final Cursor cursor = (Cursor) mAdapter.getItem(position);
        final String number = cursor.getString(SmsBlockListAdapter.INDEX_ADDRESS);
        // Every blocked message from this number is marked read before its thread opens, then the
        // unread total is counted again to decide on the notification.
        BlockUtils.markSmsBlockAsReaded(getContentResolver(), number);
        int unReadSmslNum = BlockUtils.getAllUnReadBlockSmsCount(mContentResolver);
        if (unReadSmslNum > 0) {
            NotifyListener.cancelNotification(BlockSmsMainActivity.this);
        }
        // The number is URL-encoded as the last path segment, so characters such as "+" or spaces
        // survive in the thread URI.
        Uri uri = Uri.withAppendedPath(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD,
                Uri.encode(number));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    public void onShortCutButtonClick(View v) {
        switch (v.getId()) {
        case SHORTCUT_DELETE_ALL:
            Cursor c = mAdapter.getCursor();
            if (c == null || c.isClosed() || c.getCount() == 0) {
                return;
            }
            displayRemoveAllRecordDialog();
            break;
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.block_sms_record_context, menu);
        AdapterView.AdapterContextMenuInfo info;
        // If menuInfo is not an AdapterContextMenuInfo, the menu stays inflated with no header
        // title and mRecordNumber keeps its earlier value.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        int position = info.position - mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        Cursor c = (Cursor) mAdapter.getItem(position);
        // Looks the column up by name instead of INDEX_ADDRESS; both give the same column because
        // PROJECT lists "address" first.
        mRecordNumber = c.getString(c.getColumnIndex("address"));
        menu.setHeaderTitle(mRecordNumber);
    }

    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.delete_id:
            displayRemoveRecordDialog(mRecordNumber);
            break;

        case R.id.save_number_id:
            saveToContacts();
            break;

        case R.id.dial_id:
            dial();
            break;

        case R.id.send_msg_id:
            sendMsgTo();
            break;

        case R.id.IP_dial_id:
            IPDial();
            break;

        case R.id.edit_before_dial_id:
            editPhoneNumberBeforDial();
            break;
        case R.id.number_location_id:
            findPhoneNumberArea();
            break;
        case R.id.add_to_blacklist_id:
            addToBlacklist();
            break;
        }

        // Returns true for any item id, so the selection always counts as handled here.
        return true;
    }

    protected Dialog onCreateDialog(final int id, Bundle bundle) {
        Dialog dialog = null;
        if (DIALOG_DELETE_SIMGLE_THREAD == id) {
            // The number comes from the bundle built in displayRemoveRecordDialog and is captured
            // by the listener; after the delete the list query runs again to refresh the rows.
            final String number = bundle.getString("address");
            dialog = new AlertDialog.Builder(this).setTitle(R.string.confirm_delete)
                    .setMessage(R.string.delete_block_msg_log_warning).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRecord(number);
                            startQuery();
                        }
                    }).create();
        } else if (DIALOG_DELETE_ALL_LOG == id) {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.confirm_delete)
                    .setMessage(R.string.delete_all_block_msg_log_warning).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every row under the blocked-SMS log's base URI.
                            deleteAllRecerd();
                        }
                    }).create();
        } else {
            dialog = super.onCreateDialog(id, bundle);
        }
        return dialog;
    }

    private void displayRemoveRecordDialog(String number) {
        // removeDialog drops the cached managed dialog so onCreateDialog builds a new one from
        // this bundle; without it the reused dialog's listener would still hold the number
        // captured the first time.
        removeDialog(DIALOG_DELETE_SIMGLE_THREAD);
        Bundle bundle = new Bundle(1);
        bundle.putString("address", number);
        showDialog(DIALOG_DELETE_SIMGLE_THREAD, bundle);
    }

    private void displayRemoveAllRecordDialog() {
        removeDialog(DIALOG_DELETE_ALL_LOG);
        showDialog(DIALOG_DELETE_ALL_LOG);
    }

    private void deleteRecord(String number) {
        // Uses the same encoded single-thread URI form as onItemClick, so it removes that number's
        // whole thread.
        Uri uri = Uri.withAppendedPath(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, Uri.encode(number));
        getContentResolver().delete(uri, null, null);
    }

    private void deleteAllRecerd() {
        getContentResolver().delete(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, null, null);
    }

    private void saveToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mRecordNumber);
        intent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
        startActivity(intent);
    }

    private void dial() {
        try {
            // Fires the privileged call action with a tel URI; if no activity handles it, a toast
            // is shown instead of the exception escaping.
            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", mRecordNumber, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Can't find this class", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMsgTo() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", mRecordNumber, null));
        startActivity(intent);
    }

    private void IPDial() {
        // Passes the number to the IP-dial action as the "number" extra.
        Intent intent = new Intent("com.oppo.aidial.ipcaller");
        intent.putExtra("number", mRecordNumber);
        startActivity(intent);
    }

    private void editPhoneNumberBeforDial() {
        Uri numberUri = Uri.fromParts("tel", mRecordNumber, null);
        Intent intent = new Intent(Intent.ACTION_DIAL, numberUri);
        startActivity(intent);
    }

    private static final Uri PHONE_NUMBNER_AREA_CONTENT_URI = Uri.parse("content://inquirenoarea");

    private static final String PHONENO = "phoneno";

    private static final String CITYNAME = "cityname";

    private void findPhoneNumberArea() {
        String vNumberArea = getPhoneNumberArea(this, mRecordNumber);
        Toast.makeText(this, vNumberArea, Toast.LENGTH_LONG).show();
    }

    private void addToBlacklist() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent("com.oppo.blacklist.action.INSERT_BLACKLSIT");
        bundle.putString("number", mRecordNumber);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * @param context
     * @param number
     * @return the phone number area
     */
    private String getPhoneNumberArea(Context context, String number) {
        String vNumberArea = null;
        Uri inquireuri = Uri.parse(PHONE_NUMBNER_AREA_CONTENT_URI.toString() + "/" + PHONENO + "/" + number);
        Cursor cur = context.getContentResolver().query(inquireuri, null, null, null, null);
        if (cur == null) {
            vNumberArea = context.getResources().getString(R.string.oppo_contacts_unkown_city);
        } else {
            // Only the first row's cityname is used; the cursor is closed on both branches, and a
            // null cursor or an empty result yields the unknown-city string.
            if (cur.moveToNext()) {
                int areaIndex = cur.getColumnIndex(CITYNAME);
                vNumberArea = cur.getString(areaIndex);
                cur.close();
            } else {
                cur.close();
                vNumberArea = context.getString(R.string.oppo_contacts_unkown_city);
            }
        }
        return vNumberArea;
    }

    private void startQuery() {
        // Cancels any query the handler still has pending before starting a new one; the handler
        // is created once and then reused.
        stopQuery();
        if (mQueryHandler == null) {
            mQueryHandler = new SmsBlockLogQueryhandler(getContentResolver(), mAdapter);
        }
        mQueryHandler.startQuery(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_ALL_THREAD,
                SmsBlockListAdapter.PROJECT, null, null, "date DESC");
    }

    private void stopQuery() {
        if (mQueryHandler != null) {
            mQueryHandler.cancelOperation();
        }
    }

    private void closeCursor() {
        if (mAdapter != null) {
            Cursor cursor = mAdapter.getCursor();
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            cursor.close();
        }
    }

    private void refreshShortCutButtonByCurrentItem() {
        if (mShortCutButton != null) {
            // Enabled only while the adapter holds at least one row.
            if (mAdapter != null && mAdapter.getCount() >= 1) {
                mShortCutButton.setAllIndicatorEnable(true);
            } else {
                mShortCutButton.setAllIndicatorEnable(false);
            }
        }
    }

    /**
     * Both onChanged and onInvalidated recompute the shortcut's enabled state from the current
     * count.
     */
    private class ShortCutButtonObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            refreshShortCutButtonByCurrentItem();
        }

        @Override
        public void onInvalidated() {
            refreshShortCutButtonByCurrentItem();
        }
    }
}
