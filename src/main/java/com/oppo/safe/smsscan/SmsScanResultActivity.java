/*
 * Screen that, on a shortcut tap, reads the SMS inbox newest first, runs a detector built for each
 * message, and lists the messages the detectors report. The activity and its adapter share one
 * list. A scan clears that list, appends each message whose detector ends with a non-null result,
 * and then notifies the adapter so the list view redraws. setupView attaches the adapter to the
 * list view, so the layout and the adapter must both exist before it runs.
 */
package com.oppo.safe.smsscan;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;

import com.oppo.safe.R;
import com.oppo.safe.block.detect.DetectResult;
import com.oppo.safe.block.detect.Detector;
import com.oppo.safe.block.detect.DetectorBuilder;
import com.oppo.safe.block.detect.IDetectListener;
import com.oppo.safe.block.detect.MsgEntity;
import com.oppo.widget.OppoShortCutIndicators;

import java.util.ArrayList;
import java.util.List;

public class SmsScanResultActivity extends Activity {

	private static final boolean DEBUG = true;

	private static final String TAG = "SmsScanResultActivity";

	private static final int SHORTCUT_START = 1;

	private ListView mListView;

	private OppoShortCutIndicators mShortCutButton;

	/**
	 * The adapter reads this same list instance, which is only cleared and refilled, never
	 * replaced, so the adapter's reference stays valid.
	 */
	private List<MsgEntity> mMsgEntities;

	private SmsScanResultAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_scan_result);
		mMsgEntities = new ArrayList<MsgEntity>();
		mAdapter = new SmsScanResultAdapter(mMsgEntities);
		setupView();
	}

	public void onShortCutButtonClick(View v) {
		switch (v.getId()) {
		case SHORTCUT_START:
			startScan();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs each inbox message through the blocking detectors and lists the ones they would block.
	 * The results are only listed, not dealt with, so nothing is logged as blocked.
	 */
	private void startScan() {
		mMsgEntities.clear();
		// The column order in the projection fixes the indexes read below: 0 is address, 1 is
		// body, 2 is subject and 3 is date.
		Cursor cursor = getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
				new String[] { "address", "body", "subject", "date" }, null, null, "date DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// msg is final so the anonymous listener can capture it, and each listener adds
				// only its own message.
				final MsgEntity msg = MsgEntity.creareMsgEntity(cursor.getString(0),
						cursor.getString(1), cursor.getString(2), cursor.getLong(3));
				Detector detector = DetectorBuilder.buildMsgDetector(this, msg);
				detector.setDetectListener(new IDetectListener() {

					@Override
					public void onStartDetect() {
					}

					@Override
					public void onEndDetect(DetectResult result) {
						if (result != null) {
							mMsgEntities.add(msg);
						}
					}
				});
				detector.detect();
			}
			cursor.close();
		}
		// This runs even when the query returned null, so the view still refreshes to the cleared
		// list.
		mAdapter.notifyDataSetChanged();
	}

	private void setupView() {
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);
		mShortCutButton = (OppoShortCutIndicators) findViewById(R.id.short_cut_button);
		mShortCutButton.addIndicator(getResources().getString(R.string.sms_scarn_result_title_start), null);
		mShortCutButton.setIndicatorsCount(1);
		mShortCutButton.setOnIndicatorListener(new OppoShortCutIndicators.OnIndicatorClickListener() {

			@Override
			public void onIndicatorClick(View view) {
				switch (view.getId()) {

				case 0:
					startScan();
					break;
				}
			}

		});

	}

}
