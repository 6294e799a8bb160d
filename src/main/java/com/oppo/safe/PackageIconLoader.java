package com.oppo.safe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.android.collect.Lists;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PackageIconLoader performs asynchronous loading of application icons
 * into ImageViews.
 */
public class PackageIconLoader implements Handler.Callback {
    private static final boolean DEBUG = true;
    private static final String TAG = "PackageIconLoader";

    /**
     * A soft cache for AppInfo' Icon.
     */
    private final ConcurrentHashMap<String, BitmapHolder> mBitmapCache = new ConcurrentHashMap<String, BitmapHolder>();

    /**
     * Type of message sent by the UI thread to itself to indicate that some
     * photos need to be loaded.
     */
    private static final int MESSAGE_REQUEST_LOADING = 1;

    /**
     * Type of message sent by the loader thread to indicate that some photos
     * have been loaded.
     */
    private static final int MESSAGE_PHOTOS_LOADED = 2;

    /**
     * A map from ImageView to the packageName for which it is being loaded.
     */
    private final ConcurrentHashMap<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();

    // The actual Bitmap loader thread.
    private LoaderThread mLoaderThread;

    // A storage to cache the empty Bitmap
    private BitmapHolder mEmptyBmpHolder;

    // Handler messages are sent to this handler to be processed in
    // the UI thread.
    private final Handler mMainThreadHandler = new Handler(this);

    // --------------------------------------------------
    private final Context mContext;

    private final int mDefaultResourceId;

    /**
     * Constructor for PackageIconLoader
     * 
     * @param ctx
     *            : The context which use to get package Drawable
     * @param defaultImageResourceId
     *            : Default drawable when ImageView has no icon.
     */
    public PackageIconLoader(Context ctx, int defaultImageResourceId) {
        mDefaultResourceId = defaultImageResourceId;
        mContext = ctx;
        // Shared holder for packages that have no icon. It is LOADED with a null reference, so
        // they show the default image and are never requested again.
        mEmptyBmpHolder = new BitmapHolder();
        mEmptyBmpHolder.state = BitmapHolder.LOADED;
    }

    /**
     * Load avatar into the provided ImageView. The method runs synchronously
     * and will result in the avatar being loaded immediately if it is found to
     * be in the cache. Cache misses are loaded and displayed asynchronously.
     */
    public void loadPhoto(ImageView view, String pacakgeName) {
        // A recycled view may still have an older request pending; dropping it stops a later load
        // from overwriting the default image.
        if (TextUtils.isEmpty(pacakgeName)) {
            view.setImageResource(mDefaultResourceId);
            mPendingRequests.remove(view);
            return;
        }
        // On a hit the pending entry is removed so an earlier request for this view cannot replace
        // the icon just set.
        if (loadCachedDrawable(view, pacakgeName)) {
            mPendingRequests.remove(view);
        } else {
            // The view is queued even while paused so resume() can start loading it.
            mPendingRequests.put(view, pacakgeName);
            // Ensure the loader is running.
            if (!mPaused) {
                requestLoading();
            }
        }
    }

    /**
     * Checks if the Drawable exists in the soft cache. If yes, it sets the Icon
     * to the given ImageView.
     * 
     * @param view
     *            ImageView that will represent the contact.
     * @param packageName
     *            AppInfo's packageName whose icon is to be set.
     * @return Returns true if the bitmap was found in the cache, false
     *         otherwise.
     */
    private boolean loadCachedDrawable(ImageView view, String packageName) {
        BitmapHolder holder = mBitmapCache.get(packageName);

        // A new holder starts as NEEDED because NEEDED is 0, the int default.
        if (holder == null) {
            // The holder was not found. We set a placeholder drawable and
            // request that the photo be loaded.
            holder = new BitmapHolder();
            mBitmapCache.put(packageName, holder);
        } else if (holder.state == BitmapHolder.LOADED) {

            // A null reference on a LOADED holder means the lookup found no icon. This counts as a
            // hit so the package is not retried.
            if (holder.bitmapRef == null) {
                view.setImageResource(mDefaultResourceId);
                return true;
            }
            // Null bitmap reference indicates the icon is no available for this
            // package.
            final Drawable bitmap = holder.bitmapRef.get();
            if (bitmap != null) {
                view.setImageDrawable(bitmap);
                return true;
            }
            // The bitmap has been recycled by the framework.
            // we'd like to load the data by ourself.
            holder.bitmapRef = null;
        }
        view.setImageResource(mDefaultResourceId);
        holder.state = BitmapHolder.NEEDED;
        return false;
    }

    /**
     * Stop the async-loading task.
     */
    public void stop() {
        // Pausing first makes cacheDrawable drop any result the loader thread is still producing,
        // so the cache stays empty after clear().
        pause();
        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        clear();
    }

