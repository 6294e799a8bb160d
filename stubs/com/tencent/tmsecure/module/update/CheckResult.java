/*
 * Stand-in: the virus engine SDK's update check result (com.tencent.tmsecure). Not part of the app.
 */
package com.tencent.tmsecure.module.update;

import java.util.List;

public class CheckResult {

    /** The updates found; empty when there is none. */
    public List<UpdateInfo> mUpdateInfoList;
}
