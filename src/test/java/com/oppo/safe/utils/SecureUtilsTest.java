/*
 * SecureUtils.getPhoneLocation maps a number to a location string from its leading digits: a
 * mobile number gives a city with a carrier, a landline prefix gives a city alone, and a number
 * that matches no prefix falls back to the oppo_unknown_city string resource.
 */
package com.oppo.safe.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.oppo.safe.Host;
import com.oppo.safe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureUtilsTest {

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void phoneLocationIsTheCityOfTheLongestPrefixOrUnknown() {
        assertEquals("Beijing (China Mobile)", SecureUtils.getPhoneLocation(mContext, "13800138000"));
        assertEquals("Shanghai", SecureUtils.getPhoneLocation(mContext, "02112345678"));
        assertEquals(mContext.getString(R.string.oppo_unknown_city),
                SecureUtils.getPhoneLocation(mContext, "99999"));
    }
}
