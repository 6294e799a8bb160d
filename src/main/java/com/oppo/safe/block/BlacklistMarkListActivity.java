/*
 * List screen for blacklist entries, built on AbstractMarkListActivity. It queries the blacklist
 * provider asynchronously, shows the rows through BlacklistAdapter, and deletes checked rows one
 * at a time. Each onResume cancels any pending query and starts a fresh one. onQueryComplete swaps
 * in the new cursor and refreshes the count. onDeleteComplete refreshes the count and closes the
 * screen once the list is empty. QueryHandler holds the activity weakly, so callbacks arriving
 * after it has finished only close the cursor.
 */
package com.oppo.safe.block;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.oppo.safe.R;
import com.oppo.safe.block.mark.AbstractMarkListActivity;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import java.lang.ref.WeakReference;

public class BlacklistMarkListActivity extends AbstractMarkListActivity
{
	private static final String LOG_TAG = "BlacklistMarkListActivity";
	private static final boolean DBG = true;

	private static final int MODE_SMS_BLACKLIST = 1;
	private static final int MODE_PHONE_BLACKLIST = 2;

	/**
	 * The fixed query token lets cancelOperation drop a still-pending query before a new one
	 * starts.
	 */
	private static final int QUERY_TOKEN = 51;
	private static final int DELETE_TOKEN = 52;

	/**
	 * Positions within BLACKLIST_PROJECTION. BlacklistAdapter reads cursor columns through these
	 * constants, so reordering the projection means updating both.
	 */
	public static final int ID_COLUMN_INDEX = 0;
	public static final int NAME_COLUMN_INDEX = 1;
	public static final int NUMBER_COLUMN_INDEX = 2;
	public static final int REVERSE_NUMBER_COLUMN_INDEX = 3;
	public static final int TYPE_COLUMN_INDEX = 4;
	public static final String[] BLACKLIST_PROJECTION = {
		"_id", "name", "number", "reverse_number", "type"
	};

	static final int PERSON_ID_COLUMN_INDEX = 0;
	static final int PHONE_NAME_COLUMN_INDEX = 1;
	static final int PHONE_TYPE_COLUMN_INDEX = 2;
	static final int LABEL_COLUMN_INDEX = 3;
	static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
	static final String[] PHONES_PROJECTION = new String[] {
			"_id", // 0
			"display_name", // 1
			"type", // 2
			"label", // 3
			"number" // 4
	};

	private BlacklistAdapter mAdapter;
	private QueryHandler mQueryHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A null ICheckVisible makes the adapter always show check marks.
		mAdapter = new BlacklistAdapter(this, null);
		getListView().setAdapter(mAdapter);

		mQueryHandler = new QueryHandler(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		log("onResume");

		mAdapter.onResume();
		// Querying on every resume picks up edits made on other screens. The adapter's onResume
		// runs first, so the switch is fresh before the new rows bind.
		startQuery();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mAdapter.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The adapter still holds the last cursor passed to changeCursor, so that cursor is closed
		// here on destroy.
		mAdapter.onStop();

		final Cursor cursor = mAdapter.getCursor();
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}

	private static final class QueryHandler extends AsyncQueryHandler
	{
		/**
		 * A weak reference lets a finished activity be collected while its queries are still in
		 * flight.
		 */
		private final WeakReference<BlacklistMarkListActivity> mActivity;

		@Override
		protected Handler createHandler(Looper looper)
		{
			// Provide our special handler that catches exceptions
			return new CatchingWorkerHandler(looper);
		}

