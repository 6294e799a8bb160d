/*
 * Shows the infected apps or files found by a scan as a list and lets the user remove them or go
 * back. onCreate reads the results and mode flags from the intent extras, wraps each result in a
 * marked cache entry inside the adapter, and sets the menu bar and views from the scan state.
 * Removal walks the adapter caches and the result list in step, starts one worker thread per entry
 * to uninstall a package or delete an SD card file, and drops both entries. Package uninstalls
 * report back through an observer into a UI-thread handler, while SD card removals refresh the
 * list at once. On leaving, the remaining list goes back to the caller as the scan_result extra.
 */
package com.oppo.safe.virusdetect;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safe.PackageIconLoader;
import com.oppo.safe.R;
import com.oppo.safe.utils.PackageUtils;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class VirusScanResultDetailActivity extends Activity 
												implements AdapterView.OnItemClickListener,View.OnClickListener{
	private int mInitVirusSum;
	private VirusAdapter mAdapter;
	private PackageIconLoader mIconLoader;
	private OppoListView mOppoListView;
    private final int UNINSTALL_COMPLETE = 1;
    private ProgressDialog mProgressDialog;
	private OppoOptionMenuBar mDetailMenuBar;
	private static final boolean DEBUG = false;
	private static final String TAG = "VirusScanResultDetailActivity";
    /**
     * Holds the results received and later returned. It stays index-aligned with the adapter's
     * cache list, because both deleteMarkedVirus and onActivityResult remove the same position
     * from each.
     */
    private ArrayList<OppoScanResultEntity> mVirusList = new ArrayList<OppoScanResultEntity>();
    private int mScannedAppSum;
    /**
     * Set by checkMarkCount to the number of entries being removed. mHandler compares its reply
     * count against this value.
     */
    private int mCheckCount = 0;
    /**
     * One of NO_VIRUS, FOUND_VIRUS or FOUND_VIRUS_DELETED. updateViewAndMenuBarStatus uses it to
     * pick which menu items are visible.
     */
    private int mScanResult = 1;
    /**
     * Row last tapped. onActivityResult reuses it to know which entry the detail screen handled.
     */
    private int mPos;
    private boolean mIsSdcardScanRes;
    private boolean mIsDeleteing = false;
    private static final String SIZE = "size";
    private static final String PATH = "path";
    private static final String TYPE = "type";
    private static final String PKG_NAME = "pkg_name";
    private static final String NAME = "name";
    private static final String DESC = "description";
    private static final String IS_SYSTEM_LEAK_DETAIL = "is_system_leak_detail";
    
    private static final int NO_VIRUS = 0;
    private static final int FOUND_VIRUS = 1;
    private static final int FOUND_VIRUS_DELETED = 2;
    /**
     * SUCCEEDED and FAILED are compared with the returnCode carried in arg1 of mHandler's
     * messages.
     */
    private static final int SUCCEEDED = 1;
    private static final int FAILED = 0;
    private ActionBar mActionBar = null;
    private boolean mIsSystemLeakDetail = false;
    private TextView mNoPrivateContactTextView;
    private ImageView mNoPrivateContactImageView;
    
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.virus_scan_result_detail);
        // With no extras at all, the screen opens as a non-SD, non-leak view with an empty list.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
        	mIsSdcardScanRes = 
        		bundle.getBoolean("sdcard_scan_result");
        	mVirusList = bundle.
        		getParcelableArrayList("scan_result");
        	mScannedAppSum = bundle.
        		getInt("scanned_count");

        	mIsSystemLeakDetail = bundle.
        	getBoolean(IS_SYSTEM_LEAK_DETAIL);
        }
        // getParcelableArrayList returns null when the key is absent. Replacing it with an empty
        // list lets the adapter constructor and size checks run normally.
        if(mVirusList == null) {
        	mVirusList = new ArrayList<OppoScanResultEntity>();
        }
        mNoPrivateContactTextView = (TextView)findViewById(R.id.no_private_contacts_string);
        mNoPrivateContactImageView = (ImageView)findViewById(R.id.no_private_contacts_icon);
        mDetailMenuBar = (OppoOptionMenuBar)findViewById(
        		R.id.result_detail_option_menu_bar);

        mDetailMenuBar.setMenuItems(R.menu.virus_result_detail_menu, false);
        mDetailMenuBar.setOnOptionsItemSelectedListener(
              	  new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
              		  public boolean onOptionsItemSelected(OppoMenuItem item) {
              			  if(item!=null){
              				  // Both go-back items lead to returnWithResult. The listener returns
              				  // true for every item, even unknown ones or a null item.
              				  switch(item.getItemId()) {
              				  	case R.id.delete_virus_detail_menu: quickDeleteVirus();
              				  		break;
              				  	case R.id.delete_complete_go_back: returnWithResult();
              				  		break;
              				  	case R.id.detail_go_back_menu: returnWithResult();
              				  		break;
              				  	default:
              				  		break;
              				  }
              			  }
						  return true;    			  
              			  }
              	  }); 
        mActionBar = getActionBar();
        if(mActionBar != null){
        	// Passing the same flags as both value and mask turns on custom view, home-as-up and
        	// show-home. Show-home is switched off again below, while home-as-up stays set.
        	mActionBar.setDisplayOptions(
        			ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME, 
        			ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        	if(mIsSystemLeakDetail){
        		mActionBar.setTitle(R.string.system_leak);
        	}else{
        		mActionBar.setTitle(R.string.spite_files);
        	}
        	mActionBar.setDisplayShowHomeEnabled(false);        
        }    
        mAdapter = new VirusAdapter(mVirusList);
        // This must follow the bundle read, because createPackageIconLoader picks its variant from
        // mIsSdcardScanRes.
        mIconLoader = createPackageIconLoader();
        mOppoListView = (OppoListView)findViewById(android.R.id.list);
        mOppoListView.setAdapter(mAdapter);
        mOppoListView.setOnItemClickListener(this);
        // Runs last because it touches both the list view and the menu bar, which must already be
        // looked up.
        initScanResultDetailView();
    }

	@Override
	protected void onResume() {
		super.onResume();
		mIconLoader.resume();
	}
	
	@Override
	protected void onPause() {
		// The loader is paused here and again in onStop. It is resumed only in onResume and
		// stopped for good in onDestroy.
		mIconLoader.pause();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mIconLoader.pause();
	}
	
	@Override
	protected void onDestroy() {
		mIconLoader.stop();
		super.onDestroy();
	}
	
    private void returnWithResult() {
    	Intent intent = new Intent();
    	// Sends back whatever is left after removals, so the caller sees the reduced list. The
    	// result is RESULT_OK even when nothing was removed.
    	intent.putParcelableArrayListExtra(
    			"scan_result",
    			mVirusList
    			);
    	setResult(Activity.RESULT_OK,intent);
    	finish();
    }
	/**
	 * Each PackageDeleteObserver callback lands here on the UI thread. The dialog, list refresh
	 * and toast fire only when the count of replies equals mCheckCount, and one failed reply
	 * switches the toast to the failure text.
	 */
	private Handler mHandler = new Handler(){
    	// msgSum counts observer replies, and done stays false once any reply reports failure.
    	private int msgSum = 0;
    	private boolean done = true ;
    	@Override
    	public void handleMessage(Message msg) {
    		// arg1 carries the returnCode from packageDeleted, and anything but SUCCEEDED (1) counts
    		// as a failure.
    		if(msg.arg1 != SUCCEEDED){
    			done = false;
    		}
    		msgSum++;
    		// Example: three packages are marked, so mCheckCount is 3. The first two replies only
    		// update the counters, and the third closes the dialog, refreshes the list and shows
    		// one toast.
    		if(mCheckCount == msgSum){
    			dismissUninstallProgressDialog();
    			mAdapter.notifyDataSetChanged();
    			updateDetailViews();
    			Toast.makeText(VirusScanResultDetailActivity.this,
    						   done?R.string.removed_marked_viruses:R.string.remove_marked_virus_failed,
    						   Toast.LENGTH_SHORT).show();
    		}
    	}
    };

    
    /**
     * In SD card mode the loader key is a file path rather than a package name. For that case
     * getPackageIcon is overridden to read the icon from the APK file through PackageUtils.
     */
    protected PackageIconLoader createPackageIconLoader() {
    	PackageIconLoader iconLoader = null;
    	if(!mIsSdcardScanRes){
    		iconLoader =  new PackageIconLoader(this, android.R.drawable.sym_def_app_icon);
    	}else{
    		iconLoader = new PackageIconLoader(this, android.R.drawable.sym_def_app_icon){
    			@Override
    			protected Drawable getPackageIcon(Context context,
						String pkgName) {
    				return PackageUtils.getUninstallApkIcon(context, pkgName);
				}
    		};
    	}
		return iconLoader;
    }
    
    private void updateVirusListStatus() {
    	for(OppoScanResultEntity item : mVirusList) {
    	}
    }

    private int getInt(int id) {
    	return getInt(id);
    }
    
    
    /**
     * Scans every installed package by name. Example: "com.a" absent from the list gives true, and
     * a match stops the loop with false.
     */
    private boolean isUninstalled(String pkg) {
    	boolean ret = true;
    	List<PackageInfo> installedPackagesList ;
		
		installedPackagesList = getPackageManager().getInstalledPackages(
				PackageManager.GET_ACTIVITIES);
    	for(PackageInfo pi : installedPackagesList) {
    		if(pi.packageName.equals(pkg)) {
    			ret = false;
    			break;
    		}
    	}
    	return ret;
    }
    
    private void initScanResultDetailView() {
    	mInitVirusSum = mVirusList == null? 0:mVirusList.size();
    	// Example: zero results gives NO_VIRUS, which hides the delete item and shows the
    	// delete_complete_go_back item.
    	mScanResult = (mInitVirusSum==0)?NO_VIRUS:FOUND_VIRUS;
    	updateViewAndMenuBarStatus();
    }
    
    /**
     * Clears mIsDeleteing and re-enables the three items that quickDeleteVirus disabled. In
     * system-leak mode the list is hidden in favour of the empty-state text and icon. The final
     * branch covers both NO_VIRUS and FOUND_VIRUS_DELETED.
     */
    private void updateViewAndMenuBarStatus(){
    	mIsDeleteing = false;
		mDetailMenuBar.setMenuItemEnabled(R.id.delete_virus_detail_menu, true);
		mDetailMenuBar.setMenuItemEnabled(R.id.detail_go_back_menu, true);
		mDetailMenuBar.setMenuItemEnabled(R.id.delete_complete_go_back, true);
    	if(mIsSystemLeakDetail){
    		mDetailMenuBar.setMenuItemVisible(R.id.delete_virus_detail_menu, false);
    		mDetailMenuBar.setMenuItemVisible(R.id.detail_go_back_menu, true);
    		mDetailMenuBar.setMenuItemVisible(R.id.delete_complete_go_back, false);
    		mOppoListView.setVisibility(View.GONE);
    		mNoPrivateContactTextView.setVisibility(View.VISIBLE);
    		mNoPrivateContactImageView.setVisibility(View.VISIBLE);
    	}else if(mScanResult == FOUND_VIRUS){
    		mDetailMenuBar.setMenuItemVisible(R.id.delete_virus_detail_menu, true);
    		mDetailMenuBar.setMenuItemVisible(R.id.detail_go_back_menu, true);
    		mDetailMenuBar.setMenuItemVisible(R.id.delete_complete_go_back, false);
    		mOppoListView.setVisibility(View.VISIBLE);
    		mNoPrivateContactTextView.setVisibility(View.GONE);
    		mNoPrivateContactImageView.setVisibility(View.GONE);
    	}else{
    		mDetailMenuBar.setMenuItemVisible(R.id.delete_virus_detail_menu, false);
    		mDetailMenuBar.setMenuItemVisible(R.id.detail_go_back_menu, true);
    		mDetailMenuBar.setMenuItemVisible(R.id.delete_complete_go_back, true);
    		mOppoListView.setVisibility(View.VISIBLE);
    		mNoPrivateContactTextView.setVisibility(View.GONE);
    		mNoPrivateContactImageView.setVisibility(View.GONE);
    	}
		// Visibility and enabled changes only take effect on the bar after this call.
		mDetailMenuBar.invalidateOptionMenuBar();
    }
    /**
     * Uses the adapter's count, not mVirusList. When it reaches zero, the activity finishes with
     * its result, and the menu update below still runs on the finishing activity.
     */
    private void updateDetailViews() {
		int curSum = mAdapter.getCount();
		if(curSum == 0){
			mScanResult = FOUND_VIRUS_DELETED;
			returnWithResult();
		}else{
			mScanResult = FOUND_VIRUS;
		}
		updateViewAndMenuBarStatus();   	
    }
    
    /**
     * The menu items are disabled first, so no second pass can start while threads run. Only
     * package uninstalls show the progress dialog, since only they report back through mHandler.
     * SD card removal refreshes right after its threads start, without waiting for them to finish.
     */
    private void quickDeleteVirus() {
    	if( checkMarkCount()) {
    		mIsDeleteing = true;
        	mDetailMenuBar.setMenuItemEnabled(R.id.delete_virus_detail_menu, false);
        	mDetailMenuBar.setMenuItemEnabled(R.id.detail_go_back_menu, false);
        	mDetailMenuBar.setMenuItemEnabled(R.id.delete_complete_go_back, false);
        	mDetailMenuBar.invalidateOptionMenuBar();
    		if(!mIsSdcardScanRes){
        		showUninstallProgressDialog();
    		}
        	deleteMarkedVirus();
    		if(mIsSdcardScanRes){
    			refreshContent();
    		}
    	}
    }

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	private void refreshContent() {
		mAdapter.notifyDataSetChanged();
		updateDetailViews();
		// Always shows the success text, because file deletion results are not reported back here.
		Toast.makeText(VirusScanResultDetailActivity.this,
				R.string.removed_marked_viruses,
				Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * Sets mCheckCount to the size of the adapter cache. This equals the marked count because the
	 * adapter marks every entry when built. It returns false on an empty list, so quickDeleteVirus
	 * then does nothing.
	 */
	private boolean checkMarkCount() {
		boolean ret = false;
		mCheckCount = 0;
        for (VirusItemCache vic: mAdapter.mVirusItemCaches) {
            ret = true;
            mCheckCount++;
        }
        return ret;
	}
	private void showUninstallProgressDialog(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.uninstall);
        mProgressDialog.setMessage(getString(
                R.string.uninstall_progress_message));
        mProgressDialog.show();
	}

	private void dismissUninstallProgressDialog(){
		// Reached only through mHandler, which runs after showUninstallProgressDialog has created
		// the dialog in package mode.
		mProgressDialog.cancel();
	}

	private void showMarkItemDialog() {
    	new AlertDialog.Builder(VirusScanResultDetailActivity.this)
        .setTitle(R.string.uninstall)
        .setMessage(R.string.mark_virus_warning)
        .setPositiveButton(android.R.string.ok, null)
        .create()
        .show();
	}
    /**
     * The two iterators advance together and rely on both lists holding the same order. Removing
     * through the iterators avoids a ConcurrentModificationException. Each thread takes its own
     * path or package string before the entry is dropped.
     */
    private void deleteMarkedVirus() {
    	ListIterator<VirusItemCache> it = mAdapter.mVirusItemCaches.listIterator();
    	ListIterator<OppoScanResultEntity> itEntity = mVirusList.listIterator();
        while(it.hasNext()&&itEntity.hasNext()){
        	VirusItemCache vic = it.next();
        	OppoScanResultEntity entity = itEntity.next();
        	if(vic.isChecked) {
        		if(mIsSdcardScanRes) {
        			RemoveVirusInSdThread removeSdVirus = new RemoveVirusInSdThread(vic.item.path);
        			removeSdVirus.start();
        		}else{
        			UninstallPkgThread uninstallPkg = 
        				new UninstallPkgThread(vic.item.pkgName);
        			uninstallPkg.start();
        		}
        		it.remove();
        		itEntity.remove();
        	}
        }
    }
    	   	
    private void startSdcardScanActivity(){
    } 
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mPos = position;
		startVirusDetailActivity(position);
	}
	private void startVirusDetailActivity(int position) {
		// getItem returns the cache entry, and the detail screen receives its fields as separate
		// extras. Request code 0 is not checked in onActivityResult.
		VirusItemCache vic = (VirusItemCache)mAdapter.getItem(position);
		if(vic == null) return;
		Bundle b = new Bundle();
		b.putBoolean("sdcard_scan_result",
				mIsSdcardScanRes);
		b.putString(PKG_NAME, vic.item.pkgName);
		b.putString(NAME, vic.item.name);
		b.putInt(SIZE, vic.item.size);
		b.putString(PATH, vic.item.path);
		b.putString(DESC, vic.item.description);

    	Intent in = new Intent(VirusScanResultDetailActivity.this, VirusDetailActivity.class);
    	in.putExtras(b);
    	startActivityForResult(in, 0);
	}

	/**
	 * mPos is the row last tapped in onItemClick. The row is removed from the adapter cache and the
	 * list only when the detail screen returns RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// The name is read before the removals below shift the indices.
			String virusName = mAdapter.mVirusItemCaches.get(mPos).item.name;
       		Toast.makeText(VirusScanResultDetailActivity.this, getString(R.string.handled_count, virusName), 
						   Toast.LENGTH_SHORT).show();
       		// The same index is removed from both lists to keep them aligned.
       		mAdapter.mVirusItemCaches.remove(mPos);
       		mVirusList.remove(mPos);
			mAdapter.notifyDataSetChanged();
	    	updateDetailViews();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        switch (item.getItemId()) {
            // The action bar's up button behaves like the go-back menu items.
            case android.R.id.home:
            	returnWithResult();
                return true;
            default:
            	return super.onOptionsItemSelected(item);
			}
	}
	
    /**
     * IPackageDeleteObserver.Stub is a binder callback, so packageDeleted runs off the UI thread.
     * It forwards the package name and return code to mHandler.
     */
    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        public void packageDeleted(String packageName, int returnCode) {
            Message msg = mHandler.obtainMessage(UNINSTALL_COMPLETE);
            msg.arg1 = returnCode;
            msg.obj = packageName;
            mHandler.sendMessage(msg);
        }
    }
    
    private static final String TAG_UNINSTALL = "unInstall_pkg_thread";
    class UninstallPkgThread extends Thread {
    	private String mPkg;
    	public UninstallPkgThread(String pkg) {
    		super(TAG_UNINSTALL);
    		mPkg = pkg;
    	}
    	
    	public void run(){
    		Log.d(TAG, "UninstallPkgThread, run, mPkg = "+mPkg);
        	PackageDeleteObserver observer = new PackageDeleteObserver();
        	try {
    	        // Flags 0 requests a plain uninstall. Any exception is only logged.
    	        getPackageManager().deletePackage(mPkg, observer, 0);
        	}catch(Exception e) {
        		Log.d(TAG, "deletePackage Exception");
        	}    		
    	}
    }
    
    class RemoveVirusInSdThread extends Thread {
    	private String mPath;
    	public RemoveVirusInSdThread(String path) {
    		mPath = path;
    	}
    	
    	public void run() {
    		File virus = new File(mPath);
    		// The boolean result of File.delete is ignored.
    		virus.delete();
    	}
    }
    
    /**
     * Pairs a scan result with its mark flag; deleteMarkedVirus acts only on entries whose flag is
     * set.
     */
    public class VirusItemCache {
        OppoScanResultEntity item;
        boolean isChecked;
    }
    
    public static class ViewHolder {
        ImageView mIcon;
        TextView mVirusName;
    }
    
    public class VirusAdapter extends BaseAdapter {
    	/**
    	 * The activity reads and edits this list directly, so it must stay in step with
    	 * mVirusList.
    	 */
    	final ArrayList<VirusItemCache> mVirusItemCaches = new ArrayList<VirusItemCache>();
    	public VirusAdapter(ArrayList<OppoScanResultEntity> list) {
			for (OppoScanResultEntity item : list) {
				VirusItemCache cache = new VirusItemCache();
				cache.item = item;
				// Every entry starts marked, so a quick delete removes the whole list.
				cache.isChecked = true;
				mVirusItemCaches.add(cache);
			}
		}
		@Override
		public int getCount() {
			return mVirusItemCaches.size();
		}
		@Override
		public Object getItem(int position) {
			return mVirusItemCaches.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows share id 0, so callers go by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder tag, so inflation and the view lookups
			// happen only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_virus_scan_result_list, null);
				ViewHolder holder = new ViewHolder();
				holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.mVirusName = (TextView) convertView.findViewById(R.id.virus_name);
				convertView.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder)convertView.getTag();
			final VirusItemCache itemCache = (VirusItemCache)getItem(position);
			holder.mVirusName.setText(itemCache.item.name);
			String description = itemCache.item.description;
        	// The key passed here matches the loader variant: a file path in SD card mode,
        	// otherwise a package name.
        	mIconLoader.loadPhoto(holder.mIcon, mIsSdcardScanRes ? 
        						  itemCache.item.path:itemCache.item.pkgName);          	
			return convertView;
		}
    };
    
}
