/*
 * Robolectric tests drive the private space screens end to end: the tab host in
 * PrivacyMainActivity, the private call log, and the hidden-app list with its chooser. Each test
 * first seeds state through a content provider or the shadow package manager. It then builds the
 * activity and reads what the list adapters render, walking view trees with texts and rows.
 * Asynchronous loads are polled with waitFor from PrivacyContactsTest. ActivityController
 * lifecycle steps show that data changed while a screen was away is shown on its return.
 */
package com.oppo.safe.privacy;

import static com.oppo.safe.privacy.PrivacyContactsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.PostingAsyncQueryHandler;
import com.oppo.safe.R;
import com.oppo.safe.privacy.dataentity.PrivacyContactEntity;
import com.oppo.safeconstants.privacy.PrivacyCallLog;
import com.oppo.safeconstants.privacy.PrivaryProtectConst.HiddenAppsTableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The private space: its tabs, the private call log and the hidden apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingAsyncQueryHandler.class)
public class PrivateSpaceTest {

    /**
     * The Robolectric application, used for string resources, the content resolver and the package
     * manager.
     */
    private Context mContext;

    @Before
    public void setUp() {
        // Host.prepare runs before the application context is fetched; every test class in this
        // document does the same in its setUp.
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** The shown text views under a view, in drawing order. */
    private static List<TextView> texts(View view, List<TextView> out) {
        // Only the view's own visibility flag is checked, so a GONE or INVISIBLE text view is
        // skipped, but a visible child of a hidden group is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add((TextView) view);
        }
        // The instanceof test in the loop condition lets one loop handle leaves too: for a plain
        // view it ends at once. The walk is depth-first with children in index order, which gives
        // the drawing order the callers rely on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        // The list passed in is returned, so callers can pass a fresh list inline and use the
        // result directly.
        return out;
    }

    /**
     * Returns the first shown TextView whose whole text equals text exactly, or null if none
     * matches; a caller that clicks the result then fails with a NullPointerException when the
     * label is absent.
     */
    private static View viewWithText(View root, String text) {
        return texts(root, new ArrayList<>()).stream().filter(v -> text.equals(v.getText().toString()))
                .findFirst().orElse(null);
    }

    @Test
    public void privateSpaceShowsItsThreeTabs() {
        // setup runs create, start, postCreate, resume and visible, so the tab host and its first
        // tab exist before anything is clicked.
        PrivacyMainActivity space = Robolectric.buildActivity(PrivacyMainActivity.class).setup().get();
        View root = space.getWindow().getDecorView();
        // labels and screens are paired by index: clicking labels[i] must make an instance of
        // screens[i] the current tab activity.
        String[] labels = { mContext.getString(R.string.label_privacy_call_log),
                mContext.getString(R.string.label_privacy_contacts),
                mContext.getString(R.string.label_privacy_protected_apk) };
        Class<?>[] screens = { PrivacyCallLogActivity.class, PrivacyContactListActivity.class, PrivateAppActivity.class };
        // Before any click the call log is already the current tab, and the id passed to
        // getActivity is the label text itself.
        assertTrue(space.getLocalActivityManager().getActivity(labels[0]) instanceof PrivacyCallLogActivity);
        for (int i = 0; i < labels.length; i++) {
            // The tab switch is posted to the main looper, so the looper is idled before the
            // current activity is read.
            viewWithText(root, labels[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], space.getLocalActivityManager().getCurrentActivity().getClass());
            // isAttachedToWindow shows that the chosen tab's content is actually in the window,
            // not only created.
            assertTrue(space.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView().isAttachedToWindow());
        }
        // After the loop the hidden-app tab is current, so its add button must be on screen.
        assertTrue(viewWithText(root, mContext.getString(R.string.add_private_app)).isShown());
    }

    /**
     * Inserts one row into the private call log provider; new is always 1 and duration always 30,
     * and only number, date and type vary per call.
     */
    private void call(String number, long date, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("type", type);
        values.put("new", 1);
        values.put("duration", 30);
        mContext.getContentResolver().insert(PrivacyCallLog.CONTENT_URI, values);
    }