    /**
     * Clear existing caches.
     */
    public void clear() {
        mPendingRequests.clear();
        // Detach cached drawables from their callbacks before dropping them
        for (String key : mBitmapCache.keySet()) {
            BitmapHolder holder = mBitmapCache.get(key);
            if (holder.bitmapRef != null) {
                Drawable drawable = holder.bitmapRef.get();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        }
        mBitmapCache.clear();
    }

    /**
     * Pause the async-loading task, if not done yet.
     */
    public void pause() {
        mPaused = true;
    }

    // eg: onResume
    /**
     * Load any pending photos.
     */
    public void resume() {
        mPaused = false;
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    private boolean mPaused;

    private boolean mLoadingRequested;

    /**
     * Sends a message to this.s handler asking to load the avatar
     * 启动异步加载
     */
    private void requestLoading() {
        // Coalesces repeated calls into one queued message; the flag is reset when that message is
        // handled.
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    /**
     * Handles messages to the UI thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MESSAGE_REQUEST_LOADING: {
            mLoadingRequested = false;
            if (!mPaused) {
                // Started lazily and created again after stop() set it to null.
                if (mLoaderThread == null) {
                    mLoaderThread = new LoaderThread(mContext.getPackageManager());
                    mLoaderThread.start();
                }

                mLoaderThread.requestLoading();
            }
            return true;
        }

        case MESSAGE_PHOTOS_LOADED: {
            if (!mPaused) {
                processLoadedImages();
            }
            return true;
        }
        }
        return false;
    }

    private void processLoadedImages() {
        // The iterator of a ConcurrentHashMap view supports remove() while iterating.
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            final String packageName = mPendingRequests.get(view);
            if (loadCachedDrawable(view, packageName)) {
                iterator.remove();
            }
        }
        // Keeps scheduling rounds until every pending view has a loaded holder.
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }

    /**
     * Stores a AppInfo's drawable in the cache
     */
    private void cacheDrawable(String packageName, Drawable appIcon) {
        // While paused, results are discarded. The holder keeps its LOADING state, and the next
        // loadCachedDrawable call on it resets it to NEEDED.
        if (mPaused) {
            return;
        }
        if (appIcon == null) {
            mBitmapCache.put(packageName, mEmptyBmpHolder);
        } else {
            final BitmapHolder holder = new BitmapHolder();
            holder.state = BitmapHolder.LOADED;
            try {
                if (appIcon != null) {
                    holder.bitmapRef = new SoftReference<Drawable>(appIcon);
                }
            } catch (OutOfMemoryError oome) {
                if (DEBUG) {
                    oome.printStackTrace();
                }
            }
            mBitmapCache.put(packageName, holder);
        }
    }

    /**
     * Populates an array of packageNames to load with all the entries in
     * mPendingRequests for which there is no avatar in the cache.
     */
    private void obtainPackageNamesToLoad(ArrayList<String> lstPackageNames) {
        // Runs on the loader thread. Marking a holder LOADING keeps later rounds from picking it
        // up again. It also loads a package shown in several views only once.
        lstPackageNames.clear();
        for (String pn : mPendingRequests.values()) {
            final BitmapHolder holder = mBitmapCache.get(pn);
            if (holder != null && holder.state == BitmapHolder.NEEDED) {
                // Assuming atomic behavior
                holder.state = BitmapHolder.LOADING;
                lstPackageNames.add(pn);
            }
        }
    }

    /**
     * Returns null when the package is not installed; cacheDrawable then stores the empty holder.
     */
    protected Drawable getPackageIcon(Context ctx, String packageName) {
        Drawable icon = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    /**
     * The thread that performs loading of AppInfor's drawable.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {

        private final ArrayList<String> mPackageNames = Lists.newArrayList();

        private Handler mLoaderThreadHandler;

        private final PackageManager mPackageManager;

        public LoaderThread(PackageManager packageManager) {
            super(TAG);
            mPackageManager = packageManager;
        }

        /**
         * Sends a message to this thread to load requested photos.
         */
        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                // getLooper() blocks until the thread has prepared its Looper, so this works right
                // after start().
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            mLoaderThreadHandler.sendEmptyMessage(0);
        }

        /**
         * Receives the above message, loads avatar and sends a message back to
         * the main thread.
         */
        @Override
        public boolean handleMessage(Message msg) {
            // Load the images.
            obtainPackageNamesToLoad(mPackageNames);
            // A reply is sent even when nothing was loaded, so the main thread always re-checks
            // pending views.
            loadPackageIcon();

            // Done loading, send a reply to the UI thread.
            mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);

            return true;
        }

        /**
         * Loads,defines avatar for each requested packageName.
         */
        private void loadPackageIcon() {
            if (mPackageNames.isEmpty()) {
                return;
            }
            Drawable appIcon;
            for (String pn : mPackageNames) {
                appIcon = getPackageIcon(mContext, pn);
                cacheDrawable(pn, appIcon);
            }
            // Cleared so the next round starts from a fresh list.
            mPackageNames.clear();
        }
    }

    /**
     * A holder for a SoftReference that holds an avatar. It can be in 3 states:
     * - NEEDED: photo should be loaded. - LOADING: photo is currently loading.
     * - LOADED: photo was loaded. The bitmapRef field could be null,
     * representing a failed load request, or not-null if the load was
     * successful.
     */
    private static class BitmapHolder {
        private static final int NEEDED = 0;

        private static final int LOADING = 1;

        private static final int LOADED = 2;

        int state;

        SoftReference<Drawable> bitmapRef;
    }
}
