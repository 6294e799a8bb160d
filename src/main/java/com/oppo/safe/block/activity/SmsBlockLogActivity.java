/*
 * Shows the log of blocked text messages as a list, newest first, and lets the user act on one
 * entry or clear the whole log. Each time the activity resumes, a background query is started
 * through SmsBlockLogQueryhandler, whose result becomes the adapter's cursor; on stop that query
 * is cancelled and the cursor closed. Opening a context menu on an entry stores its row id and
 * address in two fields, and each context action then reads them. Tapping an entry marks the
 * messages for its address as read and opens the single-thread view for that address.
 */
package com.oppo.safe.block.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.oppo.safe.R;
import com.oppo.safe.utils.SecureUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine.FirewallLogSms;
import com.oppo.widget.OppoShortCutIndicators;

/**
 * Block messages log page. Support delete operation of the log.
 */
public class SmsBlockLogActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SmsBlockRecordActivity";

    private static final boolean DEBUG = true;

    // shortcut id define
    private static final int SHORTCUT_DELETE_ALL = 1;

    private static final String PHONENO = "phoneno";

    private static final String CITYNAME = "cityname";

    // Sqlite database operation handler
    private SmsBlockLogQueryhandler mQueryHandler;

    private static final Uri PHONE_NUMBNER_AREA_CONTENT_URI = Uri.parse("content://inquirenoarea");

    // List view
    private ListView mListView;

    // Adapter list view
    private CursorAdapter mAdapter;

    // record number
    private String mRecordNumber = null;

    // record row id
    private long mRecordId = -1;

    // Short cut indicator
    private OppoShortCutIndicators mShortCutButton;

    // override function
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_record);
        // The adapter starts with no cursor, so the list stays empty until the first query
        // completes; it must exist before setupView attaches it to the list.
        mAdapter = new SmsBlockListAdapter(SmsBlockLogActivity.this, null);
        setupView();
        // The handler is given the same adapter the list uses, so query results appear in the list
        // without further wiring.
        mQueryHandler = new SmsBlockLogQueryhandler(getContentResolver(), mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume picks up entries added or removed while the page was hidden.
        startQuery();
    }

    @Override
    protected void onStop() {
        // Cancelling first stops a still-pending query from handing a fresh cursor to the adapter
        // after the current one is closed here.
        stopQuery();
        closeCursor();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // closeCursor skips a cursor that is already closed, so running it again after onStop does
        // nothing.
        closeCursor();
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getMenuInflater().inflate(R.menu.block_sms_record_context, menu);
        AdapterView.AdapterContextMenuInfo info;
        // Menus raised by views not backed by an adapter carry other info types; the method then
        // returns early and leaves the stored id and number as they were.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        int position = info.position;
        // CursorAdapter.getItemId moves the adapter's cursor to this position, so the next two
        // lines read the address from that same row.
        mRecordId = mAdapter.getItemId(position);
        Cursor c = mAdapter.getCursor();
        mRecordNumber = c.getString(c.getColumnIndex("address"));
        menu.setHeaderTitle(mRecordNumber);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_id:
                displayRemoveRecordDialog();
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
        return super.onContextItemSelected(item);
    }

    /**
     * Context iterm operation function
     */

    private void displayRemoveRecordDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_delete)
                .setMessage(R.string.delete_block_msg_log_warning)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Remove a entry of records by row id.
     */
    private void deleteRecord() {
        // Removes only the row whose id was captured in onCreateContextMenu; the id is bound as a
        // string argument to the "?" placeholder.
        getContentResolver().delete(FirewallLogSms.CONTENT_URI, "_id= ?", new String[]{String.valueOf(mRecordId)});
    }

    private void saveToContacts() {
        Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
        intent.putExtra("phone", mRecordNumber);
        intent.setType("vnd.android.cursor.item/raw_contact");
        startActivity(intent);
    }

    private void dial() {
        try {
            // This privileged action places the call directly rather than opening the dialer, and
            // it is the only launch here guarded against a missing handler.
            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", mRecordNumber, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Can't find this class", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Send the message
     */
    private void sendMsgTo() {
        // The "smsto" scheme opens a message composer already addressed to the stored number.
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", mRecordNumber, null));
        startActivity(intent);
    }

    /*
     * IP dial be needed
     */
    private void IPDial() {
        Intent intent = new Intent("com.oppo.aidial.ipcaller");
        intent.putExtra("number", mRecordNumber);
        startActivity(intent);
    }

    /*
     * Edit phonenumber before the dial
     */
    private void editPhoneNumberBeforDial() {
        // ACTION_DIAL only pre-fills the dialer, so the user can change the number before calling.
        Uri numberUri = Uri.fromParts("tel", mRecordNumber, null);
        Intent intent = new Intent(Intent.ACTION_DIAL, numberUri);
        startActivity(intent);
    }

    /*
     * Look up the number Belongs to witch place.
     */
    private void findPhoneNumberArea() {
        // The looked-up location is shown as a long toast; nothing is stored.
        String vNumberArea = SecureUtils.getPhoneLocation(SmsBlockLogActivity.this, mRecordNumber);
        Toast.makeText(SmsBlockLogActivity.this, vNumberArea, Toast.LENGTH_LONG).show();
    }

    /*
     * Add the selected number to blacklist.
     */
    private void addToBlacklist() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent("com.oppo.blacklist.action.INSERT_BLACKLSIT");
        // The number travels in the extras bundle under the key "number".
        bundle.putString("number", mRecordNumber);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Delete all records of the block log
     * 
     * @param view
     */
    public void onShortCutButtonClick(View view) {
        // Acts only for a view whose id equals SHORTCUT_DELETE_ALL, and only when a loaded cursor
        // has at least one row.
        if (SHORTCUT_DELETE_ALL == view.getId()) {
            Cursor c = mAdapter.getCursor();
            if (c != null && !c.isClosed() && c.getCount() != 0) {
                displayRemoveAllRecordDialog();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // need remove header count from listview position
        int pos = position - mListView.getHeaderViewsCount();
        // check if position is valid
        if (pos >= 0 && pos < mAdapter.getCount()) {
            // getItem returns the adapter's shared cursor already moved to pos, not a copy of the
            // row.
            Cursor cursor = (Cursor) mAdapter.getItem(pos);
            // INDEX_ADDRESS is a column index into the adapter's PROJECT, so it stays valid only
            // while the query below uses that projection.
            String number = cursor.getString(SmsBlockListAdapter.INDEX_ADDRESS);

            markAsReaded(number);

            // Uri.encode keeps the number a single path segment; for example "+123" is appended as
            // "%2B123".
            Uri uri = Uri.withAppendedPath(FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, Uri.encode(number));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Set read state by row
     */
    private void markAsReaded(String number) {
        ContentValues value = new ContentValues(1);
        // Marks messages as read by setting "read" to 1.
        value.put("read", 1);
        Uri uri = Uri.withAppendedPath(FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, Uri.encode(number));
        // No selection is passed, so every row the thread URI for this number resolves to is
        // updated.
        getContentResolver().update(uri, value, null, null);
    }

    /**
     * Confirm deletion of all records of the block log.
     */
    private void displayRemoveAllRecordDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_delete)
                .setMessage(R.string.delete_all_block_msg_log_warning)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAllRecords();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteAllRecords() {
        // With a null selection the provider is asked to delete every row at CONTENT_URI.
        getContentResolver().delete(FirewallLogSms.CONTENT_URI, null, null);
    }

    /**
     * Sqlite database operation.
     */
    private void startQuery() {
        // Results come back asynchronously through the handler's onQueryComplete, ordered by
        // "date" descending so the newest entry is first.
        mQueryHandler.startQuery(
                FirewallLogSms.CONTENT_URI_VIEW_ALL_THREAD,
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
            // The cursor is null until a query has completed, and may already be closed after an
            // earlier onStop.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void updateButtonBarStatus() {

    }

    /**
     * Pre-init on all of views
     */
    private void setupView() {
        // The list comes from the framework list id in the layout.
        mListView = (ListView) findViewById(android.R.id.list);
        // Registering the activity here is what makes a long press call onCreateContextMenu.
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        // A single indicator labelled as delete-all is added and the count fixed at one.
        mShortCutButton.addIndicator(getResources().getString(R.string.sms_block_log_delete_all), null);
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {

            @Override
            public void onIndicatorClick(View indicator) {
                // Only indicator id 0 is handled; any other id does nothing.
                switch (indicator.getId()) {
                    case 0:
                        Cursor c = mAdapter.getCursor();
                        // With an empty log, or none loaded yet, there is nothing to delete, so no
                        // dialog is shown.
                        if (c != null && !c.isClosed() && c.getCount() != 0) {
                            displayRemoveAllRecordDialog();
                        }
                        break;
                }
            }
        });
    }

}
