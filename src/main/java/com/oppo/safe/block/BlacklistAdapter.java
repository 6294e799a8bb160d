/*
 * Cursor adapter that draws blacklist rows from a cursor built with BlacklistMarkListActivity's
 * projection. newView inflates a row and caches its child views in a tag holder. bindView reads
 * the row, hands the number to ContactNameLoader, and enables or greys out the views. The owning
 * screen must forward onResume, onPause and onStop so the loader follows its lifecycle. onResume
 * also rereads the global switch that decides whether rows appear enabled.
 */
package com.oppo.safe.block;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.oppo.safe.ContactNameLoader;
import com.oppo.safe.ContactViews;
import com.oppo.safe.R;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.block.widget.CheckedListItemView;

public class BlacklistAdapter extends ResourceCursorAdapter {

    private final static boolean DBG = true;

    private final static boolean DEFAULT_CHECK_VISIBLE = true;

    private static final String SEPARATOR = ",";

    private Thread mCallerIdThread;

    private boolean mLoading = true;

    /**
     * Cached blacklist switch, refreshed only in onResume. It starts false, so rows draw greyed
     * out and areAllItemsEnabled reports false until onResume has run.
     */
    private boolean mIsAllItemEnabled = false;

    private boolean mFirst;

    private static final String LOG_TAG = "BlacklistAdapter";

    private volatile boolean mDone;

    public ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    private static final int START_THREAD = 2;

    private static final int REDRAW = 1;

    private Context mContext;

    private ContactNameLoader<ContactViews> mContactInfoLoader;

    /**
     * Holder stored as each row's tag. It extends ContactViews so the same object can be passed
     * straight to ContactNameLoader.load.
     */
    static final class BlacklistItemViews extends ContactViews {
        TextView idView;

        ImageView blockCallView;
        ImageView blockSmsView;
    }

    /**
     * Lets the owner decide, on each getView call, whether check marks show. A null owner falls
     * back to always visible.
     */
    public interface ICheckVisible {
        boolean getCheckVisible();
    }

    private ICheckVisible mCheckVisible;

    /**
     * Passing null for checkVisible makes check marks always visible (DEFAULT_CHECK_VISIBLE). The
     * adapter starts with no cursor; one arrives through changeCursor.
     */
    public BlacklistAdapter(Context context, ICheckVisible checkVisible) {
        super(context, R.layout.oppo_blacklist_item, null);
        mContext = context;
        mCheckVisible = checkVisible;
        mPreDrawListener = null;

        mContactInfoLoader = new ContactNameLoader<ContactViews>(context);
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void onResume() {
        // A switch change made while the screen is paused only appears after the next resume.
        mIsAllItemEnabled = ConfigUtils.getSwitchSatus(getContext());
        mContactInfoLoader.resume();
    }

    public void onPause() {
        mContactInfoLoader.pause();
    }

    public void onStop() {
        mContactInfoLoader.stop();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns the cached switch as a single answer for the whole list. No per-row isEnabled
        // override exists here.
        return mIsAllItemEnabled;
    }

    private boolean getCheckButtonVisible() {
        return mCheckVisible == null ? DEFAULT_CHECK_VISIBLE : mCheckVisible.getCheckVisible();
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        final BlacklistItemViews views = new BlacklistItemViews();

        views.nameView = (TextView) view.findViewById(R.id.oppo_item_name);
        views.numberView = (TextView) view.findViewById(R.id.oppo_item_number);
        views.idView = (TextView) view.findViewById(R.id.oppo_item_id);
        views.blockCallView = (ImageView) view.findViewById(R.id.block_call_img);
        views.blockSmsView = (ImageView) view.findViewById(R.id.block_sms_img);
        // bindView reads this tag back with a cast, so every row it binds must have been created
        // by this newView.
        view.setTag(views);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the oppo_blacklist_item layout root to be a CheckedListItemView.
        // Visibility is set again on every call, so recycled rows follow the current ICheckVisible
        // answer.
        CheckedListItemView view = (CheckedListItemView) super.getView(position, convertView,
                parent);
        view.setCheckMarkVisibility(getCheckButtonVisible());

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        log("bindView, pos = " + c.getPosition() + ", mIsAllItemEnabled = " + mIsAllItemEnabled);
        try {
            final BlacklistItemViews views = (BlacklistItemViews) view.getTag();

            // Columns are read by the index constants of BLACKLIST_PROJECTION, so the cursor must
            // use that exact column order.
            final String number = c.getString(BlacklistMarkListActivity.NUMBER_COLUMN_INDEX);
            final String name = c
                    .getString(BlacklistMarkListActivity.NAME_COLUMN_INDEX);
            final int type = c.getInt(BlacklistMarkListActivity.TYPE_COLUMN_INDEX);

            // The holder and number go to the loader, which runs only while the owner keeps it
            // resumed.
            mContactInfoLoader.load(views, number);
            // With the switch on, name and number are enabled and the icons follow type. For
            // example, type 3 enables both icons. A type outside 1 to 3 leaves both icons as the
            // recycled row last had them.
            if (mIsAllItemEnabled) {
                views.nameView.setEnabled(true);
                views.numberView.setEnabled(true);

                // block type: 1 = sms, 2 = call, 3 = both
                switch (type) {
                    case 1:
                        views.blockSmsView.setEnabled(true);
                        views.blockCallView.setEnabled(false);
                        break;
                    case 2:
                        views.blockSmsView.setEnabled(false);
                        views.blockCallView.setEnabled(true);
                        break;
                    case 3:
                        views.blockSmsView.setEnabled(true);
                        views.blockCallView.setEnabled(true);
                        break;
                }

            } else {
                // With the switch off, every view is greyed out whatever the row's type.
                views.blockCallView.setEnabled(false);
                views.blockSmsView.setEnabled(false);

                views.nameView.setEnabled(false);
                views.numberView.setEnabled(false);
            }
        } catch (Exception e) {
            // Any exception, such as a cursor lacking a column, is swallowed here. The row may
            // then keep content from its previous use.
            log("bindView() occur exceptions!");
        }
    }

    private void log(String message) {
    }
}
