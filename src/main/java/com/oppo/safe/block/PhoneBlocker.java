/*
 * Call-side Blocker that reports whether call blacklisting is switched on and builds the detector
 * that checks an incoming number. isBlockOpened reads the value of the phone_blacklist_switch
 * config row, which the call blacklist settings screen writes as "1" or "0", and treats anything
 * above zero as on.
 */
package com.oppo.safe.block;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.oppo.safe.block.detect.Detector;
import com.oppo.safe.block.detect.PhoneDetector;
import com.oppo.safe.block.detect.PhoneEntity;
import com.oppo.safeconstants.block.BlacklistConstDefine;

public class PhoneBlocker implements Blocker {

    private static final String TAG = "PhoneBlocker";
    
    private final static boolean DEBUG = true;
    
    private final Context mContext;

    public PhoneBlocker(Context context) {
        mContext = context;
    }

    public boolean isBlockOpened(Context context) {
        String[] PROJECTION_CONFIG_BLACKLIST = new String[] {
                "name",
                "value", };

        Cursor cursor = context.getContentResolver().query(
                BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
                PROJECTION_CONFIG_BLACKLIST,
                "name=?",
                new String[] { "phone_blacklist_switch" }, null);

        // A null cursor or no matching row counts as switched off.
        if (cursor == null || (cursor.getCount() < 1)) {
            if (cursor != null)
                cursor.close();
            return false;
        }

        int value = 0;
        try {
            if (cursor.moveToFirst()) {
                // Column 1 is value in the two-column projection; a stored "1" reads as 1, so the
                // method returns true.
                value = cursor.getInt(1);
                cursor.close();
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return value > 0;
    }
    
    public Detector createDetector(Context context, Intent intent) {
        PhoneEntity phoneEntity = new PhoneEntity();
        // The number comes from the PHONE_NUMBER extra; if that extra is absent the entity holds
        // null.
        phoneEntity.mPhoneNumer = intent.getStringExtra("PHONE_NUMBER");
        return new PhoneDetector(context, phoneEntity);
    }

}
