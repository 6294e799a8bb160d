/*
 * Sets up the shared test data and helpers for the virus-scan tests. It registers apps with
 * Robolectric's package manager and writes APK files under external storage. For files marked as
 * viruses, it appends their MD5 to the installed signature list so a scan will match them. The
 * uninstall helpers work as a pair: threadSafeUninstalls must run before any screen starts its
 * uninstall threads, and answerUninstalls waits for those threads to be gone before answering
 * their queued requests. await and idle drive the main looper so that results posted by worker
 * threads get delivered.
 */
package com.oppo.safe.virusdetect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;

import com.tencent.tmsecure.common.SignatureList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Test data for the virus scan: apps installed through Robolectric's package manager (the shipped
 * signature list names com.example.fakebank a virus and com.example.freecoins a risk), APK files
 * on the sdcard, and an installed signature list that adds their MD5s, as an update installs one.
 */
final class VirusFixtures {

    static final String FAKEBANK = "com.example.fakebank";
    static final String FREECOINS = "com.example.freecoins";
    static final String CLEAN = "com.example.notes";
    /**
     * Virus name written into every signature-list row that writeApk appends.
     */
    static final String TEST_VIRUS = "Android.Trojan.TestApk";

    private VirusFixtures() {
    }

    /**
     * Every helper goes through this application, so the package manager and files it touches are
     * the same ones the code under test sees.
     */
    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a package that has only a name and a non-localized label, so no resources are
     * needed for the label. It also gets a blue ColorDrawable, so code that loads the app's icon
     * receives a drawable.
     */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context().getPackageManager()).installPackage(info);
        shadowOf(context().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
    }

    /** Writes an APK file under the sdcard; a virus one is added to the signature list by MD5. */
    static File writeApk(String relativePath, String content, boolean virus) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Creates the parent folders so a nested path such as "Download/bad.apk" can be written;
        // the result is ignored, so a folder that already exists is fine.
        file.getParentFile().mkdirs();
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        if (virus) {
            // Gives 32 lowercase hex digits. Signum 1 makes BigInteger read the digest as
            // positive, so a first byte of 0x8f does not give a minus sign. The %032x pads the
            // leading zeros that plain hex printing drops, so a digest starting with byte 0x0a
            // still begins "0a".
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
            File installed = SignatureList.installedFile(context());
            String list;
            // Extends a list that is already installed, so several virus files in one test all
            // stay listed. Otherwise it starts from the list bundled next to SignatureList, so the
            // shipped entries stay in force as well.
            if (installed.isFile()) {
                list = new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = SignatureList.class.getResourceAsStream(SignatureList.FILE_NAME)) {
                    list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            // Without this, the new row would be joined onto the last existing row.
            if (!list.endsWith("\n")) {
                list += "\n";
            }
            // Row layout is tab-separated: MD5, type, virus name, description.
            list += md5 + "\t3\t" + TEST_VIRUS + "\tA test file.\n";
            Files.write(installed.toPath(), list.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    static OppoScanResultEntity entity(String pkg, String name, String path) {
        OppoScanResultEntity e = new OppoScanResultEntity();
        e.pkgName = pkg;
        e.name = name;
        e.description = name + " description";
        e.path = path;
        e.type = 3;
        return e;
    }

    /**
     * Gives Robolectric's package manager a pending-uninstall table that the app's uninstall
     * threads can add to at once (its own is a plain HashMap, which loses one of two such adds).
     */
    static void threadSafeUninstalls() {
        // Swaps the shadow's static table by reflection; each test's setUp calls this before any
        // uninstall thread can start.
        ReflectionHelpers.setStaticField(ShadowPackageManager.class, "pendingDeleteCallbacks",
                new ConcurrentHashMap<String, IPackageDeleteObserver>());
    }

    /** Once no uninstall thread of that name is left asking, answers the uninstalls. */
    static void answerUninstalls(String thread) throws InterruptedException {
        // doPendingUninstallCallbacks only answers requests already queued. It therefore waits
        // until no live thread carries that exact name; answering earlier would leave a late
        // request unanswered.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(thread)));
        // Robolectric removes each queued package that is installed and reports success. A package
        // that was never installed is reported as a failure, which the failure tests rely on.
        shadowOf(context().getPackageManager()).doPendingUninstallCallbacks();
    }

    static void idle() {
        // Runs the main-looper tasks that are due, including those posted from worker threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads go on. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Sets a 10-second deadline; fail throws an AssertionError, which is what leaves the
        // otherwise endless loop on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so that anything workers posted to the main thread has been
            // handled. The 10 ms sleep lets those workers progress without a busy spin.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
