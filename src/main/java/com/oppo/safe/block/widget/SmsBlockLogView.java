/*
 * Shows blocked SMS threads as a list, one row per address, newest first, with a single "delete
 * all" shortcut that is enabled only while rows exist. onFinishInflate wires the list, adapter,
 * shortcut bar, contact loader and an adapter observer. The host must call onResume, onPause,
 * onStop and onDestroy: these start the background query, pause or stop the contact loader, and
 * close the cursor. A tap marks that address's blocked messages read and opens its thread. A long
 * press stores the address in mRecordNumber, which every context-menu action then uses, and
 * deletions only run after a confirmation dialog built in onCreateDialog.
 */
package com.oppo.safe.block.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.oppo.safe.ContactInfoLoader;
import com.oppo.safe.R;
import com.oppo.safe.block.activity.SmsBlockListAdapter;
import com.oppo.safe.block.activity.SmsBlockLogQueryhandler;
import com.oppo.safe.block.utils.BlockUtils;
import com.oppo.safe.widget.BaseTabView;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoShortCutIndicators;

public class SmsBlockLogView extends BaseTabView implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener {

    public SmsBlockLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final String TAG = "SmsBlockLogView";

    private static final boolean DEBUG = true;

    /**
     * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog, so they must
     * stay distinct.
     */
    private final static int DIALOG_DELETE_ALL_LOG = 8;

    private final static int DIALOG_DELETE_SIMGLE_THREAD = 88;

    /**
     * Compared against the clicked view's id in onShortCutButtonClick; the indicator listener in
     * onFinishInflate matches id 0 instead.
     */
    private final static int SHORTCUT_DELETE_ALL = 1;

    /**
     * Set only when a long-pressed row maps to a valid adapter position; stays null until then,
     * and every context-menu action reads it.
     */
    private String mRecordNumber = null;

    private ShortCutButtonObserver mShortCutObserver;



    /**
     * Column read from the area lookup result and path segment put in its query URI, in the form
     * <base>/phoneno/<number>.
     */
    private static final String CITYNAME = "cityname";
    private static final String PHONENO = "phoneno";
    private final static Uri PHONE_NUMBNER_AREA_CONTENT_URI = Uri.parse("content://inquirenoarea");


    private ListView mListView;

    private SmsBlockListAdapter mAdapter;

    private ContactInfoLoader mContactLoader;

    private Dialog mDeleteConfirmDialog;

    private SmsBlockLogQueryhandler mQueryHandler;
    
