/*
 * Lists the blocked text messages for one sender, newest first, and lets the user delete each one
 * or move it into the SMS inbox. The list rows come from the content URI in the launching intent.
 * The header resolves the URI's last path segment to a contact name, or to a phone location string
 * when no contact matches. Every resume, and every delete, re-runs the list query through an
 * AsyncQueryHandler. Its completion swaps the adapter's cursor and closes the screen once no rows
 * remain.
 */
package com.oppo.safe.block.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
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

public class ViewSmsBlockThreadActivity extends BaseCursorActivity {

	private static final boolean DEBUG = true;
	private static final String TAG = "ViewSmsBlockThreadActivity";
	/**
	 * Token that ties the list query to onQueryComplete; a result carrying any other token only
	 * has its cursor closed.
	 */
	private static final int TOKEN_QUERY = 0x378;
	private ViewThreadAdapter mAdapter;
	private ListView mListView;
	private final int DELETE_ITEM = 0;
	private final int RECOVER_ITEM = 1;
	/**
	 * Sender number taken from the URI's last path segment; it stays empty if the URI has no
	 * segments, and it also serves as the context menu title.
	 */
	private String mNumber = "";
	private MyQueryHandler mQueryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_sms_block_thread);
		setupView();

		mAdapter = new ViewThreadAdapter(this, null);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Re-querying on every resume keeps the list current after returning to this screen.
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
	protected void startQuery() {
		// Cancelling the previous handler's pending query drops its result, so an older cursor
		// cannot replace the one from this newer query.
		if (mQueryHandler != null)
			mQueryHandler.cancelOperation(TOKEN_QUERY);

		mQueryHandler = new MyQueryHandler(getContentResolver());
		Uri uri = getIntent().getData();
		// The rows come back in ThreadQuery.PROJECT column order, which the INDEX constants and
		// the adapter rely on.
		mQueryHandler.startQuery(TOKEN_QUERY, null, uri, ThreadQuery.PROJECT,
				null, null, "date DESC");
	}

	@Override
	protected CursorAdapter getAdapter() {
		return mAdapter;
	}
	private void setupView(){
		mListView = (ListView) findViewById(android.R.id.list);
		setupTitle();
		mListView.setOnCreateContextMenuListener(this);
	}
	private void setupTitle(){
		Uri uri = getIntent().getData();
		ContentResolver resolver = getContentResolver();
		List<String> segs = uri.getPathSegments();
		String name = "";
		// Only the last segment is used, so a URI ending in /5551234 gives the number "5551234".
		if (segs.size() >= 1)
			mNumber = uri.getLastPathSegment();
		
		String[] PHONES_PROJECTION = new String[] { android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		// The phone lookup filter matches the number against contacts, and the display name of the
		// first match becomes the title.
		Cursor cursor = resolver.query(Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber)),
				PHONES_PROJECTION, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		
		TextView nameOrBelog = (TextView)findViewById(R.id.name_or_address);
		TextView numberView = (TextView)findViewById(R.id.number);
		// With no matching contact, the title shows the number's location instead of a name.
		if(TextUtils.isEmpty(name)){
			//Get phone location
			String address = SecureUtils.getPhoneLocation(this, mNumber);
			nameOrBelog.setText(address);
		}else{
			nameOrBelog.setText(name);
		}
		numberView.setText(mNumber);
		
	}
	

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(mNumber);
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        
        // info.id is the row's _id from getItemId, narrowed to int and used only as the menu
        // group; the selection handler works from the list position instead.
        int id = (int)(info.id);
        menu.add(id, DELETE_ITEM, 0, R.string.oppo_menu_delete);
        menu.add(id, RECOVER_ITEM, 0, R.string.oppo_menu_recover_to_sms);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (menuInfo != null) {
			int headerViewCount = mListView.getHeaderViewsCount();
			// Subtracting header views turns a list position into an adapter position; with one
			// header, list position 3 maps to adapter row 2.
			int position = menuInfo.position - headerViewCount;
			
		    int menuId = item.getItemId();
			switch (menuId) {
			case RECOVER_ITEM:
				// Recovering must come before deleting, because recoverRecord reads the log row by
				// its _id and that row is gone after deleteRecord.
				recoverRecord(position);
				deleteRecord(position);
				break;
			case DELETE_ITEM:
				deleteRecord(position);
				break;
			default:
				break;
			}
			
		}
		// Returns true for every item, so the selection is consumed even when no action ran.
		return true;
	}
	private void deleteRecord(int pos){
		{
			// getItemId yields 0 when the cursor is invalid or the position can't be reached,
			// which makes the selection target _id 0.
			String recordId = String.valueOf(mAdapter.getItemId(pos));
			getContentResolver().delete(BlacklistConstDefine.FirewallLogSms.CONTENT_URI,
					"_id= ?", new String[]{ recordId });
			
			// Re-querying after the delete lets onQueryComplete finish the activity if this was
			// the last message.
			startQuery();
		}
	}
	private void recoverRecord(int pos){
		{
			String recordId = String.valueOf(mAdapter.getItemId(pos));
			// query item and insert into sms database
			Cursor c = getContentResolver().query(BlacklistConstDefine.FirewallLogSms.CONTENT_URI,
					ThreadQuery.PROJECT,"_id= ?", new String[]{ recordId }, null);
			if(c != null){
				// The message is added as read with a null subject, and firewall_log_time from
				// INDEX_DATE becomes its date.
				if(c.moveToFirst()){
				    //add recover sms into sms database
				    Telephony.Sms.Inbox.addMessage(getContentResolver(),
				    		c.getString(ThreadQuery.INDEX_ADDRESS),
				    		c.getString(ThreadQuery.INDEX_BODY),
				    		null,
				    		c.getLong(ThreadQuery.INDEX_DATE),
				    		true);
				}
				c.close();
			}
		}

		
	}
	private interface ThreadQuery {
		/**
		 * INDEX_DATE points at firewall_log_time rather than an SMS date column, so both the list
		 * times and recovered messages use the time the message was logged.
		 */
		String[] PROJECT = { 
				Telephony.TextBasedSmsColumns.ADDRESS,
				"firewall_log_time",
				Telephony.TextBasedSmsColumns.READ, 
				Telephony.TextBasedSmsColumns.BODY,
				Telephony.Sms._ID
		};

		int INDEX_ADDRESS = 0;
		int INDEX_DATE = 1;
		int INDEX_READ = 2;
		int INDEX_BODY = 3;
		int INDEX_ID = 4;
	}
		
	private class ViewThreadAdapter extends CursorAdapter{
		private SimpleDateFormat mDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		public ViewThreadAdapter(Context context, Cursor c) {
			super(context, c);
		}

		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			
			//Bind body and receive time
			holder.content.setText(cursor.getString(ThreadQuery.INDEX_BODY));
			long timeL = cursor.getLong(ThreadQuery.INDEX_DATE);
			// The stored value is treated as milliseconds since the epoch and formatted in the
			// device's default time zone.
			holder.time.setText(mDateformat.format(new Date(timeL)));
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_view_sms_thread, null);
			final ViewHolder holder = new ViewHolder();
			
			holder.content = (TextView) view.findViewById(R.id.text_view);
			holder.time = (TextView) view.findViewById(R.id.text_time);
			view.setTag(holder);
			return view;
		}
		
		@Override
		public long getItemId(int position) {
	        // Reads _id from the INDEX_ID column, and returns 0 when the data is invalid, the
	        // cursor is null or the position can't be reached.
	        return mDataValid && mCursor != null && mCursor.moveToPosition(position)
	                ? mCursor.getLong(ThreadQuery.INDEX_ID) : 0;
		}
	}
	private  class ViewHolder {
		TextView content;
		TextView time;
	}
	
	private class MyQueryHandler extends AsyncQueryHandler {
		public MyQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (TOKEN_QUERY == token) {
		        // The row count is taken before changeCursor hands the cursor over to the adapter.
		        int count = cursor == null ? 0 : cursor.getCount();
		        changeCursor(cursor);
		        // Zero rows, including a null cursor, close the screen, for example after the last
		        // message is deleted or recovered.
		        if (count ==0){
		        	finish();
		        }
		    } else {
		        if (cursor != null) {
		            cursor.close();
		        }
		    }
		}
	}
}
