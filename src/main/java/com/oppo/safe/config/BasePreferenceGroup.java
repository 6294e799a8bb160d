/*
 * Holds the activity it is built with and forwards preference lookups, strings and dialog requests
 * to it. The lifecycle hooks are empty, so subclasses override only the ones they need.
 */
package com.oppo.safe.config;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.oppo.safe.uimanager.IActivityLifeCycle;

/**
 * A group of preferences on a PreferenceActivity, driven by the activity's lifecycle. Dialogs go
 * through the activity, whose onCreateDialog asks its ActivityDialogManager.
 */
public abstract class BasePreferenceGroup implements IActivityLifeCycle {

    protected PreferenceActivity mActivity;

    public BasePreferenceGroup(PreferenceActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * PreferenceActivity.findPreference is deprecated, hence the suppression; it returns null when
     * no preference has this key.
     */
    @SuppressWarnings("deprecation")
    protected Preference findPreference(CharSequence key) {
        return mActivity.findPreference(key);
    }

    protected String getString(int resId) {
        return mActivity.getString(resId);
    }

    @SuppressWarnings("deprecation")
    protected void showDialog(int id) {
        mActivity.showDialog(id);
    }

    /**
     * The activity's boolean result, whether the dialog was shown, is dropped.
     */
    protected void showDialog(int id, Bundle args) {
        mActivity.showDialog(id, args);
    }
}
