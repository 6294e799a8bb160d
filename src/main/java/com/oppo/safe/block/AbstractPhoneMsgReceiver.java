/*
 * Decides whether an incoming call or message broadcast is blocked, and reports the decision
 * through the broadcast result code. A subclass supplies the Blocker. If the intent is null, no
 * Blocker is returned, or the Blocker reports blocking as off, the code is set to pass (0).
 * Otherwise the Blocker builds a Detector for the intent, and the listener from
 * createDetectListener turns the detection outcome into the result code.
 */
package com.oppo.safe.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.block.detect.DetectListenerCollect;
import com.oppo.safe.block.detect.DetectResult;
import com.oppo.safe.block.detect.Detector;
import com.oppo.safe.block.detect.IDetectListener;
import com.oppo.safe.block.detect.NotifyListener;

/**
 * 功能摘要:
 * <p>
 * 电话拦截与短信息拦截通过的抽象类。借助于不同的Blocker和Detector来实现此功能，详见<code>Blocker</code>和
 * <code>Detector</code>
 * . {@link Blocker @Blocker} {@link Detector @Detector}
 * </p>
 */
public abstract class AbstractPhoneMsgReceiver extends BroadcastReceiver {
    private final static String TAG = "safe_AbstractPhoneMsgReceiver";
    private final static boolean DBG = true;

    public final int RESULT_PASS = 0;

    public final int RESULT_BLOCK = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        log("start deal whit the calls blocker!");
        if (intent == null) {
            log("intent is null pointer!");
            setResultCode(RESULT_PASS);
        } else {
            // Rebuilt on every broadcast, so whatever createBlocker returns now replaces the
            // previous Blocker.
            mBlocker = createBlocker(context);
            if (mBlocker == null) {
                setResultCode(RESULT_PASS);
            } else if (!mBlocker.isBlockOpened(context)) {
                setResultCode(RESULT_PASS);
            } else {
                Detector detector = mBlocker.createDetector(context, intent);

                // The listener must be attached before detect() runs, because it is the only route
                // by which the outcome reaches setResultCode.
                detector.setDetectListener(createDetectListener(context));

                detector.detect();
            }
        }
    }

    /**
     * 该类主要用于处理检测结束后的结果
     */
    public class DealResultListener implements IDetectListener {

        @Override
        public void onStartDetect() {
        }

        @Override
        public void onEndDetect(DetectResult detectResult) {
            // A non-null result means block (1) and null means pass (0). deal() is called only in
            // the blocking case.
            setResultCode(detectResult != null ? RESULT_BLOCK : RESULT_PASS);
            if (detectResult != null) {
                detectResult.deal();
            }
        }

    }

    protected IDetectListener createDetectListener(Context context) {
        // With the "notify_block_sms_phone" flag on, DetectListenerCollect passes the detection
        // events to both the result handler and a NotifyListener. With the flag off, only the
        // result handler receives them.
        if (ConfigUtils.getStatus(context, "notify_block_sms_phone")) {
            DetectListenerCollect collect = new DetectListenerCollect();
            collect.addListener(new DealResultListener());
            collect.addListener(new NotifyListener(context));
            return collect;
        } else {
            return new DealResultListener();
        }
    }

    /**
     * 抽象方法，创建Blocker
     * 
     * @param context
     * @return 返回创建的Blocker
     */
    protected abstract Blocker createBlocker(Context context);

    private Blocker mBlocker;

    private void log(String message) {
    }
}
