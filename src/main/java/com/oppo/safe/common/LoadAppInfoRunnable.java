/*
 * Lists the activities that handle the main action with the launcher category and reports each to
 * an optional listener, normally on a worker thread. run calls onStartLoad, then one callback per
 * non-null entry, then exactly one of onCanceled or onEndLoad. cancel, called from another thread,
 * stops the loop before the next entry.
 */
package com.oppo.safe.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class LoadAppInfoRunnable implements Runnable {

    public static interface ILoadAppListener{
        public void onStartLoad();
        
        public void onGetAppinfo(ResolveInfo resolveInfo);
        
        public void onEndLoad();
        
        public void onCanceled();
    }
    
    /**
     * No-op listener, so callers can extend it and override only the callbacks they need.
     */
    public static class EmptyLoadAppListener implements ILoadAppListener{
        public void onCanceled() {
        }

        public void onEndLoad() {
        }

        public void onGetAppinfo(ResolveInfo resolveInfo) {
        }

        public void onStartLoad() {
        }
    }
    
    private final Context mContext;
    /**
     * volatile so a cancel from another thread is seen by the loop in run.
     */
    private volatile boolean mCancel = false;
    private ILoadAppListener mLoadListener;
    
    public LoadAppInfoRunnable(Context context){
        mContext = context;
    }
    
    public void cancel(){
        mCancel = true;
    }
    
    public void setLoadListener(ILoadAppListener listener){
        mLoadListener = listener;
    }
    
    public void run() {
        onStartLoad();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags 0 applies no extra filtering to the query.
        final List<ResolveInfo> resovleList = mContext.getPackageManager().queryIntentActivities( mainIntent, 0);
        if (resovleList != null && (!resovleList.isEmpty())) {
            for (final ResolveInfo resolveInfo : resovleList) {
                // Checked before each entry; a cancel after the last entry still ends with
                // onCanceled rather than onEndLoad.
                if(mCancel){
                    break;
                }
                if (resolveInfo != null) {
                    onGetAppInfo(resolveInfo);
                }
            }
            if(mCancel){
                onCanceled();
            }
            else{
                onEndLoad();
            }
        }else{
            // A null or empty result skips the loop and still reports onEndLoad, never onCanceled.
            onEndLoad();
        }
    }
    
    private void onStartLoad(){
        if(mLoadListener != null){
            mLoadListener.onStartLoad();
        }
    }
    
    private void onGetAppInfo(ResolveInfo resolveInfo){
        if(mLoadListener != null){
            mLoadListener.onGetAppinfo(resolveInfo);
        }
    }
    
    private void onEndLoad(){
        if(mLoadListener != null){
            mLoadListener.onEndLoad();
        }
    }
    
    private void onCanceled(){
        if(mLoadListener != null){
            mLoadListener.onCanceled();
        }
    }
}
