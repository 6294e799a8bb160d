/*
 * Checks the message detector chain built for each block rule: rule 1 puts SmartMsgDetector at the
 * head, and any other rule gets only BlacklistMsgDetector. setUp puts 10086 on the blacklist and
 * stores two keywords, an empty one and lottery. detect returns null when a message passes and a
 * result when it is blocked.
 */
package com.oppo.safe.block.detect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.oppo.safe.Host;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectorBuilderTest {

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
        ContentValues listed = new ContentValues();
        listed.put("number", "10086");
        listed.put("type", 3);
        mContext.getContentResolver().insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, listed);
        for (String key : new String[] { "", "lottery" }) {
            ContentValues keyword = new ContentValues();
            keyword.put("key", key);
            mContext.getContentResolver().insert(BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI, keyword);
        }
    }

    /**
     * Builds the detector for the rule and runs doDetect on a message made from the number and
     * body.
     */
    private DetectResult detect(long rule, String number, String body) {
        return DetectorBuilder.buildMsgDetector(mContext,
                MsgEntity.creareMsgEntity(number, body, null, 0), rule).doDetect();
    }

    @Test
    public void ruleOneChainsSmartKeywordBlacklistOtherRulesOnlyTheBlacklist() {
        assertTrue(DetectorBuilder.buildMsgDetector(mContext, new MsgEntity(), 1) instanceof SmartMsgDetector);
        assertTrue(DetectorBuilder.buildMsgDetector(mContext, new MsgEntity(), 0) instanceof BlacklistMsgDetector);

        // An unlisted number with the keyword is blocked under rule 1, whose chain checks
        // keywords.
        assertNotNull(detect(1, "13800000000", "you won the lottery"));
        // The same message passes under rule 0, where only the blacklist runs.
        assertNull(detect(0, "13800000000", "you won the lottery"));
        assertNotNull(detect(0, "10086", "hello"));
        // The blacklist, first in the chain, blocks even a message without a body.
        assertNotNull(detect(1, "10086", ""));
        // An empty stored keyword matches nothing.
        assertNull(detect(1, "13800000000", "hello"));
    }

    @Test
    public void emptyNumberPassesWhateverTheBody() {
        // With a number, this lottery body is blocked under rule 1, as the first test shows; with
        // an empty number it passes.
        assertNull(detect(1, "", "you won the lottery"));
        assertNull(detect(0, null, "hello"));
        // A PhoneEntity with no fields set passes the phone detector as well.
        assertNull(new PhoneDetector(mContext, new PhoneEntity()).doDetect());
    }
}
