/*
 * Stand-in: the virus engine SDK's update check listener (com.tencent.tmsecure). Not part of the app.
 */
package com.tencent.tmsecure.module.update;

public interface ICheckListener {

    void onCheckStarted();

    void onCheckEvent(int event);

    void onCheckFinished(CheckResult result);

    void onCheckCanceled();
}
