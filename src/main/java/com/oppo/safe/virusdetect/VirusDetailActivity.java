/*
 * Shows one detected virus, read from the launching intent's extras, and lets the user remove it.
 * An SD card result carries a file path, and the button deletes that file on a worker thread. An
 * installed-app result carries a package name, and the button asks the package manager to
 * uninstall it, with the outcome coming back through a delete observer. Both paths post an
 * UNINSTALL_COMPLETE message to mHandler. On success the handler sets RESULT_OK and closes the
 * activity; otherwise it shows a failure toast.
 */
package com.oppo.safe.virusdetect;

import android.app.Activity;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safe.R;
import com.oppo.safe.utils.PackageUtils;

import java.io.File;

public class VirusDetailActivity extends Activity implements View.OnClickListener {
    private static final String DESC = "description";
    private static final String NAME = "name";
    private static final String SIZE = "size";
    private static final String TYPE = "type";
    private static final String PATH = "path";
    private static final String PKG_NAME = "pkg_name";
    private static final String KEY_SDCARD_SCAN_RESULT = "sdcard_scan_result";

    private boolean mIsSdcardScanRes;
    private String mPath;
    private String mPkgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virus_detail);

        initViews();
    }

    private void initViews() {
        Bundle b = getIntent().getExtras();
        // Only one of mPath and mPkgName is set, chosen by this flag; each later branch reads the
        // same flag, so it uses the one that was set.
        mIsSdcardScanRes = b.getBoolean(KEY_SDCARD_SCAN_RESULT);
        if (mIsSdcardScanRes) {
            mPath = b.getString(PATH);
        } else {
            mPkgName = b.getString(PKG_NAME);
        }

        ImageView iv = (ImageView) findViewById(R.id.icon);
        if (mIsSdcardScanRes) {
            // An SD card item is an APK file, so its icon comes from the file; an installed app's
            // icon is looked up by package name.
            iv.setImageDrawable(PackageUtils.getUninstallApkIcon(this, mPath));
        } else {
            loadAppIcon(iv, mPkgName);
        }

        TextView nameView = (TextView) findViewById(R.id.virus_name);
        nameView.setText(b.getString(NAME));
        TextView sizeView = (TextView) findViewById(R.id.size);
        // The size extra is read as an int count of bytes and formatted into a readable size
        // before it goes into the string resource.
        String sizeStr = getResources().getString(R.string.virus_size,
                Formatter.formatFileSize(this, b.getInt(SIZE)));
        sizeView.setText(sizeStr);
        TextView descView = (TextView) findViewById(R.id.description);
        descView.setText(b.getString(DESC));
        Button btn = (Button) findViewById(R.id.remove);
        if (mIsSdcardScanRes) {
            btn.setText(R.string.remove);
        } else {
            btn.setText(R.string.uninstall);
        }
        btn.setOnClickListener(this);
    }

    /**
     * Starts from the platform's default app icon and keeps it when the package is not installed.
     */
    private Drawable getIconByPackageName(String pkgName) {
        Drawable d = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        try {
            d = getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Posting defers the icon lookup to a later pass of the UI thread's message queue, after the
     * rest of initViews has run.
     */
    private void loadAppIcon(final ImageView iv, final String pkgName) {
        iv.post(new Runnable() {
            @Override
            public void run() {
                iv.setImageDrawable(getIconByPackageName(pkgName));
            }
        });
    }

    /**
     * Runs on the thread that created the activity, so both worker threads report through it
     * rather than touching views; arg1 is compared with SUCCEEDED (1).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UNINSTALL_COMPLETE) {
                if (msg.arg1 == SUCCEEDED) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(VirusDetailActivity.this, R.string.remove_marked_virus_failed,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (mIsSdcardScanRes) {
            removeVirusInSD();
        } else {
            uninstallVirus();
        }
    }

    private void removeVirusInSD() {
        RemoveVirusInSdThread removeSdVirus = new RemoveVirusInSdThread(mPath);
        removeSdVirus.start();
    }

    private static final String REMOVE_VIRUS_IN_SDCARD = "remove_virus_in_sdcard";

    /**
     * Deletes the file off the UI thread; File.delete returns false when the file cannot be
     * removed, and that maps to FAILED.
     */
    class RemoveVirusInSdThread extends Thread {
        private String mPath;

        public RemoveVirusInSdThread(String path) {
            super(REMOVE_VIRUS_IN_SDCARD);
            mPath = path;
        }

        @Override
        public void run() {
            boolean succeeded;
            File virus = new File(mPath);
            succeeded = virus.delete();
            Message msg = mHandler.obtainMessage(UNINSTALL_COMPLETE);
            msg.arg1 = succeeded ? SUCCEEDED : FAILED;
            mHandler.sendMessage(msg);
        }
    }

    private static final String UNINSTALL_VIRUS = "uninstall_virus";
    /**
     * Message code shared by the file-delete thread and the package delete observer.
     */
    private final int UNINSTALL_COMPLETE = 1;
    public static final int SUCCEEDED = 1;
    public static final int FAILED = 0;

    private void uninstallVirus() {
        UninstallThread t = new UninstallThread(UNINSTALL_VIRUS);
        t.start();
    }

    /**
     * The package manager calls packageDeleted when the uninstall ends; its raw return code goes
     * into arg1, so only a code equal to SUCCEEDED counts as success.
     */
    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            Message msg = mHandler.obtainMessage(UNINSTALL_COMPLETE);
            msg.arg1 = returnCode;
            msg.obj = packageName;
            mHandler.sendMessage(msg);
        }
    }

    class UninstallThread extends Thread {
        public UninstallThread(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            PackageDeleteObserver observer = new PackageDeleteObserver();
            // Uses flags 0; the result arrives later through the observer rather than from this
            // call.
            getPackageManager().deletePackage(mPkgName, observer, 0);
        }
    }
}
