/*
 * Shows the SMS keyword list from the firewall keyword table and lets the user add a keyword,
 * delete one from a context menu, or delete several at once. One activity serves two modes, chosen
 * by a boolean intent extra. Normal mode offers add and mark indicators, and mark relaunches the
 * activity with the extra set, which adds check boxes and a single delete indicator. Both modes
 * query the table asynchronously in onResume and feed the cursor to a CursorAdapter. Checked rows
 * are kept by list position in a SparseBooleanArray that the adapter shares by reference, and a
 * DataSetObserver refreshes the marked count and indicator state on each data change.
 */
package com.oppo.safe.block.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoEditText;
import com.oppo.widget.OppoShortCutIndicators;

public class SmsKeywordSettingActivity extends Activity {

	/**
	 * Ids compared against the clicked view's id in onShortCutButtonClick.
	 */
	private static final int SHORTCUT_ADD_OR_DEL=1;
	private static final int SHORTCUT_MARK=2;
	private static final String TAG = "SmsKeywordSettingActivity";

	private static final boolean DEBUG = true;
	
	private static final int INDEX_KEY_WORD = 0;
	private static final int INDEX_ID = 1;
	/**
	 * Column order must match INDEX_KEY_WORD (0) and INDEX_ID (1); bindView reads the keyword by
	 * INDEX_KEY_WORD.
	 */
	private static final String[] PROJECT = {"key", "_id"};
	/**
	 * Passed to startQuery and to cancelOperation in onDestroy so the pending query can be
	 * dropped.
	 */
	private static final int TOKEN_QUERY = 888;
	private static final String Mark_Multi = "mark_multi";
    private CursorAdapter mAdapter; // mListView需要
    private ListView mListView;
    private String mKeyword;
    private AsyncQueryHandler mQueryHandler;
    private OppoShortCutIndicators mShortCutButton;
    
    private TextView mMarkedCount;
    
    /**
     * Shares its value with TOKEN_QUERY, but one is a dialog id and the other a query token, so
     * they never meet.
     */
    private static final int DIALOG_ADD_KEY_WORD = 888;
    
    private SmsKeyWordObserver mDataSetObserver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mCheckStates is already non-null here because field initializers run when the activity
		// is constructed, before onCreate; the adapter starts with no cursor until the first query
		// completes.
		mAdapter = new SmsKeyWordAdapter(this, null,mCheckStates);
		mDataSetObserver=new SmsKeyWordObserver();
		mAdapter.registerDataSetObserver(mDataSetObserver);
		