    private OppoShortCutIndicators mShortCutButton;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);

        // The adapter starts with no cursor; rows appear once SmsBlockLogQueryhandler delivers the
        // result of startQuery.
        mAdapter = new SmsBlockListAdapter(getContext(), null);
        mListView.setAdapter(mAdapter);

        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        mShortCutButton.addIndicator(getResources().getString(R.string.oppo_menu_delete_all), null);
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {
            @Override
            public void onIndicatorClick(View view) {
                switch (view.getId()) {
                    // the first (and only) indicator has id 0
                    case 0:
                        Cursor c = mAdapter.getCursor();
                        // Asks for confirmation only when there is at least one row; a null or
                        // empty cursor makes the click do nothing.
                        if (c != null && c.getCount() != 0){
                            displayRemoveAllRecordDialog();
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        mContactLoader = new ContactInfoLoader(getContext());
        mAdapter.setContactLoader(mContactLoader);
        // The observer re-evaluates the shortcut's enabled state on every adapter change or
        // invalidation.
        mShortCutObserver = new ShortCutButtonObserver();
        mAdapter.registerDataSetObserver(mShortCutObserver);

    }

    /**
     * Requeries on every resume, because onStop closes the cursor the adapter holds.
     */
    public void onResume() {
        startQuery();
        mContactLoader.resume();
    }

    public void onPause() {
        mContactLoader.pause();
    }

    public void onStop() {
        // Closes the cursor but leaves it in the adapter; the next onResume query supplies a fresh
        // one.
        closeCursor();
        mContactLoader.stop();
    }

    public void onDestroy() {
        closeCursor();
        mContactLoader.stop();
        // Detached before the adapter outlives this view, so it no longer calls back into it.
        mAdapter.unregisterDataSetObserver(mShortCutObserver);
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        super.onDestroy();
    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views; with one header, position 3 maps to adapter row 2,
        // and positions outside the rows are ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos < 0 || pos >= mAdapter.getCount()) {
            return;
        }
        Cursor cursor = (Cursor)mAdapter.getItem(pos);
        // getItem returns the adapter's cursor positioned on that row, so the address is read by
        // the adapter's fixed column index.
        String number = cursor.getString(SmsBlockListAdapter.INDEX_ADDRESS);

        BlockUtils.markSmsBlockAsReaded(getContentResolver(), number);

        // The address is encoded so characters such as '+' or '/' stay inside one path segment;
        // deleteRecord builds the same URI.
        Uri uri = Uri.withAppendedPath(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, Uri.encode(number));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        getContext().startActivity(intent);
    }

    public void onShortCutButtonClick(View v) {
        if (SHORTCUT_DELETE_ALL == v.getId()) {
            Cursor c = mAdapter.getCursor();
            if (c != null && c.getCount() != 0){
                displayRemoveAllRecordDialog();
            }
        }
    }

    /**
     * The menu is inflated before any check, so it still opens (without a header title) if the
     * menu info is not adapter info or the row is out of range.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        new MenuInflater(getContext()).inflate(R.menu.block_sms_record_context, menu);
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        int position = info.position - mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }

        Cursor c = (Cursor)mAdapter.getItem(position);

        // The address column is looked up by name here, while onItemClick uses the adapter's index
        // constant.
        mRecordNumber = c.getString(c.getColumnIndex("address"));
        menu.setHeaderTitle(mRecordNumber);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every action acts on mRecordNumber, and the method returns true for any item id, unknown
        // ones included.
        switch (item.getItemId()) {
            case R.id.delete_id:
            {
                displayRemoveRecordDialog(mRecordNumber);
            }
            break;
            case R.id.save_number_id:
            {
                saveToContacts();
            }
            break;
            case R.id.dial_id:
            {
                dial();
            }
            break;
            case R.id.send_msg_id:
            {
                sendMsgTo();
            }
            break;
            case R.id.IP_dial_id:
            {
                IPDial();
            }
            break;
            case R.id.edit_before_dial_id:
            {
                editPhoneNumberBeforDial();
            }
            break;
            case R.id.number_location_id:
            {
                findPhoneNumberArea();
            }
            break;
            case R.id.add_to_blacklist_id:
            {
                addToBlacklist();
            }
            break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        if(DIALOG_DELETE_SIMGLE_THREAD == id)
        {
            // The address comes from the Bundle built in displayRemoveRecordDialog and is captured
            // by the confirm button when the dialog is created.
            final String number = args.getString("address");
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.confirm_delete)
                    .setMessage(R.string.delete_block_msg_log_warning)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRecord(number);
                            // Requeries right after the delete so the removed thread drops out of
                            // the list.
                            startQuery();
                        }
                    })
                    .create();
        }
        else if(DIALOG_DELETE_ALL_LOG == id)
        {
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.confirm_delete)
                    .setMessage(R.string.delete_all_block_msg_log_warning)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the single-thread delete, no requery is started here.
                            deleteAllRecerd();
                        }
                    })
                    .create();
        }
        else dialog = super.onCreateDialog(id, args);
        return dialog;
    }

    private void displayRemoveRecordDialog(String number){
        // The confirm button captures the number when the dialog is created, so the old instance
        // is removed before one is shown for a new number.
        removeDialog(DIALOG_DELETE_SIMGLE_THREAD);
        Bundle args = new Bundle(1);
        args.putString("address", number);
        showDialog(DIALOG_DELETE_SIMGLE_THREAD, args);
    }

    private void displayRemoveAllRecordDialog(){
        removeDialog(DIALOG_DELETE_ALL_LOG);
        showDialog(DIALOG_DELETE_ALL_LOG);
    }

    private void deleteRecord(String number) {
        Uri uri = Uri.withAppendedPath(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, Uri.encode(number));
        getContext().getContentResolver().delete(uri, null, null);
    }

    private void deleteAllRecerd() {
        // Deletes with no selection, so every row under this URI is removed, not only the threads
        // shown.
        getContext().getContentResolver().delete(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, null, null);
    }

    private void saveToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.putExtra("phone", mRecordNumber);
        // Opens the insert-or-edit contact screen with the number prefilled in the "phone" extra.
        intent.setType("vnd.android.cursor.item/raw_contact");
        startActivity(intent);

    }

    private void dial() {
        try{
            // Places the call straight away through a tel: URI; if no activity handles the intent,
            // a short toast is shown instead.
            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", mRecordNumber, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "Can't find this class", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMsgTo() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", mRecordNumber, null));
        startActivity(intent);
    }

    private void IPDial() {
        Intent intent = new Intent("com.oppo.aidial.ipcaller");
        intent.putExtra("number", mRecordNumber);
        startActivity(intent);
    }

    private void editPhoneNumberBeforDial() {
        // ACTION_DIAL only fills in the dialer so the number can be edited, without placing a
        // call.
        Uri numberUri = Uri.fromParts("tel", mRecordNumber, null);
        Intent intent = new Intent(Intent.ACTION_DIAL, numberUri);
        startActivity(intent);
    }

    private void findPhoneNumberArea() {
        // The area lookup is a content-resolver query run on the calling thread before the toast
        // is shown.
        String vNumberArea = getPhoneNumberArea(getContext(), mRecordNumber);
        Toast.makeText(getContext(), vNumberArea, Toast.LENGTH_LONG).show();
    }

    private void addToBlacklist() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent("com.oppo.blacklist.action.INSERT_BLACKLSIT");
        bundle.putString("number", mRecordNumber);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private String getPhoneNumberArea(Context context, String number) {
        Uri inquireuri = Uri
        .parse(PHONE_NUMBNER_AREA_CONTENT_URI.toString() + "/" + PHONENO + "/" + number);
        Cursor cur = context.getContentResolver().query(inquireuri, null,
                null, null, null);
        // A null cursor yields the "unknown city" string without any read.
        if (cur == null)
            return context.getResources().getString(
                    R.string.oppo_contacts_unkown_city);
        // Returns the cityname of the first row only; an empty cursor falls through to the
        // "unknown city" string.
        while (cur.moveToNext()) {
            String cityname = cur.getString(cur.getColumnIndex(CITYNAME));
            cur.close();
            return cityname;
        }
        cur.close();
        return context.getString(R.string.oppo_contacts_unkown_city);
    }

    @Override
    protected void onDataSetChanged() {
        startQuery();
    }

    private void startQuery() {
        // Cancels what the handler still has in flight before starting again, so an older result
        // cannot arrive after a newer one.
        stopQuery();
        // Created once and reused, bound to the resolver and mAdapter, which receives the result.
        if(mQueryHandler == null){
            mQueryHandler = new SmsBlockLogQueryhandler(getContext().getContentResolver(), mAdapter);
        }
        // Queries the all-threads view sorted by date, newest first.
        mQueryHandler.startQuery(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_ALL_THREAD,  SmsBlockListAdapter.PROJECT, null, null, "date DESC");
    }

    private void stopQuery() {
        if(mQueryHandler != null){
            mQueryHandler.cancelOperation();
        }
    }

    private void closeCursor() {
        // Does nothing when the adapter or its cursor is missing or the cursor is already closed;
        // the closed cursor stays in the adapter.
        Cursor cursor = null;
        if (mAdapter != null){
            cursor = mAdapter.getCursor();
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
    
    /**
     * Refresh ShortCutButton by current item 
     */
    private void refreshShortCutButtonByCurrentItem(){

        if(mShortCutButton != null){
            // Enabled with one or more rows, disabled when the adapter is empty or missing.
            if(mAdapter != null && mAdapter.getCount() >= 1){
                mShortCutButton.setAllIndicatorEnable(true);
            }else{
                mShortCutButton.setAllIndicatorEnable(false);
            }
        }
            
    }
    
    /**
     * Treats change and invalidation the same way, so the shortcut also goes disabled when the
     * cursor becomes invalid.
     */
    private class ShortCutButtonObserver extends DataSetObserver{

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
