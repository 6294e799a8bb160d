/*
 * Each implementation pairs a config switch with a detector factory for one kind of message;
 * SmsBlocker is the SMS one.
 */
package com.oppo.safe.block;

import android.content.Context;
import android.content.Intent;

import com.oppo.safe.block.detect.Detector;

/**
 * One kind of blocking (calls or SMS) for <code>AbstractPhoneMsgReceiver</code>: whether it is
 * switched on, and the detector that decides on the received intent.
 */
public interface Blocker {

    boolean isBlockOpened(Context context);

    Detector createDetector(Context context, Intent intent);
}
