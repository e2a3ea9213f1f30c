/*
 * Shows the sleep-timer choices as a single-choice list and applies a tap. Every earlier timer and
 * listener on the callback is stopped and the stored timer settings are zeroed. Then the chosen
 * mode is saved and started, and the screen pops itself off the back stack. The preset seconds and
 * the play-finish flag must be set through the setters before the view is created, because
 * onCreateView reads them to write the status line and to pre-check a row.
 */
package com.zaltatro.fm.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.mycenter.MyCenterFragment;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;

import java.util.Calendar;

/**
 * 定时关闭: the sleep-timer screen of the My tab. A length starts MyCenterFragment's SleepTimer,
 * "播完当前节目后" stops at the end of the playing programme or replay, "不开启" cancels; the choice
 * is kept in AppPreferences as MainActivity reads it at launch.
 */
public class AlarmFragment extends TrackedComponent implements AdapterView.OnItemClickListener {
	/**
	 * Indexed by list position for rows 0 to 5, in step with CHOICES. Row 6 is PLAY_FINISH and
	 * never reads this array.
	 */
	private static final int[] MINUTES = { 0, 10, 30, 50, 70, 90 };
	private static final String[] CHOICES = { "不开启", "10分钟后", "30分钟后", "50分钟后", "70分钟后",
			"90分钟后", "播完当前节目后" };
	private static final int PLAY_FINISH = 6;

	private MyCenterFragment callback;
	private int presetSeconds;
	private boolean playFinish;
	private ListView timerList;

	public void setCallback(MyCenterFragment callback) {
		this.callback = callback;
	}

	public void setPresetSeconds(int seconds) {
		presetSeconds = seconds;
	}

	public void setPlayFinish(boolean playFinish) {
		this.playFinish = playFinish;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_timer, container, false);
		view.findViewById(R.id.common_title_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		TextView timingText = (TextView) view.findViewById(R.id.timing_txt);
		if (playFinish) {
			timingText.setText("将在当前节目播完后关闭");
		} else if (presetSeconds > 0) {
			timingText.setText("将在" + DateFormatUtils.formatSeconds(presetSeconds) + "后关闭");
		} else {
			timingText.setText("未开启定时关闭");
		}
		timerList = (ListView) view.findViewById(R.id.timer_list);
		timerList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, CHOICES));
		timerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A running countdown leaves every row unchecked, since its remaining time need not match
		// any fixed length.
		if (playFinish) {
			timerList.setItemChecked(PLAY_FINISH, true);
		} else if (presetSeconds <= 0) {
			timerList.setItemChecked(0, true);
		}
		timerList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (callback != null) {
			// Clearing all three mechanisms and all three preferences first keeps at most one
			// sleep mode active after the tap.
			callback.cancelSleepTimer();
			callback.stopPlayStateListener();
			callback.stopVitamioListener();
		}
		AppPreferences prefs = AppPreferences.getInstance();
		prefs.setChannelPlayColockSec(0);
		prefs.setSetTimingTime(0);
		prefs.setIsSetPlayFinish(0);
		if (position == PLAY_FINISH) {
			// A replay is watched through the Vitamio listener and a non-streaming programme
			// through the play-state listener. A live stream has no programme end to wait for.
			if (PlaybackServiceManager.isRecordPlayMode()) {
				prefs.setIsSetPlayFinish(1);
				if (callback != null) {
					callback.startVitamioListener();
				}
			} else if (!AppUtils.isStreamingMode()) {
				prefs.setIsSetPlayFinish(1);
				if (callback != null) {
					callback.startPlayStateListener();
				}
			} else {
				// The old timer and preferences are already cleared at this point, so row 0 is
				// re-checked to match and the screen stays open.
				showToast("当前没有播放的节目");
				timerList.setItemChecked(0, true);
				return;
			}
		} else if (position > 0) {
			// Stored as seconds together with the start time. For example, row 2 gives 30 × 60 =
			// 1800 seconds, counted from the current clock.
			prefs.setChannelPlayColockSec(MINUTES[position] * 60);
			prefs.setSetTimingTime(Calendar.getInstance().getTimeInMillis());
			if (callback != null) {
				callback.startSleepTimerMinutes(MINUTES[position]);
			}
		}
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
	}
}
