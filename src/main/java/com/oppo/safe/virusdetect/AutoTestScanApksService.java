/*
 * Runs a bound service that takes scan requests over a Messenger, scans one APK file per request
 * with the QScanner engine on a worker thread, and sends a text summary of the result back to the
 * caller. A client sends MSG_SCAN_APK with a "path" string in its data and its own Messenger in
 * replyTo. The handler checks the path and starts a ScanApkThread. When the engine finishes,
 * MyQScanListener posts MSG_SCAN_RESULT to the same handler, which forwards it as
 * MSG_SEND_RESULT_BACK. The engine is set up in onCreate and released in onDestroy.
 */
package com.oppo.safe.virusdetect;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScanListener;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoTestScanApksService extends Service {

    /**
     * Message codes: 3 is the incoming request, 4 is internal (listener to handler), 5 is the
     * reply sent to the client.
     */
    static final int MSG_SCAN_APK = 3;
    static final int MSG_SCAN_RESULT = 4;
    static final int MSG_SEND_RESULT_BACK = 5;

    private String TAG = "AutoTestScanApksService";

    /**
     * Holds the replyTo of the most recent request only, so results go to whichever client asked
     * last; it is set to null in onDestroy.
     */
    private Messenger mClientMessenger;

    private QScannerManager mQScannerManager = null;

    private MyQScanListener mListener;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the service
     * (the main thread), and both cases below run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_SCAN_APK:
                    // The reply target is stored before the scan starts, so it is already set when
                    // the result comes back.
                    mClientMessenger = msg.replyTo;
                    scan(parseMessage(msg));
                    break;
                case MSG_SCAN_RESULT:
                    // The result Bundle, holding a single "result" string, is copied into a new
                    // message that is sent across the Messenger.
                    Message msgToRemote = Message.obtain(null, MSG_SEND_RESULT_BACK);
                    msgToRemote.setData(msg.getData());
                    // If no request has arrived yet, or the service has been destroyed, the result
                    // is dropped.
                    if(mClientMessenger != null){
                        try {
                            mClientMessenger.send(msgToRemote);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private Messenger mMessenger = new Messenger(mHandler);

    /**
     * Returns the path only if it names an existing regular file; a null message, a missing file
     * or a directory gives null.
     */
    String parseMessage(Message m){
        if(m == null){
            return null;
        }else{
            String path = m.getData().getString("path");

            File file = new File(path);
            if(file.exists() && file.isFile()){
                return path;
            }else{
                return null;
            }
        }
    }

    /**
     * A null path is ignored, so the client gets no reply. A valid path starts its own thread for
     * each request.
     */
    private void scan(String path){
        if(path != null){
            Thread t = new ScanApkThread(path);
            t.start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine is obtained and initialised before any client can bind, so scan threads can
        // use mQScannerManager directly.
        mQScannerManager = ManagerCreator.getManager(QScannerManager.class);
        mQScannerManager.initScanner();
        mListener = new MyQScanListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onDestroy() {
        // Clearing the client first means any MSG_SCAN_RESULT handled after this point fails the
        // null check and is not sent.
        mClientMessenger = null;
        mQScannerManager.freeScanner();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private final class MyQScanListener extends QScanListener {

        @Override
        public void onScanFinished(ArrayList<QScanResultEntity> results) {
            super.onScanFinished(results);
            // Just one apk to scan, get result and notify
            sendToHandler(results);
        }

        /**
         * Uses only the first entry and builds one line per field, for example "name: X\nlabel:
         * Y\n...discription: Z\n". A null first entry sends nothing.
         */
        private void sendToHandler(List<QScanResultEntity> results) {
            QScanResultEntity entity = results.get(0);

            if (entity != null) {
                String nameText = "name: " + entity.name + "\n";
                String labelText = "label: " + entity.label + "\n";
                String softNameText = "softName: " + entity.softName + "\n";
                String packageNameText = "packagename: " + entity.packageName + "\n";
                String pathText = "path: " + entity.path + "\n";
                String discriptionText = "discription: " + entity.discription + "\n";

                String text = nameText + labelText + softNameText
                        + packageNameText + pathText + discriptionText;

                Bundle bundle = new Bundle();
                bundle.putString("result", text);

                // obtainMessage targets mHandler, so sendToTarget delivers this to the
                // MSG_SCAN_RESULT case on the handler's thread, not on the engine callback thread.
                Message message = mHandler.obtainMessage(MSG_SCAN_RESULT);
                message.setData(bundle);
                message.sendToTarget();
            }
        }

        @Override
        public void onSdcardScanProgress(int progress, QScanResultEntity result) {
            super.onSdcardScanProgress(progress, result);
        }

    }

    /**
     * Wraps the single path in a list because scanApks takes a list. run() hands mListener to the
     * engine, which reports back through onScanFinished.
     */
    class ScanApkThread extends Thread{
        ArrayList<String> apkList = new ArrayList<String>();
        public ScanApkThread(String apkPath){
            apkList.add(apkPath);
        }
        @Override
        public void run() {
            mQScannerManager.scanApks(apkList, mListener, false);
        }
    }

}
