/*
 * Shows today's count of blocked messages and calls in one TextView. The counts come from
 * BlockInfoSupply. Two content observers on the message and call block-log URIs re-read them when
 * either log changes, but only between onAttachedToWindow and onDetachedFromWindow, which register
 * and unregister them. The text is also filled once at inflation and again at each attach.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.block.BlockInfoSupply;
import com.oppo.safeconstants.block.BlacklistConstDefine;

public class StartUpBlockInfoView extends LinearLayout {

    private Context mContext;
    TextView mTodayBlockInfo;
    private BlockInfoSupply mBlockInfo;
    TextView mThisMonthBlockInfo;
    private BlockObserver mBlockSmsLogObserver;
    private BlockObserver mBlockCallsLogObserver;

    public StartUpBlockInfoView(Context context) {
        super(context);
        mContext = context;
        initSupply();
    }

    public StartUpBlockInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSupply();
    }

    /**
     * Called from both constructors, so the supply and observers exist before inflation or attach
     * use them.
     */
    private void initSupply() {
        mBlockInfo = new BlockInfoSupply(mContext);

        // Each observer gets a Handler on the constructing thread's looper, so onChange runs on
        // that thread. They are registered while the view is in a window.
        mBlockSmsLogObserver = new BlockObserver(new Handler());
        mBlockCallsLogObserver = new BlockObserver(new Handler());

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mContext.getContentResolver().registerContentObserver(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, false,
                mBlockSmsLogObserver);
        mContext.getContentResolver().registerContentObserver(
                BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, false, mBlockCallsLogObserver);
        // Changes made while the view was out of its window were not heard.
        getBlockInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach, pairing each registration made in
        // onAttachedToWindow.
        mContext.getContentResolver().unregisterContentObserver(mBlockSmsLogObserver);
        mContext.getContentResolver().unregisterContentObserver(mBlockCallsLogObserver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Must be found before getBlockInfo, which writes to it; the layout needs a TextView with
        // id today_intercept.
        mTodayBlockInfo = (TextView) findViewById(R.id.today_intercept);
        getBlockInfo();

    }

    private void getBlockInfo() {
        int blocksms = mBlockInfo.getTodayBlockSmsSum();
        int blockcall = mBlockInfo.getTodayBlockCallSum();
        String todayInfo = null;
        // Picks one of four strings by which counts are zero. Example: 0 messages and 3 calls
        // gives today_block_call formatted with 3, while 2 and 3 gives today_block_info with both
        // numbers passed as text.
        if (blocksms == 0 && blockcall == 0) {
            todayInfo = getResources().getString(R.string.no_block_info);
        } else if (blocksms == 0) {
            todayInfo = getResources().getString(R.string.today_block_call, blockcall);
        } else if (blockcall == 0) {
            todayInfo = getResources().getString(R.string.today_block_sms, blocksms);
        } else {
            todayInfo = getResources().getString(R.string.today_block_info,
                    String.valueOf(blocksms), String.valueOf(blockcall));
        }
        mTodayBlockInfo.setText(todayInfo);
    }
    
    private class BlockObserver extends ContentObserver{

        public BlockObserver(Handler handler) {
            super(handler);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A fresh BlockInfoSupply is built before each re-read, and the text is then
            // recomputed from it.
            mBlockInfo = new BlockInfoSupply(mContext);
            getBlockInfo();
        }
    }
}
