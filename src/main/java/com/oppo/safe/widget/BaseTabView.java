/*
 * The lifecycle, menu and result hooks are empty defaults for subclasses to override. Dialog
 * creation goes from createDialog to onCreateDialog(id, args) to onCreateDialog(id), so a subclass
 * may override either form. showDialog and removeDialog go to the holding activity, which must be
 * the view's context.
 */
package com.oppo.safe.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

/**
 * A panel of a PanelSwitcher: a screen's work done in a view. PanelSwitcher hands it the activity's
 * lifecycle, menu and result calls; what an activity does for itself (starting activities, managed
 * dialogs) it asks of the activity that holds it, whose onCreateDialog hands the ids back through
 * createDialog. The dialog ids of the panels of one activity must differ, as the activity keeps
 * its managed dialogs by id.
 */
public class BaseTabView extends LinearLayout {

    public BaseTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * The data shown may have changed: subclasses query again.
     */
    protected void onDataSetChanged() {
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Null means this panel has no dialog with that id.
     */
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    /**
     * As in Activity, the default asks onCreateDialog(int).
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        return onCreateDialog(id);
    }

    /**
     * Called by the activity's onCreateDialog: the panel's dialog for this id, or null.
     */
    public Dialog createDialog(int id, Bundle args) {
        // The public entry point for the activity; the protected hooks stay overridable but hidden
        // from other callers.
        return onCreateDialog(id, args);
    }

    protected void showDialog(int id) {
        getActivity().showDialog(id);
    }

    protected boolean showDialog(int id, Bundle args) {
        return getActivity().showDialog(id, args);
    }

    protected void removeDialog(int id) {
        getActivity().removeDialog(id);
    }

    public void startActivity(Intent intent) {
        // Goes through the context, which is the holding activity, so the new screen starts from
        // it.
        getContext().startActivity(intent);
    }

    public ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    private Activity getActivity() {
        // The cast throws ClassCastException when the view was inflated with a context that is not
        // an Activity, such as a wrapping theme context. Every dialog call goes through here.
        return (Activity) getContext();
    }
}
