/*
 * Lists the packages stored in a hidden apps table, shows each one by its application label, and
 * launches the chosen one through the launcher activity name stored in the same table. The cursor
 * is queried on each resume and handed to the adapter, and it is closed on stop and destroy. The
 * add button opens the app selection screen. After a successful launch this activity finishes.
 */
package com.oppo.safe.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safeconstants.privacy.PrivaryProtectConst.HiddenAppsTableColumns;

import java.util.ArrayList;

public class PrivateAppActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "PrivateAppActivity";
    private static final boolean DEBUG = true;

    /**
     * Column positions within PROJECT: 0 is "_id", which CursorAdapter requires, and 1 is
     * "hide_apk_name".
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_PACKAGE_NAME = 1;

    private Button mBtn;
    private ListView mListView;
    private PrivateAppAdapter mListAdapter;
	private ArrayList<String> mPrivateAppList = new ArrayList<String>();

    private String[] PROJECT = new String[] {"_id", "hide_apk_name"};

     @Override
   	    protected void onCreate(Bundle savedInstanceState) {
   	        super.onCreate(savedInstanceState);
   	        initUI();
   	   }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a valid position the adapter returns its cursor moved to that row, so the cast reads
        // the clicked row. An out-of-range position yields null and is ignored.
        Object obj = mListAdapter.getItem(position);
        if (obj == null || !(obj instanceof Cursor)) {
            return;
        }
        
        Cursor cursor  = (Cursor) obj;
        String pkgName = cursor.getString(INDEX_PACKAGE_NAME);

        // If no launcher activity name is stored for the package, the click does nothing and this
        // screen stays open.
        Intent in = buildIntentForHiddenApk(pkgName);
        if (in != null) {
            startActivity(in);
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume makes apps added on the selection screen appear on return.
        startQuery();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The cursor closes on stop, and the next onResume supplies a new one; the isClosed check
        // makes the second close in onDestroy harmless.
        closeCursor();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCursor();
    }
    
    private void startQuery() {
        Cursor cursor = getContentResolver().query(HiddenAppsTableColumns.CONTENT_URI, PROJECT, null, null, null);
        // changeCursor also closes the previous cursor, so repeated resumes do not leave old
        // cursors open.
        mListAdapter.changeCursor(cursor);
    }
	
	private void closeCursor() {
        Cursor cursor = mListAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
    
    /**
     * Builds an explicit launcher intent for the stored activity with the "HideFlag" extra set to
     * false. It returns null when no name is found. FLAG_ACTIVITY_NEW_TASK starts the app in its
     * own task.
     */
    private Intent buildIntentForHiddenApk(String packageName) {
        String lunchActivityName = getLunchActivityName(packageName);
        Intent intent = null;
        if (TextUtils.isEmpty(lunchActivityName)) {
            return intent;
        }
        intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, lunchActivityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("HideFlag", false);
        return intent;
    }
    
    /**
     * Returns the "lunch_activity_name" of the first row for the package, or null when the query
     * gives no cursor or no row.
     */
    private String getLunchActivityName(String packageName) {
        String className = null;
        Cursor cursor = getContentResolver().query(HiddenAppsTableColumns.CONTENT_URI,
                new String[] { "lunch_activity_name" },
                "hide_apk_name=?",
                new String[] { packageName }, null);

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                className = cursor.getString(0);
                cursor.close();
            }
        }

        return className;
    }

    private void initUI(){
        setContentView(R.layout.oppo_private_app_list);

		mBtn = (Button)findViewById(R.id.id_add_private_app);
		mBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(PrivateAppActivity.this, PrivateAppSelectListActivity.class);
				startActivity(in);
			}

		});
		
		mListView = (ListView)findViewById(R.id.private_app_list);
        // The adapter starts with no cursor; onResume supplies the first one.
        mListAdapter = new PrivateAppAdapter(this, null);
        mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
    }

    /**
     * A holder stored as each row view's tag, so bindView reuses the looked-up TextView instead of
     * searching the view again.
     */
    public class ItemCache {
        TextView appName;
    }
    
    public class PrivateAppAdapter extends CursorAdapter {
        public PrivateAppAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ItemCache itemCache = (ItemCache)view.getTag();
            
            String pacakgeName = cursor.getString(INDEX_PACKAGE_NAME);
            String appLabel = getAppLabel(pacakgeName);
            itemCache.appName.setText(appLabel);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_privacy_app_list, null);
            
            ItemCache itemCache = new ItemCache();
            itemCache.appName = (TextView)view.findViewById(R.id.app_name);
            view.setTag(itemCache);
            
            return view;
        }
        
        @Override
        public Object getItem(int position) {
            // Positions outside 0 to getCount() minus 1 return null instead of moving the cursor,
            // and onItemClick checks for that.
            if (position < 0 || position >= getCount()) {
                return null;
            }
            return super.getItem(position);
        }
        
        /**
         * Falls back to the package name when the package is not installed or its label is empty.
         * For example, an uninstalled package throws NameNotFoundException, which is caught, and
         * the row then shows the raw package name.
         */
        private String getAppLabel(String pkgName) {
            ApplicationInfo ai = null;
            try {
                ai = getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (ai != null) {
                CharSequence labelName = getPackageManager().getApplicationLabel(ai);
                if (!TextUtils.isEmpty(labelName)) {
                    pkgName = labelName.toString();
                }
            }
            return pkgName;
        }
    }
}
