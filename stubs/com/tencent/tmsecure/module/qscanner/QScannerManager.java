/*
 * Stand-in: the virus engine SDK's scanner (com.tencent.tmsecure). Not part of the app.
 * Scans on the calling thread: installed packages through the PackageManager, APK files by path
 * (a folder is walked for files ending in ".apk"). Each item is matched against the signature
 * list in use (see SignatureList): its package name first, then the MD5 of its APK file; a match
 * gives the list's type (3 virus, 2 risk), virus name and description, anything else is clean
 * (type 1). Callbacks as QScanListener says. cancelScan stops a running scan before its next item.
 */
package com.tencent.tmsecure.module.qscanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.tencent.tmsecure.common.SignatureList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QScannerManager {

    private static final String APK_SUFFIX = ".apk";

    private Context mContext;
    private SignatureList mSignatures;
    private volatile boolean mCanceled;

    public QScannerManager(Context context) {
        mContext = context;
    }

    public void onCreate(Context context) {
        mContext = context;
        initScanner();
    }

    /** Loads the signature list in use; a scan loads it itself when this has not been called. */
    public void initScanner() {
        try {
            mSignatures = SignatureList.load(mContext);
        } catch (IOException e) {
            throw new IllegalStateException("signature list unreadable", e);
        }
    }

    public void freeScanner() {
        mSignatures = null;
    }

    /** The version of the signature list in use. */
    public static String getVirusBaseVersion(Context context) {
        try {
            return String.valueOf(SignatureList.load(context).version);
        } catch (IOException e) {
            return "";
        }
    }

    /** Stops the running scan (or the next one) before its next item. */
    public void cancelScan() {
        mCanceled = true;
    }

    /** cloudScan: this engine has no cloud part, so only the local scan runs. */
    public void scanInstalledPackages(QScanListener listener, boolean cloudScan) {
        scanInstalled(mContext.getPackageManager().getInstalledPackages(0), listener);
    }

    /** Names that are not installed are skipped. */
    public void scanPackages(List<String> packageNames, QScanListener listener, boolean cloudScan) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        for (String name : packageNames) {
            try {
                packages.add(mContext.getPackageManager().getPackageInfo(name, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: nothing to scan
            }
        }
        scanInstalled(packages, listener);
    }

    /** The APK files on the external storage; subfolders too when recursive. */
    public void scanSdcardApks(QScanListener listener, boolean cloudScan, boolean recursive) {
        List<File> files = new ArrayList<File>();
        collectApks(Environment.getExternalStorageDirectory(), recursive, files);
        scanFiles(files, listener);
    }

    /** Each path an APK file or a folder, walked with its subfolders. */
    public void scanApks(List<String> paths, QScanListener listener, boolean cloudScan) {
        List<File> files = new ArrayList<File>();
        for (String path : paths) {
            File file = new File(path);
            if (file.isDirectory()) {
                collectApks(file, true, files);
            } else if (file.isFile()) {
                files.add(file);
            }
        }
        scanFiles(files, listener);
    }

    private void scanInstalled(List<PackageInfo> packages, QScanListener listener) {
        SignatureList signatures = signatures();
        ArrayList<QScanResultEntity> results = new ArrayList<QScanResultEntity>();
        listener.onScanStarted();
        for (PackageInfo info : packages) {
            if (mCanceled) {
                break;
            }
            QScanResultEntity entity = scanPackage(info, signatures);
            results.add(entity);
            listener.onPackageScanProgress(results.size() * 100 / packages.size(), entity);
        }
        finish(listener, results);
    }

    private void scanFiles(List<File> files, QScanListener listener) {
        SignatureList signatures = signatures();
        ArrayList<QScanResultEntity> results = new ArrayList<QScanResultEntity>();
        listener.onScanStarted();
        for (File file : files) {
            if (mCanceled) {
                break;
            }
            QScanResultEntity entity = scanFile(file, signatures);
            results.add(entity);
            listener.onSdcardScanProgress(results.size() * 100 / files.size(), entity);
        }
        finish(listener, results);
    }

    private void finish(QScanListener listener, ArrayList<QScanResultEntity> results) {
        mCanceled = false;
        listener.onScanFinished(results);
    }

    private SignatureList signatures() {
        if (mSignatures == null) {
            initScanner();
        }
        return mSignatures;
    }

    private QScanResultEntity scanPackage(PackageInfo info, SignatureList signatures) {
        PackageManager pm = mContext.getPackageManager();
        QScanResultEntity entity = new QScanResultEntity();
        entity.packageName = info.packageName;
        ApplicationInfo app = info.applicationInfo;
        entity.softName = app != null ? app.loadLabel(pm).toString() : info.packageName;
        File apk = app != null && app.sourceDir != null ? new File(app.sourceDir) : null;
        String md5 = null;
        if (apk != null && apk.isFile()) {
            entity.path = apk.getPath();
            entity.size = (int) apk.length();
            md5 = md5(apk);
        }
        match(entity, md5, signatures);
        return entity;
    }

    private QScanResultEntity scanFile(File apk, SignatureList signatures) {
        PackageManager pm = mContext.getPackageManager();
        QScanResultEntity entity = new QScanResultEntity();
        entity.path = apk.getAbsolutePath();
        entity.size = (int) apk.length();
        PackageInfo info = pm.getPackageArchiveInfo(entity.path, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = entity.path;
            info.applicationInfo.publicSourceDir = entity.path;
            entity.packageName = info.packageName;
            entity.softName = info.applicationInfo.loadLabel(pm).toString();
        } else {
            entity.softName = apk.getName();
        }
        match(entity, md5(apk), signatures);
        return entity;
    }

    private static void match(QScanResultEntity entity, String md5, SignatureList signatures) {
        String key = entity.packageName;
        String[] signature = key != null ? signatures.entries.get(key) : null;
        if (signature == null && md5 != null) {
            key = md5;
            signature = signatures.entries.get(md5);
        }
        if (signature == null) {
            entity.type = QScanListener.TYPE_SAFE;
        } else {
            entity.type = Integer.parseInt(signature[0]);
            entity.name = signature[1];
            entity.discription = signature[2];
            entity.label = key;
        }
    }

    private static void collectApks(File dir, boolean recursive, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isFile() && child.getName().endsWith(APK_SUFFIX)) {
                out.add(child);
            } else if (recursive && child.isDirectory()) {
                collectApks(child, true, out);
            }
        }
    }

    /** Lower-case hex MD5 of the file; null if it cannot be read. */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
