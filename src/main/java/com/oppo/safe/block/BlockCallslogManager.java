/*
 * Shows the log of blocked calls as a list and lets the user act on each entry. `startQuery` loads
 * the log rows newest first through an async `QueryHandler`, and `onQueryComplete` hands the
 * cursor to `BlockCallslogAdapter`, which binds one row per call. Binding a number with no cached
 * contact marks it `ContactInfo.EMPTY` and queues a `CallerInfoQuery`. A low-priority worker
 * thread then looks the number up in contacts, caches the result, writes the contact's name and
 * photo id back into the log rows, and posts a redraw. `onResume` clears that cache and requeries;
 * the first bind afterwards installs a pre-draw hook that starts the worker one second later, and
 * `onPause` and `onDestroy` stop it. Entries can be dialed, messaged, saved, located or deleted
 * from the context menu or the quick-contact badge, and the whole log can be cleared from a
 * shortcut bar or the options menu, with a confirmation dialog while `mIfDisplayDialog` is true.
 */
package com.oppo.safe.block;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoQuickContactBadge;
import com.oppo.widget.OppoShortCutIndicators;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * A `ListActivity` with one zero-height header row, so list positions are adapter positions plus
 * `LISTVIEW_HEADER_COUNT`.
 */
public class BlockCallslogManager extends ListActivity implements View.OnCreateContextMenuListener {
    /**
     * Dialog ids passed to `showDialog` and switched on in `onCreateDialog`.
     */
    private final int DELETE_ONE_DIALOG = 1 ;
    private final int DELETE_ALL_DIALOG = 2 ;
    /**
     * When true, single and bulk deletes wait for a confirmation dialog; when false they run at
     * once.
     */
    private boolean mIfDisplayDialog = true ;
	private OppoShortCutIndicators mShortCutButton;
	/**
	 * Registered on the adapter so that data changes re-evaluate whether the delete-all indicator
	 * is enabled.
	 */
	private BlockCallObserver mBlockCallObserver;
    /**
     * Columns read from the blocked-call log. `NUMBER`, `ID`, `DATE`, `CALLER_NAME` and `PHOTO_ID`
     * index into it, and its entries also name columns in where clauses and `ContentValues`, e.g.
     * `CALL_LOG_PROJECTION[ID_COLUMN_INDEX]` is "_id".
     */
    static final String[] CALL_LOG_PROJECTION = new String[] {
        "_id", //0
        "number", //1
        "date", //2
        "name", //3
        "photo_id" //4
        };

    /**
     * Columns requested from `PhoneLookup`; `PERSON_ID`, `NAME`, `MATCHED_NUMBER` and
     * `LOOKUP_PHOTO_ID` index into this array, not into the call-log projection.
     */
    static final String[] PHONES_PROJECTION = new String[] {
        "_id", //0
        "display_name", //1
        "type", //2
        "label", //3
        "number", //4
		"photo_id", //5
    };
    
    /**
     * Sentinel values stored in the number column instead of a real number; the context menu and
     * `bindView` replace them with localized labels, and `callEntry` uses them as they are.
     */
    public static final String CALLERINFO_UNKNOWN_NUMBER = "-1";
    public static final String CALLERINFO_PRIVATE_NUMBER = "-2";
    public static final String CALLERINFO_PAYPHONE_NUMBER = "-3";
    
    /**
     * `NUMBER`, `ID` and `DATE` below index `CALL_LOG_PROJECTION`.
     */
    static final int NUMBER_COLUMN_INDEX = 1;
    
    static final int ID_COLUMN_INDEX = 0;
    static final int DATE_COLUMN_INDEX = 2;
    /**
     * Indexes `PHONES_PROJECTION` ("display_name"), not the call log, although it sits among the
     * call-log indices.
     */
    static final int NAME_COLUMN_INDEX = 1;
    
    /**
     * `PERSON_ID`, `PHONE_TYPE`, `LABEL`, `MATCHED_NUMBER` and `LOOKUP_PHOTO_ID` index
     * `PHONES_PROJECTION`.
     */
    static final int PERSON_ID_COLUMN_INDEX = 0;
    static final int PHONE_TYPE_COLUMN_INDEX = 2;
    static final int LABEL_COLUMN_INDEX = 3;
    static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
    static final int LOOKUP_PHOTO_ID_INDEX = 5;
    /**
     * Indexes the call log's "name" column (3), which `updateCallLog` fills with the contact's
     * name.
     */
    static final int CALLER_NAME_COLUMN_INDEX = 3;
	
	/**
	 * Indexes the call log's "photo_id" column (4); `bindView` treats 0 or null as no photo.
	 */
	static final int PHOTO_ID_INDEX = 4;
    
    private static final String TAG = "BlockCallslogManager";
    
    /**
     * Tokens tell `QueryHandler` callbacks which operation finished;
     * `cancelOperation(QUERY_TOKEN)` drops a query that has not yet started.
     */
    private static final int QUERY_TOKEN = 51;
    
    /**
     * Selection for a single-row delete, set by the context menu before showing
     * `DELETE_ONE_DIALOG`. The dialog is built once and reused, so its OK handler reads this field
     * at click time.
     */
    private String mDeleteItemWhere;
    
    private QueryHandler mQueryHandler;
    BlockCallslogAdapter mAdapter;
    private static final int UPDATE_TOKEN = 53;
    private static final int DELETE_TOKEN = 52;
    
    /**
     * Request code for the quick-contact activity started by `onQuick`; its result is handled in
     * `onActivityResult`.
     */
    public static final int ENTER_FILE_SELECT = 0;
    
