/*
 * Shows a four-digit PIN screen that, depending on the intent action, checks the stored PIN, hands
 * a typed PIN back to the caller, or sets a new PIN with a confirmation step. Digits come from the
 * on-screen keypad in portrait or from a number keyboard in landscape, and go into four
 * one-character fields. afterTextChanged moves focus along the fields and, once four digits are
 * present, passes the joined text to handleConfirmed, which acts on curMode. curMode works as a
 * small state machine, and it and the pending entries are kept across recreation through the saved
 * instance state.
 */
package com.oppo.safe.block;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safe.R;
import com.oppo.widget.OppoEditText;
import com.oppo.widget.OppoShortCutButton;

public class PasswordController extends Activity implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener, OppoShortCutButton.OnShortCutButtonListener {

    /**
     * Value of the name column for the PIN row, both when it is read in checkPassword and when it
     * is written by the two confirm modes.
     */
    private static final String PRIVATE_PASSWORD     = "private_password";
    public static final String EXTRA_TITILE         = "Title";
    public static final String EXTRA_TIPS           = "Tips";
    /**
     * Extra holding an intent that is started after a successful check; it is passed through
     * ownIntent before being kept.
     */
    public static final String EXTRA_FLAG_TARGET_INTENT = "targetintent";
    /**
     * Boolean extra; when true, a successful check sends the SingleInstanceBroadcastAction
     * broadcast instead of setting an activity result.
     */
    public static final String EXTRA_FLAG_SINGLE_INSTANCE   = "SingleInstance";
    public static final String EXTRA_FLAG_SINGLE_INSTANCE_INTENT = "SingleInstanceIntent";
    public static final String EXTRA_FLAG_SINGLE_INSTANCE_ACTION = "SingleInstanceAction";
    /**
     * Action of the broadcast sent on a successful check in single-instance mode, carrying the
     * requestCode and resultCode extras.
     */
    public static final String SingleInstanceBroadcastAction = "com.oppo.android.PASSWORD_SINGLE_INSTANCE_CONTROL";
    public static final String EXTRA_FLAG_REQUEST_CODE = "requestCode";
    public static final String EXTRA_FLAG_RESULT_CODE = "resultCode";

    /**
     * Also used when the launching intent has no action at all, so a bare launch behaves as a PIN
     * check.
     */
    public static final String OPPO_PASSWORD_CONTROLLER_CHECK = "oppo.intent.action.PASSWORD_CHECK";// 默认
    public static final String OPPO_PASSWORD_CONTROLLER_MODIFY = "oppo.intent.action.PASSWORD_MODIFY";
    public static final String OPPO_PASSWORD_CONTROLLER_NEW = "oppo.intent.action.PASSWORD_NEW";
    public static final String OPPO_PASSWORD_CONTROLLER_GET = "oppo.intent.action.PASSWORD_GET";
    private static final String TAG = "PasswordController";
    private static final boolean LOGABLE = false;
    /**
     * SETTINGS_URI holds the PIN row (name/value columns); PRIVACY_URI is read only by
     * checkPrivacy (app_name/state columns).
     */
    private static final Uri SETTINGS_URI;
    private static final Uri PRIVACY_URI;
    static {
        SETTINGS_URI = Uri.parse("content://settings/privacy");
        PRIVACY_URI = Uri.parse("content://settings/private");
    }

    private TextView mText;
    /**
     * True while the display is treated as portrait, which shows the on-screen keypad and blocks
     * the soft keyboard in the four fields.
     */
    boolean potrait = false;

    /**
     * Flows between modes: CHECK and GET finish in one step, MODIFY goes to MODIFY_NEW then
     * MODIFY_CONFIRM, ADD_NEW goes to NEW_CONFIRM, and a confirm mismatch drops back to the
     * matching entry mode.
     */
    private static final int MODE_CHECK = 0;
    private static final int MODE_MODIFY = 1;
    private static final int MODE_GET = 2;
    private static final int MODE_MODIFY_NEW = 3;
    private static final int MODE_MODIFY_CONFIRM = 4;
    private static final int MODE_ADD_NEW = 5;
    private static final int MODE_NEW_CONFIRM = 6;
    /**
     * Stays -1 until onCreate picks a mode from the action or from the saved state.
     */
    private int curMode = -1;

