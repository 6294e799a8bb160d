/*
 * Stand-in: the phone maker's option menu bar com.oppo.widget.OppoOptionMenuBar from its framework,
 * which the ROM supplies on a device. Not part of the app. A row of OppoMenuItem buttons, one per
 * item of a menu resource (its title, visibility and enabled state), reported to its
 * OnOptionsItemSelectedListener when clicked.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

public class OppoOptionMenuBar extends LinearLayout implements View.OnClickListener {

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(OppoMenuItem item);
    }

    private OnOptionsItemSelectedListener mListener;

    public OppoOptionMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the items with those of the menu resource; showIcons also shows each item's icon. */
    public void setMenuItems(int menuRes, boolean showIcons) {
        removeAllViews();
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            OppoMenuItem item = new OppoMenuItem(getContext(), menuItem.getItemId());
            item.setText(menuItem.getTitle());
            if (showIcons) {
                item.setCompoundDrawablesWithIntrinsicBounds(null, menuItem.getIcon(), null, null);
            }
            item.setVisibility(menuItem.isVisible() ? VISIBLE : GONE);
            item.setEnabled(menuItem.isEnabled());
            item.setOnClickListener(this);
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedListener listener) {
        mListener = listener;
    }

    public void setMenuItemVisible(int itemId, boolean visible) {
        View item = findViewById(itemId);
        if (item != null) {
            item.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setMenuItemEnabled(int itemId, boolean enabled) {
        View item = findViewById(itemId);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /** Lays the row out again after items were shown, hidden, enabled or disabled. */
    public void invalidateOptionMenuBar() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onOptionsItemSelected((OppoMenuItem) v);
        }
    }
}
