/*
 * Entry screen of the blacklist feature. onCreate connects five buttons to this activity as their
 * click listener, and also looks up a number field and the input method manager. onClick
 * dispatches on the clicked view's id. Four buttons start other screens (SMS blacklist, phone
 * blacklist, SMS scan results, privacy) through explicit component names inside this package. The
 * add button only brings up the soft keyboard for the number field.
 */
package com.oppo.safe.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.oppo.safe.R;
import com.oppo.safe.privacy.PrivacyMainActivity;
import com.oppo.safe.smsscan.SmsScanResultActivity;
import com.oppo.widget.OppoEditText;

public class BalcklistMainActivity extends Activity implements View.OnClickListener {

    private OppoEditText text;

    private InputMethodManager mImeMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blacklist_main);

        final Button sms = (Button) findViewById(R.id.goto_sms_blacklist);
        sms.setOnClickListener(this);
        final Button phone = (Button) findViewById(R.id.goto_phone_blacklist);
        phone.setOnClickListener(this);

        text = (OppoEditText) findViewById(R.id.number);

        mImeMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        final Button addNumberList = (Button) findViewById(R.id.add_to_list);
        addNumberList.setOnClickListener(this);

        final Button smsScan = (Button) findViewById(R.id.sms_scan);
        smsScan.setOnClickListener(this);
        
        final Button priv = (Button) findViewById(R.id.privacy);
        priv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_sms_blacklist:
                Intent s = new Intent("com.oppo.blaklist.action.smsblacklist");
                // setClassName fixes the target to this app's package, so the custom action string
                // only labels the intent and plays no part in resolving it.
                s.setClassName(getPackageName(), SmsBlacklist.class.getName());
                startActivity(s);
                break;
            case R.id.goto_phone_blacklist:
                // The phone blacklist entry works the same way as the SMS one, targeting
                // PhoneBlacklist.
                Intent p = new Intent("com.oppo.blaklist.action.phoneblacklist");
                p.setClassName(getPackageName(), PhoneBlacklist.class.getName());
                startActivity(p);
                break;
            case R.id.sms_scan:
                Intent scanIntent = new Intent();
                scanIntent.setClassName(getPackageName(), SmsScanResultActivity.class.getName());
                startActivity(scanIntent);
                break;
            case R.id.privacy:
                Intent privacyIntent = new Intent();
                privacyIntent.setClassName(getPackageName(), PrivacyMainActivity.class.getName());
                startActivity(privacyIntent);
                break;
            case R.id.add_to_list:
                // Only asks the input method to show the keyboard for the number field. No number
                // is read or stored in this handler.
                mImeMgr.showSoftInput(text, 0);

            default:
                break;
        }

    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
