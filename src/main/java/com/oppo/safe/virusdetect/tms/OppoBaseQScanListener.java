/*
 * Base for the scan listeners, adapting callbacks from the qscanner library's QScanListener to the
 * app's IScanListener. Init and cancel events are forwarded unchanged. The finished callback
 * converts the library's result list into OppoScanResultEntity items and keeps only risk and virus
 * entries. It hands that list to the abstract onOppoScanFinished, which each subclass routes to
 * its own IScanListener method. Every forward is skipped when no IScanListener was given.
 */
package com.oppo.safe.virusdetect.tms;

import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScanListener;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class OppoBaseQScanListener extends QScanListener {
    
    
    private static final boolean DEBUG = true;
    private static final String TAG = OppoBaseQScanListener.class.getSimpleName();
    
    
    /**
     * May be null, so every forward checks it first; subclasses read it directly.
     */
    protected IScanListener mScanListner;
    
    
    public OppoBaseQScanListener(IScanListener listener) {
        mScanListner = listener;
    }
    
    
    //引擎初始化相关回调事件
    public void onInitEngine() {
        if (mScanListner != null) {
            mScanListner.onInitEngine();
        }
    }

    public void onInitFailed() {
        if (mScanListner != null) {
            mScanListner.onInitFailed();
        }
    }

    public void onInitSuc() {
        if (mScanListner != null) {
            mScanListner.onInitSuc();
        }
    }
    
    
    //取消扫描事件
    public void onStartCanceling() {
        // The library's cancel-start event is reported to IScanListener under the name
        // onStartCancel.
        if (mScanListner != null) {
            mScanListner.onStartCancel();
        }
    }
    
    
    //扫描结束事件
    @Override
    public void onScanFinished(ArrayList<QScanResultEntity> results) {
        // A null result list skips filtering and reaches onOppoScanFinished as null.
        ArrayList<OppoScanResultEntity> lstResults = null;
        if (results != null) {
            lstResults = pickRiskItems(results);
        }
        
        onOppoScanFinished(lstResults);
    }
    
    
    
    /**
     * Returns null, not an empty list, when the input is null or holds no risk or virus entry. For
     * example, 5 entries of which 2 match give a 2-item list in input order. The capacity is the
     * input size, an upper bound on the kept count.
     */
    protected ArrayList<OppoScanResultEntity> pickRiskItems(ArrayList<QScanResultEntity> lstItems) {
        ArrayList<OppoScanResultEntity> lstVirtusItem = null;
        if (lstItems != null) {
            final Iterator<QScanResultEntity> reader = lstItems.iterator();
            QScanResultEntity entity;
            while (reader.hasNext()) {
                entity = reader.next();
                
                // keep only entries of type 2 and 3
                if (entity.type != TYPE_RISK && entity.type != TYPE_VIRUS) {
                    continue;
                }
                
                if (lstVirtusItem == null) {
                    lstVirtusItem = new ArrayList<OppoScanResultEntity>(lstItems.size());
                }
                lstVirtusItem.add(OppoScanResultEntity.createFormQScanResultEntity(entity));
            }
        }
        return lstVirtusItem;
    }
    
    /**
     * onScanStarted is redeclared abstract so each subclass must decide whether to forward the
     * start event.
     */
    @Override
    public abstract void onScanStarted();
    
    public abstract void onOppoScanFinished(ArrayList<OppoScanResultEntity> results);
    
}
