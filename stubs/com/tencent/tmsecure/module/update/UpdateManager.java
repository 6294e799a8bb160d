/*
 * Stand-in: the virus engine SDK's update manager (com.tencent.tmsecure). Not part of the app.
 * No network: the check compares the version of the signature list in use (see SignatureList)
 * with a list of the same file name in the local folder that the system property
 * "tmsecure.update.dir" names, and offers it when it is newer; the update installs it in the
 * app's files dir.
 */
package com.tencent.tmsecure.module.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tmsecure.common.SignatureList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class UpdateManager {

    public static final String UPDATE_DIR_PROPERTY = "tmsecure.update.dir";

    public static final int EVENT_INSTALLED = 0;
    public static final int EVENT_FAILED = -1;

    private final Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Runs on the calling thread, calling back on it. The flags name the parts of the engine's
     * data to check; this engine has one, the signature list.
     */
    public void check(int flags, ICheckListener listener) {
        listener.onCheckStarted();
        CheckResult result = new CheckResult();
        result.mUpdateInfoList = new ArrayList<UpdateInfo>();
        String dir = System.getProperty(UPDATE_DIR_PROPERTY);
        if (dir != null) {
            File offered = new File(dir, SignatureList.FILE_NAME);
            try {
                if (offered.isFile() && SignatureList.read(new FileInputStream(offered)).version
                        > SignatureList.load(mContext).version) {
                    result.mUpdateInfoList.add(new UpdateInfo(offered));
                }
            } catch (IOException e) {
                // An unreadable list is no update.
            }
        }
        listener.onCheckFinished(result);
    }

    /**
     * Installs on a worker thread. The callbacks come on the calling thread's looper (the main
     * looper if it has none), which is quit after onUpdateFinished unless it is the main one.
     */
    public void update(final List<UpdateInfo> updateInfos, final IUpdateListener listener) {
        final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        new Thread("tmsecure_update") {
            @Override
            public void run() {
                handler.post(() -> listener.onUpdateStarted());
                for (final UpdateInfo info : updateInfos) {
                    final int event = install(info);
                    handler.post(() -> listener.onUpdateEvent(info, event));
                }
                handler.post(() -> {
                    listener.onUpdateFinished();
                    if (looper != Looper.getMainLooper()) {
                        looper.quitSafely();
                    }
                });
            }
        }.start();
    }

    private int install(UpdateInfo info) {
        File installed = SignatureList.installedFile(mContext);
        File temp = new File(installed.getPath() + ".new");
        try {
            Files.copy(info.mFile.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            SignatureList.read(new FileInputStream(temp));
            Files.move(temp.toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return EVENT_INSTALLED;
        } catch (IOException e) {
            temp.delete();
            return EVENT_FAILED;
        }
    }
}
