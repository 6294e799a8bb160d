/*
 * Prompt activity for a number that rang only once. It opens a dialog titled with the number from
 * the badcall extra, and OK there opens a second dialog for adding the number to the blacklist.
 * That dialog has an editable number field plus call and SMS checkboxes; its OK inserts a
 * blacklist row whose type comes from the boxes, shows a toast with the result and finishes. If
 * neither box is ticked, retainDialog clears the dialog's showing flag by reflection so the click
 * does not close it, and mIsRetainedDialog makes the later buttons restore the flag before
 * finishing.
 */
package com.oppo.safe.block;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoEditText;

import java.lang.reflect.Field;

/*
 * 响铃一次来电提示
 * 
 */
public class RingingOnceIncomingCallPrompt extends Activity {

    /**
     * Ids passed to showDialog and onCreateDialog; the activity builds each dialog once and reuses
     * it when that id is shown again.
     */
    private final static int ID_ADD_TO_BLACKLIST = 1;
    private final static int ID_RINGING_ONCE_INCOMING_CALL = 2;

    /**
     * Number from the launching intent. It is shown as the title and prefilled in the entry field;
     * the field's text, as the user leaves it, is the inserted number.
     */
    private String mBadCall;

    /**
     * Set once the add dialog has been kept open by retainDialog. The cancel and OK buttons then
     * restore the dialog's showing state before finishing.
     */
    private boolean mIsRetainedDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBadCall = getIntent().getStringExtra("badcall");
        showDialog(ID_RINGING_ONCE_INCOMING_CALL);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == ID_RINGING_ONCE_INCOMING_CALL) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(mBadCall)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.ringing_once_incomingcall_prompt)
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showDialog(ID_ADD_TO_BLACKLIST);
                                }
                            }).create();
        } else if (id == ID_ADD_TO_BLACKLIST) {
            // The view and the field are captured by the OK listener, which reads the checkboxes
            // and the current text only when the button is pressed.
            final View textEntryView = LayoutInflater.from(this).inflate(
                    R.layout.oppo_input_number, null);
            final OppoEditText et = (OppoEditText) textEntryView
                    .findViewById(R.id.oppo_dialog_input_number_content);
            et.setText(mBadCall);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.add_to_blacklist)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(textEntryView)
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //如果没有勾选拦截项直接点取消,需要重置标志量及退出Activity
                                    if (mIsRetainedDialog) {
                                        dismissDialog(dialog);
                                    } 
                                    finish();
                                }
                            })
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    CheckBox phoneCheck = (CheckBox) textEntryView
                                            .findViewById(R.id.id_block_phone_checkbox);
                                    CheckBox smsCheck = (CheckBox) textEntryView
                                            .findViewById(R.id.id_block_sms_checkbox);
                                    //如果未勾选拦截项需要提示重新勾选拦截项
                                    if (!phoneCheck.isChecked() && !smsCheck.isChecked()) {
                                        // This runs inside the click handler, before the dialog's
                                        // own dismissal that follows a button click, so that
                                        // dismissal sees the dialog as not showing and leaves it
                                        // open.
                                        retainDialog(dialog);
                                        mIsRetainedDialog = true;
                                        showToast(R.string.please_check_intercept_item);
                                    } else {
                                        //如果勾选正确拦截项进行插入数据操作
                                        ContentValues values = new ContentValues();
                                        values.put("number", et.getText().toString());
                                        // Type encodes the boxes: both ticked gives 3, call only
                                        // gives 2, SMS only gives 1. For example, call ticked with
                                        // SMS clear stores type 2.
                                        if (phoneCheck.isChecked() && smsCheck.isChecked()) {
                                            values.put(
                                                    "type",
                                                    Integer.valueOf(3));
                                        } else if (phoneCheck.isChecked()
                                                && !smsCheck.isChecked()) {
                                            values.put(
                                                    "type",
                                                    Integer.valueOf(2));
                                        } else if (!phoneCheck.isChecked()
                                                && smsCheck.isChecked()) {
                                            values.put(
                                                    "type",
                                                    Integer.valueOf(1));
                                        }
                                        // A null Uri from insert is taken to mean the number is
                                        // already listed, so the "exists" toast is shown.
                                        Uri insert = getContentResolver()
                                                .insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
                                        if (insert != null) {
                                            showToast(R.string.insert_blacklist_success);
                                        } else {
                                            showToast(R.string.oppo_insert_blacklist_exist);
                                        }
                                        if (mIsRetainedDialog) {
                                            dismissDialog(dialog);
                                        }
                                        finish();
                                    }
                                }
                            }).create();
        }
        return dialog;
    }

    private void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    private void retainDialog(DialogInterface dialog) {
        try {
            // dialog is the AlertDialog built above, so its superclass is Dialog, which declares
            // the mShowing field set here.
            Class<?> cls = dialog.getClass().getSuperclass();
            Field mShowing = cls.getDeclaredField("mShowing");
            mShowing.setAccessible(true);
            // Marking the dialog as not showing makes its automatic dismissal after the click skip
            // closing it. If reflection fails, the exception is only printed and the dialog closes
            // as usual.
            mShowing.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes retainDialog by setting mShowing back to true through reflection; it takes a
     * DialogInterface, unlike the activity's own dismissDialog(int).
     */
    private void dismissDialog(DialogInterface dialog) {
        try {
            Class<?> cls = dialog.getClass().getSuperclass();
            Field mShowing = cls.getDeclaredField("mShowing");
            mShowing.setAccessible(true);
            mShowing.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
