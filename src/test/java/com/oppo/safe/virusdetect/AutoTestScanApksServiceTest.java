/*
 * Two APKs are written with VirusFixtures.writeApk, one flagged bad, and AutoTestScanApksService
 * is bound in-process and talked to over Messengers. Each MSG_SCAN_APK request carries an APK path
 * in its data bundle and a replyTo Messenger. The service answers with MSG_SEND_RESULT_BACK, whose
 * result string holds newline-terminated key: value lines. Requests go out one at a time, each
 * awaited before the next, so replies line up with requests by index.
 */
package com.oppo.safe.virusdetect;

import static com.oppo.safe.virusdetect.VirusFixtures.TEST_VIRUS;
import static com.oppo.safe.virusdetect.VirusFixtures.await;
import static com.oppo.safe.virusdetect.VirusFixtures.writeApk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.oppo.safe.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoTestScanApksServiceTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void aBoundClientGetsTheResultLinesOfEachApk() throws Exception {
        File bad = writeApk("bad.apk", "bad app", true);
        File clean = writeApk("clean.apk", "clean app", false);
        // The service is only created; onBind is called directly instead of binding through a
        // context.
        AutoTestScanApksService service = Robolectric.buildService(AutoTestScanApksService.class).create().get();
        Messenger server = new Messenger(service.onBind(new Intent()));
        final List<Message> replies = new ArrayList<Message>();
        // Replies are handled on the main looper, where the client's handler appends them in
        // arrival order.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the delivered message once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });

        for (File apk : new File[] { bad, clean }) {
            Message ask = Message.obtain(null, AutoTestScanApksService.MSG_SCAN_APK);
            Bundle data = new Bundle();
            data.putString("path", apk.getPath());
            ask.setData(data);
            ask.replyTo = client;
            server.send(ask);
            // The reply count is taken just after sending, and await blocks until one more reply
            // arrives before the next APK is sent.
            int before = replies.size();
            await(() -> replies.size() > before);
        }

        assertEquals(AutoTestScanApksService.MSG_SEND_RESULT_BACK, replies.get(0).what);
        String badLines = replies.get(0).getData().getString("result");
        // For the bad APK, the name line comes first and holds the test virus name, and a path
        // line holds the file's absolute path.
        assertTrue(badLines, badLines.startsWith("name: " + TEST_VIRUS + "\n"));
        assertTrue(badLines, badLines.contains("path: " + bad.getAbsolutePath() + "\n"));
        String cleanLines = replies.get(1).getData().getString("result");
        // A clean APK has no virus name, and the result shows it as the literal text null.
        assertTrue(cleanLines, cleanLines.startsWith("name: null\n"));
        assertTrue(cleanLines, cleanLines.contains("softName: clean.apk\n"));
        // The clean result has exactly six lines.
        assertEquals(6, cleanLines.split("\n").length);
    }
}
