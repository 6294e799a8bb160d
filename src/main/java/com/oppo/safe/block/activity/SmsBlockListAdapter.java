/*
 * Binds rows of the blocked-SMS query to list items: newView inflates a row and stores its child
 * views in a ListItemCache tag, and bindView reads the cursor through the INDEX constants and
 * fills those cached views. The column positions follow PROJECT, which the activity passes as the
 * query projection, so the constants and the array must stay in the same order. An optional
 * contact loader, set after construction, is handed each row's address view and number.
 */
package com.oppo.safe.block.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.safe.ContactInfoLoader;
import com.oppo.safe.R;
import com.oppo.safe.utils.DataFormater;

public class SmsBlockListAdapter extends CursorAdapter {

    private static final boolean DEBUG = true;

    private static final String TAG = "SmsBlockListAdapter";

    /**
     * Array order fixes the INDEX values below; "_id" is included because CursorAdapter requires
     * that column.
     */
    public static final String[] PROJECT = new String[] { "address",
            "firewall_log_time", "read",
            "body", "_id" };

    public static final int INDEX_ADDRESS = 0;

    /**
     * Reads the "firewall_log_time" column.
     */
    public static final int INDEX_DATE = 1;

    public static final int INDEX_READ = 2;

    public static final int INDEX_BODY = 3;

    private DataFormater mDateFormater;

    private ContactInfoLoader mContactInfoLoader;

    static public final class ListItemCache {

        public TextView mAddress;

        public TextView mContent;

        public TextView mDate;

        public ImageView mPhotoView;

        public ImageView mUnreadIndicator;
    }

    public SmsBlockListAdapter(Context context, Cursor c) {
        super(context, c);
        mDateFormater = new DataFormater(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the ListItemCache stored by newView, so binding needs no findViewById calls.
        final ListItemCache itemCache = (ListItemCache) view.getTag();
        final String address = cursor.getString(INDEX_ADDRESS);
        final String content = cursor.getString(INDEX_BODY);
        final long date = cursor.getLong(INDEX_DATE);
        final long read = cursor.getLong(INDEX_READ);
        itemCache.mAddress.setText(address);
        itemCache.mContent.setText(content);
        itemCache.mDate.setText(mDateFormater.formatDate(date));
        // A read value of 0 shows the unread indicator; any other value hides it.
        itemCache.mUnreadIndicator.setVisibility(read == 0 ? View.VISIBLE : View.GONE);
        // The loader stays null until setContactLoader is called; without it the row shows only
        // the number set above.
        if (mContactInfoLoader != null) {
            mContactInfoLoader.load(itemCache.mAddress, address);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sms_block_list, null);
        ListItemCache itemCache = new ListItemCache();
        itemCache.mAddress = (TextView) view.findViewById(R.id.address);
        itemCache.mContent = (TextView) view.findViewById(R.id.content);
        itemCache.mDate = (TextView) view.findViewById(R.id.date);
        itemCache.mPhotoView = (ImageView) view.findViewById(R.id.icon);
        itemCache.mUnreadIndicator = (ImageView) view.findViewById(R.id.unread_indicator);
        view.setTag(itemCache);
        return view;
    }

    public void setContactLoader(ContactInfoLoader loader) {
        mContactInfoLoader = loader;
    }
}
