/*
 * Shows the blacklist table as a list under a header row, and lets the user add, edit and delete
 * numbers in it. onResume starts an asynchronous query through QueryHandler; its result is swapped
 * into the adapter, and the adapter's data-set observer then enables or disables the header, sets
 * the menu state and refreshes the shortcut indicator. New numbers come from a typed entry, a
 * call-log chooser or a contact picker, and are all stored by an asynchronous insert. Deletes are
 * asynchronous too, but edits update the row synchronously and then query again. The entry dialogs
 * share mIsRetainedDialog, which lets them stay open after an invalid OK press.
 */
package com.oppo.safe.block.activity;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoEditText;
import com.oppo.widget.OppoShortCutIndicators;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Serves as the list's item-click and context-menu listener and as the adapter's ICheckVisible
 * callback, so the adapter asks this activity whether to show row checkboxes.
 */
public class BlockBlacklistMainActivity extends Activity implements View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener, BlacklistAdapter.ICheckVisible {

    /**
     * String resource ids for menu labels; only STR_OPTION_ITEM, STR_EDIT and STR_DELETE are
     * passed to the row context menu below.
     */
    private static final int STR_DISMARK = R.string.oppo_dismark;

    private static final int STR_MARK = R.string.oppo_mark;

    private static final int STR_DELETE = R.string.oppo_menu_delete;

    private static final int STR_EDIT = R.string.oppo_menu_edit;

    private static final int STR_OPTION_ITEM = R.string.oppo_menu_option_item;

    private static final boolean DBG = true;

    /**
     * Item ids for the row context menu; onCreateContextMenu adds these two in group 1 and
     * onContextItemSelected switches on them.
     */
    private static final int MENU_EDIT = 1;

    private static final int MENU_DELETE = 2;

    private static final int MENU_DISMARK = 2;

    private static final int MENU_MARK = 1;

    private static final int MENU_ALL_MARK = 3;

    private static final int MENU_DELETE_MARK = 4;

    /**
     * Ids handed to showDialog; onCreateDialog builds the matching confirmation dialog for each.
     */
    private static final int DELETE_ONE_DIALOG = 1;

    private static final int DELETE_MULTI_DIALOG = 2;

    private static final int MODE_DEFAULT = 0;

    private static final int MODE_SMS_BLACKLIST = 1;

    private static final int MODE_PHONE_BLACKLIST = 2;

    private static final int STR_ALL_MARK = R.string.oppo_all_mark;

    private static final int STR_DELETE_MARK = R.string.oppo_delete_mark;

    /**
     * Compared with the clicked view's id in onShortCutButtonClick.
     */
    private static final int SHORTCUT_BUTTON_MARK = 1;

    private static final String TAG = "BlockBlacklistMainActivity";

    /**
     * Tokens that tag each operation sent to mQueryHandler; QUERY_TOKEN is the one cancelled
     * before a new query and in onDestroy.
     */
    private static final int QUERY_TOKEN = 51;

    private static final int DELETE_TOKEN = 52;

    private static final int INSERT_TOKEN = 53;

    /**
     * Runs the provider query, insert and delete calls off the UI thread and reports back through
     * its completion callbacks.
     */
    private QueryHandler mQueryHandler;

    /**
     * Holds the current blacklist cursor; its positions are one less than list positions because
     * the header occupies list position 0.
     */
    private BlacklistAdapter mAdapter;

    private OppoShortCutIndicators mShortCutButton;

    private TextView mHeaderView;

    private ListView mListView;

    /**
     * Row id waiting for DELETE_ONE_DIALOG's OK button; -1 means none, and deleteSelectItem
     * ignores -1.
     */
    private int mDeleteItemId = -1;

    private Context mContext;

    private BlackListDataSetObserver mBlackDataSetObserver;

    /**
     * Chooses between confirming a single delete through DELETE_ONE_DIALOG (true) and deleting at
     * once (false).
     */
    private boolean mIfDisplayDialog = true;

    /**
     * Mirrors the inverse of the adapter's areAllItemsEnabled, as set by the data-set observer;
     * while true, no row context menu is built.
     */
    private boolean mMenuState = false;