    /**
     * Context-menu ids. Id 0 is left for the items that carry intents, which
     * `onContextItemSelected` starts itself.
     */
    private static final int MENU_ITEM_DELETE = 1;
    private static final int MENU_ITEM_IP_DIAL = 2;
    private static final int MENU_ITEM_LOCATION = 3;
    private static final int MENU_ITEM_DELETE_ALL = 4;
    public static final String DEFAULT_SORT_ORDER = "date DESC";
    /**
     * Compared with the clicked view's id in `onShortCutButtonClick`; the listener set in
     * `onCreate` compares with 0 instead.
     */
    private static final int SHORTCUT_BUTTON_DELETE_ALL = 1 ;
	/**
	 * Matches the single header added in `onCreate`. For example, the first call row has list
	 * position 1 and adapter position 1 - 1 = 0.
	 */
	private static final int LISTVIEW_HEADER_COUNT = 1;

    /**
     * One pending contact lookup queued by `bindView`. It carries the name and photo id the log
     * row currently holds, so `updateCallLog` can skip rows that already match.
     */
    static final class CallerInfoQuery {
        String number;
        int position;
        String name;
        long photoId ;
    }
    
    /**
     * Shared formatting buffer and lazily resolved locale format type. `formatPhoneNumber` clears
     * and refills the buffer on each call and returns a new String from `toString`; `onCreate`
     * resets the type so the default locale is read again.
     */
    private static final int FORMATTING_TYPE_INVALID = -1;
    private static final SpannableStringBuilder sEditable = new SpannableStringBuilder();
    private static int sFormattingType = FORMATTING_TYPE_INVALID;
    
    /**
     * Read in `onCreate`. Numbers equal to it are shown with the voicemail label and get no dial,
     * message, save or IP-dial items.
     */
    String mVoiceMailNumber;


    /**
     * Handles the quick-contact activity's result. The "ID" extra (default 0) selects the action:
     * 0 opens the matching contact or starts an insert, 1 opens the dialer, 2 opens a message
     * composer. A missing or empty number does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                case ENTER_FILE_SELECT:
                {
                    int action = data.getIntExtra("ID", 0);
                    String number = data.getStringExtra("number");
                    if(number == null || number.length() == 0)
                        break ;
                    switch(action)
                    {
                        case 0:
                        {
                            // Synchronous contact lookup. With no match the number is offered to
                            // an insert-contact screen; otherwise the first match's contact is
                            // viewed by its _id.
                            Cursor cursor = getContentResolver().query(
                                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                                    PHONES_PROJECTION, null, null, null);
                            long contactId;
                            if(cursor == null || cursor.getCount() < 1)
                                {
                                    if (cursor != null)
                                        cursor.close();
                                    try {
                                        Intent insertIntent = new Intent("oppo.intent.insertcontact_resolver",
                                                Contacts.CONTENT_URI);
                                        insertIntent.putExtra("phone", number);
                                        startActivity(insertIntent);
                                    } catch (Exception e) {
                                    }

                                }
                            else{
                                 // `startActivity` throws when no activity handles the intent;
                                 // these catch blocks turn that into a no-op, here and in the
                                 // other branches.
                                 try{
                                    cursor.moveToFirst();
                                    contactId = cursor.getLong(PERSON_ID_COLUMN_INDEX);
                                    cursor.close();
                                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    startActivity(intent);
                                } catch(Exception ex){
                                }
                            }
                            break ;
                            
                        }
                    
                        case 2:
                        {
                            try {
                                // A SENDTO intent with an sms: URI opens a composer addressed to
                                // the number without sending anything.
                                Intent smsIntent = new Intent("android.intent.action.SENDTO",
                                        Uri.fromParts("sms", number, null));
                                startActivity(smsIntent);
                                break ;
                            } catch (Exception ex) {
                            }
                            break ;
                        }

                        case 1:
                            try
                            {
                                // DIAL only opens the dialer with the number filled in; it does
                                // not place the call.
                                Uri numberUri = Uri.fromParts("tel", number, null);
                                Intent dialIntent = new Intent("android.intent.action.DIAL", numberUri);
                                startActivity(dialIntent);
                            }
                            catch(Exception ex)
                            {
                            }
                            break;
                    }
                    break;
                }
            }
        }

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the list, the delete-all shortcut and the async handler. Lookup thread startup is
        // left to `bindView` and `onPreDraw`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oppo_block_callslog_listview);

        // The bar has one indicator, "delete all", at index 0.
        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        mShortCutButton.addIndicator(getResources().getString(R.string.oppo_menu_delete_all), null);
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setOnIndicatorListener( new OppoShortCutIndicators.OnIndicatorClickListener() {
            public void onIndicatorClick(View view) {
                switch(view.getId()){                
                    case 0:
        				if(mIfDisplayDialog)
                            showDialog(DELETE_ALL_DIALOG);
    					else {
    					    // Without a dialog the delete runs on the handler's worker.
    					    // `startQuery` goes onto the same worker queue after it, so the
    					    // requery sees the emptied log.
    					    mQueryHandler.startDelete(DELETE_TOKEN, null, 
                                    BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                                    null, null);
    					    startQuery();
                        }
                    break ;
    	        }
    	    }
        });
        // Typing digits on this screen opens the dialer with them.
        setDefaultKeyMode(DEFAULT_KEYS_DIALER);
        mAdapter = new BlockCallslogAdapter();
        // Uses the theme's preferred list item height as the divider item height, with 60 as the
        // fallback.
        TypedArray themeAttrs = obtainStyledAttributes(android.R.styleable.Theme);
        float height = themeAttrs.getDimension(android.R.styleable.Theme_listPreferredItemHeight, 60);
        themeAttrs.recycle();
        ((OppoListView)getListView()).setDividerItemHeight((int)height);

        // A zero-height, non-selectable header added before `setListAdapter`, which older
        // `ListView` versions require. It is the reason for the `LISTVIEW_HEADER_COUNT` offset.
        final TextView header0 = new TextView(this);
        header0.setHeight(0);
        getListView().addHeaderView(header0, null, false);
		
	 	getListView().setOnCreateContextMenuListener(this);
        setListAdapter(mAdapter);

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mVoiceMailNumber = manager.getVoiceMailNumber();
        mQueryHandler = new QueryHandler(this);
        // Forces `formatPhoneNumber` to re-read the locale's format type on first use.
        sFormattingType = FORMATTING_TYPE_INVALID;

        // `notifyDataSetChanged` (including the worker's `REDRAW`) and cursor changes then call
        // `refreshShortCutButtonByCurrentItem`.
        mBlockCallObserver = new BlockCallObserver();
        mAdapter.registerDataSetObserver(mBlockCallObserver);
    }

    /**
     * Clears the contact cache so contacts edited while away are looked up again, and requeries
     * the log. Resetting `mPreDrawListener` lets the next `bindView` install the pre-draw hook
     * again, which restarts the lookup thread that `onPause` stopped. The reset runs after
     * `startQuery`, whose result arrives later, before any bind.
     */
    @Override
    protected void onResume() {
        if(mAdapter != null)
        {
            mAdapter.clearCache();
        }
        startQuery();
        super.onResume();
        mAdapter.mPreDrawListener = null; 
    }

