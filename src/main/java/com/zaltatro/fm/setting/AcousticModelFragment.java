/*
 * Settings screen for picking one of three audio stream modes: high, low or capacity. When the
 * activity is created it reads the saved mode from AppPreferences and shows the check icon of
 * exactly one row. A tap on a row that is not already checked moves the icon there, saves the new
 * key, broadcasts the stream-change action and shows a toast. Analytics page timing starts in
 * onResume and ends in onPause.
 */
package com.zaltatro.fm.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.framework.component.debug.VoiceLog;

public class AcousticModelFragment extends TrackedComponent implements OnClickListener {

	private ImageView backImage;
	private TextView titleText;
	private LinearLayout lowStreamLayout;
	private LinearLayout highStreamLayout;
	private LinearLayout capacityLayout;

	private ImageView lowStreamIcon;
	private ImageView highStreamIcon;
	private ImageView capacityIcon;
	
	/**
	 * Built once and reused for every tap on the back icon; only a key-down event is sent, never a
	 * matching key-up.
	 */
	private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.acoustic_model_set_layout, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Exactly one of the three icons ends up visible, and onClick later tests that visibility
		// to tell whether a row is already the current mode.
		if (AppPreferences.getInstance().getStreamModel().equals(Keys.highStreamKey)) {
			VoiceLog.debug("devuser", "高音质模式");
			highStreamIcon.setVisibility(View.VISIBLE);
			lowStreamIcon.setVisibility(View.GONE);
			capacityIcon.setVisibility(View.GONE);
		} else if (AppPreferences.getInstance().getStreamModel().equals(Keys.lowStreamKey)) {
			VoiceLog.debug("devuser", "低音质模式");
			highStreamIcon.setVisibility(View.GONE);
			lowStreamIcon.setVisibility(View.VISIBLE);
			capacityIcon.setVisibility(View.GONE);
		} else if (AppPreferences.getInstance().getStreamModel().equals(Keys.capacityStreamKey)) {
			VoiceLog.debug("devuser", "智能模式");
			highStreamIcon.setVisibility(View.GONE);
			lowStreamIcon.setVisibility(View.GONE);
			capacityIcon.setVisibility(View.VISIBLE);
		} else {
			highStreamIcon.setVisibility(View.GONE);
			lowStreamIcon.setVisibility(View.GONE);
			capacityIcon.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visible period is
		// timed once.
		com.umeng.analytics.MobclickAgent.onPageStart("AcousticModelSettingFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("AcousticModelSettingFragment");
	}

	@Override
	protected void onHandleMessage(Message message) {
	}

	private void initViews(View view) {

		backImage = (ImageView) view.findViewById(R.id.common_title_back_image);
		titleText = (TextView) view.findViewById(R.id.common_title_txt);
		titleText.setText("音质流量模式");
		lowStreamLayout = (LinearLayout) view.findViewById(R.id.sharesdk_low_stream);
		highStreamLayout = (LinearLayout) view.findViewById(R.id.sharesdk_high_stream);
		capacityLayout = (LinearLayout) view.findViewById(R.id.capacity_model);
		// Each icon is looked up inside its own row layout, so the three row lookups above must
		// come first.
		highStreamIcon = (ImageView) highStreamLayout.findViewById(R.id.sharesdk_high_stream_icon);
		lowStreamIcon = (ImageView) lowStreamLayout.findViewById(R.id.sharesdk_low_stream_icon);
		capacityIcon = (ImageView) capacityLayout.findViewById(R.id.sharesdk_capacity_stream_icon);

		backImage.setOnClickListener(this);
		lowStreamLayout.setOnClickListener(this);
		highStreamLayout.setOnClickListener(this);
		capacityLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back_image:
			// Hands a synthetic back key-down to the host activity, so the back icon does whatever
			// the host's own back-key handling does.
			hostActivity.dispatchKeyEvent(backKeyEvent);
			break;
		case R.id.sharesdk_low_stream:
			// The click event is counted on every tap, even when the row is already selected and
			// nothing else changes.
			com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "setting_low_stream_count");
			// GONE means this row is not the current mode; tapping the current mode does nothing
			// beyond the count.
			if (lowStreamIcon.getVisibility() == View.GONE) {
				lowStreamIcon.setVisibility(View.VISIBLE);
				highStreamIcon.setVisibility(View.GONE);
				capacityIcon.setVisibility(View.GONE);
				AppPreferences.getInstance().setStreamModel(Keys.lowStreamKey);
				// The preference is written before this broadcast, so any receiver that reads it
				// then gets the new key.
				Intent intent = new Intent("com.zaltatro.fm.quality.stream.change");
				hostActivity.sendBroadcast(intent);
				showToast("已切换到省流量模式");
			}
			break;

		case R.id.sharesdk_high_stream:
			com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "setting_high_stream_count");
			if (highStreamIcon.getVisibility() == View.GONE) {
				lowStreamIcon.setVisibility(View.GONE);
				capacityIcon.setVisibility(View.GONE);
				highStreamIcon.setVisibility(View.VISIBLE);
				AppPreferences.getInstance().setStreamModel(Keys.highStreamKey);
				Intent intent = new Intent("com.zaltatro.fm.quality.stream.change");
				hostActivity.sendBroadcast(intent);
				showToast("已切换到高音质模式");
			}
			break;

		case R.id.capacity_model:
			com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "setting_capacity_stream_count");
			if (capacityIcon.getVisibility() == View.GONE) {
				lowStreamIcon.setVisibility(View.GONE);
				capacityIcon.setVisibility(View.VISIBLE);
				highStreamIcon.setVisibility(View.GONE);
				AppPreferences.getInstance().setStreamModel(Keys.capacityStreamKey);
				Intent intent = new Intent("com.zaltatro.fm.quality.stream.change");
				hostActivity.sendBroadcast(intent);
				showToast("已切换到智能模式");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
	}
}
