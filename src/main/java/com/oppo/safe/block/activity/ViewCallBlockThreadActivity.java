/*
 * Lists the blocked calls for one number, taken from the URI the activity was started with, newest
 * first, and shows each call's date and time. The header resolves the number through a contacts
 * PhoneLookup and falls back to a phone location string when no name is found. Each onResume
 * cancels any pending query and starts a fresh async one, and the result goes to the base class's
 * changeCursor; an empty result finishes the activity. A row's context menu deletes the record
 * from the firewall call log, or first copies it into the system call log as a missed call and
 * then deletes it.
 */
package com.oppo.safe.block.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.common.BaseCursorActivity;
import com.oppo.safe.utils.SecureUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @function 拨打线程会话消息显示
 */
public class ViewCallBlockThreadActivity extends BaseCursorActivity {
    private static final String TAG = "ViewCallBlockThreadActivity";
    
	private static final boolean DEBUG = true;
    
    private static final int TOKEN_QUERY = 999;

    private ViewThreadAdapter mAdapter;

    private ListView mListView;

    /**
     * Stays empty if the intent URI has no path segments; the contact lookup then runs on an empty
     * number.
     */
    private String mNumber="";
	
    private MyQueryHandler mQueryHandler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_call_block_thread);
        setupView();

        // Created after setupView so the list exists; getAdapter returns it to the base class.
        mAdapter = new ViewThreadAdapter(this, null);
        mListView.setAdapter(mAdapter);

    }
    @Override
    protected void onResume() {
        super.onResume();
        startQuery();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        closeCursor();
    }
    
    @SuppressWarnings("deprecation")
	protected void startQuery() {
		if (mQueryHandler != null) {
			mQueryHandler.cancelOperation(TOKEN_QUERY);
		}
		mQueryHandler=new MyQueryHandler(getContentResolver());
        Uri uri=getIntent().getData();
        // Sorting by date DESC puts the most recent blocked call at the top.
        mQueryHandler.startQuery(TOKEN_QUERY, null, uri, ThreadQuery.PROJECT, null, null,
                    "date DESC");

    }
    
    private void setupView() {

        mListView = (ListView) findViewById(R.id.list);
        setupTitle();
        mListView.setOnCreateContextMenuListener(this);
    }
    
    private void setupTitle() {
        Uri uri=getIntent().getData();
        ContentResolver resolver=getContentResolver();
        List<String>segments=uri.getPathSegments();
        int size=segments.size();
        if(size>=1){
        	// The number is the URI's last path segment.
        	mNumber=uri.getLastPathSegment();
        }
        
        final String[] PHONES_PROJECTION = new String[] {
            "display_name",};
        final int NAME_COLUMN_INDEX = 0;
        
        String name="";
        
		// Only the first match's display name is used; if there is no match or the cursor is null,
		// name stays empty.
		Cursor cur = resolver.query( 
	            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber)),
				PHONES_PROJECTION, null,null, null); 
		if (cur != null) {
			if (cur.moveToFirst()) {
				name = cur.getString(NAME_COLUMN_INDEX);
			}
			cur.close();
		}
        TextView nameOrBelog = (TextView) findViewById(R.id.name_or_address);
        TextView numberView = (TextView) findViewById(R.id.number);
        // No contact name means the header shows the number's location instead.
        if(name.equals("")){
        	String address = SecureUtils.getPhoneLocation(this,mNumber);
        	nameOrBelog.setText(address);
            }else{
            nameOrBelog.setText(name);
            }
            numberView.setText(mNumber);

    }

    @Override
    protected CursorAdapter getAdapter() {
        return mAdapter;
    }
    
    
    private class MyQueryHandler extends AsyncQueryHandler {
        public MyQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	
            // A null cursor counts as zero rows. When deleting the last record makes the requery
            // return 0 rows, the screen closes.
            if (TOKEN_QUERY == token) {
        	int cnum=0;
        	if(cursor == null){
        		cnum=0;
        	    }else{
                cnum = cursor.getCount();
        	    }

                changeCursor(cursor);

                if (cnum == 0) {
                    finish();
                }
            }
        }

    }

    
    /**
     * Used as menu item ids, matched in onContextItemSelected.
     */
    private final int DELETE_ITEM=0;
    private final int RECOVER_ITEM=1;
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
    	menu.setHeaderTitle(mNumber);

        AdapterView.AdapterContextMenuInfo info;
        // A menuInfo that is not an AdapterContextMenuInfo leaves a menu with only the title.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        long id = info.id;
        // The row id is also stored as the group id, cast to int.
        menu.add((int) id, DELETE_ITEM, 0, R.string.oppo_menu_delete);
        menu.add((int) id, RECOVER_ITEM, 0, R.string.oppo_menu_recover_to_call_history);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
            // Header views are subtracted so the list position maps onto the adapter's position.
            int position = info.position - mListView.getHeaderViewsCount();
            int id=item.getItemId();

            switch (id){
            case DELETE_ITEM:
            	deleteRecord(position);
            	break;
            case RECOVER_ITEM:
            	// Recovery must come first because it reads the row by id before deleteRecord
            	// removes it.
            	recoverRecord(position);
            	deleteRecord(position);
                break;
            }
        }
        return true;
    }
    
    private void deleteRecord(int position){
    	// Uses the overridden getItemId, which yields 0 if the cursor cannot reach this position.
    	String recordId = String.valueOf(mAdapter.getItemId(position));

    	ContentResolver resolver=getContentResolver();
    	resolver.delete(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,"_id= ?",new String[]{ 
    		    recordId });
    	// Requeries after every delete, so the recover path also refreshes only once.
    	startQuery();
    }

    private void recoverRecord(int position){
    	String recordId = String.valueOf(mAdapter.getItemId(position));
    	ContentResolver resolver=getContentResolver();
    	// Re-reads the record from the firewall call log by _id, using the same projection as the
    	// list.
    	Cursor userCur = resolver.query(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
                ThreadQuery.PROJECT, "_id= ?",
                new String[]{ recordId }, null);
    	if (userCur != null) {
    		if(userCur.moveToFirst()){
    			ContentValues values = new ContentValues(4);
    			values.put(CallLog.Calls.NUMBER, userCur.getString(ThreadQuery.NUMBER_COLUMN_INDEX));
    			values.put(CallLog.Calls.DATE, userCur.getLong(ThreadQuery.DATE_COLUMN_INDEX));
    			values.put(CallLog.Calls.DURATION, userCur.getLong(ThreadQuery.DURATION_INDEX));
    			// A blocked call rang unanswered, so it goes back as a missed call.
    			values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
    			resolver.insert(CallLog.Calls.CONTENT_URI, values);
    		}
    		userCur.close();
    	}
    }
    
    /**
     * Column order in PROJECT must match the index constants below, which are read positionally.
     */
    private interface ThreadQuery {
        String[] PROJECT = new String[]{
                                        "_id",
                                        "number",
                                        "date",
                                        "name",
                                        "photo_id",
                                        "new",
                                        "duration",
        };
        
        static final int ID_COLUMN_INDEX = 0;
        static final int NUMBER_COLUMN_INDEX=1;
        static final int DATE_COLUMN_INDEX = 2;
        static final int CALLER_NAME_COLUMN_INDEX=3;
        static final int PHOTO_ID_INDEX =4;
        static final int INDEX_NEW=5;
        static final int DURATION_INDEX=6;
    }
    
    private class ViewThreadAdapter extends CursorAdapter   {
    	/**
    	 * Dates and times are formatted in the default locale and time zone.
    	 */
    	private SimpleDateFormat mDateformat = new SimpleDateFormat("yyyy-MM-dd");
    	private SimpleDateFormat mTimeforamt = new SimpleDateFormat("HH:mm:ss");

        public ViewThreadAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // The date column is read as epoch milliseconds and split into separate time and date
            // strings.
            long timeL = cursor.getLong(ThreadQuery.DATE_COLUMN_INDEX);
            Date date = new Date(timeL);
            String time = mTimeforamt.format(date);
            String dateS = mDateformat.format(date);
            holder.time.setText(time);
            holder.date.setText(dateS);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_call_thread, null);
            ViewHolder holder = new ViewHolder();
            holder.time=(TextView) view.findViewById(R.id.text_time);
            holder.date=(TextView) view.findViewById(R.id.text_date);
            view.setTag(holder);
            return view;
        }
        
		@Override
		public long getItemId(int position) {
			// Reads _id from the cursor instead of CursorAdapter's row-id column; returns 0 when
			// data is invalid or the position is out of range.
			return (!mDataValid || mCursor == null || !mCursor
					.moveToPosition(position)) ? 0L : mCursor
					.getLong(ThreadQuery.ID_COLUMN_INDEX);
		}

    }
    
    /**
     * Caches a row's two text views as the view tag so bindView skips the lookups.
     */
    private class ViewHolder {
        TextView time;
        TextView date;
    }
}
