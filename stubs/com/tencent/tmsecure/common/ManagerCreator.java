/*
 * Stand-in: the virus engine SDK's manager factory (com.tencent.tmsecure). Not part of the app.
 * Builds each manager over the running application.
 */
package com.tencent.tmsecure.common;

import android.app.ActivityThread;
import android.content.Context;

import com.tencent.tmsecure.module.qscanner.QScannerManager;
import com.tencent.tmsecure.module.update.UpdateManager;

public final class ManagerCreator {

    private ManagerCreator() {
    }

    public static <T> T getManager(Class<T> managerClass) {
        Context context = ActivityThread.currentApplication();
        if (managerClass == UpdateManager.class) {
            return managerClass.cast(new UpdateManager(context));
        }
        if (managerClass == QScannerManager.class) {
            return managerClass.cast(new QScannerManager(context));
        }
        throw new IllegalArgumentException("no manager " + managerClass.getName());
    }
}