    /**
     * Filled only through ownIntent, so a null here can mean either no extra or a rejected one.
     */
    private Intent mTargetIntent = null;
    private ContentValues values = null;
    private boolean singleInstanced = false;
    /**
     * Kept at -2 unless the caller supplies requestCode; it is echoed back in the single-instance
     * broadcast.
     */
    private int singleInstanceRequestCode = -2;
    private Intent singleInstanceIntent;
    private String singleInstanceAction;

    View editView;
    private ImageButton mReset;

    /**
     * In the modify flow this holds the first entry of the new PIN, not the previous PIN; the
     * confirm step compares against it.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * Static, so it holds the resolver of the most recently created instance; checkPassword and
     * the confirm steps use it.
     */
    private static ContentResolver mContentResolver;

    private OppoEditText edit1, edit2, edit3, edit4;
    /**
     * The field that keypad input goes to; onFocusChange keeps it equal to whichever field last
     * gained focus.
     */
    OppoEditText mTargetView;
    Handler mHandler;
    private ImageButton[] btn;
    private ImageButton mDelete;
    private OppoShortCutButton mShortCutButton;
    
    private View passwordControllerLayout;
    private View keyboardLayout;

    /**
     * These four focus runnables are posted with a delay by changeTheFocusToNext and removed again
     * in clearAllText, so a pending focus move cannot fire after the fields are reset.
     */
    Runnable mFocusEdit1 = new Runnable() {

        @Override
        public void run() {
            edit1.requestFocus();
        }

    };

    Runnable mFocusEdit2 = new Runnable() {

        @Override
        public void run() {
            edit2.requestFocus();
        }

    };
    Runnable mFocusEdit3 = new Runnable() {

        @Override
        public void run() {
            edit3.requestFocus();
        }

    };
    Runnable mFocusEdit4 = new Runnable() {

        @Override
        public void run() {
            edit4.requestFocus();
        }

    };