    /**
     * Builds a fresh row view (convertView null) for the position and reads its line1 text, which
     * shows the bare number or the resolved contact name.
     */
    private static String line1(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.line1)).getText().toString();
    }

    @Test
    public void privateCallLogShowsNewestFirstWithTheContactsNameAndDials() throws Exception {
        // Alice gets a 2x2 PNG photo so that her rows carry a drawable the recycling check below
        // can compare.
        PrivacyContactEntity alice = new PrivacyContactEntity();
        alice.putDisplayNameIntoEntity("Alice");
        alice.putNumberIntoEntity("5550001");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        alice.putPhotoIntoEntity(png.toByteArray());
        alice.pushIntoContentReslove(mContext.getContentResolver());
        // Dates 1000, 3000 and 2000 go in out of order; newest first gives 5550002 (3000), then
        // 5550001 (2000), then 5550001 (1000).
        call("5550001", 1000L, 1);
        call("5550002", 3000L, 2);
        call("5550001", 2000L, 2);

        ActivityController<PrivacyCallLogActivity> screen = Robolectric.buildActivity(PrivacyCallLogActivity.class).setup();
        PrivacyCallLogActivity log = screen.get();
        final ListView list = (ListView) log.findViewById(android.R.id.list);
        // The query runs asynchronously, so the test waits until all three rows reach the adapter.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // A number with no contact shows the number itself.
        assertEquals("5550002", line1(list, 0));
        // The name lookup finishes later than the row load, so Alice is awaited rather than
        // asserted at once.
        waitFor(() -> "Alice".equals(line1(list, 1)));
        assertEquals("Alice", line1(list, 2));
        // Row 0 still shows the number after the lookup, so Alice's name was not put on the wrong
        // row.
        assertEquals("5550002", line1(list, 0));
        // A row drawn again for a number without contact drops the contact's photo.
        View row = list.getAdapter().getView(1, null, list);
        // Alice's row view is reused as convertView for row 0, which has no contact; its old photo
        // drawable must be replaced.
        ImageView photo = (ImageView) row.findViewById(R.id.call_photo);
        Drawable alicePhoto = photo.getDrawable();
        list.getAdapter().getView(0, row, list);
        assertNotSame(alicePhoto, photo.getDrawable());

        // The call button on row 0 must fire ACTION_CALL with a tel: URI of that row's number.
        list.getAdapter().getView(0, null, list).findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550002", dial.getDataString());

        // A call dated 4000 is added while the screen is up; after the stop and restart cycle the
        // list must be requeried and show it first among four rows.
        call("5550003", 4000L, 1);
        screen.pause().stop().restart().start().resume();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("5550003", line1(list, 0));
        screen.pause();
    }

    @Test
    public void aLookupQueuedJustBeforeAPauseRunsAfterTheResume() throws Exception {
        // A single call from a number that has no contact yet.
        call("5550002", 1000L, 1);
        ActivityController<PrivacyCallLogActivity> screen = Robolectric.buildActivity(PrivacyCallLogActivity.class).setup();
        final ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        // The first lookup finds no contact and its worker ends.
        waitFor(() -> list.getAdapter().getCount() == 1 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("PrivacyCallLogActivity")));
        // Bob is added only after the first worker has ended, so only a new lookup can find him.
        PrivacyContactEntity bob = new PrivacyContactEntity();
        bob.putDisplayNameIntoEntity("Bob");
        bob.putNumberIntoEntity("5550002");
        bob.pushIntoContentReslove(mContext.getContentResolver());
        // Adding the contact alone does not refresh the row; it still shows the number.
        assertEquals("5550002", line1(list, 0));
        // The pause and resume queue a lookup that must still run once the screen is resumed,
        // turning the row into Bob.
        screen.pause().resume();
        waitFor(() -> "Bob".equals(line1(list, 0)));
        screen.pause();
    }

    /**
     * Registers a package whose Main activity carries a MAIN/LAUNCHER filter, so launcher queries
     * return it; the label is set on both the application and the activity.
     */
    private void installLauncherApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(mContext.getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = app;
        main.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.addOrUpdateActivity(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /**
     * Flattens the shown texts of every row into one list; a row with several shown text views
     * would add several entries, and the tests rely on each row showing exactly one, so that an
     * index into this list equals a list position.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).forEach(t -> rows.add(t.getText().toString()));
        }
        return rows;
    }

    @Test
    public void tickedAppsAreHiddenListedAndLaunched() {
        // Three launcher apps are installed; the chooser also lists the app under test itself.
        installLauncherApp("com.example.notes", "Notes");
        installLauncherApp("com.example.bank", "Bank");
        installLauncherApp("com.example.game", "Game");

        ActivityController<PrivateAppActivity> screen = Robolectric.buildActivity(PrivateAppActivity.class).setup();
        PrivateAppActivity hidden = screen.get();
        ListView hiddenList = (ListView) hidden.findViewById(R.id.private_app_list);
        // Nothing is hidden yet, so the hidden-app list starts empty.
        assertEquals(0, hiddenList.getAdapter().getCount());
        hidden.findViewById(R.id.id_add_private_app).performClick();
        Intent select = shadowOf(hidden).getNextStartedActivity();
        // The add button must open PrivateAppSelectListActivity.
        assertEquals(PrivateAppSelectListActivity.class.getName(), select.getComponent().getClassName());

        // The chooser is built with the very intent the add button sent.
        PrivateAppSelectListActivity chooser = Robolectric.buildActivity(PrivateAppSelectListActivity.class, select).setup().get();
        ListView apps = (ListView) chooser.findViewById(R.id.app_list_id);
        // Labels come back sorted alphabetically, and their indices double as list positions in
        // the chooser and in the second chooser below.
        List<String> labels = rows(apps);
        // Every launcher app, this one ("Security") included.
        assertEquals(List.of("Bank", "Game", "Notes", "Security"), labels);
        // performItemClick with a null view ticks rows by position alone.
        apps.performItemClick(null, labels.indexOf("Notes"), 0);
        apps.performItemClick(null, labels.indexOf("Bank"), 0);
        // Going back stores the ticks and finishes the chooser.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());

        // A second chooser, built without the intent, must show the stored ticks: Notes and Bank
        // checked, Game not.
        PrivateAppSelectListActivity again = Robolectric.buildActivity(PrivateAppSelectListActivity.class).setup().get();
        ListView ticked = (ListView) again.findViewById(R.id.app_list_id);
        assertTrue(ticked.isItemChecked(labels.indexOf("Notes")));
        assertTrue(ticked.isItemChecked(labels.indexOf("Bank")));
        assertFalse(ticked.isItemChecked(labels.indexOf("Game")));
        // Unticked, Bank is no longer hidden.
        ticked.performItemClick(null, labels.indexOf("Bank"), 0);
        // Going back stores the untick, leaving only Notes hidden.
        again.onBackPressed();

        // The hidden list is reloaded when the screen comes back through the lifecycle, and now
        // holds only Notes.
        screen.pause().stop().restart().start().resume();
        assertEquals(List.of("Notes"), rows(hiddenList));
        int notes = rows(hiddenList).indexOf("Notes");
        // Tapping a hidden app must launch its Main activity and finish the hidden-app screen.
        hiddenList.performItemClick(null, notes, 0);
        Intent launch = shadowOf(hidden).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launch.getComponent());
        // The default of true means the test passes only if the HideFlag extra is present and set
        // to false.
        assertFalse(launch.getBooleanExtra("HideFlag", true));
        assertTrue(hidden.isFinishing());
    }

    @Test
    public void aHiddenAppWithoutLaunchActivityDoesNothingOnTap() {
        // A hidden-app row is inserted directly for a package that was never installed.
        ContentValues values = new ContentValues();
        values.put(HiddenAppsTableColumns.HIDDEN, "com.example.gone");
        mContext.getContentResolver().insert(HiddenAppsTableColumns.CONTENT_URI, values);
        PrivateAppActivity hidden = Robolectric.buildActivity(PrivateAppActivity.class).setup().get();
        ListView list = (ListView) hidden.findViewById(R.id.private_app_list);
        // With no installed app behind it, the row shows the package name itself.
        assertEquals(List.of("com.example.gone"), rows(list));
        list.performItemClick(null, 0, 0);
        // Tapping it starts nothing and leaves the screen open.
        assertNull(shadowOf(hidden).getNextStartedActivity());
        assertFalse(hidden.isFinishing());
    }
}
