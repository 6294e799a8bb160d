/*
 * List adapter over a list the caller owns, showing each message in the block-list row layout with
 * its phone number and body. It holds the list by reference, so the caller changes that list and
 * then calls notifyDataSetChanged to refresh the view.
 */
package com.oppo.safe.smsscan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.block.activity.SmsBlockListAdapter;
import com.oppo.safe.block.detect.MsgEntity;

import java.util.List;

public class SmsScanResultAdapter extends BaseAdapter {

	private List<MsgEntity> mMsgEntities;

	public SmsScanResultAdapter(List<MsgEntity> lstMsgEntity) {
		mMsgEntities = lstMsgEntity;
	}

	@Override
	public int getCount() {
		return mMsgEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in. Its child views are looked up
		// once and kept in the view's tag, so a reused row skips findViewById.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_sms_block_list, null);
			SmsBlockListAdapter.ListItemCache cache = new SmsBlockListAdapter.ListItemCache();
			cache.mAddress = (TextView) convertView.findViewById(R.id.address);
			cache.mContent = (TextView) convertView.findViewById(R.id.content);
			cache.mDate = (TextView) convertView.findViewById(R.id.date);
			cache.mPhotoView = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(cache);
		}
		MsgEntity msg = (MsgEntity) getItem(position);
		SmsBlockListAdapter.ListItemCache cache = (SmsBlockListAdapter.ListItemCache) convertView.getTag();
		cache.mAddress.setText(msg.getPhoneNumber());
		cache.mContent.setText(msg.body);
		return convertView;
	}
}