    @Override
    protected void onPause() {
        // Stopping here also discards a `START_THREAD` message still pending from `onPreDraw`.
        super.onPause();
        // Kill the requests thread
        mAdapter.stopRequestProcessing();
    }
    
    @Override
    protected void onDestroy() 
    {
        // Stops the lookup thread, closes the adapter's cursor and detaches the data observer.
        super.onDestroy();
        // Kill the requests thread
        mAdapter.stopRequestProcessing();
        // Make sure we close the cursor
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) 
        {
            cursor.close();
        }
        if(mAdapter != null)
        {
            mAdapter.unregisterDataSetObserver(mBlockCallObserver);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null ;
        switch(id)
        {
            case DELETE_ONE_DIALOG :
            {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.oppo_delete_confirmation_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.oppo_delete_one_item_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // A synchronous delete on the UI thread, limited to the
                                        // row selected in `onContextItemSelected`.
                                        if (mDeleteItemWhere != null) {
                                            ContentResolver cr = getContentResolver();
                                            cr.delete(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                                                    mDeleteItemWhere, null);
                                        }
                                        
                                    }
                                }).create();
                break ;
            }
            case DELETE_ALL_DIALOG :
            {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.oppo_delete_confirmation_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.oppo_delete_all_item_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                            // Deletes every log row synchronously, then reloads
                                            // the list.
                                            ContentResolver cr = getContentResolver();
                                            cr.delete(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                                                    null, null);
                                            startQuery();
                                        
                                    }
                                }).create();     
                break ;
            }
                
            default:
                
                break ;
        }
        return dialog ;
    }

    /**
     * Returns "" for null or empty input; otherwise formats per the default locale's type, e.g.
     * the NANP type turns "6505551212" into "650-555-1212".
     */
    private String formatPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        if (sFormattingType == FORMATTING_TYPE_INVALID) {
            sFormattingType = PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault());
        }

        sEditable.clear();
        sEditable.append(phoneNumber);
        PhoneNumberUtils.formatNumber(sEditable, sFormattingType);
        return sEditable.toString();
    }

    /**
     * Loading is set first so `isEmpty` reports false until the result arrives. Any pending query
     * is cancelled so only the newest result reaches `onQueryComplete`, which swaps in the cursor.
     */
    private void startQuery() {
        mAdapter.setLoading(true);
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mQueryHandler.startQuery(QUERY_TOKEN, null,
                BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, CALL_LOG_PROJECTION,
                null, null, DEFAULT_SORT_ORDER);
    }
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        // Menus not raised by an adapter view carry other info types; no menu is built for them.
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        } catch (ClassCastException e) {
            return;
        }

        // `getItem` returns the adapter's cursor moved to the row, after removing the header
        // offset.
        Cursor cursor = (Cursor) mAdapter.getItem(menuInfo.position - LISTVIEW_HEADER_COUNT);
        String number = cursor.getString(NUMBER_COLUMN_INDEX);

        
		Cursor lookupCursor = getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),  
				 PHONES_PROJECTION, null, null, null); 
		ContactInfo contactLookup = null;
	    if (lookupCursor != null && lookupCursor.moveToFirst()) {
	        contactLookup = new ContactInfo();
	        contactLookup.personId = lookupCursor.getLong(PERSON_ID_COLUMN_INDEX);
	        contactLookup.name = lookupCursor.getString(NAME_COLUMN_INDEX);
	        contactLookup.number = lookupCursor.getString(MATCHED_NUMBER_COLUMN_INDEX);
	    } 
	    if (lookupCursor != null)
	        lookupCursor.close();

        Uri uri = null;
        boolean voiceMail = false;

        // Sentinels and voicemail are replaced by display labels, which also become the title when
        // there is no contact.
        if (number.equals(CALLERINFO_UNKNOWN_NUMBER)) {
            number = getString(R.string.oppo_unknown);
        } else if (number.equals(CALLERINFO_PRIVATE_NUMBER)) {
            number = getString(R.string.oppo_private_num);
        } else if (number.equals(CALLERINFO_PAYPHONE_NUMBER)) {
            number = getString(R.string.oppo_payphone);
        } else if (number.equals(mVoiceMailNumber)) {
            number = getString(R.string.oppo_voicemail);
            uri = Uri.parse("voicemail:x");
            voiceMail = true;
        } else {
            uri = Uri.fromParts("tel", number, null);
        }
        
        boolean contactInfoPresent = (contactLookup != null) && (contactLookup != ContactInfo.EMPTY);
    	if (contactInfoPresent) {
            menu.setHeaderTitle(contactLookup.name);
        } else {
            menu.setHeaderTitle(number);
        }
        
        if (uri != null && !voiceMail) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            // Items with id 0 carry intents, which onContextItemSelected starts. The third argument
            // is the display order: save 0, message 1, IP dial 2, edit before dial 3, delete 4,
            // location 5.
            menu.add(0, 0, 3, R.string.oppo_menu_edit_before_dial).setIntent(intent);
            
            Intent sms_intent = new Intent("android.intent.action.SENDTO",
                    Uri.fromParts("sms", number, null));
            menu.add(0, 0, 1, R.string.oppo_menu_send_msg).setIntent(sms_intent);
        }

        // "Save" is offered only for real numbers without a contact match.
        if (!contactInfoPresent) {
            if (uri != null && !voiceMail) {
                try {
                    Intent intent = new Intent("oppo.intent.insertcontact_resolver",
                            Contacts.CONTENT_URI);
                    intent.putExtra("phone", number);
                    menu.add(0, 0, 0, R.string.oppo_menu_save).setIntent(intent);
                } catch (Exception ex) {
                }
            }
        }
        
        if (uri != null && !voiceMail)
            menu.add(0, MENU_ITEM_IP_DIAL, 2, R.string.oppo_menu_ip_dial);

        // Delete and location are added for every row, with display orders 4 and 5.
        menu.add(0, MENU_ITEM_DELETE, 4, R.string.oppo_menu_delete);

        menu.add(0, MENU_ITEM_LOCATION, 5, R.string.oppo_menu_Location);
        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Cursor callslogsCursor = getContentResolver().query(
                BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, 
                CALL_LOG_PROJECTION, null, null, DEFAULT_SORT_ORDER);
        if (callslogsCursor == null) {
            menu.setGroupEnabled(0, false);
        } else if (callslogsCursor.getCount() < 1) {
            callslogsCursor.close();
            menu.setGroupEnabled(0, false);
        } else {
            callslogsCursor.close();
            menu.setGroupEnabled(0, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true ;
        switch(item.getItemId())
        {
            default:
            {
                consumed = false;
                break;
            }
            case MENU_ITEM_DELETE_ALL:
            {
                if(mIfDisplayDialog)
                    showDialog(DELETE_ALL_DIALOG);
                else {
                    // Synchronous delete followed by a requery, the same as the dialog's OK path.
                    ContentResolver cr = getContentResolver();
                    cr.delete(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                            null, null);
                    startQuery();
                }
                break ;
            }
        }

        if(!consumed)
            consumed = super.onOptionsItemSelected(item);
        return consumed;

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        Cursor cursor = (Cursor) mAdapter.getItem(menuInfo.position- LISTVIEW_HEADER_COUNT);
        if(cursor == null) 
            return false ;
        String number = "" ; 
        int id = 0 ;
        try{
        	number = cursor.getString(NUMBER_COLUMN_INDEX);
        	id = cursor.getInt(ID_COLUMN_INDEX);
	       } catch(Exception ex){
	           return false ;
	       }
        switch (item.getItemId()) {
            case MENU_ITEM_DELETE: 
				{
                // Both branches end in `break`, so a delete never falls through to IP dial.
                if(mIfDisplayDialog) {
                    // Example: _id 7 gives the selection _id='7', which the dialog's OK handler
                    // passes to delete.
                    mDeleteItemWhere = CALL_LOG_PROJECTION[ID_COLUMN_INDEX] + "='" + id + "'";
                    showDialog(DELETE_ONE_DIALOG);
                    break ;
                }
				else
				{
                    String where = CALL_LOG_PROJECTION[ID_COLUMN_INDEX] + "='" + id + "'";
                    getContentResolver()
                            .delete(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                                    where, null);
                    
                    break ;
                }
                
				}
            case MENU_ITEM_IP_DIAL:
            {
                // Starts the IP-dial activity with the raw log number as the "number" extra.
                Intent intent = new Intent("com.oppo.aidial.ipcaller");

                intent.putExtra("number",number);
                startActivity(intent);
                break ;
            }

            case MENU_ITEM_LOCATION:
                // Shows the number's city from `getPhoneLocation` in an info dialog, then returns
                // the superclass result rather than true.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.oppo_menu_Location)
                        .setMessage(getPhoneLocation(number))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                return super.onContextItemSelected(item);

            default: 
                // The menu would start an item's intent from the window's context, which refuses
                // it outside an activity; the activity starts it instead.
                if (item.getIntent() != null) {
                    startActivity(item.getIntent());
                    return true;
                }
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Prefers the contact's stored form of a number when it starts with "+" or is longer than the
     * log's. For example, log "5551212" and contact "+16505551212" return the contact form, while
     * log "6505551212" and contact "5551212" keep the log form. A non-empty cache entry is used
     * first; otherwise `PhoneLookup` is queried, and any failure leaves the log number.
     */
    private String getBetterNumberFromContacts(String number) {
        String matchingNumber = null;
        // Look in the cache first. If it's not found then query the Phones db
        ContactInfo ci = mAdapter.mContactInfo.get(number);
        if (ci != null && ci != ContactInfo.EMPTY) {
            matchingNumber = ci.number;
        } else {
            try {
                Cursor phonesCursor = getContentResolver().query(
                        Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                        PHONES_PROJECTION, null, null, null);
                if (phonesCursor != null) {
                    if (phonesCursor.moveToFirst()) {
                        matchingNumber = phonesCursor.getString(MATCHED_NUMBER_COLUMN_INDEX);
                    }
                    phonesCursor.close();
                }
            } catch (Exception e) {
                // Use the number from the call log
            }
        }
        if (!TextUtils.isEmpty(matchingNumber) &&
                (matchingNumber.startsWith("+") || matchingNumber.length() > number.length())) {
            number = matchingNumber;
        }
        return number;
    }

    /**
     * Negative positions clamp to 0. Empty, sentinel and "+"-prefixed numbers are taken as they
     * are; others go through `getBetterNumberFromContacts`.
     */
    private void callEntry(int position) {
        if (position < 0) {
            position = 0;
        }

        Cursor cursor = mAdapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            String number = cursor.getString(NUMBER_COLUMN_INDEX);
            String dialNumber = "" ;

            if (TextUtils.isEmpty(number)
                    || number.equals(CALLERINFO_UNKNOWN_NUMBER)
                    || number.equals(CALLERINFO_PRIVATE_NUMBER)
                    || number.equals(CALLERINFO_PAYPHONE_NUMBER)
                    || number.startsWith("+")) {
                dialNumber = number;
            } else {
                dialNumber = getBetterNumberFromContacts(number);               
            }
        }
    }

    /**
     * Queries a location provider with the number appended to the path and returns the first row's
     * "cityname". Without a provider or row it returns the unknown-city string. `managedQuery`
     * ties the cursor's lifetime to the activity.
     */
    public String getPhoneLocation(String phone) {
        Uri inquireuri = Uri
                .parse("content://inquirenoarea/phoneno/" + phone);
        Cursor cur = managedQuery(inquireuri, null, null, null, null);
        String ret = getString(R.string.oppo_unknown_city);
        if (cur != null) {
            if (cur.moveToNext()) {
                ret = cur.getString(cur.getColumnIndex("cityname"));
            }
        }
        return ret;
    }
	 /**
	  * Click handler for a shortcut view whose id equals `SHORTCUT_BUTTON_DELETE_ALL`; it mirrors
	  * the indicator listener set in `onCreate`.
	  */
	 public void onShortCutButtonClick(View view) {
        switch(view.getId()){        
            case SHORTCUT_BUTTON_DELETE_ALL:
				if(mIfDisplayDialog)
                    showDialog(DELETE_ALL_DIALOG);
				else {
				    mQueryHandler.startDelete(DELETE_TOKEN, null, 
                            BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                            null, null);
				    startQuery();
                }
            break ;
	    }
	}
	 /**
	  * Enables indicator 0 only while the adapter has at least one row; a null cursor counts as
	  * zero. It is called after queries and deletes complete and on adapter data changes.
	  */
	 private void refreshShortCutButtonByCurrentItem() {
	    if ((null == mShortCutButton) ) {
	        return;
	    }
	    if (mAdapter != null && mAdapter.getCount() >= 1) {
	        mShortCutButton.setIndicatorEnable(0, true);
	    } else {
	        mShortCutButton.setIndicatorEnable(0, false);
	    }
	}
	/**
	 * Static, holding the activity weakly, so pending async operations don't keep a destroyed
	 * activity alive. Results that arrive after the activity is gone or finishing are dropped.
	 */
	private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<BlockCallslogManager> mActivity;

        /**
         * Swallows disk-I/O, disk-full and corruption errors on the worker thread so a failed
         * provider call doesn't crash the process.
         */
        protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {
            public CatchingWorkerHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (SQLiteDiskIOException e) {
                } catch (SQLiteFullException e) {
                } catch (SQLiteDatabaseCorruptException e) {
                }
            }
        }

        @Override
        protected Handler createHandler(Looper looper) {
            return new CatchingWorkerHandler(looper);
        }

        public QueryHandler(Context context) {
            super(context.getContentResolver());
            // The context passed in must be a `BlockCallslogManager`; `onCreate` passes `this`.
            mActivity = new WeakReference<BlockCallslogManager>((BlockCallslogManager) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            final BlockCallslogManager activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                final BlockCallslogAdapter callsAdapter;
                switch (token) {
                    case QUERY_TOKEN:
                        callsAdapter = activity.mAdapter;
                        callsAdapter.setLoading(false);
                        callsAdapter.changeCursor(c);
                        break;
                    default:
                        break;
                }
                activity.refreshShortCutButtonByCurrentItem();
            } else if (c != null) {
                c.close();
            }
        }
        @Override
		protected void onDeleteComplete(int token, Object cookie, int result) {

			final BlockCallslogManager activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
				switch (token) {
				case DELETE_TOKEN:
					break;
				default:
					break;
				}
				activity.refreshShortCutButtonByCurrentItem();
			}
		}
    }

    /**
     * Per-row view holder stored as the row view's tag, and also the listener of the row's
     * quick-contact badge. `bindView` sets `mNumber` so the badge acts on the row's current
     * number.
     */
    public static final class RecentCallsListItemViews 
    implements OppoQuickContactBadge.OppoQuickContactBadgeListener
    {
        boolean mIsContacts;

        TextView nameView, numberView;
        
        OppoQuickContactBadge callView;
        
        TextView dateView;
        
        String mNumber;
        
        Context mContext;
        
        public RecentCallsListItemViews(Context context)
        {
            mContext = context;
        }

        /**
         * A synchronous contact lookup picks the icon set: contact/call/SMS for a known number,
         * save/call/SMS otherwise. The positions line up with the action codes `onActivityResult`
         * handles (0 contact or save, 1 call, 2 SMS). The activity is started for a result with
         * the badge's rect and the number.
         */
        public void onQuick(View v, Rect rect) {
            String number = mNumber;
            Cursor cursor = mContext.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
                            .encode(number)), PHONES_PROJECTION, null, null,
                    null);

            Intent intent = new Intent("com.oppo.android.QuickContactActivity");
            int[] icons = null;
            if (cursor != null && cursor.getCount() >= 1) {
                icons = new int[] { R.drawable.oppo_quick_contacts, R.drawable.oppo_quick_call, R.drawable.oppo_quick_sms };
                cursor.close();
            }else{
                if (cursor != null)
                    cursor.close();
                icons = new int[] { R.drawable.oppo_quick_save, R.drawable.oppo_quick_call, R.drawable.oppo_quick_sms };
            }

            intent.putExtra("pictrue", icons);
            intent.putExtra("Rect", rect);
            intent.putExtra("number", number);
            ((Activity)mContext).startActivityForResult(intent, ENTER_FILE_SELECT);
            
        }
    }

    
    /**
     * Binds log rows and runs the caller-id lookups. It is the `Runnable` for the worker thread
     * and the pre-draw listener that schedules that thread, and it shares `mContactInfo` and
     * `mRequests` with the worker.
     */
    final class BlockCallslogAdapter extends ResourceCursorAdapter
            implements Runnable, ViewTreeObserver.OnPreDrawListener, View.OnClickListener {
        /**
         * Set by `bindView` when it installs the pre-draw hook, and consumed by the first
         * `onPreDraw`, so the thread start is scheduled once per hook.
         */
        private boolean mFirst ;

        private Thread mCallerIdThread;

        private CharSequence[] mLabelArray;

        /**
         * Starts true so the empty view stays hidden until the first query result.
         */
        private boolean mLoading = true;

        private static final int REDRAW = 1;

        private static final int START_THREAD = 2;

        /**
         * Volatile because the UI thread writes it and the worker loop reads it.
         */
        private volatile boolean mDone;

        /**
         * Decoded contact photos keyed by photo id. Soft references let the collector reclaim them
         * under memory pressure; `bindView` reloads cleared entries.
         */
        private HashMap<Long, SoftReference<Bitmap>> mBitmapCache = null ;
        
        /**
         * Created with the adapter during `onCreate`, so its messages run on the UI thread. The
         * worker posts `REDRAW` here because `notifyDataSetChanged` must run on that thread.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REDRAW:
                    notifyDataSetChanged();
                    break;

                    case START_THREAD:
                    startRequestProcessing();
                    break;
                }
            }
        };

        // Contact auto-complete info cache. This maps from phone number to
        // ContactInfo.
        Map<String, ContactInfo> mContactInfo = Collections.synchronizedMap(new HashMap<String, ContactInfo>());

        /**
         * FIFO queue of pending lookups. It is also the monitor the worker waits on and
         * `enqueueRequest` notifies.
         */
        private final LinkedList<CallerInfoQuery> mRequests =
            new LinkedList<CallerInfoQuery>();
        /**
         * Null means no pre-draw hook has been installed since the last `onResume`.
         */
        ViewTreeObserver.OnPreDrawListener mPreDrawListener = null;

        public BlockCallslogAdapter() {
            super(BlockCallslogManager.this, R.layout.oppo_block_callslog_item, null);

            mBitmapCache = new HashMap<Long, SoftReference<Bitmap>>();
        }

        public void onClick(View v) {
        	
        }
        
        /**
         * The first frame after the hook schedules the worker one second later, so the list draws
         * before lookups start. Returning true lets the frame draw.
         */
        public boolean onPreDraw() {
            if(mFirst) {
                mHandler.sendEmptyMessageDelayed(START_THREAD, 1000);  
                mFirst = false;
            }
            return true;
        }

        void setLoading(boolean loading) {
            mLoading = loading;
        }
    @Override
        public boolean isEmpty() {
            if (mLoading) {
                // We don't want the empty state to show when loading.
                return false;
            } else {
                return super.isEmpty();
            }
        }

        public ContactInfo getContactInfo(String number) {
            return mContactInfo.get(number);
        }

        /**
         * Creates a new thread on each call, at minimum priority, running `run()` until `mDone` is
         * set.
         */
        public void startRequestProcessing() {
            mDone = false;
            mCallerIdThread = new Thread(this, "BlockCallslogManager");
            mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
            mCallerIdThread.start();
        }

        /**
         * Setting `mDone` and interrupting the wait makes the worker loop exit after at most the
         * lookup in progress.
         */
        public void stopRequestProcessing() {
            mDone = true;
            mHandler.removeMessages(START_THREAD);
            if (mCallerIdThread != null) mCallerIdThread.interrupt();
        }

        /**
         * Removes every entry, including `EMPTY` markers, so `bindView` queues a fresh lookup for
         * each number it shows.
         */
        public void clearCache() {
            synchronized (mContactInfo) {
                mContactInfo.clear();
            }
        }

        /**
         * Writes the contact's name and photo id into every log row with this number, unless the
         * row's values already match. With `EMPTY` (no contact found) this writes a null name and
         * photo id 0, clearing rows whose contact was removed. Storage errors are ignored.
         */
        private void updateCallLog(CallerInfoQuery ciq, ContactInfo ci) {
            if(TextUtils.equals(ciq.name, ci.name) &&
		ciq.photoId == ci.photoId) {
                return;
            }
            final ContentValues values = new ContentValues(2);
            values.put(CALL_LOG_PROJECTION[CALLER_NAME_COLUMN_INDEX], ci.name);
            values.put(CALL_LOG_PROJECTION[PHOTO_ID_INDEX], ci.photoId);
            try {
                getContentResolver().update(
                BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                    values, CALL_LOG_PROJECTION[NUMBER_COLUMN_INDEX] + "=?", new String[] { ciq.number });
    		} catch (SQLiteDiskIOException e) {
    		} catch (SQLiteFullException e) {
    		} catch (SQLiteDatabaseCorruptException e) {
    		} 
        }
        
        /**
         * `notifyAll` wakes the worker if it is waiting on an empty queue.
         */
        private void enqueueRequest(String number, int position, String name, long photoId) {
            CallerInfoQuery ciq = new CallerInfoQuery();
            ciq.number = number;
            ciq.position = position;
            ciq.name = name;
            ciq.photoId = photoId;
            synchronized (mRequests) {
                mRequests.add(ciq);
                mRequests.notifyAll();
            }
        }

        /**
         * Runs on the worker. A missing or `EMPTY` entry triggers a `PhoneLookup` query, whose
         * first match is cached by the log number. A real cached entry skips the query. Either
         * way, the log rows are then synced through `updateCallLog`.
         */
        private void queryContactInfo(CallerInfoQuery ciq) {
            ContactInfo info = mContactInfo.get(ciq.number);
            if (info == null || info == ContactInfo.EMPTY) {
                final Cursor phonesCursor = getContentResolver().query(
                            Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(ciq.number)), PHONES_PROJECTION, null, null, null);
                if (phonesCursor != null) {
                    if (phonesCursor.moveToFirst()) {
                        info = new ContactInfo();
                        info.personId = phonesCursor.getLong(PERSON_ID_COLUMN_INDEX);
                        info.name = phonesCursor.getString(NAME_COLUMN_INDEX);
                        info.number =
                            phonesCursor.getString(MATCHED_NUMBER_COLUMN_INDEX);
		                // Photo id stays 0 when the contact has none, which `bindView` shows as
		                // the default icon.
		                info.photoId = 0;
		                if (!phonesCursor.isNull(LOOKUP_PHOTO_ID_INDEX)) {
			                info.photoId = phonesCursor.getLong(LOOKUP_PHOTO_ID_INDEX);
		                }
                        info.formattedNumber = null;
                        mContactInfo.put(ciq.number, info);
                        // A redraw is posted only once the queue is drained, so a burst of lookups
                        // produces one `notifyDataSetChanged`.
                        synchronized (mRequests) {
                            if(mRequests.isEmpty())
                            {
                                mHandler.sendEmptyMessage(REDRAW);
                            }
                        }
                    }
                    phonesCursor.close();
                }
            } else {
                if(info != ContactInfo.EMPTY)
                {
                    synchronized (mRequests) {
                        if(mRequests.isEmpty())
                        {
                            mHandler.sendEmptyMessage(REDRAW);
                        }
                    }
                }
            }
            // `info` is null only when the cache had no entry and the lookup found nothing; no
            // write is made then.
            if(info != null)
            {
                updateCallLog(ciq, info);
            }
        }

        /**
         * Takes one request at a time. When the queue is empty it waits up to one second, so
         * `mDone` is rechecked at least that often; an interrupt just ends the wait early.
         */
        public void run() {
            while (!mDone) {
                CallerInfoQuery ciq = null;
                synchronized (mRequests) {
                    if (!mRequests.isEmpty()) {
                        ciq = mRequests.removeFirst();
                    } else {
                        try {
                            mRequests.wait(1000);
                        } catch (InterruptedException ie) {
                            // Ignore and continue processing requests
                        }
                    }
                }
                if (ciq != null) {
                    queryContactInfo(ciq);
                }
            }
        }

        /**
         * Inflates the row and attaches a holder; the badge reports taps to that holder.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = super.newView(context, cursor, parent);

            final RecentCallsListItemViews views = new RecentCallsListItemViews(context);
            views.nameView = (TextView) view.findViewById(R.id.oppo_name);
            views.numberView = (TextView) view.findViewById(R.id.oppo_number);
            views.dateView = (TextView) view.findViewById(R.id.oppo_date);
            views.callView = (OppoQuickContactBadge) view.findViewById(R.id.oppo_callslog_icon);
            views.callView.setOppoQuickContactBadgeListener(views);
            
            view.setTag(views);
            return view;
        }

        /**
         * Reads the `Photo.PHOTO` blob from the Data row with id `photoId` and decodes it. It
         * returns null when there is no row or the blob is null, and the cursor is closed in
         * `finally`.
         */
        public Bitmap loadContactPhoto(Context context, long photoId,
        BitmapFactory.Options options) {
        Bitmap photoBm = null;
        Cursor photoCursor = null;
        try{
            photoCursor = context.getContentResolver().query(ContentUris.withAppendedId(Data.CONTENT_URI, photoId),
                    new String[]{Photo.PHOTO}, null, null, null);
    
            if (photoCursor.moveToFirst() && !photoCursor.isNull(0)) {
                byte[] photoData = photoCursor.getBlob(0);
    
                photoBm = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
            }
        }finally{
            if (photoCursor != null) {
                photoCursor.close();
            }
        }
        return photoBm;
    }
        @Override
        public void bindView(View view, Context context, Cursor c) {
            final RecentCallsListItemViews views = (RecentCallsListItemViews) view.getTag();
          
            String number = c.getString(NUMBER_COLUMN_INDEX);
            String formattedNumber = null;
            final String callerName = c.getString(CALLER_NAME_COLUMN_INDEX);
            views.mNumber = number;
            
            ImageView viewToUse = views.callView;
            
			// The photo id comes from the log row, as written by `updateCallLog`, not from the
			// cache; 0 or null shows the default icon.
			long photoId = 0 ;
			if(!c.isNull(PHOTO_ID_INDEX))
			{
			    photoId = c.getLong(PHOTO_ID_INDEX);
			}
			if(photoId != 0)
			{
                Bitmap photo = null;
                SoftReference<Bitmap> ref = mBitmapCache.get(photoId);
                if(ref != null)
                {
                    photo = ref.get();
                    if(photo == null)
                    {
                        // The bitmap was reclaimed, so its stale entry is dropped and the photo is
                        // reloaded below.
                        mBitmapCache.remove(photoId);
                    }
                }
                if(photo != null)
                {
                    viewToUse.setImageBitmap(photo);
                }
                else
                {
                    photo = null;
                    // Out of memory while decoding shows the default icon and caches nothing; a
                    // decoded bitmap is shown and cached.
                    try{
                              
                        photo = loadContactPhoto(context, photoId, null);
                        
                    }catch(OutOfMemoryError ex)
                    {
                        viewToUse.setImageResource(R.drawable.ic_oppo_contact_phone_default);
                    }
                    if(photo != null)
                    {
                        viewToUse.setImageBitmap(photo);
                        mBitmapCache.put(photoId, new SoftReference<Bitmap>(photo));
                    }
                }			    
			}
			else
			{
			    viewToUse.setImageResource(R.drawable.ic_oppo_contact_phone_default);
			}
            
            // No entry: mark `EMPTY` and queue a lookup. A real entry that differs from the row's
            // name or photo is queued again so the worker rewrites the row.
            ContactInfo info = mContactInfo.get(number);

            if (info == null) {
                // Mark it as empty and queue up a request to find the name.
                // The runnable will notify us when it is done and we will
                // update the
                // fields then.
                info = ContactInfo.EMPTY;
                mContactInfo.put(number, info);
                enqueueRequest(number, c.getPosition(), callerName, photoId);
            } else if (info != ContactInfo.EMPTY) {
                // Has been queried
                if(!(TextUtils.equals(info.name, callerName) &&
			       	info.photoId == photoId)) {
                    //name have been changed or remove from contacts
                    enqueueRequest(number, c.getPosition(), callerName, photoId);
                } 
                // Formatted once per cache entry from the contact's matched number, then reused on
                // later binds.
                if (info.formattedNumber == null) {
                    info.formattedNumber = formatPhoneNumber(info.number);
                }
                formattedNumber = info.formattedNumber;
            }
            // `EMPTY` has a null name, so unresolved numbers fall back to the name stored in the
            // log row, shown above the formatted log number.
            String name = info.name ;
            if (TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(callerName)) {
                    name = callerName;
                    formattedNumber = formatPhoneNumber(number);
                }
            }
            // With a name the row shows two lines; without one it shows a label or the formatted
            // number. `INVISIBLE` keeps the number line's space so rows keep one height.
            if (!TextUtils.isEmpty(name)) {
                views.nameView.setText(name);
                views.numberView.setVisibility(View.VISIBLE);
                views.numberView.setText(formattedNumber);
            } else {
                if (number.equals(CALLERINFO_UNKNOWN_NUMBER)) {
                    number = getString(R.string.oppo_unknown);
                } else if (number.equals(CALLERINFO_PRIVATE_NUMBER)) {
                    number = getString(R.string.oppo_private_num);
                } else if (number.equals(CALLERINFO_PAYPHONE_NUMBER)) {
                    number = getString(R.string.oppo_payphone);
                } else if (number.equals(mVoiceMailNumber)) {
                    number = getString(R.string.oppo_voicemail);
                } else {
                    number = formatPhoneNumber(number);
                }
                views.nameView.setText(number);
                views.numberView.setVisibility(View.INVISIBLE);
            }

            long date = c.getLong(DATE_COLUMN_INDEX);
            // Relative to now, at minute granularity and abbreviated, e.g. "5 mins ago".
            views.dateView.setText(DateUtils.getRelativeTimeSpanString(
                    date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE));
            // `mPreDrawListener` is null after each `onResume`, so this runs on the first bind
            // following a resume.
            if(mPreDrawListener == null) {
              mFirst = true;
         	  mPreDrawListener = this;
              view.getViewTreeObserver().addOnPreDrawListener(this);
            }
        }
    }

    /**
     * Cached contact lookup result keyed by the log number.
     */
    static final class ContactInfo {
        public long personId;
        public String name;      // May be null
        public String number;    // May be null
        public long photoId;
        public String formattedNumber;

        /**
         * Shared sentinel compared by identity: it marks a number whose lookup is queued or found
         * no contact, with a null name and photo id 0.
         */
        public static ContactInfo EMPTY = new ContactInfo();
    }

    /**
     * Keeps the delete-all indicator in step with the adapter. `onChanged` fires on
     * `notifyDataSetChanged` and when a new cursor is swapped in; invalidation needs no action
     * here.
     */
    class BlockCallObserver extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            refreshShortCutButtonByCurrentItem();
        }

        @Override
        public void onInvalidated()
        {

        }
    }
}