    /**
     * Reads orientation, title, tips and the optional target, search-key and single-instance data
     * from the intent, then picks curMode from the action. For modify and new, a restored confirm
     * or new-entry mode is kept so a rotation resumes mid-flow; check and get always start fresh.
     * Finally it wires the four fields and the ten keypad buttons to this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        potrait = getScreenPortrait();
        mContentResolver = getContentResolver();
        values = new ContentValues();
        mHandler = new Handler();
        setContentView(R.layout.oppo_password_controller);
        mText = (TextView)findViewById(R.id.tip);
        mShortCutButton = (OppoShortCutButton) findViewById(R.id.shortcutbutton);
        mShortCutButton.setShortButtonListener(this);
        passwordControllerLayout = findViewById(R.id.password_controller);
        keyboardLayout = findViewById(R.id.keyboard);
        passwordControllerLayout.setBackgroundResource(R.drawable.oppo_spring_listview_background);
                
        // In landscape the keypad is hidden because the fields take input from the number keyboard
        // instead.
        if (!potrait) {
            keyboardLayout.setVisibility(View.INVISIBLE);
        } 

        Intent intent = getIntent();
        String action = getIntent() . getAction();

        // A caller intent given as EXTRA_INTENT is started after a successful check; the flag is
        // set even if ownIntent rejects it and returns null.
        Parcelable extraIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (extraIntent instanceof Intent) {
            mSearchKeyIntent = ownIntent(extraIntent);
            mSearchKeyflag = true;
        }
        if (intent.hasExtra(EXTRA_TIPS))
            mText.setText(intent.getStringExtra(EXTRA_TIPS));
        if (intent.hasExtra(EXTRA_TITILE))
            setTitle(intent.getStringExtra(EXTRA_TITILE));
        if (intent.hasExtra(EXTRA_FLAG_SINGLE_INSTANCE)) {
            singleInstanced = intent.getBooleanExtra(EXTRA_FLAG_SINGLE_INSTANCE, singleInstanced);
            if (singleInstanced) {
                // A parcelable intent extra takes precedence; the action extra is read only when
                // no intent extra is present.
                if (intent.hasExtra(EXTRA_FLAG_SINGLE_INSTANCE_INTENT)) {
                    Parcelable parcel = intent.getParcelableExtra(EXTRA_FLAG_SINGLE_INSTANCE_INTENT);
                    if (parcel instanceof Intent)
                        singleInstanceIntent = (Intent)parcel;
                } else if (intent.hasExtra(EXTRA_FLAG_SINGLE_INSTANCE_ACTION)) {
                    singleInstanceAction = intent.getStringExtra(EXTRA_FLAG_SINGLE_INSTANCE_ACTION);
                }
                if (intent.hasExtra(EXTRA_FLAG_REQUEST_CODE)) {
                    singleInstanceRequestCode = intent.getIntExtra(EXTRA_FLAG_REQUEST_CODE, singleInstanceRequestCode);
                }

            }
        }
        
        if (intent.hasExtra(EXTRA_FLAG_TARGET_INTENT)) {
            mTargetIntent = ownIntent(intent.getParcelableExtra(EXTRA_FLAG_TARGET_INTENT));
        }
        // Only the mode is read here; the pending entries are restored later in
        // onRestoreInstanceState, which runs after onCreate.
        if (savedInstanceState != null)
            curMode = savedInstanceState.getInt("curmode", curMode);
        if (action == null)
            action = OPPO_PASSWORD_CONTROLLER_CHECK;
        if (action.equalsIgnoreCase(OPPO_PASSWORD_CONTROLLER_CHECK)) { // check
            curMode = MODE_CHECK;
        } else if (action.equalsIgnoreCase(OPPO_PASSWORD_CONTROLLER_MODIFY)) { // modify
            if (curMode == MODE_MODIFY_NEW) {
                mText.setText((getString(R.string.oppo_password_controller_input_new_password)));
            } else if (curMode == MODE_MODIFY_CONFIRM) {
                mText.setText((getString(R.string.oppo_password_controller_input_new_password_confirm)));
            } else {
                mText.setText((getString(R.string.oppo_password_controller_input_old_password)));
                curMode = MODE_MODIFY;
            }
        } else if (action.equalsIgnoreCase(OPPO_PASSWORD_CONTROLLER_GET)) { // get
            mText.setText((getString(R.string.oppo_password_controller_input_password)));
            curMode = MODE_GET;
        } else if (action.equalsIgnoreCase(OPPO_PASSWORD_CONTROLLER_NEW)) { // new
            if (curMode == MODE_NEW_CONFIRM) {
                mText.setText((getString(R.string.oppo_password_controller_input_new_password_confirm)));
            } else {
                mText.setText((getString(R.string.oppo_password_controller_input_password)));
                curMode = MODE_ADD_NEW;
            }
        } else {
            // finish() does not return from onCreate, so the views below are still set up before
            // the activity closes.
            finish();
        }
        mReset = (ImageButton)findViewById(R.id.button_clear);
        mDelete = (ImageButton)findViewById(R.id.button_del);
        mReset.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        edit1 = (OppoEditText)findViewById(R.id.passwordinput1);
        edit2 = (OppoEditText)findViewById(R.id.passwordinput2);
        edit3 = (OppoEditText)findViewById(R.id.passwordinput3);
        edit4 = (OppoEditText)findViewById(R.id.passwordinput4);
        editView = findViewById(R.id.passwordinput);
        // Focus starts at the first field, matching where clearAllText puts it.
        mTargetView = edit1;
        // Each field's deletion callback returns true and moves focus back one field through
        // changeTheFocusToPre.
        edit1.setOnTextDeletedListener(new OppoEditText.OnTextDeletedListener() {
            public boolean onTextDeleted() {
                changeTheFocusToPre();
                return true;
            }
        });
        edit1.setBackgroundResource(R.drawable.oppo_password_edit_background);
        edit1.addTextChangedListener(this);
        edit1.setOnFocusChangeListener(this);
        edit2.setBackgroundResource(R.drawable.oppo_password_edit_background);
        edit2.addTextChangedListener(this);
        edit2.setOnFocusChangeListener(this);
        edit2.setOnTextDeletedListener(new OppoEditText.OnTextDeletedListener() {
            public boolean onTextDeleted() {
                changeTheFocusToPre();
                return true;
            }
        });
        edit3.setBackgroundResource(R.drawable.oppo_password_edit_background);
        edit3.addTextChangedListener(this);
        edit3.setOnFocusChangeListener(this);
        edit3.setOnTextDeletedListener(new OppoEditText.OnTextDeletedListener() {
            public boolean onTextDeleted() {
                changeTheFocusToPre();
                return true;
            }
        });
        edit4.setBackgroundResource(R.drawable.oppo_password_edit_background);
        edit4.addTextChangedListener(this);
        edit4.setOnFocusChangeListener(this);
        edit4.setOnTextDeletedListener(new OppoEditText.OnTextDeletedListener() {
            public boolean onTextDeleted() {
                changeTheFocusToPre();

                return true;
            }
        });
        // TYPE_NULL stops the soft keyboard from opening, so in portrait only the on-screen keypad
        // types into the fields.
        if (potrait) {
            edit1.setInputType(InputType.TYPE_NULL);
            edit2.setInputType(InputType.TYPE_NULL);
            edit3.setInputType(InputType.TYPE_NULL);
            edit4.setInputType(InputType.TYPE_NULL);
        } else {
            edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit3.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit4.setInputType(InputType.TYPE_CLASS_NUMBER);

        }

        // keyboard buttons
        btn = new ImageButton[10];
        int[] btn_id = {
                R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9
        };
        // The buttons are found by their ids in digit order, so btn[i] is the button for digit i.
        for (int i = 0; i < 10; i++) {
            btn[i] = (ImageButton)this.findViewById(btn_id[i]);
            btn[i].setOnClickListener(this);
        }

    }

    /**
     * Finishing when the user leaves, for example with Home, means the screen never stays in the
     * background with digits half entered.
     */
    @Override
    protected void onUserLeaveHint() {
        finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Input types are set again from the current display rotation, using the same rule as
        // onCreate and onConfigurationChanged.
        if (getScreenPortrait()) {
            edit1.setInputType(InputType.TYPE_NULL);
            edit2.setInputType(InputType.TYPE_NULL);
            edit3.setInputType(InputType.TYPE_NULL);
            edit4.setInputType(InputType.TYPE_NULL);
        } else {
            edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit3.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit4.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Turns a keypad button into a key code and passes it to keyPressed; views with other ids keep
     * -1 and are ignored.
     */
    public void onClick(View v) {
        if (null != v) {
            int id = v.getId();
            int keycode = -1;
            switch (id) {
                case R.id.button1:
                    keycode = KeyEvent.KEYCODE_1;
                    break;

                case R.id.button2:
                    keycode = KeyEvent.KEYCODE_2;
                    break;

                case R.id.button3:
                    keycode = KeyEvent.KEYCODE_3;
                    break;

                case R.id.button4:
                    keycode = KeyEvent.KEYCODE_4;
                    break;

                case R.id.button5:
                    keycode = KeyEvent.KEYCODE_5;
                    break;

                case R.id.button6:
                    keycode = KeyEvent.KEYCODE_6;
                    break;

                case R.id.button7:
                    keycode = KeyEvent.KEYCODE_7;
                    break;

                case R.id.button8:
                    keycode = KeyEvent.KEYCODE_8;
                    break;

                case R.id.button9:
                    keycode = KeyEvent.KEYCODE_9;
                    break;

                case R.id.button0:
                    keycode = KeyEvent.KEYCODE_0;
                    break;

                case R.id.button_del:
                    keycode = KeyEvent.KEYCODE_DEL;
                    break;

                case R.id.button_clear:
                    keycode = KeyEvent.KEYCODE_CLEAR;
                    break;

            }
            if (-1 != keycode) {
                keyPressed(keycode);
            }
        }
    }

    /**
     * Only a view whose id is 1 cancels; any other shortcut button click does nothing.
     */
    public void onShortCutButtonClick(View v){
    	if (v.getId() == 1) {
    		setResult(Activity.RESULT_CANCELED);
    		finish();
    	}
    }
    
    /**
     * Sends the key to the focused field as a synthetic ACTION_DOWN event, except CLEAR, which
     * resets all four fields.
     */
    private void keyPressed(int keyCode) {
        if (mTargetView != null) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            if (keyCode == KeyEvent.KEYCODE_CLEAR) {
                clearAllText();
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                mTargetView.onKeyDown(keyCode, event);
            } else {
                // Clearing a filled field before typing keeps each field at one digit, so a new
                // digit replaces the old one instead of adding to it.
                if (mTargetView.getText() != null && mTargetView.getText().length() > 0) {
                    clearText();
                }
                mTargetView.onKeyDown(keyCode, event);
            }
        }

    }

    /**
     * Runs when afterTextChanged sees four digits, and acts on the joined text according to the
     * mode. Every mode first refuses empty input with a toast. Entry modes store the text and move
     * to their confirm mode. Confirm modes write the PIN only when both entries match. A failed
     * check or mismatch clears the fields so the next four digits start over.
     */
    private void handleConfirmed(int mode) {
        String result = getAllText();
        switch (mode) {

            case MODE_CHECK: {
                if(result.length() < 1) {
                    Toast.makeText(this,
                            R.string.oppo_password_controller_password_empty, Toast.LENGTH_SHORT)
                            . show();
                } else {
                    if (checkPassword(result)) {
                        // Success paths are tried in order: start the target intent, else start
                        // the search-key intent or set RESULT_OK, else in single-instance mode
                        // broadcast the result; in every case the activity then finishes.
                        if (mTargetIntent != null) {
                            startActivity(mTargetIntent);
                        } else if (!singleInstanced) {
                            if (mSearchKeyflag) {
                                if (mSearchKeyIntent != null) {
                                    // NEW_TASK is added before starting the search-key intent; the
                                    // flag and intent are then reset so they are not used again.
                                    mSearchKeyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mSearchKeyIntent);
                                }
                                mSearchKeyflag = false;
                                mSearchKeyIntent = null;
                            }
                            else {
                                setResult(Activity.RESULT_OK);
                            }
                        } else {
                            Intent intent = new Intent(SingleInstanceBroadcastAction);
                            intent.putExtra(EXTRA_FLAG_REQUEST_CODE, singleInstanceRequestCode);
                            intent.putExtra(EXTRA_FLAG_RESULT_CODE, Activity.RESULT_OK);
                            sendBroadcast(intent);
                        }
                        finish();
                    } else {
                        Toast.makeText(this,
                                R.string.oppo_password_controller_password_wrong,
                                Toast.LENGTH_SHORT)
                                .show();
                        clearAllText();
                    }
                }
                break;
            }
            case MODE_MODIFY: {
                if(result.length() < 1) {
                    Toast.makeText(this,
                            R.string.oppo_password_controller_password_empty, Toast.LENGTH_SHORT)
                            . show();
                } else {
                    // The current PIN must match before a new one is asked for; on success the tip
                    // changes and the fields reset for the new entry.
                    if (checkPassword(result)) {

                        // 新密码
                        curMode = MODE_MODIFY_NEW;
                        mText.setText(getString(R.string.oppo_password_controller_input_new_password));
                        clearAllText();
                    } else {
                        Toast.makeText(this,
                                R.string.oppo_password_controller_password_wrong,
                                Toast.LENGTH_SHORT)
                                .show();
                        clearAllText();
                    }

                }

                break;
            }

            case MODE_GET: {
                if(result.length() < 1) {
                    Toast.makeText(this,
                            R.string.oppo_password_controller_password_empty, Toast.LENGTH_SHORT)
                            . show();
                } else {
                    // GET does not compare against the stored PIN; it returns the typed digits to
                    // the caller as the "result" extra.
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            }
            case MODE_MODIFY_NEW: {
                // new password input
                if(result.length() < 1) {
                    Toast.makeText(this,
                            R.string.oppo_password_controller_password_empty, Toast.LENGTH_SHORT)
                            . show();
                } else {
                    // The first entry is kept in oldPassword and compared in MODE_MODIFY_CONFIRM;
                    // a mismatch there returns to this mode.
                    oldPassword = new String(result);
                    clearAllText();
                    mText.setText(getString(R.string.oppo_password_controller_input_new_password_confirm));
                    curMode = MODE_MODIFY_CONFIRM;
                }
                break;
            }
            case MODE_MODIFY_CONFIRM: {
                if(result.length() < 1) {
                    Toast.makeText(this,
                            R.string.oppo_password_controller_password_empty, Toast.LENGTH_SHORT)
                            . show();
                } else {
                    // Example: first entry 1234 and confirm entry 1234 write the row; confirm
                    // entry 1243 shows the error and returns to MODE_MODIFY_NEW.
                    if(oldPassword.equals(result)) {
                        values.clear();
                        values.put("name", PRIVATE_PASSWORD);
                        values.put("value", result);

                        // The result code reflects whether the provider returned a URI for the
                        // insert: null gives RESULT_CANCELED, anything else RESULT_OK.
                        Uri uri = mContentResolver.insert(SETTINGS_URI, values);
                        if (uri == null)
                            setResult(RESULT_CANCELED);
                        else
                            setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this,
                                R.string.oppo_password_controller_password_confirm_error,
                                Toast.LENGTH_SHORT)
                                .show();
                        mText.setText(getString(R.string.oppo_password_controller_input_new_password));
                        clearAllText();
                        curMode = MODE_MODIFY_NEW;

                        // 密码输入错误,请重新输入！
                    }

                }
                break;
            }
            case MODE_ADD_NEW: {
                if(result.length() < 1) {
                    Toast.makeText(this,
                            R.string.oppo_password_controller_password_empty, Toast.LENGTH_SHORT)
                            . show();
                } else {
                    // Same two-step pattern as the modify flow, but the first entry is kept in
                    // newPassword for MODE_NEW_CONFIRM.
                    newPassword = new String(result);
                    clearAllText();
                    mText.setText(getString(R.string.oppo_password_controller_input_new_password_confirm));
                    curMode = MODE_NEW_CONFIRM;
                }
                break;
            }
            case MODE_NEW_CONFIRM: {
                if(result.length() < 1) {
                    Toast.makeText(this,
                            R.string.oppo_password_controller_password_empty, Toast.LENGTH_SHORT)
                            . show();
                } else {
                    if(newPassword.equals(result)) {
                        values.clear();
                        values.put("name", PRIVATE_PASSWORD);
                        values.put("value", result);

                        Uri uri = mContentResolver.insert(SETTINGS_URI, values);
                        if (uri == null)
                            setResult(RESULT_CANCELED);
                        else
                            setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this,
                                R.string.oppo_password_controller_password_confirm_error,
                                Toast.LENGTH_SHORT)
                                .show();
                        mText.setText(getString(R.string.oppo_password_controller_input_new_password));
                        clearAllText();
                        curMode = MODE_ADD_NEW;
                        // 密码输入错误,请重新输入！
                    }

                }
                break;

            }
        }
    }

    /**
     * A caller's intent is started only inside this app: null for another parcel or another app's
     * component, otherwise the intent held to this package.
     */
    private Intent ownIntent(Parcelable parcel) {
        // Any non-Intent parcel, including null, is rejected.
        if (!(parcel instanceof Intent))
            return null;
        Intent target = (Intent)parcel;
        ComponentName component = target.getComponent();
        // An intent with no explicit component passes this test and is then pinned to this package
        // below.
        if (component != null && !getPackageName().equals(component.getPackageName()))
            return null;
        // Clearing the selector means the package restriction set on the next line is the one used
        // to resolve the intent.
        target.setSelector(null);
        return target.setPackage(getPackageName());
    }

    void setResultData(int code, Intent data) {
    }

    /**
     * Reads the value column of the private_password row and compares it to the typed text with
     * equals. If there is no row or no cursor the check fails, so a PIN can never be verified
     * before one is set. The cursor is closed on every path.
     */
    boolean checkPassword(String result) {
        boolean correct = false;
        Cursor cursor = mContentResolver.query(SETTINGS_URI, new String[] {
            "value"
        }, "name=?", new String[] {
            PRIVATE_PASSWORD
        }, null);
        if (cursor == null || cursor.getCount() < 1) {
            correct = false;
            if (cursor != null)
                cursor . close();
        } else {
            cursor.moveToFirst();
            String passw = cursor.getString(0);
            cursor.close();
            correct = result . equals(passw);
        }
        return correct;
    }

    /**
     * Sets the mode directly and clears the fields; check, modify and get leave the tip text as it
     * is, while the entry and confirm modes show their prompt.
     */
    void swithMode(int mode) {
        curMode = mode;
        clearAllText();
        switch (curMode) {
            case MODE_CHECK: {
                break;
            }
            case MODE_MODIFY: {
                break;
            }
            case MODE_GET: {
                break;
            }
            case MODE_MODIFY_NEW: {
                mText.setText(R.string.oppo_password_controller_input_new_password);
                break;
            }
            case MODE_ADD_NEW: {
                mText.setText(R.string.oppo_password_controller_input_new_password);
                break;
            }
            case MODE_NEW_CONFIRM: {
                mText.setText(R.string.oppo_password_controller_input_new_password_confirm);
                break;
            }
            case MODE_MODIFY_CONFIRM: {
                mText.setText(R.string.oppo_password_controller_input_new_password_confirm);
                break;
            }

        }
    }

    /**
     * Looks up this package's row in the private table by app_name. It returns true when there is
     * no row or no cursor, and otherwise true only when state is 0. For example, a row with state
     * 1 gives false.
     */
    public static boolean checkPrivacy(Context context) {

        String pkgName = context.getPackageName();
        Cursor cursor = context.getContentResolver(). query(PRIVACY_URI, new String[] {
            "state"
        }, "app_name=?", new String[] {
            pkgName
        }, null);

        int state = 1;
        boolean result = true;
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null)
                cursor . close();
        } else {
            cursor.moveToFirst();
            state = cursor.getInt(0);
            cursor.close();
            result = state == 0;
        }
        return result;

    }

    /**
     * Uses the new configuration's orientation rather than the display rotation, and applies the
     * same keypad visibility and input-type rule as onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        potrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (potrait) {
            keyboardLayout.setVisibility(View.VISIBLE);
        } else {
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
        for (OppoEditText edit : new OppoEditText[] { edit1, edit2, edit3, edit4 })
            edit.setInputType(potrait ? InputType.TYPE_NULL : InputType.TYPE_CLASS_NUMBER);

        // The background is cleared and set again from the same drawable so it is reapplied after
        // the configuration change.
        passwordControllerLayout.setBackgroundDrawable(null);
        passwordControllerLayout.setBackgroundResource(R.drawable.oppo_spring_listview_background);
    }

    /**
     * Treats rotations 0 and 180 as portrait, so it measures rotation from the display's natural
     * orientation rather than reading the configuration orientation.
     */
    public boolean getScreenPortrait() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenOrientation = display.getRotation();
        return (screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_180);
    }

    /**
     * Runs after every edit in any of the four fields. A single character in the focused field
     * schedules a move to the next field. Then the joined text is checked: for example, with 1, 2
     * and 3 already entered, typing 4 into the last field gives "1234", length 4, and
     * handleConfirmed runs for curMode.
     */
    public void afterTextChanged(Editable s) {
        if (mTargetView != null) {
            String result = mTargetView.getText().toString();

            if (result != null && result.length() == 1) {
                changeTheFocusToNext();
            }
            result = getAllText();
            if (result != null && result.length() == 4) {
                handleConfirmed(curMode);
            }
        }

    }

    /**
     * Set in onCreate from EXTRA_INTENT and used once by a successful check.
     */
    private Intent mSearchKeyIntent = null;
    private boolean mSearchKeyflag = false;

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Keeps mTargetView on the field that most recently gained focus, so keypad input and the
     * focus helpers follow focus changes.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null && hasFocus) {
            mTargetView = (OppoEditText)v;
        }
    }

    /**
     * Focus moves only when the target field actually has focus, and it moves after 150 ms; from
     * the last field it wraps to the first.
     */
    private void changeTheFocusToNext() {
        if (mTargetView != null) {

            if (mTargetView == edit1 && edit1 . hasFocus()) {
                mHandler.postDelayed(mFocusEdit2, 150);
            } else if (mTargetView == edit2 && edit2 . hasFocus()) {
                mHandler.postDelayed(mFocusEdit3, 150);
            } else if (mTargetView == edit3 && edit3 . hasFocus()) {
                mHandler.postDelayed(mFocusEdit4, 150);
            } else if (mTargetView == edit4 && edit4 . hasFocus()) {
                mHandler.postDelayed(mFocusEdit1, 150);
            }

        }
    }

    /**
     * From the first field, or any view not matched here, focus goes to the container view instead
     * of a field.
     */
    private void changeTheFocusToPre() {
        if (mTargetView != null) {
            if (mTargetView == edit2) {
                edit1 . requestFocus();
            } else if (mTargetView == edit3) {
                edit2 . requestFocus();
            } else if (mTargetView == edit4) {
                edit3 . requestFocus();
            } else {
                editView.requestFocus();
            }

        }
    }

    /**
     * The first field is cleared before pending focus moves are removed, because clearing it runs
     * afterTextChanged, which may post another focus move. Focus then returns to the first field
     * before the rest are cleared, so later clears see an empty focused field and neither advance
     * focus nor reach four digits.
     */
    private void clearAllText() {
        if (edit1 != null) {
            edit1.getText().clear();
            mHandler.removeCallbacks(mFocusEdit1);
            mHandler.removeCallbacks(mFocusEdit2);
            mHandler.removeCallbacks(mFocusEdit3);
            mHandler.removeCallbacks(mFocusEdit4);
            edit1 . requestFocus();
        }
        if (edit2 != null) {
            edit2.getText().clear();
        }
        if (edit3 != null) {
            edit3.getText().clear();
        }
        if (edit4 != null) {
            edit4.getText().clear();
        }
    }

    /**
     * Clears only the field that receives keypad input; keyPressed uses it so a new digit replaces
     * the old one.
     */
    private void clearText() {
        if (mTargetView != null) {
            mTargetView.getText().clear();
        }           
    }

    /**
     * Joins the fields in order; with one digit per field, four filled fields give a string of
     * length 4, which afterTextChanged treats as complete.
     */
    private String getAllText() {
        String result = "";
        if (edit1 != null)
            result += edit1.getText().toString();
        if (edit2 != null)
            result += edit2.getText().toString();
        if (edit3 != null)
            result += edit3.getText().toString();
        if (edit4 != null)
            result += edit4.getText().toString();
        return result;
    }

    /**
     * Saves the mode and both pending entries so a recreated activity can resume a confirm step;
     * onCreate reads the mode back and onRestoreInstanceState reads the entries.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("curmode", curMode);
        outState.putString("oldPassword", oldPassword);
        outState.putString("newPassword", newPassword);
        super.onSaveInstanceState(outState);

    }

    /**
     * Runs after onCreate, so the entries are null while onCreate runs but are set again before
     * any further input arrives.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        oldPassword = savedInstanceState.getString("oldPassword");
        newPassword = savedInstanceState.getString("newPassword");
    }
}
