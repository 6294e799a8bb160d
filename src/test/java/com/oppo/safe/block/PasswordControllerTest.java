/*
 * Drives the PIN activity under Robolectric for each of its actions (new, check, modify, get) and
 * checks the tip text, toasts, finishing state, result code and the PIN saved in the settings
 * provider. `open` builds an activity from a bare action intent. `type` presses keypad buttons
 * digit by digit and runs the main looper between presses. `store` seeds the saved PIN and
 * `stored` reads it back, so a test can set up or verify the provider state around the activity's
 * flow.
 */
package com.oppo.safe.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswordControllerTest {

    /**
     * Provider that holds the saved PIN as a name/value row; `stored` and `store` both address the
     * row named "private_password".
     */
    private static final Uri PRIVACY = Uri.parse("content://settings/privacy");

    /**
     * Indexed by digit value, so `KEYS['7' - '0']` is `R.id.button7`; `type` depends on this
     * order.
     */
    private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * `setup()` runs create, start and resume, so the returned activity already shows its first
     * tip.
     */
    private PasswordController open(String action) {
        return Robolectric.buildActivity(PasswordController.class, new Intent(action)).setup().get();
    }

    /** Taps the four digits on the keypad, letting the focus move on between them. */
    private void type(Activity activity, String pin) {
        // A character outside '0'..'9' would index past `KEYS` and throw.
        for (char digit : pin.toCharArray()) {
            activity.findViewById(KEYS[digit - '0']).performClick();
            // Idling 200 ms after each press lets posted focus moves, and the step that follows a
            // complete PIN, run before the next press or assertion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tip)).getText().toString();
    }

    private String stored() {
        Cursor c = mContext.getContentResolver().query(PRIVACY, new String[] { "value" }, "name=?",
                new String[] { "private_password" }, null);
        // Null when no row matches, which is what a test sees before any PIN has been confirmed.
        String pin = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return pin;
    }

    private void store(String pin) {
        ContentValues values = new ContentValues();
        values.put("name", "private_password");
        values.put("value", pin);
        // Inserts a new row; each test calls it once, before the activity is opened.
        mContext.getContentResolver().insert(PRIVACY, values);
    }

    @Test
    public void newAsksTwiceAndStoresThePin() {
        PasswordController activity = open(PasswordController.OPPO_PASSWORD_CONTROLLER_NEW);
        assertEquals(mContext.getString(R.string.oppo_password_controller_input_password), tip(activity));
        type(activity, "1234");
        assertEquals(mContext.getString(R.string.oppo_password_controller_input_new_password_confirm), tip(activity));
        // The confirmation differs from the first entry, so the toast shows, the activity stays
        // open and nothing is saved.
        type(activity, "1235");
        assertEquals(mContext.getString(R.string.oppo_password_controller_password_confirm_error),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(stored());

        // Two more entries are needed here, so a failed confirmation sends the flow back to the
        // first entry rather than to the confirmation alone.
        type(activity, "1234");
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1234", stored());
    }

    @Test
    public void checkWithTheRightPinReturnsOkOrStartsTheTarget() {
        store("4321");
        PasswordController wrong = open(PasswordController.OPPO_PASSWORD_CONTROLLER_CHECK);
        // A wrong PIN only toasts; the same activity then accepts the right one.
        type(wrong, "1111");
        assertEquals(mContext.getString(R.string.oppo_password_controller_password_wrong),
                ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        type(wrong, "4321");
        assertTrue(wrong.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wrong).getResultCode());

        // With a target intent in the extra, the right PIN starts that intent instead of only
        // returning a result.
        Intent target = new Intent("some.target.ACTION");
        PasswordController withTarget = Robolectric.buildActivity(PasswordController.class,
                new Intent(PasswordController.OPPO_PASSWORD_CONTROLLER_CHECK)
                        .putExtra(PasswordController.EXTRA_FLAG_TARGET_INTENT, target)).setup().get();
        type(withTarget, "4321");
        assertEquals("some.target.ACTION", shadowOf(withTarget).getNextStartedActivity().getAction());
    }

    @Test
    public void checkStartsTheCallersIntentOnlyInsideThisApp() {
        store("4321");
        // Both extra keys are tried, and in each case the started intent carries this app's own
        // package, whatever the caller put in.
        for (String extra : new String[] { PasswordController.EXTRA_FLAG_TARGET_INTENT, Intent.EXTRA_INTENT }) {
            PasswordController activity = Robolectric.buildActivity(PasswordController.class,
                    new Intent(PasswordController.OPPO_PASSWORD_CONTROLLER_CHECK)
                            .putExtra(extra, new Intent("some.target.ACTION"))).setup().get();
            type(activity, "4321");
            assertEquals(mContext.getPackageName(), shadowOf(activity).getNextStartedActivity().getPackage());
        }
        // A `Bundle` under the target key is not an `Intent`, so the right PIN just returns
        // `RESULT_OK`.
        PasswordController bundle = Robolectric.buildActivity(PasswordController.class,
                new Intent(PasswordController.OPPO_PASSWORD_CONTROLLER_CHECK)
                        .putExtra(PasswordController.EXTRA_FLAG_TARGET_INTENT, new Bundle())).setup().get();
        type(bundle, "4321");
        assertEquals(Activity.RESULT_OK, shadowOf(bundle).getResultCode());
    }

    @Test
    public void landscapeTakesTheDigitsFromTheKeyboard() {
        PasswordController activity = open(PasswordController.OPPO_PASSWORD_CONTROLLER_GET);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling `onConfigurationChanged` directly switches to landscape without recreating the
        // activity; the first field must then take digits from the keyboard.
        activity.onConfigurationChanged(landscape);
        assertEquals(InputType.TYPE_CLASS_NUMBER,
                ((TextView) activity.findViewById(R.id.passwordinput1)).getInputType());
    }

    @Test
    public void modifyNeedsTheOldPinThenTakesTheNewOneTwice() {
        store("4321");
        PasswordController activity = open(PasswordController.OPPO_PASSWORD_CONTROLLER_MODIFY);
        assertEquals(mContext.getString(R.string.oppo_password_controller_input_old_password), tip(activity));
        // A wrong old PIN toasts and keeps the old-PIN step; only the right one moves on to the
        // new PIN.
        type(activity, "1234");
        assertEquals(mContext.getString(R.string.oppo_password_controller_password_wrong),
                ShadowToast.getTextOfLatestToast());
        type(activity, "4321");
        assertEquals(mContext.getString(R.string.oppo_password_controller_input_new_password), tip(activity));
        // The new PIN is entered and then confirmed; the match overwrites the saved "4321".
        type(activity, "5678");
        type(activity, "5678");
        assertTrue(activity.isFinishing());
        assertEquals("5678", stored());
    }

    @Test
    public void getReturnsTheTypedPin() {
        PasswordController activity = open(PasswordController.OPPO_PASSWORD_CONTROLLER_GET);
        type(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The get action hands back the typed digits under the "result" extra.
        assertEquals("2468", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void deleteStepsBackAndCancelCloses() {
        PasswordController activity = open(PasswordController.OPPO_PASSWORD_CONTROLLER_GET);
        type(activity, "12");
        // After "12" the focus has moved to the third field; the two presses together remove only
        // the "2", so "345" completes the PIN as "1345".
        activity.findViewById(R.id.button_del).performClick();
        activity.findViewById(R.id.button_del).performClick();
        type(activity, "345");
        assertEquals("1345", shadowOf(activity).getResultIntent().getStringExtra("result"));

        PasswordController cancelled = open(PasswordController.OPPO_PASSWORD_CONTROLLER_CHECK);
        // The child with id 1 in the shortcut bar cancels; pressing it finishes with
        // `RESULT_CANCELED`.
        cancelled.findViewById(R.id.shortcutbutton).findViewById(1).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