		/**
		 * Runs the provider calls on the worker thread. When one of these three SQLite errors
		 * escapes, it is swallowed, and no completion callback for that operation arrives.
		 */
		protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler
		{
			public CatchingWorkerHandler(Looper looper)
			{
				super(looper);
			}

			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					// Perform the same logic as the AsyncQueryHandler worker
					super.handleMessage(msg);
				}
				catch (SQLiteDiskIOException e)
				{
					// database errors on the worker thread are ignored
				}
				catch (SQLiteFullException e)
				{
				}
				catch (SQLiteDatabaseCorruptException e)
				{
				}
			}
		}

		public QueryHandler(Context context)
		{
			super(context.getContentResolver());
			// The cast means the handler must be built with a BlacklistMarkListActivity as its
			// context.
			mActivity = new WeakReference<BlacklistMarkListActivity>((BlacklistMarkListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			final BlacklistMarkListActivity activity = mActivity.get();

			if (activity != null && !activity.isFinishing())
			{
				activity.log("onQueryComplete");
				final BlacklistAdapter adapter = activity.mAdapter;
				adapter.setLoading(false);
				// changeCursor closes the adapter's previous cursor, so only the newest result
				// stays open.
				adapter.changeCursor(cursor);
				activity.refreshCount();
			}
			else if (cursor != null)
			{
				// With no live activity to take ownership, the delivered cursor is closed here.
				cursor.close();
			}
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result)
		{
			final BlacklistMarkListActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing())
			{
				activity.log("onQueryComplete");
				activity.refreshCount();

				// This runs once per deleted row, because each row is a separate delete. The
				// screen closes only when the displayed list has no rows.
				if (activity.getListView().getCount() < 1)
				{
					activity.finish();
				}
			}
		}
	}

	private static final int DELETE_MULTI_DIALOG = 1;

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			// The OK button runs the same deletion as the no-dialog path.
			case DELETE_MULTI_DIALOG: {
				dialog = new AlertDialog.Builder(this)
																				.setTitle(R.string.oppo_delete_confirmation_title)
																				.setIcon(android.R.drawable.ic_dialog_alert)
																				.setMessage(R.string.oppo_delete_multi_item_message)
																				.setNegativeButton(android.R.string.cancel, null)
																				.setPositiveButton(android.R.string.ok,
																						                               new DialogInterface.OnClickListener()
																						                               {

																							@Override
																							public void onClick(DialogInterface dialog, int which)
																							{
																								deleteAllSelectItem();
																							}
																						                               })
																				.create();
				break;
			}
		}
		return dialog;
	}

	@Override
	public void log(String message)
	{
	}

	@Override
	public int getConfigXml()
	{
		return R.xml.blacklist_mark_config;
	}

	@Override
	public void onDeleteMarksClick()
	{
		try
		{
			// Only entries whose value is true are counted, because the checked-position array can
			// hold false entries. With nothing checked, no dialog appears.
			if (mIfDisplayDialog)
			{
				int count = 0;
				SparseBooleanArray array = getListView().getCheckedItemPositions();
				for (int i = 0; i < array.size(); i++)
					if (array.valueAt(i))
					{
						count++;
					}
				if (count > 0)
				{
					showDialog(DELETE_MULTI_DIALOG);
				}
			}
			else
			{
				deleteAllSelectItem();
			}
		}
		catch (Exception e)
		{
			// Any failure while counting or deleting becomes a short error toast.
			Toast.makeText(this, R.string.oppo_delete_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteAllSelectItem()
	{
		// For each checked position, getItem moves the adapter's cursor to that row and its _id is
		// read. One asynchronous delete is then issued per id. The array is cleared afterwards so
		// old positions are not reused after rows shift.
		SparseBooleanArray array = getListView().getCheckedItemPositions();
		Cursor c;
		for (int i = 0; i < array.size(); i++)
			if (array.valueAt(i))
			{
				c = (Cursor) mAdapter.getItem(array.keyAt(i));
				if (c != null)
				{
					final int id = c.getInt(ID_COLUMN_INDEX);
					// For an id of 12, the where clause is _id='12'.
					mQueryHandler.startDelete(DELETE_TOKEN, null, BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, BLACKLIST_PROJECTION[ID_COLUMN_INDEX] + "='" + id + "'", null);
				}
			}

		array.clear();
	}

	private boolean mIfDisplayDialog = true;

	private void startQuery()
	{
		log("startQuery()");
		mAdapter.setLoading(true);
		mQueryHandler.cancelOperation(QUERY_TOKEN);

		// No selection, arguments or sort order is given, so every blacklist row is returned in
		// the provider's default order.
		mQueryHandler.startQuery(QUERY_TOKEN, null, BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, BLACKLIST_PROJECTION,
				                    null, null, null);
	}
}
