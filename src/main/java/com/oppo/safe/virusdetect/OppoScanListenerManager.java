/*
 * Fans out IScanListener callbacks: it keeps a list of registered listeners and forwards each
 * callback to every one, in registration order. The list is created only on the first
 * registerListener, so that call must happen before any callback is dispatched. Adding and
 * removing lock on the list itself. onStartCanceling is an extra entry point that sends
 * onStartCancel, the same as onStartCancel.
 */
package com.oppo.safe.virusdetect;

import java.util.ArrayList;
import java.util.List;

public class OppoScanListenerManager implements IScanListener{

    private static final String TAG = OppoScanListenerManager.class.getSimpleName();

    /**
     * Backed by an ArrayList, so registering the same listener twice delivers each callback to it
     * twice, and one unRegisterListener removes only one copy.
     */
    private List<IScanListener> mScanListeners;

    public void registerListener(IScanListener scanListener){
        ensureListenerList();
        synchronized (mScanListeners) {
        	mScanListeners.add(scanListener);
		}
    }

    /**
     * Does nothing if no listener was ever registered.
     */
    public void unRegisterListener(IScanListener scanListener) {
    	if (mScanListeners == null) {
    		return;
    	}
    	synchronized (mScanListeners) {
    		mScanListeners.remove(scanListener);
	}
        
    }

    /**
     * Empties the list but keeps it, so later callbacks loop over nothing.
     */
    public void clearListener(){
        if(mScanListeners != null)
            mScanListeners.clear();
    }

    @Override
    public void onInitEngine() {
        for (IScanListener listener : mScanListeners) {
            listener.onInitEngine();
        }
    }

    @Override
    public void onInitFailed() {
        for (IScanListener listener : mScanListeners) {
            listener.onInitFailed();
        }
    }

    @Override
    public void onInitSuc() {
        for (IScanListener listener : mScanListeners) {
            listener.onInitSuc();
        }
    }

    /**
     * Not part of IScanListener; it fans out onStartCancel, exactly like onStartCancel below.
     */
    public void onStartCanceling() {
        for (IScanListener listener : mScanListeners) {
            listener.onStartCancel();
        }
    }

    @Override
    public void onStartCancel() {
        for (IScanListener listener : mScanListeners) {
            listener.onStartCancel();
        }
    }

    @Override
    public void onCloudScanStarted() {
        for (IScanListener listener : mScanListeners) {
            listener.onCloudScanStarted();
        }
    }

    @Override
    public void onCloudScanFinished(ArrayList<OppoScanResultEntity> results) {
        for (IScanListener listener : mScanListeners) {
            listener.onCloudScanFinished(results);
        }
    }

    @Override
    public void onCloudScanEvent(int errCode) {
        for (IScanListener listener : mScanListeners) {
            listener.onCloudScanEvent(errCode);
        }
    }

    @Override
    public void onPackageScanStarted() {
        for (IScanListener listener : mScanListeners) {
            listener.onPackageScanStarted();
        }
    }

    @Override
    public void onPackageScanFinished(ArrayList<OppoScanResultEntity> results) {
        for (IScanListener listener : mScanListeners) {
            listener.onPackageScanFinished(results);
        }
    }

    @Override
    public void onPackageScanEvent(int progress, OppoScanResultEntity result) {
        for (IScanListener listener : mScanListeners) {
            listener.onPackageScanEvent(progress, result);
        }
    }

    @Override
    public void onSdcardScanStarted() {
        for (IScanListener listener : mScanListeners) {
            listener.onSdcardScanStarted();
        }
    }

    @Override
    public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> results) {
        for (IScanListener listener : mScanListeners) {
            listener.onSdcardScanFinished(results);
        }
    }

    @Override
    public void onSdcardScanEvent(int progress, OppoScanResultEntity result) {
        for (IScanListener listener : mScanListeners) {
            listener.onSdcardScanEvent(progress, result);
        }
    }

    @Override
    public void onScanCanceled() {
        for (IScanListener listener : mScanListeners) {
            listener.onScanCanceled();
        }
    }

    @Override
    public void onScanPaused() {
        for (IScanListener listener : mScanListeners) {
            listener.onScanPaused();
        }
    }

    /**
     * Creates the list once; later calls keep the existing listeners.
     */
    private void ensureListenerList() {
        if (mScanListeners == null) {
        	mScanListeners = new ArrayList<IScanListener>();
		}
    }

}
