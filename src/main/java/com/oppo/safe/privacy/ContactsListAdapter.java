/*
 * Fills list items from a contacts cursor whose columns follow ContactsListProject, showing a
 * photo, name, number and delete button for each row. newView inflates each item and keeps its
 * child views in a holder on the view tag, and bindView reads that holder back when it fills the
 * row. For each row it binds, bindView runs a separate query on the private contacts data table,
 * keyed by the row id, to get the number. It passes the photo blob to ContactsPhotoLoader. A click
 * on the delete button reports that row id through the listener given to setOnDeleteBtnClicked.
 */
package com.oppo.safe.privacy;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safeconstants.privacy.PrivacyContactsContract;

public class ContactsListAdapter extends CursorAdapter {

    private static final String TAG = "ContactsListAdapter";
    private static final boolean DEBUG = true;

    private Context mContext;

    private onDeleteListener mListener;

    /**
     * Holder for one item's child views, filled in newView so that bindView need not search the
     * layout again each time a view is reused.
     */
    public static class ContactListItemCache {
        ImageView photoView;
        TextView nameView;
        TextView numberView;
        Button cancelButton;
    }

    /**
     * Projection expected of the cursor passed in; each INDEX constant is the position of its
     * column in PROJECT, so the two must change together.
     */
    public interface ContactsListProject {
        String[] PROJECT = {
                "_id",
                "display_name",
                "photo",
        };

        int INDEX_ID = 0;
        int INDEX_NAME = 1;
        int INDEX_PHOTO = 2;
    }

    public ContactsListAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Works only with views made by newView, because that is where this tag is set.
        final ContactListItemCache cache = (ContactListItemCache) view.getTag();
        String name = cursor.getString(ContactsListProject.INDEX_NAME);
        long id = cursor.getLong(ContactsListProject.INDEX_ID);
        // One provider query runs per bound row on the calling thread; when the row has no data
        // entry the helper returns null and the number view is left empty.
        String number = getNumberFromDataTable(id);
        byte[] photoBytes = cursor.getBlob(ContactsListProject.INDEX_PHOTO);
        ContactsPhotoLoader.attachBytesForImageView(photoBytes, cache.photoView);
        cache.nameView.setText(name);
        cache.numberView.setText(number);
        // The row id is stored on the button as a Long so the click listener below knows which row
        // was tapped.
        cache.cancelButton.setTag(cursor.getLong(ContactsListProject.INDEX_ID));
        cache.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is read at click time, so a listener set after binding still gets
                // clicks; with none set, the click is ignored. A tag that is not a Long is
                // reported as null.
                if (null != mListener) {
                    Object obj = v.getTag();
                    if (null != obj && obj instanceof Long) {
                        mListener.onDeleteBtnClicked((Long) obj);
                    } else {
                        mListener.onDeleteBtnClicked(null);
                    }
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_privacy_contact_list, null);
        final ContactListItemCache cache = new ContactListItemCache();
        cache.photoView = (ImageView) view.findViewById(R.id.icon);
        cache.nameView = (TextView) view.findViewById(R.id.name);
        cache.numberView = (TextView) view.findViewById(R.id.number);
        cache.cancelButton = (Button) view.findViewById(R.id.cancel);

        view.setTag(cache);
        return view;
    }

    /**
     * Returns data1 of the first data row of the raw contact contactId, or null when there is
     * none. The cursor is closed on both paths.
     */
    public String getNumberFromDataTable(long contactId) {
        Cursor dataCursor = mContext.getContentResolver().query(
                PrivacyContactsContract.Data.CONTENT_URI, new String[]{
                        "data1"
                },
                "raw_contact_id=?", new String[]{String.valueOf(contactId)},
                null);
        if (!dataCursor.moveToFirst()) {
            dataCursor.close();
            return null;
        }
        int index = dataCursor.getColumnIndex("data1");
        String numString = dataCursor.getString(index);
        dataCursor.close();
        return numString;
    }

    public void setOnDeleteBtnClicked(onDeleteListener listener) {
        mListener = listener;
    }

    public interface onDeleteListener {
        void onDeleteBtnClicked(Long rawContactId);
    }

}
