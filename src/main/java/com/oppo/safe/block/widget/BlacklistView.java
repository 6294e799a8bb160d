/*
 * Shows the blacklist table as a list whose first row is a header used to add numbers, and keeps
 * that list in step with the table through an asynchronous query handler. A new number can be
 * typed in, taken from a call log pick, or taken from a contact pick; each path opens a dialog
 * that checks the input and starts an insert. Edits go through a dialog that writes straight to
 * the content resolver and then starts a new query. Deletes run asynchronously, either one row
 * after confirmation or every checked row. A data set observer on the adapter drives the header's
 * enabled state, the menu state flag and the shortcut indicator, so changes in adapter content
 * change what the user may do next.
 */
package com.oppo.safe.block.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.contactsjars.ContactParcelable;
import com.oppo.safe.R;
import com.oppo.safe.block.BlacklistAdapter;
import com.oppo.safe.block.BlacklistMarkListActivity;
import com.oppo.safe.block.ConstDefine;
import com.oppo.safe.widget.BaseTabView;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoEditText;
import com.oppo.widget.OppoShortCutIndicators;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Hosted as a tab view; the lifecycle calls, onActivityResult and onCreateDialog are relayed from
 * the host, and all list positions here count the header as position 0.
 */
public class BlacklistView extends BaseTabView implements View.OnCreateContextMenuListener,
    AdapterView.OnItemClickListener, BlacklistAdapter.ICheckVisible {
    private static final String TAG = "BlacklistView";
    private static final boolean DBG = true;
    /**
     * Request codes for startActivityForResultFromContext; onActivityResult uses them to tell the
     * contact pick, call log pick and the two password checks apart.
     */
    private static final int PB_REQUEST = 0;  
    private static final int CALL_LIST_REQUEST = 1;
    private static final int PRIVACY_CALL_REQUEST = 2;
    private static final int PRIVACY_CONTACTS_REQUEST = 3;
    private static final String PACKAGE_NAME_CONTACTS = "com.android.contacts";
    private static final String PACKAGE_NAME_CALL = "com.oppo.aidial";
    /**
     * Context menu item ids; they share numbers with the MENU_MARK group below, so an id only
     * means something within the menu that added it.
     */
    private static final int MENU_EDIT = Menu.FIRST + 0;
    private static final int MENU_DELETE = Menu.FIRST + 1;
    private static final int STR_OPTION_ITEM = R.string.oppo_menu_option_item;

    private static final int STR_EDIT = R.string.oppo_menu_edit;
    private static final int STR_DELETE = R.string.oppo_menu_delete;
    /**
     * Mark menu ids and strings; the shortcut indicator opens BlacklistMarkListActivity rather
     * than a menu.
     */
    private static final int MENU_MARK = Menu.FIRST + 0;
    private static final int MENU_DISMARK = Menu.FIRST + 1;
    private static final int MENU_ALL_MARK = Menu.FIRST + 2;
    private static final int MENU_DELETE_MARK = Menu.FIRST + 3;
    private static final int STR_MARK = R.string.oppo_mark;
    private static final int STR_DISMARK = R.string.oppo_dismark;
    private static final int STR_ALL_MARK = R.string.oppo_all_mark;
    private static final int STR_DELETE_MARK = R.string.oppo_delete_mark;
    private static final int SHORTCUT_BUTTON_MARK = 1;
    
    /**
     * Same numbers the dialogs write into the type column: 1 for SMS only, 2 for calls only, and 3
     * when both boxes are checked.
     */
    private static final int MODE_PHONE_BLACKLIST = 2;
    private static final int MODE_SMS_BLACKLIST = 1;
    private static final int MODE_DEFAULT = 0;
    
    // Constants used with the QueryHandler
    private static final int QUERY_TOKEN = 51;
    /**
     * Only QUERY_TOKEN is ever cancelled, so a newer query replaces an older one, while deletes
     * and inserts already started always run.
     */
    private static final int DELETE_TOKEN = 52;
    private static final int INSERT_TOKEN = 53;
    
    // Dialogs
    private static final int DELETE_ONE_DIALOG = 1;
    /**
     * Dialog ids passed to showDialog and built in onCreateDialog.
     */
    private static final int DELETE_MULTI_DIALOG = 2;
    
    private static final String SEPARATOR = ",";

    private BlacklistAdapter mAdapter;

    private OppoShortCutIndicators mShortCutButton;
    
    private ListView mListView;
    
    private TextView mHeaderView;
    
    private AlertDialog mOppoAddBlacklistDialog;

    private AlertDialog mOppoInputNumberDialog;
    
    private AlertDialog mOppoEditBlacklistDialog;
    
    /**
     * Row id waiting for the single delete confirmation; -1 means none, and deleteSelectItem
     * ignores -1.
     */
    private int mDeleteItemId = -1;
    
    private boolean mIfDisplayDialog = true;
    
    /**
     * Created in onFinishInflate; every query, insert and delete goes through it, and its
     * callbacks reach back into this view.
     */
    private QueryHandler mQueryHandler;

    private BlackListDataSetObserver mBlackDataSetObserver;
    
    /**
     * True while the adapter reports that not all items are enabled; while true the context menu
     * is suppressed and the header stays disabled.
     */
    private boolean mMenuState = false;
    
    /**
     * Set once a dialog button press was blocked by retainDialog; the button handlers then call
     * dismissDialog so the dialog can close again. Nothing shown resets it to false.
     */
    private boolean mIsRetainedDialog = false;
    
    public BlacklistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires the views once the layout is inflated; every field used by the lifecycle methods and
     * the query handler callbacks is set here, so none of them may run before this.
     */
    @Override    
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        mShortCutButton.addIndicator(getResources().getString(STR_MARK), null);
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {
            
            @Override
            public void onIndicatorClick(View view) {
                switch (view.getId()) {
                case 0:
                    Intent in = new Intent(getContext(), BlacklistMarkListActivity.class);
                    startActivity(in);
                    break;

                default:
                    break;
                }
                
            }
        });
        
        
        
        // Items are not checkable through the list's own choice mode; checked positions are read
        // only by deleteAllSelectItem and changeListState.
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this); 
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The header starts disabled and is only enabled by the data set observer, so adding a
        // number is blocked until the first data arrives.
        mHeaderView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.oppo_blacklist_header, null);
        mHeaderView.setText(R.string.oppo_insert_number);
        mHeaderView.setEnabled(false);
        mListView.addHeaderView(mHeaderView, null, true);
        mListView.setOnCreateContextMenuListener(this);
        mBlackDataSetObserver = new BlackListDataSetObserver();
        mAdapter = new BlacklistAdapter(getContext(), this);
        // The observer is registered before the adapter gets any cursor, so the first changeCursor
        // already updates header, menu state and shortcut.
        mAdapter.registerDataSetObserver(mBlackDataSetObserver);
        mListView.setAdapter(mAdapter);
        // The handler is made last because its callbacks read mAdapter, which must already exist.
        mQueryHandler = new QueryHandler(getContext(), this);
    }
    
    /**
     * Starts a fresh query on every resume so edits made elsewhere, such as in the mark list, are
     * shown.
     */
    @Override
    public void onResume() {
        startQuery();
        mAdapter.onResume();
        mAdapter.mPreDrawListener = null;
    }
    
    @Override
    public void onPause() {
        mAdapter.onPause();
    }
    
    @Override
    public void onStop() {
        mAdapter.onStop();
    }

    /**
     * Dialogs are dismissed first, then the pending query is cancelled so no late cursor reaches
     * the adapter, and only after the observer is removed is the adapter's cursor closed.
     */
    @Override
    public void onDestroy(){
        releaseDialogs();
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mAdapter.onStop();
        mAdapter.unregisterDataSetObserver(mBlackDataSetObserver);
        Cursor cursor = mAdapter.getCursor();
        // The cursor may be null when no query has completed yet.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }
    
    /**
     * Dismisses only the dialogs that are showing; the confirmation dialogs from onCreateDialog
     * and the call log/contact dialog are not tracked here.
     */
    private void releaseDialogs() {
        if (mOppoAddBlacklistDialog != null && mOppoAddBlacklistDialog.isShowing()) {
            mOppoAddBlacklistDialog.dismiss();
        }
        if(mOppoInputNumberDialog != null && mOppoInputNumberDialog.isShowing()) {
            mOppoInputNumberDialog.dismiss();
        }
        
        if (mOppoEditBlacklistDialog != null && mOppoEditBlacklistDialog.isShowing()) {
            mOppoEditBlacklistDialog.dismiss();
        }
    }
    
    /**
     * Returns null for an unknown id. The single delete reads mDeleteItemId when OK is pressed,
     * not when the dialog is built, so a dialog reused by showDialog still deletes the row chosen
     * last.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DELETE_ONE_DIALOG:
            dialog = new AlertDialog.Builder(getContext())
            .setTitle(R.string.oppo_delete_confirmation_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.oppo_delete_one_item_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteSelectItem(mDeleteItemId);
                    // Cleared so that a later confirm cannot delete the same row again.
                    mDeleteItemId = -1;
                }
            })
            .create();  
            break;
        case DELETE_MULTI_DIALOG:
            dialog = new AlertDialog.Builder(getContext())
            .setTitle(R.string.oppo_delete_confirmation_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.oppo_delete_multi_item_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteAllSelectItem();
                }
            })
            .create();
            break;
        default:
            break;
        }
        return dialog;
    }
    
    /**
     * Builds the edit/delete menu only when the menu state is off and the long-pressed row is a
     * data row.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfoIn) {
        if(!getMenuState()){
            if (menuInfoIn != null && menuInfoIn instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;    
                log(adapterMenuInfo.position + "");
                // Position 0 is the header, so it gets no menu.
                if(adapterMenuInfo.position > 0){
                    menu.setHeaderTitle(STR_OPTION_ITEM);
                    menu.add(1,MENU_EDIT, 0, STR_EDIT);
                    menu.add(1,MENU_DELETE, 0, STR_DELETE);
                }
            }
        }
    }
    
    /**
     * Maps the list position back to the adapter by subtracting one for the header; for position 3
     * the cursor is moved to adapter row 2. Returns false when the menu info is not adapter info
     * or no cursor is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        // The returned cursor is the adapter's own cursor moved to that row, so its columns are
        // read right away, before anything can move it.
        Cursor itemCursor =  (Cursor) mAdapter.getItem(menuInfo.position - 1);
        if (itemCursor != null) {
            switch (item.getItemId()) {
            case MENU_EDIT:
                 editSelectItem(itemCursor);
                break;
            case MENU_DELETE:
                // This is always true here, so a single delete always goes through the
                // confirmation dialog. The row id is kept for the dialog's OK handler, as the
                // adapter's cursor may move or be replaced while the dialog shows.
                if (mIfDisplayDialog) {
                    mDeleteItemId = itemCursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX);
                    showDialog(DELETE_ONE_DIALOG);
                } else {
                    deleteSelectItem(itemCursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX));
                }
                break;
            default:
                Toast.makeText(getContext(), R.string.oppo_unknown_error, Toast.LENGTH_SHORT).show();
                break;
            }
            return true;
        } else {
            return false;
        }

    }
    
    /**
     * Only the header row reacts to a tap, and only while it is enabled; data rows act through the
     * context menu.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0){
            if(mHeaderView.isEnabled()){
                showAddNumberDialog();
            }
        }
    }
    
    /**
     * Any earlier add dialog is dismissed and dropped, so at most one tracked instance exists.
     */
    private void showAddNumberDialog(){
        if (mOppoAddBlacklistDialog !=null) {
            log("- DISMISSING mPausePromptDialog.");
            mOppoAddBlacklistDialog.dismiss();
            mOppoAddBlacklistDialog = null;
        }
        
        mOppoAddBlacklistDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.oppo_add_number)
                .setItems(R.array.oppo_add_blacklist_dialog, new DialogInterface.OnClickListener() {
        
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the order of the string array in the dialog: 0 types a
                        // number, 1 picks from the call log, 2 picks a contact phone number.
                        switch (which) {
                        case 0:
                            showInputNumberDialog();
                            
                            break;
                            
                        case 1:
                            // The extra is passed to the call log picker along with the action;
                            // the picker's result comes back under CALL_LIST_REQUEST.
                            Intent intent = new Intent("com.oppo.contacts.callslog.action.ALL_CALLS");
                            intent.putExtra("black_sms_type", "black_sms_type");
                            startActivityForResultFromContext(intent, CALL_LIST_REQUEST);
                            break;
                        case 2:
                            Intent pbIntent = new Intent("com.oppo.contacts.ui.OPPO_PICK_ONE_CONTACT_PHONENUMBER");
                            startActivityForResultFromContext(pbIntent, PB_REQUEST);
                            break;
                            
                        default:
                            log("wrong parameter!");
                            break;
                        }
                    }
            }).create();
            mOppoAddBlacklistDialog.show();
    }
    
    /**
     * Starts the password check activity; its result arrives in onActivityResult under the given
     * code, where PRIVACY_CALL_REQUEST and PRIVACY_CONTACTS_REQUEST lead on to the matching
     * picker.
     */
    private void doPrivacyCheck(int request){
        final String ACTION_NEED_PASSWORD_CHECK = "oppo.intent.action.PASSWORD_CHECK";
        Intent intent = new Intent(ACTION_NEED_PASSWORD_CHECK);
        startActivityForResultFromContext(intent, request);
        }
    
    /**
     * Results from pickers are handled only when the result is RESULT_OK; other codes, including
     * custom ones, are ignored like a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PB_REQUEST) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (resultCode == Activity.RESULT_OK)
                    dealWhithPbReturn(data);
            }
        } else if(requestCode == CALL_LIST_REQUEST) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (resultCode == Activity.RESULT_OK)
                    dealWhithCallslogReturn(data);
            }
        } else if (requestCode == PRIVACY_CALL_REQUEST) {
            // After a passed password check the call log picker is launched; any exception while
            // starting it is caught and only logged.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Intent intent = new Intent("com.oppo.contacts.callslog.action.ALL_CALLS");
                    intent.putExtra("black_sms_type", "black_sms_type");
                    startActivityForResultFromContext(intent, CALL_LIST_REQUEST);
                } catch (Exception e) {
                    log("exception occur in add callslog to blacklist!");
                }
            }
            } else if (requestCode == PRIVACY_CONTACTS_REQUEST) {
                // Same as above for the contact picker, whose result comes back under PB_REQUEST.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Intent intent = new Intent("com.oppo.contacts.ui.OPPO_PICK_ONE_CONTACT_PHONENUMBER");
                        startActivityForResultFromContext(intent, PB_REQUEST);
                    } catch (Exception e) {
                        log("exception occur in add contact to blacklist!");
                    }
                }
        }
    }
    
    /**
     * Shows the number from a pick in an editable field and asks which kind of blocking to apply.
     * Unlike the typed-in dialog, the number is stored as shown, without removeNumberPrefix.
     */
    private void showAddNumberFromCallslogOrContacts(String number) {
        View textEntryView = LayoutInflater.from(getContext()).inflate(R.layout.oppo_input_number, null);
        OppoEditText numberEdit = (OppoEditText) textEntryView.findViewById(R.id.oppo_dialog_input_number_content);
        numberEdit.setText(number);
        new AlertDialog.Builder(getContext())
        .setTitle(R.string.choose_intercept_item)
        .setView(textEntryView)
        .setPositiveButton(R.string.oppo_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
                OppoEditText inputEdit = (OppoEditText) textEntryView.findViewById(R.id.oppo_dialog_input_number_content);                       
                CheckBox phoneCheckBox = (CheckBox) textEntryView.findViewById(R.id.id_block_phone_checkbox);
                CheckBox smsCheckBox = (CheckBox) textEntryView.findViewById(R.id.id_block_sms_checkbox);
                String number = inputEdit.getText().toString();                                         
                // An empty field keeps the dialog open through retainDialog and shows a toast, so
                // the user can fix the input.
                if (number == null || number.length() == 0) {
                    retainDialog(dialog);
                    mIsRetainedDialog = true;
                    Toast.makeText(getContext(), R.string.oppo_null_error, Toast.LENGTH_SHORT).show();

                } else {
                    // At least one of the two boxes must be checked, because the type column has
                    // no value for neither.
                    if ((!phoneCheckBox.isChecked()) && (!smsCheckBox.isChecked())) {
                        retainDialog(dialog);
                        mIsRetainedDialog = true;
                        Toast.makeText(getContext(), R.string.please_check_intercept_item, Toast.LENGTH_SHORT).show();                        
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("number", number);
                        // Both checked gives type 3, calls only 2, SMS only 1; the earlier check
                        // means one branch always matches.
                        if (phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                            values.put("type", 3);
                        } else if (phoneCheckBox.isChecked() && (!smsCheckBox.isChecked())) {
                            values.put("type", 2);
                        } else if ((!phoneCheckBox.isChecked()) && smsCheckBox.isChecked()) {
                            values.put("type", 1);
                        }
                        // The insert is asynchronous; onInsertComplete reports success, or an
                        // existing entry when the returned Uri is null.
                        mQueryHandler.startInsert(INSERT_TOKEN, null,
                                BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
                        // Restores the closing flag if an earlier press blocked it, so this press
                        // closes the dialog.
                        if (mIsRetainedDialog) {
                            dismissDialog(dialog);
                        }
                    }
                }
              
            }

        })
        .setNegativeButton(R.string.oppo_cancel, new DialogInterface.OnClickListener() {
            // Cancel also has to restore the flag, otherwise a dialog blocked once could not be
            // closed.
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mIsRetainedDialog) {
                    dismissDialog(dialog);
                }
            }
        })
        .create().show();
    }


    /**
     * Only the first selected contact is used, and only its primary phone; an empty number shows a
     * toast and no dialog.
     */
    private void dealWhithPbReturn(Intent data) {
        ArrayList<ContactParcelable> result = data.getParcelableArrayListExtra("SELECTED_CONTACTS");
        if(result != null && result.size() != 0){
            // A null or empty selection list ends the method silently.
            ContactParcelable contact = result.get(0);
            String number = contact.getPrimaryPhone();
            if (TextUtils.isEmpty(number)) {
                showToast(R.string.oppo_insert_number_null);              
            } else {
                showAddNumberFromCallslogOrContacts(number);
            }
        }
    }

    /**
     * The call log picker returns name and number as string extras; only the number is used, and
     * an empty one shows a toast.
     */
    private void dealWhithCallslogReturn(Intent data) {
        String name = data.getStringExtra("name");
        String number = data.getStringExtra("number");
        log("callslog return name:" + name + "/nnumber:" + number);
        if (TextUtils.isEmpty(number)) {
            showToast(R.string.oppo_insert_number_null);            
        } else {
            showAddNumberFromCallslogOrContacts(number);
        }
    }
    
    private void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same validate-and-insert flow as the call log/contact dialog, but the typed number first
     * goes through removeNumberPrefix and the dialog is tracked so releaseDialogs can close it.
     */
    private void showInputNumberDialog(){
        if (mOppoInputNumberDialog !=null) {
            log("- DISMISSING OppoInputNumberDialog.");
            mOppoInputNumberDialog.dismiss();
            mOppoInputNumberDialog = null;
        }
        View textEntryView = LayoutInflater.from(getContext()).inflate(R.layout.oppo_input_number, null);
        mOppoInputNumberDialog = new AlertDialog.Builder(getContext())                                           
                .setTitle(R.string.oppo_input_number)
                .setView(textEntryView)
                .setPositiveButton(R.string.oppo_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        
                        OppoEditText inputEdit = (OppoEditText) textEntryView.findViewById(R.id.oppo_dialog_input_number_content);                       
                        CheckBox phoneCheckBox = (CheckBox) textEntryView.findViewById(R.id.id_block_phone_checkbox);
                        CheckBox smsCheckBox = (CheckBox) textEntryView.findViewById(R.id.id_block_sms_checkbox);
                        // Stripping happens before the empty check, so an input of only the prefix
                        // counts as empty.
                        String number = removeNumberPrefix(inputEdit.getText().toString());

                        
                        if (number == null || number.length() == 0) {
                            retainDialog(dialog);
                            mIsRetainedDialog = true;
                            Toast.makeText(getContext(), R.string.oppo_null_error, Toast.LENGTH_SHORT).show();

                        } else {
                            if ((!phoneCheckBox.isChecked()) && (!smsCheckBox.isChecked())) {
                                retainDialog(dialog);
                                mIsRetainedDialog = true;
                                Toast.makeText(getContext(), R.string.please_check_intercept_item, Toast.LENGTH_SHORT).show();                        
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("number", number);
                                if (phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                                    values.put("type", 3);
                                } else if (phoneCheckBox.isChecked() && (!smsCheckBox.isChecked())) {
                                    values.put("type", 2);
                                } else if ((!phoneCheckBox.isChecked()) && smsCheckBox.isChecked()) {
                                    values.put("type", 1);
                                }
                                mQueryHandler.startInsert(INSERT_TOKEN, null,
                                        BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
                                if (mIsRetainedDialog) {
                                    dismissDialog(dialog);
                                }
                            }
                        }
                      
                    }
  
                })
                
                .setNegativeButton(R.string.oppo_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mIsRetainedDialog) {
                            dismissDialog(dialog);
                        }
                    }
                })
             .create();
             mOppoInputNumberDialog.show();
    }
    
    /**
     * Removes one leading "+86"; "+86123" becomes "123", while "0086123" and "123" are returned as
     * they are. Null and empty input are returned unchanged.
     */
    public static String removeNumberPrefix(String number) {
        String prefix = "+86";  
        if (TextUtils.isEmpty(number)) {  
            return number;  
        }  

        if (number.startsWith(prefix)) {  
            return number.substring(prefix.length());  
        }  
        return number;  
    }

    // Clears the dialog's mShowing flag so that the button click does not close it.
    private void retainDialog(DialogInterface dialog) {
        // The field is looked up on the dialog's direct superclass; if that fails the exception is
        // printed and the dialog closes as usual.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Restores the dialog's mShowing flag so that it can be closed again.
    private void dismissDialog(DialogInterface dialog) {
        // Same lookup as retainDialog, setting the flag back to true; a failure is printed and
        // ignored.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Number, row id and type are read from the cursor before the dialog opens, so later cursor
     * changes don't alter which row is updated.
     */
    private void showEditBlacklistDialog(Cursor cursor) {
        if(mOppoEditBlacklistDialog != null) {
            mOppoEditBlacklistDialog.dismiss();
            mOppoEditBlacklistDialog = null;
        }
        
        final View modifyView= LayoutInflater.from(getContext()).inflate(R.layout.oppo_input_number, null);
        final String initnumber = cursor.getString(BlacklistMarkListActivity.NUMBER_COLUMN_INDEX);
        OppoEditText numberEdit = (OppoEditText) modifyView.findViewById(R.id.oppo_dialog_input_number_content);
        numberEdit.setText(initnumber);
        final int id = cursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX);
        int type = cursor.getInt(BlacklistMarkListActivity.TYPE_COLUMN_INDEX);
        CheckBox phoneCheckBox = (CheckBox) modifyView.findViewById(R.id.id_block_phone_checkbox);
        CheckBox smsCheckBox = (CheckBox) modifyView.findViewById(R.id.id_block_sms_checkbox);
        // Reverses the type encoding: 2 checks calls, 1 checks SMS, 3 checks both; any other value
        // leaves both unchecked.
        switch (type) {
        case 2:
            phoneCheckBox.setChecked(true);
            break;
        case 1:
            smsCheckBox.setChecked(true);
            break;
        case 3:
            phoneCheckBox.setChecked(true);
            smsCheckBox.setChecked(true);
            break;
        default:
            break;
        }
    

        
        mOppoEditBlacklistDialog = new AlertDialog.Builder(getContext())
        .setTitle(R.string.oppo_menu_edit)
        .setView(modifyView)
        .setPositiveButton(R.string.oppo_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OppoEditText modifiedEdit = (OppoEditText) modifyView.findViewById(R.id.oppo_dialog_input_number_content);
                CheckBox phoneCheckBox = (CheckBox) modifyView.findViewById(R.id.id_block_phone_checkbox);
                CheckBox smsCheckBox = (CheckBox) modifyView.findViewById(R.id.id_block_sms_checkbox);
                String number = modifiedEdit.getText().toString();
                if (number == null || number.length() == 0) {
                    retainDialog(dialog);
                    mIsRetainedDialog = true;
                    Toast.makeText(getContext(), R.string.oppo_null_error, Toast.LENGTH_SHORT).show();

                } else {
                    if ((!phoneCheckBox.isChecked()) && (!smsCheckBox.isChecked())) {
                        retainDialog(dialog);
                        mIsRetainedDialog = true;
                        Toast.makeText(getContext(), R.string.please_check_intercept_item, Toast.LENGTH_SHORT).show();
                        
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("number", number);
                        if (phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                            values.put("type", 3);
                        } else if (phoneCheckBox.isChecked() && (!smsCheckBox.isChecked())) {
                            values.put("type", 2);
                        } else if ((!phoneCheckBox.isChecked()) && smsCheckBox.isChecked()) {
                            values.put("type", 1);
                        }
                        // The duplicate check only runs when the number was changed, so saving a
                        // row with its own number is allowed. A duplicate shows a toast and the
                        // dialog closes without updating.
                        if (!initnumber.equals(number) && isInBlacklist(number)) {  
                            showToast(R.string.oppo_insert_blacklist_exist);
                            if (mIsRetainedDialog) {
                                dismissDialog(dialog);
                            }
                        } else {
                            // Runs synchronously on the calling thread, unlike inserts and
                            // deletes, and updates by row id.
                            int updatedRows = getContentResolver().update(
                                BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                                values, "_id=?",
                                new String[] {String.valueOf(id)});
                            // Re-queries whatever the outcome, then reports success only when
                            // exactly one row was updated.
                            startQuery();
                            if (updatedRows == 1) {
                                showToast(R.string.update_blacklist_success);
                            } else {
                                showToast(R.string.update_balcklist_failure);
                            }
                            if (mIsRetainedDialog) {
                                dismissDialog(dialog);
                            }
                        }
                    }
                }
             }
        })
        .setNegativeButton(R.string.oppo_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mIsRetainedDialog) {
                    dismissDialog(dialog);
                }
            }
        })
        .create();
        mOppoEditBlacklistDialog.show();
    }
    
    /**
     * Runs a synchronous query for rows whose number equals the input exactly; a null cursor
     * counts as not found.
     */
    private boolean isInBlacklist(String number) {
        boolean ret = false;
        Cursor c = getContentResolver().query(
                BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                new String[] {
                    "number"
                },
                "number=?",
                new String[] {
                    number
                }, null);
        // Any count above zero means the number is already listed.
        if (c != null && c.getCount() > 0) {
            ret = true;
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return ret;
    }
    
    private void deleteSelectItem(int id) {
        if(id != -1){
            // The row id was read from column 0 of the chosen row. With id 5 the selection becomes
            // "<first projection column>='5'".
            mQueryHandler.startDelete(DELETE_TOKEN,
                                    null,
                                    BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, 
                                    ConstDefine.BLACKLIST_PROJECTION[0] + "='" + id + "'",
                                    null);
        }
    }
    /**
     * Ignores a null or empty cursor, so the edit dialog never reads columns from it.
     */
    private void editSelectItem(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            showEditBlacklistDialog(cursor);
        }
    }
    
    /**
     * Checks every list position, header included; deleteAllSelectItem skips position 0 later.
     */
    private void selectAllItem() {
        if (getListView() != null) {
            for (int i = 0 ; i < getListView().getCount(); i++) {
                getListView().setItemChecked(i, true);
            }
        }
    }

    /**
     * Starts one asynchronous delete per checked data row, then clears the checks. With positions
     * 0, 2 and 5 checked, adapter rows 1 and 4 are read and deleted by their ids.
     */
    private void deleteAllSelectItem() {

        SparseBooleanArray array = getListView().getCheckedItemPositions();
        for (int i =0; i < array.size(); i++) {
            // Unchecked entries can remain in the sparse array, so the value is tested as well as
            // the key.
            if (array.valueAt(i) && array.keyAt(i) > 0) {
                Cursor cursor = (Cursor) mAdapter.getItem(array.keyAt(i) - 1);
                if (cursor != null) {
                    int id = cursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX);
                    mQueryHandler.startDelete(DELETE_TOKEN, null, 
                            BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                            ConstDefine.BLACKLIST_PROJECTION[0] + "='" + id + "'", null);
                }
            }
        }
        // Cleared only after the loop, because the loop reads the array by index.
        array.clear();
    }
    
    /**
     * Only when the list has become empty does it leave the menu state, enable the header and
     * redraw the list.
     */
    private void resetStatusAfterDelete() {
        if(mAdapter == null || mAdapter.getCount() < 1){
            setMenuState(false);
            changeHeadViewByState(getMenuState());
            changeListState();
        }
    }
    
    /**
     * The header is enabled exactly when the menu state is off.
     */
    private  void  changeHeadViewByState(boolean menuStatus){
        if(mHeaderView != null){
            if(menuStatus){
                mHeaderView.setEnabled(false);
             } else {
                 mHeaderView.setEnabled(true);
             }
        }
    }
    
    /**
     * Does nothing unless the view's context is an Activity, so no picker opens and no result
     * comes back otherwise.
     */
    private void startActivityForResultFromContext(Intent intent, int requestCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
    }
    
    /**
     * The body is empty, so every log call has no effect and its message text is only built.
     */
    private void log(String message) {
    }

    /**
     * Answers the adapter's ICheckVisible query with false in every case.
     */
    @Override
    public boolean getCheckVisible() {
        return false;
    }
    
     private boolean getMenuState(){
         return mMenuState;
     }
     
     private void setMenuState(boolean menuState){
         mMenuState = menuState;
     }
     
     /**
      * Clears checked positions only while the menu state is on, then redraws all visible rows.
      */
     private void changeListState(){
        if (getMenuState()) {
            SparseBooleanArray checkStates =  getListView().getCheckedItemPositions();
            checkStates.clear();
        }
        getListView().invalidateViews();
    }
     
     /**
      * Reloads the list whenever the host reports a data change.
      */
     @Override
    protected void onDataSetChanged() {
        startQuery();
    }

    /**
     * Sets the adapter to loading until onQueryComplete delivers a cursor.
     */
    private void startQuery() {
        log("startQuery()");
        mAdapter.setLoading(true);
        // Cancel any pending queries
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        // Loads every row with the shared projection; no selection or sort order is given.
        mQueryHandler.startQuery(QUERY_TOKEN, null, BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                ConstDefine.BLACKLIST_PROJECTION, null, null, null);
    }

    /**
     * Only id 1 opens the mark list; the case falls through to the default break.
     */
    public void onShortCutButtonClick(View view) {
        switch (view.getId()) {
        case SHORTCUT_BUTTON_MARK:
            Intent in = new Intent(getContext(), BlacklistMarkListActivity.class);
            startActivity(in);
        default:
            break;
        }
        
    }
    
    /**
     * Disables every indicator when the list is empty, otherwise enables them when all adapter
     * items are enabled.
     */
    private void refreshShortCutButtonByCurrentItem() {
        if (mShortCutButton != null) {
            if (mAdapter == null || mAdapter.getCount() < 1) {
                mShortCutButton.setAllIndicatorEnable(false);
            } else {
                mShortCutButton.setAllIndicatorEnable(mAdapter.areAllItemsEnabled());
            }
        }
    }

    
    /**
     * Runs on every adapter data change. The header is enabled exactly when all items are enabled,
     * and the menu state is set to the opposite.
     */
    private class BlackListDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (mAdapter == null) {
                mHeaderView.setEnabled(false);
                setMenuState(false);
            } else {
                mHeaderView.setEnabled(mAdapter.areAllItemsEnabled());
                setMenuState(!mAdapter.areAllItemsEnabled());
                refreshShortCutButtonByCurrentItem();
            }
        }
    }


    private ListView getListView() {
        return mListView;
    }

    /**
     * Holds the view only weakly, so a pending operation does not keep a destroyed view alive;
     * every callback checks that the view is still there.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<BlacklistView> mView;

        /**
         * Swaps in a worker handler that catches some SQLite errors on the worker thread.
         */
        @Override
        protected Handler createHandler(Looper looper) {
            return new CatchingWorkerHandler(looper);
        }

        public QueryHandler(Context context, BlacklistView view) {
            super(context.getContentResolver());
            mView = new WeakReference<BlacklistView>(view);
        }

        /**
         * Gives the cursor to the adapter and ends the loading state.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            final BlacklistView view = mView.get();
            if (view != null) {
                BlacklistAdapter adapter = view.mAdapter;
                adapter.setLoading(false);
                adapter.changeCursor(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Deletes don't refresh the cursor here; the empty-list reset and shortcut update use the
         * adapter's current count.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            final BlacklistView view = mView.get();
            if (view != null) {
                view.resetStatusAfterDelete();
                view.refreshShortCutButtonByCurrentItem();
            }
        }

        /**
         * A null Uri from the insert is reported as an already existing number.
         */
        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            final BlacklistView view = mView.get();
            if (view != null) {
                if (uri != null) {
                    view.showToast(R.string.oppo_insert_blacklist_success);
                } else {
                    view.showToast(R.string.oppo_insert_blacklist_exist);
                }
                view.refreshShortCutButtonByCurrentItem();
            }
        }

        /**
         * Wraps the standard worker so a disk I/O, full-disk or corruption error ends that one
         * operation instead of the worker thread.
         */
        protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {
            public CatchingWorkerHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Other exceptions are still thrown from the worker.
                try {
                    super.handleMessage(msg);
                } catch (SQLiteDiskIOException e) {
                } catch (SQLiteFullException e) {
                } catch (SQLiteDatabaseCorruptException e) {
                }
            }
        }
    }

}
