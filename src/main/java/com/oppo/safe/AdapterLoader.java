/*
 * Fills list item views in the background. load() shows a placeholder at once and queues the view
 * with its key. One background HandlerThread turns queued keys into values with doActallyLoad, and
 * the UI-thread handler then binds cached results into the views. The queue (view to key) and the
 * cache (key to Holder) are shared by both threads, and Holder.state moves through NEEDED, LOADING
 * and LOADED so each key is loaded once per round. Subclasses supply the key test, placeholder,
 * loader and binder; pause()/resume() hold results back, and stop() ends the thread and empties
 * both maps.
 */
package com.oppo.safe;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdapterLoader<VIEW, KEY, LOAD> implements Handler.Callback {

	private static final String TAG = "AdapterLoader";

	private static final boolean DEBUG = true;

	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_PHOTOS_LOADED = 2;

	private static final String LOADER_THREAD_NAME = "AdapterLoader";

	/*
	 * load cached
	 */
	private final ConcurrentHashMap<KEY, Holder> mHolderCache = new ConcurrentHashMap<KEY, Holder>();

	/*
	 * view , key(action)
	 */
	private final ConcurrentHashMap<VIEW, KEY> mPendingRequests = new ConcurrentHashMap<VIEW, KEY>();

	/**
	 * Handler(Callback) binds to the looper of the thread that builds the loader, so the loader
	 * must be created on the UI thread; both request and result messages are handled here.
	 */
	private final Handler mMainThreadHandler = new Handler(this);

	private LoaderThread mLoaderThread;
	/**
	 * Set while a MESSAGE_REQUEST_LOADING is queued, so many load() calls in one frame post only
	 * one request.
	 */
	private boolean mLoadingRequested;
	private boolean mPaused;

	private final Context mContext;

	public AdapterLoader(Context context) {
		mContext = context;
	}

	protected abstract boolean isEmptyKey(KEY key);

	protected abstract void setDefault(VIEW view, KEY key);

	protected abstract LOAD doActallyLoad(KEY key);

	protected abstract void setLoadedValue(VIEW view, LOAD load);

	/**
	 * Call on the UI thread. A reused view that gets a new key overwrites its pending entry, so a
	 * late result for its old key is never bound to it.
	 */
	public void load(VIEW view, KEY key) {
		if (isEmptyKey(key)) {
			setDefault(view, key);
			mPendingRequests.remove(view);
		} else {
			if (loadCached(view, key)) {// 加载成功
				mPendingRequests.remove(view);
			} else {// 加载失败
				mPendingRequests.put(view, key);
				if (!mPaused) {
					requestLoading();
				}
			}
		}
	}

	/**
	 * Returns true when the view has its final content. A LOADED holder with no reference means
	 * the load produced null, so the placeholder stays; for example, an unknown number in
	 * ContactInfoLoader keeps showing the number. If the garbage collector cleared the reference,
	 * the holder drops back to NEEDED and the key is reloaded.
	 */
	private boolean loadCached(VIEW view, KEY key) {
		Holder holder = mHolderCache.get(key);
		if (holder == null) {
			holder = new Holder();
			mHolderCache.put(key, holder);
		} else if (holder.state == Holder.LOADED) {
			if (holder.loadRef == null) {
				setDefault(view, key);
				return true;
			}
			LOAD load = holder.loadRef.get();
			if (load != null) {
				setLoadedValue(view, load);
				return true;
			} else {
				holder.loadRef = null;
			}
		}
		setDefault(view, key);
		// Any holder that is not usably LOADED is marked NEEDED, including one still LOADING, so
		// the next round picks it up.
		holder.state = Holder.NEEDED;
		return false;
	}

	public void stop() {
		// Pausing first keeps a result message still in flight from touching views, and load()
		// stays paused until resume().
		pause();

		if (mLoaderThread != null) {
			mLoaderThread.quit();
			mLoaderThread = null;
		}

		clear();
	}

	public void clear() {
		mPendingRequests.clear();
		mHolderCache.clear();
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		// Restarts the round trip for views queued while paused.
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	/**
	 * Requests the loading of images to be performed by the loader thread.
	 */
	private void requestLoading() {
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	/**
	 * Processes requests on the main thread.
	 */
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING:
			// Cleared before the work is handed off, so new load() calls can queue the next
			// request.
			mLoadingRequested = false;
			if (!mPaused) {
				if (mLoaderThread == null) {
					// The thread is created lazily, and again after stop().
					mLoaderThread = new LoaderThread(getThreadName());
					mLoaderThread.start();
				}

				mLoaderThread.requestLoading();
			}
			break;

		case MESSAGE_PHOTOS_LOADED:
			if (!mPaused) {
				processLoadedImages();
			}
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	protected String getThreadName() {
		return LOADER_THREAD_NAME;
	}

	/**
	 * Goes over pending loading requests and displays loaded photos. If some of the photos still haven't been loaded, sends another request for image loading.
	 */
	private void processLoadedImages() {
		Iterator<VIEW> iterator = mPendingRequests.keySet().iterator();
		while (iterator.hasNext()) {
			VIEW view = iterator.next();
			KEY key = mPendingRequests.get(view);
			// Views whose key is now loaded are bound and dropped from the queue. The rest stay,
			// and another round is requested for them.
			if (loadCached(view, key)) {
				iterator.remove();
			}
		}

		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	private void cacheLoadObj(KEY key, LOAD loadObj) {
		// While paused, a null result is not stored and the existing holder is left unchanged. Any
		// other result replaces the holder with a LOADED one whose soft reference lets the value
		// be reclaimed under memory pressure.
		if (!mPaused || loadObj != null) {
			Holder holder = new Holder();
			holder.state = Holder.LOADED;
			try {
				if (loadObj != null) {
					holder.loadRef = new SoftReference<LOAD>(loadObj);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			mHolderCache.put(key, holder);
		}

	}

	/**
	 * Collects the pending keys that still need loading and marks them as loading.
	 */
	private void obtainKeysToLoad(ArrayList<KEY> keysToLoad) {
		keysToLoad.clear();

		// Runs on the loader thread. Two views waiting on the same key add it only once, because
		// the first pass flips its holder to LOADING.
		for (KEY key : mPendingRequests.values()) {
			Holder holder = mHolderCache.get(key);
			if (holder != null && holder.state == Holder.NEEDED) {
				holder.state = Holder.LOADING;
				keysToLoad.add(key);
			}
		}
	}

	private void doLoad(KEY key) {
		cacheLoadObj(key, doActallyLoad(key));
	}

	protected class Holder {

		private static final int NEEDED = 0;
		private static final int LOADING = 1;
		private static final int LOADED = 2;

		/**
		 * A new Holder starts at 0, which is NEEDED.
		 */
		int state;
		SoftReference<LOAD> loadRef;
	}

	private class LoaderThread extends HandlerThread implements Handler.Callback {

		/**
		 * Keys to be loaded on this thread.
		 */
		private final ArrayList<KEY> mPendKeyList = new ArrayList<KEY>();

		/**
		 * Handler to use for the loader thread.
		 */
		private Handler mLoaderThreadHandler;

		public LoaderThread(String threadName) {
			super(TextUtils.isEmpty(threadName) ? LOADER_THREAD_NAME : threadName);
		}

		/**
		 * Sends a message to this thread to load the pending keys.
		 */
		private void requestLoading() {
			if (mLoaderThreadHandler == null) {
				// getLooper() waits until the thread has started its looper, so the handler is
				// built on first use.
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(0);
		}

		/**
		 * Receives the above message, loads images and then sends a message to the main thread to process them.
		 */
		public boolean handleMessage(Message msg) {
			// Collects the keys, loads every one, then posts one result message to the UI thread
			// whether or not anything was loaded.
			AdapterLoader.this.obtainKeysToLoad(mPendKeyList);
			load();
			mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
			return true;
		}

		/**
		 * Loads images.
		 */
		private void load() {
			if (!mPendKeyList.isEmpty()) {
				for (KEY key : mPendKeyList) {
					AdapterLoader.this.doLoad(key);
				}
				mPendKeyList.clear();
			}
		}
	}

	protected Context getContext() {
		return mContext;
	}
}