    /**
     * References to the dialogs this activity shows more than once, kept so an old one can be
     * dismissed before a new one is built and so releaseDialogs can close them.
     */
    private AlertDialog mOppoAddBlacklistDialog;

    private AlertDialog mOppoInputNumberDialog;

    private AlertDialog mOppoEditBlacklistDialog;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and the two
     * privacy codes go with doPrivacyCheck.
     */
    private static final int PB_REQUEST = 0;

    private static final int CALL_LIST_REQUEST = 1;

    private static final int PRIVACY_CALL_REQUEST = 2;

    private static final int PRIVACY_CONTACTS_REQUEST = 3;

    private static final String PACKAGE_NAME_CALL = "com.oppo.aidial";

    private static final String PACKAGE_NAME_CONTACTS = "com.android.contacts";

    private static final String SEPARATOR = ",";
    /**
     * Becomes true the first time an entry dialog is kept open by retainDialog; from then on the
     * OK and Cancel handlers call dismissDialog so the dialog can close again. Nothing resets it
     * to false.
     */
    private boolean mIsRetainedDialog = false;  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_blacklist);
        // A single indicator labelled with the mark string; the listener below opens
        // BlacklistMarkListActivity when the clicked view's id is 0.
        mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
        mShortCutButton.addIndicator(getResources().getString(R.string.oppo_mark), null);
        mShortCutButton.setIndicatorsCount(1);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {

            @Override
            public void onIndicatorClick(View v) {
                switch (v.getId()) {
                    case 0:
                        Intent in = new Intent(BlockBlacklistMainActivity.this,
                                BlacklistMarkListActivity.class);
                        startActivity(in);
                        break;

                    default:
                        break;
                }
            }
        });
        // Row clicks go to onItemClick, where only the header at position 0 reacts.
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // Adding the header as list position 0 shifts every adapter index by one, which is why the
        // code elsewhere subtracts 1 from list positions.
        mHeaderView = (TextView) LayoutInflater.from(this).inflate(R.layout.oppo_blacklist_header,
                null);
        mHeaderView.setText(R.string.oppo_insert_number);
        mHeaderView.setEnabled(true);
        // Passing true makes the header selectable, so its clicks reach onItemClick.
        mListView.addHeaderView(mHeaderView, null, true);
        mListView.setOnCreateContextMenuListener(this);
        // The observer is registered before the adapter is attached, so header state and menu
        // state follow every cursor change, including the first.
        mBlackDataSetObserver = new BlackListDataSetObserver();
        mAdapter = new BlacklistAdapter(this, this);
        mAdapter.registerDataSetObserver(mBlackDataSetObserver);
        mListView.setAdapter(mAdapter);
        // The handler holds the activity only weakly, so a pending operation does not keep a
        // destroyed activity in memory.
        mQueryHandler = new QueryHandler(this, this);
        // Started by the blocked-SMS screens' "Add to blacklist" with the sender's number.
        String number = getIntent().getStringExtra("number");
        // The action string is compared exactly as written; with a non-empty number the prefilled
        // add dialog opens straight away.
        if ("com.oppo.blacklist.action.INSERT_BLACKLSIT".equals(getIntent().getAction())
                && !TextUtils.isEmpty(number)) {
            showAddNumberFromCallslogOrContacts(number);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is queried again each time the activity returns to the foreground, so changes
        // made on other screens show up.
        startQuery();
        mAdapter.onResume();
        // Clears the adapter's pre-draw listener field after each resume.
        mAdapter.mPreDrawListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mAdapter.onStop();
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed first so no window outlives the activity; the pending query is
        // then cancelled so its result does not arrive after teardown.
        releaseDialogs();
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mAdapter.onStop();
        mAdapter.unregisterDataSetObserver(mBlackDataSetObserver);
        // Closes the last cursor the adapter received, because changeCursor handed ownership of it
        // to the adapter.
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.onDestroy();
    }

    /**
     * Dismisses each of the three stored dialogs that exists and is showing. The add dialog opened
     * from the call log or contacts is not stored, so it is not covered here.
     */
    private void releaseDialogs() {
        if (mOppoAddBlacklistDialog != null && mOppoAddBlacklistDialog.isShowing()) {
            mOppoAddBlacklistDialog.dismiss();
        }
        if (mOppoInputNumberDialog != null && mOppoInputNumberDialog.isShowing()) {
            mOppoInputNumberDialog.dismiss();
        }
        if (mOppoEditBlacklistDialog != null && mOppoEditBlacklistDialog.isShowing()) {
            mOppoEditBlacklistDialog.dismiss();
        }
    }

    /**
     * @name onCreateDialog
     * @param id the dialog id
     * @return the AlertDialog corresponded id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog = null;
        switch (id) {
            case DELETE_ONE_DIALOG:
                // showDialog creates each id once and reuses the dialog, so these listeners read
                // mDeleteItemId at click time instead of capturing it.
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.oppo_delete_confirmation_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.oppo_delete_one_item_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        deleteSelectItem(mDeleteItemId);
                                        mDeleteItemId = -1;
                                    }
                                }).create();
                return alertDialog;

            // Confirms deleting every checked row; OK hands the work to deleteAllSelectItem.
            case DELETE_MULTI_DIALOG:
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.oppo_delete_confirmation_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.oppo_delete_multi_item_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        deleteAllSelectItem();
                                    }
                                }).create();
                return alertDialog;
            default:
                break;
        }
        // Unknown ids fall through and return null.
        return alertDialog;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu is built while mMenuState is true, which is the state the observer sets when the
        // adapter reports that not all items are enabled.
        if (!getMenuState()) {
            if (menuInfo == null) {
                // do nothing
            } else if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo adapterMenuInfo =
                        (AdapterView.AdapterContextMenuInfo) menuInfo;
                log(adapterMenuInfo.position + "");
                // Position 0 is the header row, so only real blacklist rows get Edit and Delete.
                if (adapterMenuInfo.position > 0) {
                    menu.setHeaderTitle(STR_OPTION_ITEM);
                    menu.add(1, MENU_EDIT, 0, STR_EDIT);
                    menu.add(1, MENU_DELETE, 0, STR_DELETE);
                }
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        // The superclass result is ignored; this method decides its own return value.
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            // Menu info of another type cannot be mapped to a row, so the selection is reported as
            // unhandled.
            return result;
        }
        // Subtracts 1 to turn the list position into the adapter index, skipping the header.
        Cursor cursor = (Cursor) mAdapter.getItem(menuInfo.position - 1);
        if (cursor != null) {
            // The cursor returned by getItem is positioned on the chosen row, so the id and other
            // columns read from it belong to that row.
            switch (item.getItemId()) {

                case MENU_EDIT:
                    editSelectItem(cursor);
                    break;

                case MENU_DELETE:
                    if (mIfDisplayDialog) {
                        // The row id is kept for the confirmation dialog, as the adapter's cursor
                        // may move or be replaced while it shows; OK deletes the row and then
                        // clears the field. Cancel leaves it set until the next delete request.
                        mDeleteItemId = cursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX);
                        this.showDialog(DELETE_ONE_DIALOG);
                    } else {
                        deleteSelectItem(cursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX));
                    }
                    break;

                default:
                    // Any item id other than edit or delete shows an error toast but is still
                    // reported as handled.
                    Toast.makeText(this, R.string.oppo_unknown_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            result = true;
        }
        return result;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the header reacts, and only while it is enabled; data-row clicks do nothing.
        if (position == 0 && mHeaderView.isEnabled()) {
            showAddNumberDialog();
        }
    }

    /**
     * Offers three sources in array order: 0 types a number, 1 opens the call-log chooser and 2
     * opens the contact picker. Sources 1 and 2 report back through onActivityResult under
     * CALL_LIST_REQUEST and PB_REQUEST.
     */
    private void showAddNumberDialog() {
        if (mOppoAddBlacklistDialog != null) {
            log("- DISMISSING mPausePromptDialog.");
            mOppoAddBlacklistDialog.dismiss();
            mOppoAddBlacklistDialog = null;
        }
        mOppoAddBlacklistDialog = new AlertDialog.Builder(this)

                .setTitle(R.string.oppo_add_number)

                .setItems(R.array.oppo_add_blacklist_dialog, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            case 0:
                                showInputNumberDialog();
                                break;

                            case 1:
                                Intent intent = new Intent(
                                        "com.oppo.contacts.callslog.action.ALL_CALLS");
                                // The call-log request carries an extra whose key and value are
                                // the same string.
                                intent.putExtra("black_sms_type",
                                        "black_sms_type");
                                startActivityForResult(intent, CALL_LIST_REQUEST);
                                break;

                            case 2:
                                Intent pbIntent = new Intent(
                                        "com.oppo.contacts.ui.OPPO_PICK_ONE_CONTACT_PHONENUMBER");
                                startActivityForResult(pbIntent, PB_REQUEST);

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
     * Starts the password-check screen with the caller's request code; on RESULT_OK,
     * onActivityResult opens the call log or contact picker that the code names.
     */
    private void doPrivacyCheck(int request) {
        String action = "oppo.intent.action.PASSWORD_CHECK";
        startActivityForResult(new Intent(action), request);
    }

    /**
     * Picker results with RESULT_OK are read and passed on to the prefilled add dialog.
     * Privacy-check results with RESULT_OK open the matching picker, which then returns under
     * CALL_LIST_REQUEST or PB_REQUEST.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PB_REQUEST) {
            // Results other than OK are ignored as well.
            if (resultCode == RESULT_CANCELED) {
                // Do Nothing
            } else if (resultCode == RESULT_OK) {
                dealWhithPbReturn(data);
            }
        } else if (requestCode == CALL_LIST_REQUEST) {
            if (resultCode == RESULT_CANCELED) {
                // Do nothing
            } else if (resultCode == RESULT_OK) {
                dealWhithCallslogReturn(data);
            }
        } else if (requestCode == PRIVACY_CALL_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Exceptions thrown while launching the picker, such as no activity handling the
                // action, are passed to log, which does nothing.
                try {
                    Intent intent = new Intent(
                            "com.oppo.contacts.callslog.action.ALL_CALLS");
                    intent.putExtra(
                            "black_sms_type",
                            "black_sms_type");
                    startActivityForResult(intent, CALL_LIST_REQUEST);
                } catch (Exception e) {
                    log("exception occur in add callslog to blacklist!");
                }

            }

        } else if (requestCode == PRIVACY_CONTACTS_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    Intent pbIntent = new Intent(
                            "com.oppo.contacts.ui.OPPO_PICK_ONE_CONTACT_PHONENUMBER");
                    startActivityForResult(pbIntent, PB_REQUEST);
                } catch (Exception e) {
                    log("exception occur in add contact to blacklist!");
                }
            }
        }
    }

    /**
     * The number is stored as given, with no removeNumberPrefix call. The dialog is built fresh
     * each time and is not kept in a field.
     */
    private void showAddNumberFromCallslogOrContacts(String number) {
        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.oppo_input_number, null);
        OppoEditText numberEdit = (OppoEditText) textEntryView
                .findViewById(R.id.oppo_dialog_input_number_content);
        numberEdit.setText(number);
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_intercept_item)
                .setView(textEntryView)
                .setPositiveButton(R.string.oppo_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        OppoEditText inputEdit = (OppoEditText) textEntryView
                                .findViewById(R.id.oppo_dialog_input_number_content);
                        CheckBox phoneCheckBox = (CheckBox) textEntryView
                                .findViewById(R.id.id_block_phone_checkbox);
                        CheckBox smsCheckBox = (CheckBox) textEntryView
                                .findViewById(R.id.id_block_sms_checkbox);
                        String number = inputEdit.getText().toString();
                        // An empty number keeps the dialog open through retainDialog and shows a
                        // toast, so the user can correct the entry without retyping.
                        if (number == null || number.length() == 0) {
                            retainDialog(dialog);
                            mIsRetainedDialog = true;
                            Toast.makeText(BlockBlacklistMainActivity.this,
                                    R.string.oppo_null_error,
                                    Toast.LENGTH_SHORT).show();
                        
                        } else if (!phoneCheckBox.isChecked() && !smsCheckBox.isChecked()) {
                            retainDialog(dialog);
                            mIsRetainedDialog = true;
                            Toast.makeText(BlockBlacklistMainActivity.this,
                                    R.string.please_check_intercept_item,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("number", number);
                            // Type is encoded from the checkboxes: both checked gives 3, phone
                            // only gives 2, SMS only gives 1. For example, ticking only the SMS
                            // box stores type 1; the earlier branch rules out the case where
                            // neither is checked.
                            if (phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                                values.put("type", 3);
                            } else if (phoneCheckBox.isChecked() && !smsCheckBox.isChecked()) {
                                values.put("type", 2);
                            } else if (!phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                                values.put("type", 1);
                            }
                            // The insert is asynchronous; onInsertComplete shows success for a
                            // returned uri and the already-exists toast for a null one.
                            mQueryHandler.startInsert(INSERT_TOKEN, null,
                                    BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
                           // Restores the showing flag cleared by an earlier retainDialog, so this
                           // valid OK press closes the dialog.
                           if (mIsRetainedDialog) {
                               dismissDialog(dialog);
                            }
                           
                        }

                    }
                })
                .setNegativeButton(R.string.oppo_cancel, new DialogInterface.OnClickListener() {
                    // Cancel also restores the flag when needed; without that, a dialog kept open
                    // earlier would stay open.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mIsRetainedDialog) {
                            dismissDialog(dialog);
                        }
                    }
                })

                .create().show();

    }

    /**
     * Only the first selected contact's primary phone is used; an empty or missing list is
     * ignored, and a contact without a number shows a toast.
     */
    private void dealWhithPbReturn(Intent data) {
        ArrayList<ContactParcelable> result =
                data.getParcelableArrayListExtra("SELECTED_CONTACTS");
        if (result == null || result.size() == 0) {
            // do nothing
        } else {
            ContactParcelable contact = result.get(0);
            String number = contact.getPrimaryPhone();
            if (TextUtils.isEmpty(number)) {
                showToast(R.string.oppo_insert_number_null);
            } else {
                showAddNumberFromCallslogOrContacts(number);
            }
        }

    }

    private void dealWhithCallslogReturn(Intent data) {
        // The returned name is only passed to the no-op log; only the number is used.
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
        Toast.makeText(this, resId,Toast.LENGTH_SHORT).show();
    }

    /**
     * Same validation and type encoding as the prefilled dialog, except that the typed number
     * first passes through removeNumberPrefix.
     */
    private void showInputNumberDialog() {
        if (mOppoInputNumberDialog != null) {
            log("- DISMISSING OppoInputNumberDialog.");
            mOppoInputNumberDialog.dismiss();
            mOppoInputNumberDialog = null;
        }
        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.oppo_input_number, null);
        mOppoInputNumberDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.oppo_input_number)
                .setView(textEntryView)
                .setPositiveButton(R.string.oppo_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        OppoEditText inputEdit = (OppoEditText) textEntryView
                                .findViewById(R.id.oppo_dialog_input_number_content);
                        CheckBox phoneCheckBox = (CheckBox) textEntryView
                                .findViewById(R.id.id_block_phone_checkbox);
                        CheckBox smsCheckBox = (CheckBox) textEntryView
                                .findViewById(R.id.id_block_sms_checkbox);
                        String number = removeNumberPrefix(inputEdit.getText().toString());
                        if (number == null || number.length() == 0) {
                            retainDialog(dialog);
                            mIsRetainedDialog = true;
                            Toast.makeText(BlockBlacklistMainActivity.this,
                                    R.string.oppo_null_error,
                                    Toast.LENGTH_SHORT).show();
                        } else if (!phoneCheckBox.isChecked() && !smsCheckBox.isChecked()) {
                            retainDialog(dialog);
                            mIsRetainedDialog = true;
                            Toast.makeText(BlockBlacklistMainActivity.this,
                                    R.string.please_check_intercept_item,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("number", number);
                            if (phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                                values.put("type", 3);
                            } else if (phoneCheckBox.isChecked() && !smsCheckBox.isChecked()) {
                                values.put("type", 2);
                            } else if (!phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                                values.put("type", 1);
                            }
                            mQueryHandler.startInsert(INSERT_TOKEN, null,
                                    BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
                            if (mIsRetainedDialog) {
                                dismissDialog(dialog);
                            }
                            
                        }
                    }
                })
                .setNegativeButton(R.string.oppo_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mIsRetainedDialog) {
                            dismissDialog(dialog);
                        }
                    }
                }).create();
        mOppoInputNumberDialog.show();
    }

    /**
     * Strips one literal "+86" from the start of the number. For example, "+861234" becomes
     * "1234", while "861234" is returned unchanged; null and empty input are returned as they are.
     */
    public static String removeNumberPrefix(String number) {
        if (!TextUtils.isEmpty(number)) {
            if (number.startsWith("+86")) {
                number = number.substring("+86".length());
            }
        }
        return number;
    }
    
    /**
     * Sets the private mShowing field declared on the dialog's superclass to false. The dismiss
     * that follows a button click then treats the dialog as already hidden and leaves it on
     * screen. If reflection fails, only the stack trace is printed and the dialog closes as usual.
     */
    private void retainDialog(DialogInterface dialog){
        try {  
            Field field = dialog.getClass().getSuperclass().getDeclaredField(  
                    "mShowing");  
            field.setAccessible(true);  
            field.set(dialog, false);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }
    

    /**
     * Sets the same field back to true so the next dismiss closes the dialog; it is called only
     * after mIsRetainedDialog has been set.
     */
    private void dismissDialog(DialogInterface dialog){
        try {  
            Field field = dialog.getClass().getSuperclass().getDeclaredField(  
                    "mShowing");  
            field.setAccessible(true);  
            field.set(dialog, true);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }
    /**
     * The row's number, id and type are read from the cursor before the dialog opens, because the
     * adapter's cursor may move or be replaced while the dialog is showing.
     */
    private void showEditBlacklistDialog(Cursor cursor) {
        if (mOppoEditBlacklistDialog != null) {
            mOppoEditBlacklistDialog.dismiss();
            mOppoEditBlacklistDialog = null;
        }
        final View modifyView =LayoutInflater.from(this).inflate(R.layout.oppo_input_number, null);
        final String initnumber = cursor.getString(BlacklistMarkListActivity.NUMBER_COLUMN_INDEX);
        OppoEditText numberEdit = (OppoEditText) modifyView
                .findViewById(R.id.oppo_dialog_input_number_content);
        numberEdit.setText(initnumber);
        final int id = cursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX);
        int type = cursor.getInt(BlacklistMarkListActivity.TYPE_COLUMN_INDEX);
        CheckBox phoneCheckBox = (CheckBox) modifyView.findViewById(R.id.id_block_phone_checkbox);
        CheckBox smsCheckBox = (CheckBox) modifyView.findViewById(R.id.id_block_sms_checkbox);
        // Pre-checks the boxes from the stored type, using the same encoding as on save (1 SMS, 2
        // phone, 3 both); any other value leaves both unchecked.
        switch (type) {
            case 1:
                smsCheckBox.setChecked(true);
                break;

            case 2:
                phoneCheckBox.setChecked(true);
                break;

            case 3:
                phoneCheckBox.setChecked(true);
                smsCheckBox.setChecked(true);
                break;

            default:
                break;
        }
        mOppoEditBlacklistDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.oppo_menu_edit)
                .setView(modifyView)
                .setPositiveButton(R.string.oppo_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        OppoEditText modifiedEdit = (OppoEditText) modifyView
                                .findViewById(R.id.oppo_dialog_input_number_content);
                        CheckBox phoneCheckBox = (CheckBox) modifyView
                                .findViewById(R.id.id_block_phone_checkbox);
                        CheckBox smsCheckBox = (CheckBox) modifyView
                                .findViewById(R.id.id_block_sms_checkbox);
                        String number =modifiedEdit.getText().toString();
                        if (number == null || number.length() == 0) {
                            retainDialog(dialog);
                            mIsRetainedDialog = true;
                            Toast.makeText(BlockBlacklistMainActivity.this,
                                    R.string.oppo_null_error, Toast.LENGTH_SHORT).show();
                        } else if (!phoneCheckBox.isChecked() && !smsCheckBox.isChecked()) {
                            retainDialog(dialog);
                            mIsRetainedDialog = true;
                            Toast.makeText(BlockBlacklistMainActivity.this,
                                    R.string.please_check_intercept_item,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("number", number);
                            if (phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                                values.put("type", 3);
                            } else if (phoneCheckBox.isChecked() && !smsCheckBox.isChecked()) {
                                values.put("type", 2);
                            } else if (!phoneCheckBox.isChecked() && smsCheckBox.isChecked()) {
                                values.put("type", 1);
                            }
                            // The duplicate lookup runs only when the number was changed, so the
                            // row's own number never counts as a clash. For example, changing only
                            // the type of "123" skips the query and goes straight to the update.
                            if (!initnumber.equals(number) && isInBlacklist(number)) {
                                showToast(R.string.oppo_insert_blacklist_exist);
                                if (mIsRetainedDialog) {
                                    dismissDialog(dialog);
                                }
                            } else {
                                // The update runs synchronously on the UI thread, matched by _id,
                                // and is followed by a fresh query to refresh the list.
                                int updatedRows = getContentResolver().update(
                                        BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values, "_id=?",
                                        new String[] {
                                            String.valueOf(id)
                                        });
                                startQuery();
                                // Anything other than exactly one changed row is reported as a
                                // failure.
                                if (updatedRows == 1) {
                                    showToast(R.string.update_blacklist_success);

                                } else {
                                    showToast(R.string.update_balcklist_failure);
                                }
                                if(mIsRetainedDialog) {
                                    dismissDialog(dialog);
                                }
                            }

                        }

                    }
                })
                .setNegativeButton(R.string.oppo_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mIsRetainedDialog) {
                        	dismissDialog(dialog);
                        }
                    }
                }).create();
        mOppoEditBlacklistDialog.show();
    }

    /**
     * Runs a synchronous exact-match query on the number column; a null cursor counts as not
     * found, and the cursor is closed before returning.
     */
    private boolean isInBlacklist(String number) {
        boolean ret = false;
        Cursor c = getContentResolver().query(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                new String[] { "number" }, "number=?", new String[] { number }, null);
        if (c != null && c.getCount() > 0) {
            ret = true;
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return ret;
    }

    /**
     * Queues an asynchronous delete unless the id is the -1 placeholder; onDeleteComplete then
     * updates the header and the indicator.
     */
    private void deleteSelectItem(int id) {
        if (id != -1) {
            // The row id, read from column 0 of the row's cursor, is matched against the first
            // projection column.
            mQueryHandler.startDelete(DELETE_TOKEN, null, BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                    ConstDefine.BLACKLIST_PROJECTION[0] + "=" + "'" + id + "'", null);
        }
    }

    /**
     * A null or empty cursor is ignored, so the edit dialog never reads columns from a missing
     * row.
     */
    private void editSelectItem(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            showEditBlacklistDialog(cursor);
        }
    }

    /**
     * Checks every list position, including the header at 0.
     */
    private void selectAllItem() {
        if (getListView() != null) {
            for (int i = 0; i < getListView().getCount(); i++) {
                getListView().setItemChecked(i, true);
            }
        }
    }

    /**
     * Queues one asynchronous delete for each checked data row. Key 0 is skipped because it is the
     * header, and key − 1 is the adapter index, so a check at list position 3 deletes adapter row
     * 2. The check states are cleared after the deletes are queued.
     */
    private void deleteAllSelectItem() {
        SparseBooleanArray array = getListView().getCheckedItemPositions();
        for (int i = 0; i < array.size(); i++) {
            if (array.valueAt(i) && array.keyAt(i) > 0) {
                Cursor cursor = (Cursor) mAdapter.getItem(array.keyAt(i) - 1);
                if (cursor != null) {
                    int id = cursor.getInt(BlacklistMarkListActivity.ID_COLUMN_INDEX);
                    mQueryHandler.startDelete(DELETE_TOKEN, null,
                            BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                            ConstDefine.BLACKLIST_PROJECTION[0] + "=" + "'" + id + "'", null);
                }
            }
        }
        array.clear();
    }

    /**
     * Acts only once the list is empty: it leaves menu state, re-enables the header and redraws
     * the rows.
     */
    private void resetStatusAfterDelete() {
        if (mAdapter == null || mAdapter.getCount() < 1) {
            setMenuState(false);
            changeHeadViewByState(getMenuState());
            changeListState();
        }
    }

    private void changeHeadViewByState(boolean menuStatus) {
        if (mHeaderView != null) {
            if (menuStatus) {
                mHeaderView.setEnabled(false);
            } else {
                mHeaderView.setEnabled(true);
            }
        }
    }

    /**
     * Has an empty body, so every log call in this class does nothing.
     */
    private void log(String message) {
    }

    /**
     * Always answers false, so the adapter is told never to show row checkboxes.
     */
    public boolean getCheckVisible() {
        return false;
    }

    private boolean getMenuState() {
        return mMenuState;
    }

    private void setMenuState(boolean menuState){
        mMenuState = menuState;
    }

    /**
     * Check states are cleared only while menu state is on; either way the visible rows are
     * redrawn.
     */
    private void changeListState() {
        if (getMenuState()) {
            SparseBooleanArray checkStates = getListView().getCheckedItemPositions();
            checkStates.clear();
        }
        getListView().invalidateViews();
    }

    /**
     * Marks the adapter as loading and cancels any pending query, so only the newest result
     * reaches onQueryComplete. The query reads the full projection with no selection and no sort
     * order.
     */
    private void startQuery() {
        log("startQuery()");
        mAdapter.setLoading(true);
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mQueryHandler.startQuery(QUERY_TOKEN, null, BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                ConstDefine.BLACKLIST_PROJECTION, null, null, null);

    }

    /**
     * Public with a View parameter, so it can serve as a click handler; only a view whose id
     * equals SHORTCUT_BUTTON_MARK opens the mark list.
     */
    public void onShortCutButtonClick(View v) {
        switch (v.getId()) {
            case SHORTCUT_BUTTON_MARK:
                Intent in = new Intent(BlockBlacklistMainActivity.this, BlacklistMarkListActivity.class);
                startActivity(in);
                break;

            default:
                break;
        }
    }

    /**
     * Disables the indicators when there are no rows; otherwise enables them exactly when the
     * adapter reports that all items are enabled.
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
     * Each data change makes the header's enabled state follow areAllItemsEnabled, with mMenuState
     * set to the opposite value, so the context menu and the header are never active together.
     */
    private class BlackListDataSetObserver extends DataSetObserver {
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
     * A static nested class with a weak reference, so completion callbacks that arrive after the
     * activity is gone do nothing except close an unused cursor.
     */
    private static final class QueryHandler extends AsyncQueryHandler {

        private final WeakReference<BlockBlacklistMainActivity> mActivity;

        public QueryHandler(Context context, BlockBlacklistMainActivity activity) {
            super(context.getContentResolver());
            mActivity = new WeakReference<BlockBlacklistMainActivity>(activity);
        }

        /**
         * Replaces the default worker so that disk, full-storage and corruption errors on the
         * worker thread are caught there.
         */
        @Override
        protected Handler createHandler(Looper looper) {
            return new CatchingWorkerHandler(looper);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            // While the activity is alive the cursor goes to the adapter, which then owns it;
            // otherwise it is closed here so it does not leak.
            BlockBlacklistMainActivity activity = mActivity.get();
            if (activity != null) {
                BlacklistAdapter adapter = activity.mAdapter;
                adapter.setLoading(false);
                adapter.changeCursor(c);
            } else if (c != null) {
                c.close();
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            BlockBlacklistMainActivity activity = mActivity.get();
            if (activity != null) {
                activity.resetStatusAfterDelete();
                activity.refreshShortCutButtonByCurrentItem();
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            BlockBlacklistMainActivity activity = mActivity.get();
            if (activity != null) {
                // A null uri is taken to mean the provider refused the row, so the already-exists
                // toast is shown.
                if (uri != null) {
                    activity.showToast(R.string.oppo_insert_blacklist_success);
                } else {
                    activity.showToast(R.string.oppo_insert_blacklist_exist);
                }

                activity.refreshShortCutButtonByCurrentItem();
            }
        }

        /**
         * Wraps the worker's message handling so the three listed SQLite exceptions are swallowed
         * silently and do not propagate out of the worker thread's handleMessage.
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

    }
}
