/*
 * Stand-in: the virus engine SDK's update listener (com.tencent.tmsecure). Not part of the app.
 */
package com.tencent.tmsecure.module.update;

public interface IUpdateListener {

    void onUpdateStarted();

    void onProgressChanged(UpdateInfo info, int progress);

    /** One per update: event is UpdateManager.EVENT_INSTALLED or UpdateManager.EVENT_FAILED. */
    void onUpdateEvent(UpdateInfo info, int event);

    void onUpdateFinished();

    void onUpdateCanceled();
}
