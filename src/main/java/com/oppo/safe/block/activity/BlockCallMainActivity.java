/*
 * Shows the blocked-call log as a list, newest first, and lets the user act on its entries.
 * onResume calls startQuery, whose asynchronous QueryHandler hands the result cursor to
 * BlockCallslogAdapter, which binds each row's number, contact details and date. A DataSetObserver
 * on the adapter enables or disables the delete-all shortcut whenever the list contents change. A
 * long press opens a context menu to dial, message, save, IP-dial, delete or locate a number, and
 * a tap marks that number's blocked calls read and opens a per-number view. While mIfDisplayDialog
 * is true, deletions go through confirmation dialogs and then rerun the query.
 */
package com.oppo.safe.block.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.oppo.safe.ContactNameAndPhotoLoader;
import com.oppo.safe.ContactPhotoViews;
import com.oppo.safe.R;
import com.oppo.safe.block.detect.NotifyListener;
import com.oppo.safe.block.utils.BlockUtils;
import com.oppo.safe.utils.DataFormater;
import com.oppo.safe.utils.SecureUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoShortCutIndicators;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Implements both list listeners itself, so long-press and tap callbacks from mListView land on
 * this activity.
 */
public class BlockCallMainActivity extends Activity implements
	View.OnCreateContextMenuListener,
	AdapterView.OnItemClickListener {
	private static final String		TAG				= "BlockCallMainActivity";
		private static final boolean	DEBUG			= true;
		private ContentResolver mContentResolver = null;
		private BlockCallObserver mBlockCallObserver;
		
		public static final String	DEFAULT_SORT_ORDER			= "date DESC";
		private static final int	MENU_ITEM_DELETE			= 1;
		private static final int	MENU_ITEM_IP_DIAL			= 2;
		private static final int	MENU_ITEM_LOCATION			= 3;
		private static final int	MENU_ITEM_DELETE_ALL		= 4;
		/**
		 * Column order must match the *_COLUMN_INDEX constants below; for example
		 * NUMBER_COLUMN_INDEX 1 reads "number" and ID_COLUMN_INDEX 0 reads "_id", which the
		 * single-row delete also uses to build its where clause.
		 */
		static final String[]		CALL_LOG_PROJECTION			= {
			"_id", "number", "date",
			"name", "photo_id",
			"new"					};
		static final int			ID_COLUMN_INDEX				= 0;
		static final int			NUMBER_COLUMN_INDEX			= 1;
		static final int			DATE_COLUMN_INDEX			= 2;
		static final int			CALLER_NAME_COLUMN_INDEX	= 3;
		static final int			PHOTO_ID_INDEX				= 4;
		static final int			INDEX_NEW					= 5;
		/**
		 * Tokens tag operations on mQueryHandler; startQuery cancels a still-pending QUERY_TOKEN
		 * operation before queuing a new one, so quick repeated calls do not stack queries.
		 */
		private static final int	QUERY_TOKEN					= 51;
		private static final int	UPDATE_TOKEN				= 53;
		private static final int	DELETE_TOKEN				= 52;
		public static final int		ENTER_FILE_SELECT			= 0;
		private static final int	LISTVIEW_HEADER_COUNT		= 1;
		private static final int	SHORTCUT_BUTTON_DELETE_ALL	= 1;
		
		/**
		 * Callback that receives the number of a clicked entry; setOnItemClickListener stores it
		 * in mListener.
		 */
		public interface OnCallBlockLogViewItemClickedListener{
			void onCallBlockLogViewItemClicked(String number);
		}

		private OnCallBlockLogViewItemClickedListener mListener;
		
		/**
		 * Special values that may appear in the number column; onCreateContextMenu swaps them for
		 * localized labels, e.g. "-2" becomes the private-number string, and offers no dial,
		 * message or save entries for them.
		 */
		public static final String	CALLERINFO_UNKNOWN_NUMBER	= "-1";
		public static final String	CALLERINFO_PRIVATE_NUMBER	= "-2";
		public static final String	CALLERINFO_PAYPHONE_NUMBER	= "-3";
		
		/**
		 * Row holder created once per row view in newView and stored as the view's tag; bindView
		 * fetches it again instead of repeating findViewById, and sets mNumber on every bind.
		 */
		public static final class RecentCallsListItemViews extends
				ContactPhotoViews {
			TextView dateView;
			boolean mIsContacts;
			String mNumber;
			Context mContext;

			public RecentCallsListItemViews(Context context) {
				mContext = context;
			}
		}
		
		private ListView mListView;
		private BlockCallslogAdapter mAdapter;
		private QueryHandler mQueryHandler;
		String mVoiceMailNumber;
		/**
		 * Starts true; when true, deletions ask for confirmation through a dialog, otherwise they
		 * run immediately.
		 */
		private boolean mIfDisplayDialog = true;
		
		private OppoShortCutIndicators mShortCutButton;
		
		/**
		 * DELETE_ONE_DIALOG is built by the Bundle overload of onCreateDialog because it needs the
		 * number; DELETE_ALL_DIALOG is built by the id-only overload.
		 */
		private final int DELETE_ONE_DIALOG = 1;
		private final int DELETE_ALL_DIALOG = 2;
		/**
		 * When null, getUri falls back to the all-threads view URI; a value set here takes effect
		 * on the next startQuery, such as the one in onResume.
		 */
		private Uri mQueryUri;
	
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_block_call);
			mListView = (ListView) findViewById(android.R.id.list);
			mListView.setOnCreateContextMenuListener(this);
			mListView.setOnItemClickListener(this);
			mContentResolver = getContentResolver();
			// Opening the list counts as seeing the blocked calls, so the notification is cleared
			// while any remain unread.
			int unReadCallNum = BlockUtils.getAllUnReadBlockCallCount(mContentResolver);
			if (unReadCallNum > 0){
				NotifyListener.cancelNotification(this);
			}
			mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
			mShortCutButton.addIndicator(getResources().getString(R.string.oppo_menu_delete_all), null);
			mShortCutButton.setIndicatorsCount(1);
			// The listener acts only on a clicked view whose id is 0 and ignores all others.
			mShortCutButton
					.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {
						@Override
						public void onIndicatorClick(final View view) {
							switch (view.getId()) {
								case 0: {
									if (mIfDisplayDialog)
										showDialog(DELETE_ALL_DIALOG);
									else {
										// AsyncQueryHandler runs its operations in order on one
										// worker thread, so this delete finishes before the query
										// queued just after it.
										mQueryHandler
												.startDelete(
														DELETE_TOKEN,
														null,
														BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
														null, null);
										startQuery();
									}
									break;
								}
									default:
										break;
							}
						}
					});
			mAdapter = new BlockCallslogAdapter(this);
			// A zero-height, non-selectable header shifts list positions by one; every handler
			// subtracts getHeaderViewsCount, so a tap at list position 1 maps to adapter row 0.
			TextView zeroText = new TextView(this);
			zeroText.setHeight(0);
			mListView.addHeaderView(zeroText, null, false);
			// Cached for onCreateContextMenu; if it is null, equals never matches and no entry is
			// treated as voicemail.
			mVoiceMailNumber = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();

			mQueryHandler = new QueryHandler(this, this);
			// Resets the shared format type so formatPhoneNumber reads the current locale again on
			// its next call.
			sFormattingType = FORMATTING_TYPE_INVALID;
			mBlockCallObserver = new BlockCallObserver();
			// changeCursor in onQueryComplete notifies this observer, which refreshes the
			// shortcut's enabled state whenever a new result arrives.
			mAdapter.registerDataSetObserver(mBlockCallObserver);
			mListView.setAdapter(mAdapter);
		}
		public void setQueryUri(Uri uri) {
			mQueryUri = uri;
		}
		
		public void setOnItemClickListener(OnCallBlockLogViewItemClickedListener listener) {
			mListener = listener;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Requeries on every resume so changes made while the activity was hidden appear, and
			// restarts the adapter's loader.
			startQuery();
			mAdapter.resume();
		}
		
		@Override
		public void onPause() {
			super.onPause();
			mAdapter.pause();
		}
		
		@Override
		public void onStop() {
			super.onStop();
			mAdapter.stop();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			mAdapter.stop();
			// After changeCursor the adapter holds the last result cursor, so it is closed here
			// when the activity goes away.
			final Cursor cursor = mAdapter.getCursor();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if(mAdapter != null){
				mAdapter.unregisterDataSetObserver(mBlockCallObserver);
			}
		}
		
		public CursorAdapter getAdapter() {
			return mAdapter;
		}
		
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfoIn) {
			AdapterView.AdapterContextMenuInfo menuInfo;
			try {
				menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
			} catch (ClassCastException e) {
				return;
			}
			// Maps the list position to an adapter row by removing the header offset before
			// reading the number column.
			String number = ((Cursor) mAdapter.getItem(menuInfo.position
					- mListView.getHeaderViewsCount())).getString(NUMBER_COLUMN_INDEX);
			Uri numberUri = null;
			// Find the name of the entry, if any.
			String name = null;
			// Synchronous PhoneLookup on the UI thread; only the first match's display name is
			// used, as the menu title and to decide whether to offer saving.
			Cursor phonesCursor = getContentResolver()
					.query(Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(number)), new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
							null, null, null);
			if (phonesCursor != null) {
				if (phonesCursor.moveToFirst()) {
					name = phonesCursor.getString(0);
				}
				phonesCursor.close();
			}
			boolean isVoicemail = false;
			// Special numbers leave numberUri null, and voicemail sets isVoicemail, so the checks
			// below add dial, message and save entries only for ordinary numbers.
			if (number.equals(CALLERINFO_UNKNOWN_NUMBER)) {
				number = getString(R.string.oppo_unknown);
			} else if (number.equals(CALLERINFO_PRIVATE_NUMBER)) {
				number = getString(R.string.oppo_private_num);
			} else if (number.equals(CALLERINFO_PAYPHONE_NUMBER)) {
				number = getString(R.string.oppo_payphone);
			} else if (number.equals(mVoiceMailNumber)){
				number = getString(R.string.oppo_voicemail);
				numberUri  = Uri.parse("voicemail:x");
				isVoicemail = true;
			} else {
				numberUri  = Uri.fromParts("tel", number, null);
			}
			boolean contactInfoPresent = !TextUtils.isEmpty(name);

			if (contactInfoPresent) {
				menu.setHeaderTitle(name);
			} else {
				menu.setHeaderTitle(number);
			}
			
			if (numberUri != null && !isVoicemail) {
				// The third argument sets display order: save 0, send message 1, IP dial 2, edit
				// before dial 3, delete 4, location 5. Items with id 0 carry their own intent, which
				// onContextItemSelected starts.
				menu.add(0, 0, 3, R.string.oppo_menu_edit_before_dial).setIntent(
					new Intent(Intent.ACTION_DIAL, numberUri)
				);
				menu.add(0, 0, 1, R.string.oppo_menu_send_msg).setIntent(
					new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null))
				);
			}
			
			// Saving to contacts is offered only when the lookup found no name.
			if (!contactInfoPresent && numberUri != null && !isVoicemail) {
				try {
					Intent phoneIntent = new Intent("oppo.intent.insertcontact_resolver",
									ContactsContract.Contacts.CONTENT_URI);
					phoneIntent.putExtra("phone", number);
					menu.add(0, 0, 0, R.string.oppo_menu_save).setIntent(phoneIntent);
				} catch (Exception e) {
				} 
			}
			// These three items are added for every entry, including special numbers and
			// voicemail.
			menu.add(0, MENU_ITEM_IP_DIAL, 2, R.string.oppo_menu_ip_dial);
			menu.add(0,MENU_ITEM_DELETE, 4, R.string.oppo_menu_delete);
			menu.add(0,MENU_ITEM_LOCATION, 5, R.string.oppo_menu_Location);
		}
		
		/**
		 * Runs a synchronous query only to count rows: an empty or unavailable log disables menu
		 * group 0, and one or more rows enables it.
		 */
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			// if there's no items, disable the menu
			final Cursor callsCursor = getContentResolver().query(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
					CALL_LOG_PROJECTION, null, null, DEFAULT_SORT_ORDER);
			if (callsCursor == null) {
				menu.setGroupEnabled(0, false);
				return true;
			}
			int num = callsCursor.getCount();
			if (num < 1) {
				callsCursor.close();
				menu.setGroupEnabled(0, false);
			} else {
				if (!callsCursor.isClosed()) callsCursor.close();
				menu.setGroupEnabled(0, true);
			}
			return true;
		}
	
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			AdapterView.AdapterContextMenuInfo info;
			try {
				info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			} catch (ClassCastException e) {
				return false;
			}
			Cursor cursor;
			// Positions outside the adapter's range return true, so the selection is consumed
			// without any action.
			int position = info.position - mListView.getHeaderViewsCount();
			if (position >= 0 && position < mAdapter.getCount()) {
				cursor = (Cursor) mAdapter.getItem(position);
			} else {
				return true;
			}
			if(cursor == null){
				return false;
			}
			final String number = cursor.getString(NUMBER_COLUMN_INDEX);
			final int id = cursor.getInt(ID_COLUMN_INDEX);
			switch(item.getItemId()){
				case MENU_ITEM_DELETE:{
					if(mIfDisplayDialog){
						Bundle bundle = new Bundle(1);
						bundle.putString("number", number);
						// Removing first forces onCreateDialog(int, Bundle) to rebuild the dialog,
						// so it captures this entry's number instead of reusing one built for an
						// earlier number.
						removeDialog(DELETE_ONE_DIALOG);
						showDialog(DELETE_ONE_DIALOG, bundle);
					}else{
						// Deletes only the pressed row by its _id, e.g. "_id='42'", rather than
						// every entry for the number.
						String where = CALL_LOG_PROJECTION[ID_COLUMN_INDEX]
							+ "='" + id +"'";
						getContentResolver().delete(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, where, null);
					}
					break;
				}
				case MENU_ITEM_IP_DIAL:{
					// Hands the number to another component through a custom action with a
					// "number" extra.
					Intent intent = new Intent("com.oppo.aidial.ipcaller");
					intent.putExtra("number", number);
					startActivity(intent);
					break;
				}
				case MENU_ITEM_LOCATION:{
					// Shows the location text from SecureUtils.getPhoneLocation; the OK button
					// only dismisses the dialog.
					new AlertDialog.Builder(this)
		            .setTitle(R.string.oppo_menu_Location)
		            .setMessage(SecureUtils.getPhoneLocation(this, number))
		            .setPositiveButton(android.R.string.ok,
		                     new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {}
		            })
		            .show();
					break;
				}
				default:{
					// The menu would start an item's intent from the window's context, which
					// refuses it outside an activity; the activity starts it instead.
					if (item.getIntent() == null) {
						return false;
					}
					startActivity(item.getIntent());
					break;
				}
			}
			return true; // indicate that we handle this item, don't let the
			// other handlers run
		}
	
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Removes the header offset; a tap on the header gives a negative position and is
			// ignored.
			position -= mListView.getHeaderViewsCount();
			if (position < 0) return;
			String number = ((Cursor) mAdapter.getItem(position)).getString(NUMBER_COLUMN_INDEX);
			// Marks that number's blocked calls read, then clears the notification if any unread
			// blocked calls still remain.
			BlockUtils.markCallBlockAsRead(getContentResolver(),number);
			int unReadCallNum = BlockUtils.getAllUnReadBlockCallCount(mContentResolver);
			if (unReadCallNum > 0){
				NotifyListener.cancelNotification(this);
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the view for this number, with the number URI-encoded and appended to the
			// filter URI.
			intent.setData(Uri.withAppendedPath(BlacklistConstDefine.FirewallLogCall.CONTENT_URI_FILTER_BY_NUMBER, Uri.encode(number)));
			startActivity(intent);
		}
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
				case DELETE_ALL_DIALOG: {
					dialog = new AlertDialog.Builder(this).setTitle(
							R.string.oppo_delete_confirmation_title).setIcon(
							android.R.drawable.ic_dialog_alert).setMessage(
							R.string.oppo_delete_all_item_message).setNegativeButton(
							android.R.string.cancel, null).setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes the whole log synchronously on the UI thread, then
									// requeries to refresh the list.
									getContentResolver().delete(
											BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, null, null);
									startQuery();
								}
							}).create();
					break;
				}
			}
			return dialog;
		}
		@Override
		protected Dialog onCreateDialog(int id, Bundle bundle) {
			Dialog dialog = null;
			switch (id) {
				case DELETE_ONE_DIALOG: {
					final String number = bundle.getString("number");
					dialog = new AlertDialog.Builder(this).setTitle(
							R.string.oppo_delete_confirmation_title).setIcon(
							android.R.drawable.ic_dialog_alert).setMessage(
							R.string.oppo_delete_one_item_message).setNegativeButton(
							android.R.string.cancel, null).setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes every log row for this number through the filter
									// URI, not just the pressed row.
									Uri uri = Uri.withAppendedPath(BlacklistConstDefine.FirewallLogCall.CONTENT_URI_FILTER_BY_NUMBER, Uri.encode(number));
									getContentResolver().delete(uri, null, null);
									startQuery();
								}
							}).create();
					break;
				}
				default:
					dialog = super.onCreateDialog(id, bundle);
			}
			return dialog;
		}
		/**
		 * Same delete-all flow as the shortcut indicator listener, but keyed on a view id of
		 * SHORTCUT_BUTTON_DELETE_ALL (1).
		 */
		public void onShortCutButtonClick(final View view) {
			switch (view.getId()) {
				case SHORTCUT_BUTTON_DELETE_ALL: {
					if (mIfDisplayDialog)
						showDialog(DELETE_ALL_DIALOG);
					else {
						mQueryHandler.startDelete(DELETE_TOKEN, null, BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, null, null);
						startQuery();
					}
					break;
				}
					default:
						break;
			}
		}
		/**
		 * Keeps the shortcut's enabled state in step with the adapter's contents; invalidation is
		 * ignored.
		 */
		class BlockCallObserver extends DataSetObserver {
			
			@Override
			public void onChanged() {
				refreshShortCutButtonByCurrentItem();
			}
			
			@Override
			public void onInvalidated() {
			}
		}
		/**
		 * Enables the shortcut only when the adapter has at least one row; a null adapter counts
		 * as empty, and a missing shortcut is skipped.
		 */
		private void refreshShortCutButtonByCurrentItem() {
			if (mShortCutButton != null) {
				if (mAdapter == null || mAdapter.getCount() < 1) {
					mShortCutButton.setAllIndicatorEnable(false);
				} else {
					mShortCutButton.setAllIndicatorEnable(true);
				}
			}
		}
		/**
		 * Shared by every instance: the builder is reused on each format call, and the format type
		 * is cached until onCreate resets it.
		 */
		private static final SpannableStringBuilder sEditable = new SpannableStringBuilder();
		private static final int FORMATTING_TYPE_INVALID = -1;
		private static int sFormattingType = FORMATTING_TYPE_INVALID;
	
		/**
		 * Null or empty input returns ""; otherwise the format type is resolved from the default
		 * locale once, the shared builder is cleared and refilled, and the formatted text is
		 * copied out with toString before the next call can overwrite it.
		 */
		private String formatPhoneNumber(String number) {
			if (TextUtils.isEmpty(number)) {
				return "";
			}
			if (sFormattingType == FORMATTING_TYPE_INVALID) {
				sFormattingType = PhoneNumberUtils.getFormatTypeForLocale(Locale
						.getDefault());
			}
			sEditable.clear();
			sEditable.append(number);
			PhoneNumberUtils.formatNumber(sEditable, sFormattingType);
			return sEditable.toString();
		}

		/**
		 * Binds log rows to the item layout and forwards activity lifecycle calls to the contact
		 * name and photo loader.
		 */
		final class BlockCallslogAdapter extends ResourceCursorAdapter {
			private CharSequence[] mLabelArray;
			private DataFormater mDateFormater;
			private ContactNameAndPhotoLoader mLoader;

			public BlockCallslogAdapter(Context context) {
				// Starts with no cursor; rows appear once onQueryComplete passes a result to
				// changeCursor.
				super(BlockCallMainActivity.this, R.layout.oppo_block_callslog_item,
						null);
				mDateFormater = new DataFormater(context);
				mLoader = new ContactNameAndPhotoLoader(context);
			}

			public void resume() {
				mLoader.resume();
			}

			public void pause() {
				mLoader.pause();
			}

			/**
			 * Stops the loader and also clears it; onStop and onDestroy both call this.
			 */
			public void stop() {
				mLoader.stop();
				mLoader.clear();
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View convertView = super.newView(context, cursor, parent);
				RecentCallsListItemViews views = new RecentCallsListItemViews(
						context);

				views.nameView = (TextView) convertView
						.findViewById(R.id.oppo_name);
				views.numberView = (TextView) convertView
						.findViewById(R.id.oppo_number);
				views.dateView = (TextView) convertView
						.findViewById(R.id.oppo_date);
				views.photoView = (ImageView) convertView
						.findViewById(R.id.oppo_callslog_icon);

				convertView.setTag(views);
				return convertView;
			}

			@Override
			public void bindView(View view, Context context, Cursor c) {
				RecentCallsListItemViews views = (RecentCallsListItemViews) view
						.getTag();
				views.mNumber = c.getString(NUMBER_COLUMN_INDEX);
			  // Passes the holder and the row's number to mLoader, which receives the same holder
			  // that carries the name and photo views.
			  mLoader.load(views, views.mNumber); 

				// The date column holds a long value, which DataFormater turns into the text shown
				// in the row.
				long date = c.getLong(DATE_COLUMN_INDEX);
				views.dateView.setText(mDateFormater.formatDate(date));
			}
		}
		
		/**
		 * Static and holding the activity only through a WeakReference, so a pending query does
		 * not keep a destroyed activity alive.
		 */
		private static final class QueryHandler extends AsyncQueryHandler {
			private final WeakReference<BlockCallMainActivity> mActivity;
			public QueryHandler(Context context, BlockCallMainActivity activity) {
				super(context.getContentResolver());
				mActivity = new WeakReference<BlockCallMainActivity>(activity);
			}
			
			// Swallows database errors raised on the worker thread
			@Override
			protected Handler createHandler(Looper looper) {
				// When one of these errors is caught, the operation ends on the worker thread
				// without producing a result callback.
				return new AsyncQueryHandler.WorkerHandler(looper) {
					public void handleMessage(Message msg) {
						try {
							super.handleMessage(msg);
						} catch (SQLiteDiskIOException e) {
						} catch (SQLiteFullException e) {
						} catch (SQLiteDatabaseCorruptException e) {
						}
					}
				};
			}

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				// If the activity has been collected, no adapter can take the cursor, so it is
				// closed here; otherwise changeCursor takes ownership and closes the previous
				// cursor.
				BlockCallMainActivity activity = mActivity.get();
				if (activity != null) {
					activity.mAdapter.changeCursor(cursor);
				} else {
					cursor.close();
				}
			}
		}
		/**
		 * Cancels any pending query with the same token, then queues a new one against getUri,
		 * sorted by date descending.
		 */
		private void startQuery() {
			mQueryHandler.cancelOperation(QUERY_TOKEN);
			mQueryHandler.startQuery(QUERY_TOKEN, null, getUri(),
					CALL_LOG_PROJECTION, null, null,
					DEFAULT_SORT_ORDER);
		}
		
		/**
		 * Returns the URI from setQueryUri when one was set; otherwise returns the view of all
		 * threads.
		 */
		protected Uri getUri() {
			return (mQueryUri != null) ? mQueryUri : BlacklistConstDefine.FirewallLogCall.CONTENT_URI_VIEW_ALL_THREAD;
		}
}
