/*
 * Shows a running text log of a virus scan. Each IScanListener callback turns its event into a
 * string resource and hands it to setContent, which builds the display text and posts it to a
 * Handler. That handler is created in onFinishInflate on the inflating thread's looper and writes
 * the text to the scan_content TextView; finish callbacks post a clear instead. mLineToDisplay
 * chooses between showing only the newest line and a rolling window of recent lines, and is
 * measured from the view's height when onInitEngine's pre-draw listener first fires.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoScanResultEntity;

import java.util.ArrayList;
import java.util.LinkedList;


public class VirusScanningContentView extends LinearLayout implements IScanListener {
    private static final String TAG = "VirusScanningContentView";
    private static final boolean DEBUG = true;
    private static final int SET_CONTENT = 777;
    private static final int CLEAR_CONTENT = 999;
    private static final int DEFAULT_LINES_TO_DISPLAY = 1;

    // Cloud scan error codes
    public static final int CANCEL_DOWNLOAD_PROCESS = -3003;
    public static final int CANNOT_FIND_UPDATE_FILES = -7001;
    public static final int DOWNLOAD_TIME_OUT = -3055;
    public static final int ILLEGAL_FILE_URL = -3053;
    public static final int NEED_VERIFY_IDENTITY = -6000;
    public static final int NO_NETWORK = -1052;
    public static final int REQUEST_ILLEGAL_URL = -1053;
    public static final int REQUEST_TIME_OUT = -2056;
    public static final int UPDATE_FILES_IO_ERROE = -7056;

    /**
     * Starts at one line until setContentLinesByHeight replaces it with how many lines fit.
     */
    private int mLineToDisplay = DEFAULT_LINES_TO_DISPLAY;
    private TextView mScanContent;
    private boolean mIsFirstDrawed = true;
    private LinkedList<String> mScannedAppList = new LinkedList<String>();
    private String mStoragePath = null;
    private Handler mHandler;

    private Context mContext;

    public VirusScanningContentView(Context context) {
        super(context);
        mContext = context;
    }

    public VirusScanningContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setLineToDisplay(int lines) {
        mLineToDisplay = lines;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mScanContent = (TextView) findViewById(R.id.scan_content);
        // The handler must exist before any scan callback, since every callback ends in
        // mHandler.obtainMessage.
        createHandler();

    }

    private void createHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SET_CONTENT:
                        // setLines reads mLineToDisplay when the message is handled, so a message
                        // built before the height measurement still gets the measured line count.
                        mScanContent.setText(msg.obj.toString());
                        mScanContent.setLines(mLineToDisplay);
                        break;
                    case CLEAR_CONTENT:
                        clearContent();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setContent(String strScanEvent) {
        String content = strScanEvent;
        // With one line only the newest event is shown and the list is untouched. With more, the
        // list keeps the last mLineToDisplay entries, each newline-terminated; example with 3
        // lines: holding a, b and c, a new d drops a and the text becomes b, c, d.
        if (mLineToDisplay > DEFAULT_LINES_TO_DISPLAY) {
            if (mScannedAppList.size() == mLineToDisplay) {
                mScannedAppList.remove(0);
            }
            mScannedAppList.add(strScanEvent + "\n");

            StringBuffer sBuffer = new StringBuffer();
            for (String str : mScannedAppList) {
                sBuffer.append(str);
            }
            content = sBuffer.toString();
        }
        Message msg = mHandler.obtainMessage();
        msg.what = SET_CONTENT;
        msg.obj = content;
        msg.sendToTarget();
    }

    private void clearContent() {
        // Empties both the TextView and the rolling list, so the next phase starts a fresh window.
        mScanContent.setText(null);
        mScannedAppList.clear();
    }

    public void onInitEngine() {
        setContent(getResources().getString(R.string.init_scan_engine));
        setContentLinesByHeight();
    }

    /**
     * The pre-draw listener fires once layout has measured the TextView. Example: a height of 120
     * px over a line height of 40 px gives 3 lines.
     */
    private void setContentLinesByHeight() {
        ViewTreeObserver vto = mScanContent.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Each onInitEngine adds another listener, which removes itself on its first draw.
                // This flag makes the body run once per view.
                if (mIsFirstDrawed) {
                    int lineHeight = mScanContent.getLineHeight();
                    int viewHeight = mScanContent.getMeasuredHeight();
                    int line = viewHeight / lineHeight;
                    setLineToDisplay(line);
                    mIsFirstDrawed = false;

                }
                mScanContent.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public void onInitFailed() {
        setContent(getResources().getString(R.string.init_engine_failure));
    }

    /**
     * Callbacks with an empty body leave the displayed text unchanged.
     */
    public void onInitSuc() {
    }

    public void onCloudScanStarted() {
        setContent(getResources().getString(R.string.start_cloud_scan));
    }

    /**
     * Known negative codes map to their own message and any other code to the unknown-error
     * string, which is then appended to the cloud_scan_error prefix.
     */
    public void onCloudScanEvent(int errCode) {
        String cloudErr;
        switch (errCode) {
            case CANNOT_FIND_UPDATE_FILES:
                cloudErr = getResources().getString(R.string.cloud_scan_cannot_find_update_files);
                break;
            case NEED_VERIFY_IDENTITY:
                cloudErr = getResources().getString(R.string.cloud_scan_need_verify_identity);
                break;
            case DOWNLOAD_TIME_OUT:
                cloudErr = getResources().getString(R.string.cloud_scan_download_time_out);
                break;
            case ILLEGAL_FILE_URL:
                cloudErr = getResources().getString(R.string.cloud_scan_Iillegal_file_url);
                break;
            case CANCEL_DOWNLOAD_PROCESS:
                cloudErr = getResources().getString(R.string.cloud_scan_cancel_download_process);
                break;
            case REQUEST_TIME_OUT:
                cloudErr = getResources().getString(R.string.cloud_scan_request_time_out);
                break;
            case REQUEST_ILLEGAL_URL:
                cloudErr = getResources().getString(R.string.cloud_scan_request_illegal_url);
                break;
            case NO_NETWORK:
                cloudErr = getResources().getString(R.string.cloud_scan_no_network);
                break;
            case UPDATE_FILES_IO_ERROE:
                cloudErr = getResources()
                        .getString(R.string.cloud_scan_nupdate_file_io_error);
                break;
            default:
                cloudErr = getResources().getString(R.string.cloud_scan_unknown_error);
        }
        setContent(getResources().getString(R.string.cloud_scan_error) + cloudErr);
    }

    /**
     * The clear goes through the handler rather than running directly, so it is handled after
     * content messages already queued.
     */
    public void onCloudScanFinished(ArrayList<OppoScanResultEntity> result) {
        sendClearContentMsg();
    }

    private void sendClearContentMsg() {
        Message msg = mHandler.obtainMessage();
        msg.what = CLEAR_CONTENT;
        msg.sendToTarget();
    }

    public void onPackageScanStarted() {
        setContent(getResources().getString(R.string.package_scan_started));

    }

    public void onPackageScanFinished(ArrayList<OppoScanResultEntity> result) {
        sendClearContentMsg();
    }

    public void onPackageScanEvent(int progress, OppoScanResultEntity scanResult) {
        String scanningItem = getResources().getString(R.string.scanning_item,
                scanResult.softName);
        setContent(scanningItem);
    }

    public void onSdcardScanStarted() {
        Log.d(TAG, "onSdcardScanStarted()");
        mStoragePath = null;
        // Caches the external storage root for the sdcard events that follow.
        mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> result) {
    }

    public void onSdcardScanEvent(int progress, OppoScanResultEntity scanResult) {

        // Fills in the root if events arrive without onSdcardScanStarted first.
        if (mStoragePath == null) {
            mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // The result's path is appended to the storage root with no separator inserted.
        String oppoPath = mStoragePath + scanResult.path;
        String item = getResources().getString(R.string.scanning_item, oppoPath);
        setContent(item);
    }

    public void onScanPaused() {
    }

    public void onScanCanceled() {
        setContent(getResources().getString(R.string.scan_canceled));
    }

    public void onStartCancel() {
    }

    public void setContentString(String value) {
        // Bypasses the handler and the rolling list, so it must be called on the view's own thread
        // and leaves the list as it was.
        mScanContent.setText(value);
    }
}
