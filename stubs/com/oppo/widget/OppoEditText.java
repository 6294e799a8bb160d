/*
 * Stand-in: the phone maker's text field com.oppo.widget.OppoEditText from its framework, which
 * the ROM supplies on a device. Not part of the app. An EditText that tells its
 * OnTextDeletedListener when delete is pressed with nothing left to delete.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class OppoEditText extends EditText {

    public interface OnTextDeletedListener {
        /** Returns true when it has handled the key. */
        boolean onTextDeleted();
    }

    private OnTextDeletedListener mTextDeletedListener;

    public OppoEditText(Context context) {
        super(context);
    }

    public OppoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTextDeletedListener(OnTextDeletedListener listener) {
        mTextDeletedListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0 && mTextDeletedListener != null
                && mTextDeletedListener.onTextDeleted()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