		// The mode is fixed for the life of this instance; switching to mark mode starts a new
		// instance instead.
		mMarkMulti=getIntent().getBooleanExtra(Mark_Multi, false);
		if(!mMarkMulti){
			setContentView(R.layout.activity_sms_key_word_setting);
			setupView();
		}else{
			initMarkMultiView();
		}
	}
	
	 
    @Override
    protected void onResume() {
        super.onResume();
        ((SmsKeyWordAdapter)mAdapter).setMode(mMarkMulti);
		startQuery();
		
	}
    
    



	@Override
	protected void onStop() {
		// The adapter keeps the closed cursor, and onResume's requery replaces it when the user
		// returns.
		closeCursor();
		super.onStop();
	}



	@Override
	protected void onDestroy() {
		// Cancelling the pending query keeps onQueryComplete from handing a cursor to an adapter
		// whose activity is gone.
		mAdapter.unregisterDataSetObserver(mDataSetObserver);
		if (mQueryHandler != null) {
			mQueryHandler.cancelOperation(TOKEN_QUERY);
		}
		closeCursor();
		super.onDestroy();
	}


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (DIALOG_ADD_KEY_WORD == id) {
        	LayoutInflater inflator=LayoutInflater.from(this);
        	View customView=inflator.inflate(R.layout.item_sms_keyword_add_layout, null);
        	TextView hintView=(TextView)customView.findViewById(R.id.hint);
        	// The limit is used here only to fill the hint text.
        	int maxLen=getResources().getInteger(R.integer.oppo_max_sms_keyword__length);
        	String hint=getString(R.string.sms_keyword_list_length_limit, maxLen);
        	hintView.setText(hint);
        	final OppoEditText editText=(OppoEditText)customView.findViewById(R.id.edit_text);
        	editText.requestFocus();

            AlertDialog.Builder builder = new AlertDialog.Builder(SmsKeywordSettingActivity.this);
            builder.setTitle(R.string.sms_keyword_list_title_add);
            builder.setView(customView);
            
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	String inputStr=editText.getText().toString().trim();
                	// Input that is empty after trimming, or that isGraphic rejects, is dropped
                	// without an insert.
                	if(!TextUtils.isEmpty(inputStr)&&TextUtils.isGraphic(inputStr)){	
                		insertKeyWord(inputStr);
                	}
                	editText.setText("");
                }
            })
             .setNegativeButton(android.R.string.cancel,
            		 null);

            dialog = builder.create();

        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.block_sms_keyword_context, menu);
        // The long-pressed row's keyword is kept in mKeyword, which deleteKeyword later reads, so
        // this must run before a delete.
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
        Cursor c=(Cursor)mAdapter.getItem(info.position);
        mKeyword=c.getString(c.getColumnIndex("key"));
        menu.setHeaderTitle(mKeyword);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_keyword_id:
            	displayRemoveKeywordDialog();
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void displayRemoveKeywordDialog() {
    	new AlertDialog.Builder(this)
    	.setTitle(R.string.confirm_delete)
    	.setMessage(R.string.delete_block_msg_keyword_warning)
    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	deleteKeyword();
			}
		}).setNegativeButton(R.string.cancel, null)
		.show();
    }
    
    private void deleteKeyword() {
    	ContentResolver resolver=getContentResolver();
    	// Matches on the keyword text, so every row with the same key is removed, not only the
    	// pressed one.
    	resolver.delete(BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI,"key= ?",new String[]{mKeyword});
    	
    }
	
    /**
     * 进入设置可以删除多个名称 
     * */
    private boolean mMarkMulti;
	/**
	 * SHORTCUT_MARK opens a new instance in mark mode; SHORTCUT_ADD_OR_DEL deletes the marked rows
	 * in mark mode, or opens the add dialog otherwise.
	 */
	public void onShortCutButtonClick(View v){
		if(SHORTCUT_MARK==v.getId()){
			Intent markMulti=new Intent(this,SmsKeywordSettingActivity.class);
			markMulti.putExtra(Mark_Multi, true);
			startActivity(markMulti);
		}else if(SHORTCUT_ADD_OR_DEL==v.getId()){
			if(mMarkMulti){
				displayRemoveMarkedKeywordsDialog();
			}else{
				showDialog(DIALOG_ADD_KEY_WORD);
			}
		}
	}
    
    private void displayRemoveMarkedKeywordsDialog() {
    	// With nothing marked, no confirmation dialog appears.
    	if(mMarkMulti&&getCheckedItemCount()==0){
    		return ;
    	}
    	new AlertDialog.Builder(this)
    	.setTitle(R.string.confirm_delete)
    	.setMessage(R.string.delete_marked_block_msg_keyword_warning)
    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	deleteMarkedkeywords();
			}
		}).setNegativeButton(R.string.cancel, null)
		.show();
    }
    
    /**
     * Each checked position is mapped to a row through the adapter's current cursor, so this must
     * run before the cursor changes. Example: states {0:true, 2:false, 5:true} delete the rows at
     * positions 0 and 5 by their _id.
     */
    private void deleteMarkedkeywords() {
    	ContentResolver resolver=getContentResolver();
    	int size=mCheckStates.size();
    	for(int i=0;i<size;i++){
    		if(!mCheckStates.valueAt(i)){
    			continue;
    		}
			// getItem moves the shared cursor to this position before _id is read from it.
			int position=mCheckStates.keyAt(i);
			Cursor c=(Cursor)mAdapter.getItem(position);
			if(c!=null){
				int _id = c.getInt(c.getColumnIndex("_id"));
				resolver.delete(BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI,"_id = ?",new String[]{String.valueOf(_id)});
			}
    	}
    	// Entries are set to false rather than removed, so size and key order stay fixed; after
    	// the example above the map is {0:false, 2:false, 5:false}.
    	for(int i=0;i<size;i++){
    		if(mCheckStates.valueAt(i)){
    			mCheckStates.put(mCheckStates.keyAt(i), false);
    		}
    	}
    }

    
    
    /**
     * One handler is created lazily and reused; each call starts a fresh query of key and _id over
     * the whole table.
     */
    private void startQuery() {
        if (mQueryHandler == null) {
            mQueryHandler = new AsyncQueryHandler(getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    if (cursor == null) {
                        mAdapter.changeCursor(null);
                        // enableShortCutbar(true) still turns the delete indicator off in mark
                        // mode when nothing is checked.
                        enableShortCutbar(true);
                    } else {
                    	enableShortCutbar(true);
                        // changeCursor swaps in the new cursor and closes the old one, which also
                        // triggers the observer's refresh.
                        mAdapter.changeCursor(cursor);
                    }
                }
            };
        }
        mQueryHandler.startQuery(TOKEN_QUERY, null, BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI,
                PROJECT, null, null, null);
    }
    
    private void insertKeyWord(String keyWord) {
        // Stores the trimmed keyword together with a fixed type value; nothing here requeries
        // after the insert.
        ContentValues values = new ContentValues(2);
        values.put("key", keyWord);
        values.put("type", 2);
        getContentResolver().insert(BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI, values);
    }
    
    /**
     * Only closes the adapter's cursor; the adapter keeps the reference until the next
     * changeCursor.
     */
    private void closeCursor() {
        if (mAdapter != null) {
            Cursor cursor = mAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
            	cursor.close();
            }
        }
    }
    
    private void setupView() {
    	mListView=(ListView)findViewById(android.R.id.list);
    	mListView.setOnCreateContextMenuListener(this);
    	// Normal mode has no item click; rows respond only to the long-press context menu.
    	mListView.setAdapter(mAdapter);
        
        mShortCutButton=(OppoShortCutIndicators)findViewById(R.id.short_cut_button);
        mShortCutButton.addIndicator(getResources().getString(R.string.sms_keyword_list_shortcut_add), null);
        mShortCutButton.addIndicator(getResources().getString(R.string.sms_keyword_list_shortcut_mark), null);
        // Indicators are numbered in the order added: 0 is add, 1 is mark.
        mShortCutButton.setIndicatorsCount(2);
        mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener(){
			@Override
			public void onIndicatorClick(View v) {
				// The switch relies on each indicator view's id being its index.
				switch(v.getId()){
				case 0:
	// init shortcutButton  listener: add and del
					if(mMarkMulti){
						displayRemoveMarkedKeywordsDialog();
					}else{
						showDialog(DIALOG_ADD_KEY_WORD);
					}
					break;
				case 1:
	// init shortcutButton  listener:mark
	   				Intent intent=new Intent();
					intent.setClass(SmsKeywordSettingActivity.this,SmsKeywordSettingActivity.class);
					intent.putExtra(Mark_Multi, true);//设置多选删除标志
					startActivity(intent);
	   				break;
	   			
				}
				
        	
			}
        });
        
        
    }
    
    /**
     * Mark-mode layout with a single delete indicator, disabled until at least one row is checked.
     */
    private void initMarkMultiView(){
    	setContentView(R.layout.common_multi_select);
		mListView=(ListView)findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mMarkedCount=(TextView)findViewById(R.id.marked_count);
		mListView.setOnItemClickListener(mItemClickListener);
		mShortCutButton=(OppoShortCutIndicators)findViewById(R.id.short_cut_button);
		mShortCutButton.addIndicator(getResources().getString(R.string.delete_marked), null);
		mShortCutButton.setIndicatorsCount(1);
    	mShortCutButton.setIndicatorEnable(0, false);
    	mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener(){
			@Override
			public void onIndicatorClick(View v) {
				switch (v.getId()) {
				case 0:
					displayRemoveMarkedKeywordsDialog();
					break;
				}
			}
		});
    }


    
    private  AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggles the check at this position; notifyDataSetChanged redraws the boxes and fires
			// the observer, so tapping an unchecked row in a list of 4 shows "1/4" and enables
			// delete.
			boolean isChecked=mCheckStates.get(position,false);
			mCheckStates.put(position, !isChecked);	
			mAdapter.notifyDataSetChanged();

		}
    };
    

    /**
     * Mark all checks every position, so 5 rows show "5/5"; mark none empties the map and shows
     * "0/5".
     */
    private View.OnClickListener mTitleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mark_all:
                	int count=mListView.getCount();
                    for (int i=0;i<count;i++){
                    	mListView.setItemChecked(i, true);
                    	mCheckStates.put(i, true);
                    }
                	mAdapter.notifyDataSetChanged();
                	mMarkedCount.setText(count+"/"+count);
                    break;
                case R.id.mark_none:
                	mListView.clearChoices();
                	mCheckStates.clear();
                	mAdapter.notifyDataSetChanged();
                	mMarkedCount.setText("0/"+mListView.getCount());
                	break;
            }
        }
    };
    
    
    /**
     * In mark mode a zero checked count overrides bEnable to false; in normal mode add is always
     * enabled and only mark follows bEnable.
     */
    private void enableShortCutbar(boolean bEnable){
    	if(mMarkMulti){
    		if(getCheckedItemCount()==0){
    			bEnable=false;
    		}
    		mShortCutButton.setIndicatorEnable(0, bEnable);
    	}else{
    		mShortCutButton.setIndicatorEnable(0, true);
    		mShortCutButton.setIndicatorEnable(1, bEnable);
    	}
    	
    }
    
    private SparseBooleanArray mCheckStates= new SparseBooleanArray();
    /**
     * Counts true values only, since unchecked positions can stay in the array as false entries
     * and size() would overcount.
     */
    private int getCheckedItemCount(){
    	int checkedCount=0;
    	for(int i=0;i<mCheckStates.size();i++){
    		if(mCheckStates.valueAt(i)){
    			checkedCount++;
    		}
    	}
    	return checkedCount;
    }
	
	
	/**
	 * Registered on the adapter in onCreate, so every notifyDataSetChanged or cursor swap
	 * refreshes the count text and indicators.
	 */
	public class SmsKeyWordObserver extends DataSetObserver{
		@Override
		public void onChanged() {
			updateMarkedCount();
			updateShortCutButtonStatus();
		}
		
		public void updateMarkedCount(){
	    	if(mMarkedCount!=null){
	    		// Shown as checked/total, using the adapter's row count.
	    		mMarkedCount.setText(getCheckedItemCount()+"/"+mAdapter.getCount());
	    	}
	    }
	    
	    public void updateShortCutButtonStatus(){
	    	if(mMarkMulti){
	    		if(getCheckedItemCount()==0){
	    			mShortCutButton.setIndicatorEnable(0, false);
	    		}else{
	    			mShortCutButton.setIndicatorEnable(0, true);
	    		}
	    	}else{
				// An empty list disables mark but keeps add available.
				if(mAdapter.getCount()==0){
					mShortCutButton.setIndicatorEnable(1, false);
					mShortCutButton.setIndicatorEnable(0, true);
				}else{
					mShortCutButton.setAllIndicatorEnable(true);
				}
	    	}
	    }
	}
    

	/**
	 * Static, so it reaches the activity's check states only through the array passed to its
	 * constructor.
	 */
	public static class SmsKeyWordAdapter extends CursorAdapter{
		public boolean isMarkMulti;
		
		public void setMode(boolean bMarkMulti){
			isMarkMulti=bMarkMulti;
		}
        public SparseBooleanArray mCheckStates ;
		public SmsKeyWordAdapter(Context context, Cursor c,SparseBooleanArray checkStates) {
			super(context, c);
			mCheckStates=checkStates;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView keyWordView=(TextView)view.findViewById(R.id.key_word);
			CheckBox cb=(CheckBox)view.findViewById(R.id.check_box);
			if(!isMarkMulti){
				cb.setVisibility(View.GONE);
			}else{
				cb.setVisibility(View.VISIBLE);
				// The cursor's position equals the list position, which matches the keys written
				// by the item click listener.
				int position=cursor.getPosition();
				boolean isChecked=mCheckStates.get(position,false);
				cb.setChecked(isChecked);
			}
			String keyWord=cursor.getString(INDEX_KEY_WORD);
			keyWordView.setText(keyWord);
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with no parent, so the row is not attached here; the list adds it.
			return LayoutInflater.from(context).inflate(R.layout.item_sms_keyword_list, null);
		}
    	
    }


}
