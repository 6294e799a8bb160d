/*
 * Buttons and panels are paired by index. onCreate registers each button with its panel's view id,
 * and onBtnTableChanged maps a chosen button id back to that index for the panel switcher.
 * Activity results and the options menu are forwarded to the switcher, and dialog requests are
 * offered to each panel in turn until one builds the dialog.
 */
package com.oppo.safe.block;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.oppo.safe.R;
import com.oppo.safe.widget.BaseTabView;
import com.oppo.safe.widget.ButtonTabActivity;

/**
 * The block tab: the blocked-SMS log, the blocked-call log and the blacklist, one panel each, with
 * a button each above them. A button shows its panel; a fling between panels lights the panel's
 * button. As the panels' host it hands them activity results, the options menu and the dialogs
 * they ask for.
 */
public class BlockMainActivity extends ButtonTabActivity {

    private static final String TAG = "BlockMainActivity";
    private static final boolean DEBUG = true;

    /** The buttons, in the order of their panels in the panel switcher. */
    private static final int[] TAB_IDS = {
            R.id.block_sms_log, R.id.block_call_log, R.id.black_list };
    /**
     * Panel view ids, index-aligned with TAB_IDS; both arrays must keep the same length and order.
     */
    private static final int[] TAB_VIEW_IDS = {
            R.id.view_block_sms_record, R.id.view_block_call_record, R.id.view_black_list };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            mBtnTablHoster.addTab(TAB_IDS[i], TAB_VIEW_IDS[i]);
        }
        // Only shown here: onResume resumes the panel.
        mBtnTablHoster.setDefaultView(TAB_IDS[0]);
    }

    @Override
    public void onBtnTableChanged(int tabId, boolean needResume) {
        // A button id that is not in TAB_IDS leaves the current panel unchanged.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == tabId) {
                mPanelSwitcher.setCurrentIndex(i, needResume);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPanelSwitcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The default asks the parent (the main screen's tabs) for its items.
        super.onPrepareOptionsMenu(menu);
        // The switcher's answer decides whether the menu is shown; the result of super is ignored.
        return mPanelSwitcher.onPrepareOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Panels are asked in TAB_IDS order and the first non-null dialog wins, so dialog ids must
        // be unique across panels. The activity's default runs only when no panel builds the
        // dialog.
        for (int viewId : TAB_VIEW_IDS) {
            Dialog dialog = ((BaseTabView) findViewById(viewId)).createDialog(id, args);
            if (dialog != null) {
                return dialog;
            }
        }
        return super.onCreateDialog(id, args);
    }
}
