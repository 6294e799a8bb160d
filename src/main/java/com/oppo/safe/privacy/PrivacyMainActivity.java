/*
 * Builds the privacy screen as a tab host with three tabs: call log, contacts and protected apps.
 * Each tab runs its own activity through the tab activity's local activity manager. The tab label
 * string is also the tab id. When the user switches tabs, the activity now shown is told that it
 * has window focus.
 */
package com.oppo.safe.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oppo.app.OppoTabActivity;
import com.oppo.safe.R;
import com.oppo.widget.OppoTabHost;

public class PrivacyMainActivity extends OppoTabActivity implements OppoTabHost.OnTabChangeListener
{
  public static final int TAB_INDEX_SMS = 0;
  public static final int TAB_INDEX_CALLLOG = 1;
  public static final int TAB_INDEX_CONTACTS = 2;
  public static final int TAB_INDEX_FILE = 3;

  private OppoTabHost mTabHost;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mTabHost = getOppoTabHost();
    mTabHost.setOnTabChangedListener(this);

    setupTab();
  }



  public void onTabChanged(String tabId)
  {
    // The tab id passed in is the label string used in newOppoTabSpec, which is also the key of
    // the embedded activity; it is null until that tab has been created.
    final Activity activity = getLocalActivityManager().getActivity(tabId);
    if (activity != null) {
      activity.onWindowFocusChanged(true);
    }
  }

  private void setupTab()
  {
    // Add tab Call log
    Intent callLogIntent = new Intent();
    // Each tab uses its label both as tab id and as indicator text, so two tabs with the same
    // label would share one id.
    callLogIntent.setClass(this, PrivacyCallLogActivity.class);
    mTabHost.addTab(mTabHost
        .newOppoTabSpec(getString(R.string.label_privacy_call_log))
        .setIndicator(getString(R.string.label_privacy_call_log),
                getResources().getDrawable(R.drawable.online_secure_callmsgsafe))
        .setContent(callLogIntent));

    // Add tab Contacts
    Intent contactsIntent = new Intent();
    contactsIntent.setClass(this, PrivacyContactListActivity.class);
    mTabHost.addTab(mTabHost
        .newOppoTabSpec(getString(R.string.label_privacy_contacts))
        .setIndicator(getString(R.string.label_privacy_contacts),
                getResources().getDrawable(R.drawable.online_secure_callmsgsafe))
        .setContent(contactsIntent));

    Intent appsIntent = new Intent();
    appsIntent.setClass(this, PrivateAppActivity.class);
    mTabHost.addTab(mTabHost
        .newOppoTabSpec(getString(R.string.label_privacy_protected_apk))
        .setIndicator(getString(R.string.label_privacy_protected_apk),
                getResources().getDrawable(R.drawable.online_secure_callmsgsafe))
        .setContent(appsIntent));

  }

}
