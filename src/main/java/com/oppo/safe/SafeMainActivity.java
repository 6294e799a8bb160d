/*
 * Hosts three tabs, each running its own activity, plus an options menu whose single quit item
 * opens a confirmation dialog. Confirming sets the ConfigUtils switch status to false, cancels the
 * notification, clears the notification_switch preference and finishes. onCreate prepares the
 * window and tab host before setupTab adds the tabs, then may select the block tab when unread
 * blocked calls or messages exist. SecureSafeApp reads the same preference key, so clearing it
 * here stops its broadcast receiver from reposting the notification.
 */
package com.oppo.safe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.oppo.app.OppoTabActivity;
import com.oppo.safe.block.BlockMainActivity;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.block.utils.BlockUtils;
import com.oppo.safe.privacy.PrivacyProtectMainActivity;
import com.oppo.widget.OppoTabHost;

/**
 * this is the main activity class of ics security in phone
 *
 */
public class SafeMainActivity extends OppoTabActivity implements OppoTabHost.OnTabChangeListener {
    private final String TAG = "SafeMainActivity";
    private boolean DEBUG = true;

    /**
     * Index of the first tab that setupTab adds, the harassment block tab, so the tab order in
     * setupTab must stay in step with it.
     */
    private static final int INDEX_TAB_BLOCK = 0;
    private static final int DIALOG_QUIT = 10000;
    private static final int ITEM_QUIT = Menu.FIRST;

    /**
     * This is the same default-preference key that SecureSafeApp reads to decide whether to repost
     * the notification.
     */
    private static final String KEY_NOTIFICATION_SWITCH = "notification_switch";
    private OppoTabHost mTabHost;
    SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature is requested before setupTab adds any tab content, because window feature
        // requests must come before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mTabHost = getOppoTabHost();
        mTabHost.setCanFlip(false);
        mTabHost.setOnTabChangedListener(this);

        setupTab();
    }

    private void setupTab() {
        Intent preIntent = new Intent(this, BlockMainActivity.class);
        mTabHost.addTab(mTabHost
                .newOppoTabSpec(getString(R.string.harassment_block))
                .setIndicator(getString(R.string.harassment_block),
                        getResources().getDrawable(R.drawable.harassment_block_tab_selector))
                .setContent(preIntent));

        preIntent = new Intent(this, PrivacyProtectMainActivity.class);
        mTabHost.addTab(mTabHost
                .newOppoTabSpec(getString(R.string.oppo_security_settings_private_protect))
                .setIndicator(getString(R.string.oppo_security_settings_private_protect),
                        getResources().getDrawable(R.drawable.privacy_protect_tab_selector))
                .setContent(preIntent));

        preIntent = new Intent(this, ConfigActivity.class);
        mTabHost.addTab(mTabHost.newOppoTabSpec(getString(R.string.config_activity_label))
                .setIndicator(getString(R.string.config_activity_label),
                        getResources().getDrawable(R.drawable.settings_tab_selector))
                .setContent(preIntent));

        // This runs after all three tabs exist, so index 0 refers to the block tab.
        setCurrentTab();
    }

    private void setCurrentTab() {
        // The block tab is selected only when either unread count is non-zero. With 0 and 0, the
        // tab host keeps whatever tab is already current.
        if (BlockUtils.getAllUnReadBlockCallCount(getContentResolver()) != 0 ||
                BlockUtils.getAllUnReadBlockSmsCount(getContentResolver()) != 0) {
            mTabHost.setCurrentTab(INDEX_TAB_BLOCK);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(R.id.safe_main_option_menu_group_id, ITEM_QUIT, 0, getString(R.string.safe_main_out))
                .setIcon(R.drawable.online_secure_traffic_exit);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items in this menu group are always consumed, even unknown ids that fall to the empty
        // default. Items from other groups go to the superclass.
        boolean result = true;

        if (R.id.safe_main_option_menu_group_id == item.getGroupId()) {
            switch (item.getItemId()) {
                case ITEM_QUIT:
                    actionClickQuit();
                    break;
                default:
                    break;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void actionClickQuit() {
        showDialog(DIALOG_QUIT);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // It stays null for any id other than DIALOG_QUIT, which tells the activity there is no
        // dialog for that id. A managed dialog is built once and reused on later showDialog calls.
        AlertDialog dialog = null;
        switch (id) {
            case DIALOG_QUIT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.safe_main_out_tip)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.safe_main_out_tip_content)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                closeAllMornitor();
                            }
                        })
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                break;
            default:
                break;
        }

        return dialog;
    }

    /**
     * The switch status is turned off first, then the notification and its preference flag are
     * cleared, and only then is the activity finished.
     */
    private void closeAllMornitor() {
        closeIntercept();
        closeNotify();
        finish();
    }

    private void closeNotify() {
        cancelNotification();
        // update SharedPreferences to close Notify
        SharedPreferences.Editor e = mSharedPrefs.edit();
        e.putBoolean(KEY_NOTIFICATION_SWITCH, false);
        // commit writes synchronously, so the flag is stored before finish runs.
        e.commit();
    }

    private void cancelNotification() {
        NotificationManager nm =(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes only a notification posted under the id R.string.app_name, which is a
        // resource id reused as the notification id.
        nm.cancel(R.string.app_name);
    }

    private void closeIntercept() {
        ConfigUtils.updateSwitchStatus(this, false);
    }
}
