/*
 * Stand-in: the virus engine SDK's description of one available update (com.tencent.tmsecure).
 * Not part of the app. Here: a newer signature list in the local update folder.
 */
package com.tencent.tmsecure.module.update;

import java.io.File;

public class UpdateInfo {

    final File mFile;

    UpdateInfo(File file) {
        mFile = file;
    }
}
