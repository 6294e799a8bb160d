/*
 * Base activity for a checkable list of apps whose choices are saved when the user presses back.
 * onCreate builds the item list, the adapter over that same list and an icon loader;
 * setContentView then locates the ListView through setupView. A row tap flips that item's checked
 * flag. On back, a SaveToDatabaseRunnable runs on a new thread: it collects an operation from each
 * item's buildDiff, applies them as one batch, then finishes the activity through
 * SaveRunnableListener.
 */
package com.oppo.safe.common;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.PackageIconLoader;
import com.oppo.safe.R;

import java.util.ArrayList;
import java.util.List;

public class BaseAppCheckListActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "AppListActivity";

    private static final boolean DEBUG = true;

    /**
     * One list instance is shared by the adapter and the save runnable, so toggles made through
     * setCheck are what the save sees.
     */
    protected List<AppItem> mlstAppItem;

    protected PackageIconLoader mIconLoader;

    protected ListView mListView;

    protected AppsAdpter mAdapter;

    private SaveToDatabaseRunnable mSaveRunnable;

    /**
     * buildDiff returning null means the item adds nothing to the save, and that is all this base
     * version ever returns.
     */
    public static class AppItem {
        public boolean initChecked;

        public boolean checked;

        public String packageName;

        public String label;

        public ContentProviderOperation buildDiff() {
            return null;
        }
    }

    public static class ViewHolder{
        public CheckBox checkBox;

        public TextView name;

        public ImageView icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created before createAdapter because the adapter keeps this same list reference.
        mlstAppItem = new ArrayList<AppItem>();
        mAdapter = createAdapter();
        // The icon shown until a package's own icon is loaded.
        mIconLoader = new PackageIconLoader(this, android.R.drawable.sym_def_app_icon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIconLoader.resume();
    }

    @Override
    protected void onPause() {
        mIconLoader.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIconLoader.pause();
    }

    protected void onDestroy() {
        mIconLoader.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Presses are ignored once a save has started: it ends by finishing the activity, and
        // mIsRunning is only set inside run, on the worker thread.
        if(mSaveRunnable != null){
            return;
        }
        
        // Must save before finish activity.
        mSaveRunnable = new SaveToDatabaseRunnable(this, mlstAppItem);
        mSaveRunnable.setListener(new SaveRunnableListener());
        new Thread(mSaveRunnable, "save_to_db").start();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // setupView runs after the layout is set so findViewById can see the list; both overloads
        // do this.
        setupView();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        setupView();
    }

    protected void setupView() {
        mListView = (ListView) findViewById(R.id.app_list_id);
    }

    /**
     * Overridable hook; the default uses the shared list and the standard row layout.
     */
    protected AppsAdpter createAdapter() {
        return new AppsAdpter(mlstAppItem, R.layout.privacy_app_list_item);
    }

    protected void onQueryCompleted(int token, Object cookie, Cursor cursor) {
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headCount = mListView.getHeaderViewsCount();
        // Skips header views, then ignores positions past the last row.
        if (position >= headCount) {
            int pos = position - headCount;
            if (pos < mAdapter.getCount()) {
                mAdapter.setCheck(pos);
            }
        }
    }

    protected class AppsAdpter extends BaseAdapter {
        private final int mItemRes;

        final List<AppItem> mAdpterAppList;

        public AppsAdpter(List<AppItem> appList, int itemRes) {
            mAdpterAppList = appList;
            mItemRes = itemRes;
        }

        public int getCount() {
            return mAdpterAppList.size();
        }

        public Object getItem(int position) {
            return mAdpterAppList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public void setCheck(int position) {
            // Flips the flag in the shared list and redraws; initChecked is left unchanged.
            mAdpterAppList.get(position).checked = !mAdpterAppList.get(position).checked;
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches the row's child views in a ViewHolder tag only for new rows;
            // recycled rows reuse the cached holder.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(mItemRes, null);

                ViewHolder holder = new ViewHolder();

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final AppItem item = (AppItem) getItem(position);
            holder.name.setText(item.label);
            holder.checkBox.setChecked(item.checked);
            // Name and checkbox follow the adapter's isEnabled for the row.
            holder.name.setEnabled(isEnabled(position));
            holder.checkBox.setEnabled(isEnabled(position));

            // The icon is requested by package name through the loader rather than loaded inline.
            mIconLoader.loadPhoto(holder.icon, item.packageName);
            return convertView;
        }
    }
    
    private class SaveRunnableListener implements SaveToDatabaseRunnable.SaveListener{

        public void onBeginSave() {
        }

        public void onEndSave() {
            // Can run on the save thread, since the runnable calls its listener from run.
            BaseAppCheckListActivity.this.finish();
        }
        
    }

    public static class SaveToDatabaseRunnable implements Runnable{
        
        private final Context mContext;
        
        private final List<AppItem> mAppItems;
        
        private SaveListener mListener;
        
        private boolean mIsRunning = false;
        
        public SaveToDatabaseRunnable(Context context, List<AppItem> lstAppItems){
            mContext = context;
            mAppItems = lstAppItems;
        }
        
        public void setListener(SaveListener listener){
            mListener = listener;
        }

        public void run() {
            onBeginSave();
            // A null list means no item changed, so no batch is applied and the save ends at once.
            ArrayList<ContentProviderOperation> lstOperations = buildOpertionList();
            if(lstOperations == null){
                onEndSave();
                return;
            }else{
                try {
                    // Errors are only printed; onEndSave still runs, so the activity finishes even
                    // when the batch fails.
                    mContext.getContentResolver().applyBatch("com.android.secure.provider.SecureData", lstOperations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                onEndSave();
            }
        }
        
        public boolean isRunning(){
            return mIsRunning;
        }
        
        /**
         * The list is created on the first non-null diff; for three items with one change the
         * result has one entry, and with none it stays null.
         */
        private ArrayList<ContentProviderOperation> buildOpertionList(){
            ArrayList<ContentProviderOperation> lstOperations = null;
            
            for(AppItem item : mAppItems){
                ContentProviderOperation op = item.buildDiff();
                if(op != null){
                    if(lstOperations == null){
                        lstOperations = new ArrayList<ContentProviderOperation>();
                    }
                    lstOperations.add(op);
                }
            }
            
            return lstOperations;            
        }
        
        private void onEndSave(){
            mIsRunning = false;
           
            if(mListener != null){
                mListener.onEndSave();
            }
        }
        
        private void onBeginSave(){
            mIsRunning = true;
            if(mListener != null){
                mListener.onBeginSave();
            }
        }
        
        public static interface SaveListener{
            /**
             * May be invoke in a none ui thread
             */
            public void onBeginSave();
            
            /**
             * May be invoke in a none ui thread
             */
            public void onEndSave();
        }
    }

    class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Passes every completed query to the activity's onQueryCompleted hook.
         */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            BaseAppCheckListActivity.this.onQueryCompleted(token, cookie, cursor);
        }
    }
}
