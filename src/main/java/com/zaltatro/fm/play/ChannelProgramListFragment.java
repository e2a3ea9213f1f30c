/*
 * Shows one radio channel's program schedule as day pages in a pager, with a group of day buttons
 * kept in step with the pager in both directions. Half a second after the activity is created, the
 * worker handler takes the schedule JSON from a TitleCache entry or the network and parses it into
 * per-day ProgramEntry lists. It then posts a numbered message that onHandleMessage turns into
 * either a tip text or the filled pager, with the airing and the replayed program marked. A tapped
 * row acts by its status label: it toggles a live reminder alarm, starts replay of a past program,
 * or returns to live play. A blurred copy of a shared image is built on a single-thread executor
 * as the backdrop.
 */
package com.zaltatro.fm.play;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.LiveAppointmentDao;
import com.zaltatro.fm.db.entity.LiveAppointment;
import com.zaltatro.fm.dialog.ShareManager;
import com.zaltatro.fm.entry.ProgramEntry;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.play.playback.RecordPlayer;
import com.zaltatro.fm.play.playback.TitleCache;
import com.zaltatro.fm.play.view.PlayViewPager;
import com.zaltatro.fm.setting.LiveAppointAlarmHelper;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.vitamio.player.ChannelFile;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.RecordIntelliEntity;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.imagecrop.ImageCropUtil;
import com.dalvotix.client.util.BlurCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.fm.util.AppUtils;
/**
 * 电台节目单列表页面
 */
public class ChannelProgramListFragment extends TrackedComponent implements ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private View touchLayout;
	private ChannelPagerAdapter channelPagerAdapter;
	/**
	 * Time of the last accepted click, shared by onClick (1000 ms gap) and onItemClick (500 ms
	 * gap), so a tap on either is ignored within that gap after any accepted tap.
	 */
	private long lastClickTime;
	private View alphaView;
	private TextView titleText;
	/**
	 * Channel key from the arguments; a parsed schedule is used only when its channel_key equals
	 * it, and 0 skips the network fetch entirely.
	 */
	private long radioKey;
	private Button deleteButton;
	private String radioName;
	/** 频道图片的url */
	private String channelImageUrl;
	private final String logTag = ChannelProgramListFragment.class.getSimpleName();
	/**
	 * Read from the schedule's optional playback_flag, 0 when absent, and handed to the pager
	 * adapter.
	 */
	private int playbackFlag;
	private LinearLayout viewPagerLayout;
	private LinearLayout loadingLayout;
	private LinearLayout failTipLayout;
	private TextView tipText;
	// 日期单选按钮
	private RadioGroup dayRadioGroup;
	private RadioButton firstDayButton;
	private RadioButton secondDayButton;
	private RadioButton fourthDayButton;
	private RadioButton threeDayButton;
	private RadioButton fifthDayButton;
	private List<RecordIntelliEntity> programList;
	private RecordIntelliLoader programManager;
	/**
	 * Start minutes since midnight of today's programs (page 3), in list order, read by
	 * currentProgramIndex; stays null until a schedule whose page 3 has state_code 1 is parsed.
	 */
	private int[] timeSlotMinutes = null;
	private ImageView bgImageView;
	private final int maxBlurRadius = 18;

	// 选择了几天前的按钮
	private int selectedDayIndex = 3;
	/**
	 * Position, within the page selectedDayIndex names, of the record being replayed, or -1 for
	 * none; selectedDayIndex defaults to 3, today's page, and the two become arg1 and arg2 of
	 * message 3.
	 */
	private int selectedProgramIndex = -1;
	/**
	 * Program lists keyed by the day's position in program_list; each parsed day gets an entry,
	 * empty when that day's state_code is not 1.
	 */
	private HashMap<Integer, ArrayList<ProgramEntry>> programsByDay;
	/**
	 * Written by BlurBackgroundTask, read when message 18 arrives, and cleared in onDestroyView.
	 */
	private Drawable blurredBackground = null;
	/* 日期名称 */
	private String firstDayLabel;
	private String secondDayLabel;
	private String threeDayLabel;
	private String fourDayLabel;
	private String fiveDayLabel;
	/** 上述日期的名字数组 */
	private final String[] weekDayNames = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * A single thread, so blur jobs run one after another; shut down in onDestroy.
	 */
	private ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Raw schedule JSON per channel key; written only after a schedule has been parsed and the
	 * show message posted.
	 */
	private TitleCache playCache = new TitleCache();
	private PlayViewPager channelViewPager;

	public static ChannelProgramListFragment newInstance(long radioKey, String radioName, String channelImageUrl) {
		ChannelProgramListFragment fragment = new ChannelProgramListFragment();
		Bundle args = new Bundle();
		// These keys must match the ones read back in onCreate().
		args.putLong("radio_key", radioKey);
		args.putString("radio_name", radioName);
		args.putString("channel_imgurl", channelImageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the key stays 0 and the name and image url stay null, so the network
		// fetch is skipped and the no-schedule tip appears.
		if (getArguments() != null) {
			radioKey = getArguments().getLong("radio_key");
			radioName = getArguments().getString("radio_name");
			channelImageUrl = getArguments().getString("channel_imgurl");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing, paired with onPageEnd in onPause under the same page name.
		com.umeng.analytics.MobclickAgent.onPageStart("ChannelListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("ChannelListFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_program_list_layout, container, false);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		alphaView = view.findViewById(R.id.alpha_view);
		// Overlay alpha out of 255; raised to 230 wherever the blurred backdrop cannot be shown.
		alphaView.getBackground().setAlpha(180);
		bgImageView = (ImageView) view.findViewById(R.id.bg_img_view);
		touchLayout = view.findViewById(R.id.RelativeLayout1);
		titleText = (TextView) view.findViewById(R.id.title_txt);
		titleText.setText(radioName);
		channelViewPager = (PlayViewPager) view.findViewById(R.id.view_pager);
		deleteButton = (Button) view.findViewById(R.id.delete_btn);

		firstDayButton = (RadioButton) view.findViewById(R.id.first_day_btn);
		secondDayButton = (RadioButton) view.findViewById(R.id.two_day_btn);
		threeDayButton = (RadioButton) view.findViewById(R.id.three_day_btn);
		fourthDayButton = (RadioButton) view.findViewById(R.id.four_day_btn);
		fifthDayButton = (RadioButton) view.findViewById(R.id.five_day_btn);
		dayRadioGroup = (RadioGroup) view.findViewById(R.id.channel_list_group);
		dayRadioGroup.setOnCheckedChangeListener(this);
		// 拿到数据时再设置这个控件可见
		dayRadioGroup.setVisibility(View.INVISIBLE);
		viewPagerLayout = (LinearLayout) view.findViewById(R.id.viewpager_ll);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_ll);
		failTipLayout = (LinearLayout) view.findViewById(R.id.fail_tip);
		tipText = (TextView) view.findViewById(R.id.tip_txt);

		// Returning true consumes every touch on the root layout, so taps do not fall through to
		// views behind this fragment.
		touchLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		deleteButton.setOnClickListener(this);
		channelViewPager.addOnPageChangeListener(this);
		programManager = RecordIntelliLoader.getInstance();
	}

	/***
	 * 背景高斯模糊
	 */
	private void blurBackground() {
		// Decodes the shared image file; when it is missing or recycled no task runs and the
		// overlay is made darker instead.
		Bitmap bitmap = ImageCropUtil.decodeFile(ShareManager.gaussImagePath);
		if (bitmap != null && !bitmap.isRecycled()) {
			BlurBackgroundTask backgroundTask = new BlurBackgroundTask(bitmap);
			backgroundTask.setPriority(Thread.NORM_PRIORITY - 2);
			backgroundExecutor.execute(backgroundTask);
		} else {
			alphaView.getBackground().setAlpha(230);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		blurBackground();
		// The map must exist before the worker message below, because parseProgramList writes into
		// it.
		programsByDay = new HashMap<Integer, ArrayList<ProgramEntry>>();
		workerHandler.sendEmptyMessageDelayed(1, 500);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		// Case 1 loads the schedule; case 100 queries record entries for a replay started in
		// playRecordProgram.
		switch (msg.what) {
		case 1:
			// 加载节目单
			String programString = playCache.getEntry(radioKey);
			// A non-empty cached string skips the network and is parsed exactly like a fresh
			// reply.
			if (programString != null && programString.length() > 0) {
				VoiceLog.debug("tobin", "节目单取的是缓存里的数据");
				parseProgramList(programString);
			} else {
				VoiceLog.debug("tobin", "通过网络获取节目单数据");
				// 节目单
				CachedContentFetcher programFetcher = new CachedContentFetcher();
				try {
					// Key 0 or an empty reply posts message 1, the no-schedule tip; an
					// ApiException posts 2, the network failure tip.
					if (radioKey != 0) {
						programString = programFetcher.fetchCachedContent(radioKey);
						if (programString != null && !AppUtils.isEmpty(programString)) {
							parseProgramList(programString);
						} else
							handler.sendEmptyMessage(1);
					} else
						handler.sendEmptyMessage(1);
				} catch (ApiException e) {
					handler.sendEmptyMessage(2);
				}
			}

			break;

		case 100:
			// 加载回听节目文件
			programList = null;
			// The payload holds channel_key, start and end as built in playRecordProgram; any
			// other payload, or a failed query, leaves the list null.
			if (msg.obj != null && msg.obj instanceof LinkedHashMap) {
				LinkedHashMap<String, Object> attr = null;
				try {
					attr = (LinkedHashMap<String, Object>) msg.obj;
					programList = programManager.queryRecords(hostActivity, attr);
				} catch (ApiException2 e) {
					e.printStackTrace();
				}
			}
			// Handed on even when null, then message 100 is posted through this component's own
			// sendEmptyMessage.
			PlaybackServiceManager.setIntelliEntries(programList);
			sendEmptyMessage(100);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Result codes: 1 no schedule, 2 network failure, 3 show schedule, 4 blur failed, 18
		// blurred image ready.
		switch (msg.what) {
		case 1:
			loadingLayout.setVisibility(View.GONE);
			viewPagerLayout.setVisibility(View.GONE);
			failTipLayout.setVisibility(View.VISIBLE);
			tipText.setText("暂无节目单");
			break;
		case 2:
			loadingLayout.setVisibility(View.GONE);
			viewPagerLayout.setVisibility(View.GONE);
			failTipLayout.setVisibility(View.VISIBLE);
			tipText.setText("网络连接失败，请稍后重试");
			break;
		case 3:
			// 显示节目单
			failTipLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			viewPagerLayout.setVisibility(View.VISIBLE);
			dayRadioGroup.setVisibility(View.VISIBLE);
			// arg1 is the day page to open and arg2 the replayed program's index on it;
			// currentProgramIndex separately marks today's airing program.
			channelPagerAdapter = new ChannelPagerAdapter(hostActivity, programsByDay, playbackFlag, msg.arg1,
					msg.arg2);
			channelPagerAdapter.setOnItemClickListener(this);
			channelPagerAdapter.setSelectedIndex(currentProgramIndex());
			channelViewPager.setAdapter(channelPagerAdapter);
			channelViewPager.setCurrentItem(msg.arg1);
			// Checking a button fires onCheckedChanged, which selects the same pager page again.
			switch (msg.arg1) {
			case 0:
				firstDayButton.setChecked(true);
				break;
			case 1:
				secondDayButton.setChecked(true);
				break;
			case 2:
				threeDayButton.setChecked(true);
				break;
			case 3:
				fourthDayButton.setChecked(true);
				break;
			case 4:
				fifthDayButton.setChecked(true);
				break;
			default:
				break;
			}
			firstDayButton.setText(firstDayLabel);
			secondDayButton.setText(secondDayLabel);
			threeDayButton.setText(threeDayLabel);
			// Page 3 is labelled today instead of by weekday; the other four buttons show weekday
			// names from parseProgramList.
			fourthDayButton.setText("今天");
			fifthDayButton.setText(fiveDayLabel);

			break;
		case 4:
			// 背景模糊失败
			alphaView.getBackground().setAlpha(230);
			break;
		case 18:
			// 设置模糊背景
			if (blurredBackground != null) {
				try {
					bgImageView.setImageDrawable(blurredBackground);
				} catch (Exception e) {
					alphaView.getBackground().setAlpha(230);
				}
			} else {
				alphaView.getBackground().setAlpha(230);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the reference so the drawable can be collected along with the view.
		if (blurredBackground != null) {
			blurredBackground = null;
			VoiceLog.error("-----channellistFragment-----onDestroyView() xx.recycle()-----------");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		backgroundExecutor.shutdown();
	}

	@Override
	public void onClick(View view) {
		// One-second debounce; the delete button is the only view handled and closes the page by
		// popping the back stack.
		if (System.currentTimeMillis() - lastClickTime >= 1000) {
			lastClickTime = System.currentTimeMillis();
			switch (view.getId()) {
			case R.id.delete_btn:
				getFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on backgroundExecutor through run(); blurs the bitmap, posts 18 on success or 4 on any
	 * exception or out-of-memory error, and recycles the source bitmap in the finally block.
	 */
	private class BlurBackgroundTask extends Thread {
		private Bitmap bitmap;

		public BlurBackgroundTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			super.run();
			try {
				if (bitmap != null && !bitmap.isRecycled()) {
					BlurCache blurCache = new BlurCache(bitmap);
					// The key includes radioKey so each channel gets its own cached blur; the
					// result is stored in the field before message 18 is posted.
					blurredBackground = blurCache.loadBlurredDrawable("radio_list_" + radioKey, 30);
					sendEmptyMessage(18);
				}

			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(4);
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
				VoiceLog.error(logTag, "发生内存溢出错误，显示默认图片");
				sendEmptyMessage(4);
			} finally {
				// The source bitmap is not needed after blurring, so it is recycled whether
				// blurring succeeded or not.
				VoiceLog.debug(logTag, "回收bitmap");
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * 返回当前时间对应的节目
	 */
	private int currentProgramIndex() {
		// Finds the last program that started at or before now. With times [360, 480, 720] and now
		// 500, the loop stops at 720 and index becomes 1; at now 800 the loop never breaks, index
		// stays -1 and the last-program rule returns 2; at now 300, before 360, the result is -1.
		int result = -1;
		int now = currentMinuteOfDay();
		int[] times = this.timeSlotMinutes;
		if (times != null) {
			int count = times.length;
			if (count > 0) {
				int index = -1;
				for (int i = 0; i < count; i++) {
					if (times[i] > now) {
						index = i - 1;
						break;
					}
				}
				// 当前时间不早于第1个节目时才有结果, 不早于最后1个节目时取最后1个节目.
				if (now >= times[0]) {
					result = now >= times[count - 1] ? count - 1 : index;
				}
			}
		}
		return result;
	}

	/**
	 * 返回当前时间以分钟计数,从0点计
	 * */
	private int currentMinuteOfDay() {
		// Local clock time; 08:30 gives 8 * 60 + 30 = 510.
		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		return h * 60 + m;
	}

	/**
	 * Expects channel_key, state_code, optional playback_flag and a program_list of days, each
	 * with a yyyyMMdd date, its own state_code and a programs array of program_key, start_time
	 * HH:mm, program_name and duration.
	 */
	private void parseProgramList(String programString) {
		try {
			VoiceLog.debug("tobin", "programString=" + programString);
			JSONObject jsonObject = new JSONObject(programString);
			// getInt, getString and getJSONArray throw on a missing key, which reaches the catch
			// and posts message 1.
			int channelKey = jsonObject.getInt("channel_key");
			int stateCode = jsonObject.getInt("state_code");
			playbackFlag = jsonObject.optInt("playback_flag");
			JSONArray programs = jsonObject.getJSONArray("program_list");

			// Only a reply for this channel with state_code 1 is parsed; state_code 0 posts
			// message 1, and any other combination posts no message.
			if (channelKey == radioKey && stateCode == 1) {
				int programsLength = programs.length();
				// While a record is replaying, its date and start time are matched against each
				// program to preselect that day and row.
				boolean playingCached = PlaybackServiceManager.isRecordPlayMode();
				String cachedDate = (PlaybackServiceManager.getCurrentRecord() != null)
						? PlaybackServiceManager.getCurrentRecord().getDate() : null;
				String cachedTime = (PlaybackServiceManager.getCurrentRecord() != null)
						? PlaybackServiceManager.getCurrentRecord().getStartTime() : null;

				VoiceLog.debug("tobin", "length=" + programsLength);
				if (programsLength > 0) {
					for (int i = 0; i < programsLength; i++) {
						ArrayList<ProgramEntry> programEntries = new ArrayList<ProgramEntry>();
						// 将每个节目的开始时间从00.00开始算的分钟数存起来
						ArrayList<Integer> times = new ArrayList<Integer>();
						JSONObject jsonObject2 = programs.getJSONObject(i);
						String programDate = jsonObject2.getString("date");
						// Only the first five days get button labels.
						if (i == 0) {
							firstDayLabel = weekDayOf(programDate);
						} else if (i == 1) {
							secondDayLabel = weekDayOf(programDate);
						} else if (i == 2) {
							threeDayLabel = weekDayOf(programDate);
						} else if (i == 3) {
							fourDayLabel = weekDayOf(programDate);
						} else if (i == 4) {
							fiveDayLabel = weekDayOf(programDate);
						}
						// A day whose state_code is not 1 gets an empty list.
						int innerStateCode = jsonObject2.getInt("state_code");
						if (innerStateCode == 1) {
							JSONArray program_list = jsonObject2.getJSONArray("programs");
							for (int j = 0; j < program_list.length(); j++) {
								JSONObject jsonObject3 = program_list.getJSONObject(j);
								ProgramEntry programEntry = new ProgramEntry();
								programEntry.setChannelKey((long) channelKey);
								programEntry.setProgramId(jsonObject3.getInt("program_key"));
								String startTime = jsonObject3.getString("start_time");
								programEntry.setStartTime(programDate + " " + startTime);
								// Clearing the flag keeps only the first match; the index taken is
								// the list size before this entry is added, which is its position
								// once added.
								if (playingCached && programDate.equals(cachedDate) && startTime.equals(cachedTime)) {
									playingCached = false;
									selectedDayIndex = i;
									selectedProgramIndex = programEntries.size();
								}
								programEntry.setName(jsonObject3.getString("program_name"));
								programEntry.setDuration(jsonObject3.getInt("duration"));
								try {
									// 08:30 splits at index 2 into 8 and 30, giving 510; a time
									// with no colon or non-numeric parts is left out of both
									// lists, so times and programEntries stay the same length.
									int pos = startTime.indexOf(":");
									if (pos != -1) {
										int hour = Integer.valueOf(startTime.substring(0, pos));
										int minute = Integer.valueOf(startTime.substring(pos + 1));
										times.add(hour * 60 + minute);
										programEntries.add(programEntry);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							programsByDay.put(i, programEntries);
							// Only page 3, today, feeds timeSlotMinutes.
							if (i == 3) {
								timeSlotMinutes = new int[times.size()];
								int count = timeSlotMinutes.length;
								for (int x = 0; x < count; x++) {
									timeSlotMinutes[x] = times.get(x);
								}
							}
						} else {
							// Failed days still get an empty list so the page index has an entry.
							programsByDay.put(i, programEntries);
						}
					}
					if (programsByDay.isEmpty()) {
						handler.sendEmptyMessage(1);
					} else {
						Message showMsg = new Message();
						showMsg.what = 3;
						showMsg.arg1 = selectedDayIndex;
						showMsg.arg2 = selectedProgramIndex;
						handler.sendMessage(showMsg);
						// Cached only after a successful show, so later openings of this channel
						// skip the network.
						playCache.putEntry(radioKey, programString);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			} else if (channelKey == radioKey && stateCode == 0) {
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			// Malformed JSON is shown as the no-schedule tip.
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		VoiceLog.debug("tobin", "onPageSelected........");
		// Keeps the day button in step with a swiped page and reports an analytics event for each
		// page except today's.
		if (arg0 == 0) {
			UmengEventReporter.getInstance().onEvent(hostActivity, "radio_program_list_three_day_before_times");
			((RadioButton) dayRadioGroup.findViewById(R.id.first_day_btn)).setChecked(true);
		} else if (arg0 == 1) {
			UmengEventReporter.getInstance().onEvent(hostActivity, "radio_program_list_two_day_before_times");
			((RadioButton) dayRadioGroup.findViewById(R.id.two_day_btn)).setChecked(true);
		} else if (arg0 == 2) {
			UmengEventReporter.getInstance().onEvent(hostActivity, "radio_program_list_one_day_before_times");
			((RadioButton) dayRadioGroup.findViewById(R.id.three_day_btn)).setChecked(true);
		} else if (arg0 == 3) {
			((RadioButton) dayRadioGroup.findViewById(R.id.four_day_btn)).setChecked(true);
		} else if (arg0 == 4) {
			UmengEventReporter.getInstance().onEvent(hostActivity, "choose_tomorrow_list_count");
			((RadioButton) dayRadioGroup.findViewById(R.id.five_day_btn)).setChecked(true);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
		// A 500 ms debounce using the same timestamp as onClick.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			final int pageIndex = channelViewPager.getCurrentItem();
			// The list is looked up by the current pager page; an empty page ignores the tap.
			if (programsByDay != null && programsByDay.get(pageIndex).size() < 1) {
				VoiceLog.debug("tobin", "没有节目单");
			} else {
				// The action follows the row's status label: hidden means no replay, any text
				// containing 预约 toggles a reminder, 回听 replays, 直播中 returns to live.
				if (((TextView) view.findViewById(R.id.play_status_txt)).getVisibility() == View.GONE) {
					showToast("当前电台暂时不能回播");
				} else if (((TextView) view.findViewById(R.id.play_status_txt)).getText().toString().contains("预约")) {
					ProgramEntry programEntry = programsByDay.get(pageIndex).get((int) id);
					LiveAppointment liveAppointment = new LiveAppointment();
					liveAppointment.setAppointmentId((int) radioKey);
					liveAppointment.setAnchorName(programEntry.getName());
					liveAppointment.setTitle(radioName);
					liveAppointment.setCoverUrl(channelImageUrl);
					// Start time is stored as date, space, clock time, so the second part holds
					// HH:mm.
					String[] timeString = programEntry.getStartTime().split(" ");
					long triggerTime = 0;
					try {
						int pos = timeString[1].indexOf(":");
						if (pos != -1) {
							int hour = Integer.valueOf(timeString[1].substring(0, pos));
							int minute = Integer.valueOf(timeString[1].substring(pos + 1));
							// Only today's page 3 and tomorrow's page 4 compute a trigger time;
							// elsewhere it stays 0 and no appointment time is set.
							if (pageIndex == 3) {
								triggerTime = LiveAppointAlarmHelper.computeTriggerTime(hour, minute, "今天");
								liveAppointment.setAppointmentTime(triggerTime);
							} else if (pageIndex == 4) {
								triggerTime = LiveAppointAlarmHelper.computeTriggerTime(hour, minute, "明天");
								liveAppointment.setAppointmentTime(triggerTime);
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// A stored reminder with the same channel key and trigger time means this tap
					// cancels it; otherwise a new alarm is set and the label changes to 已预约.
					List<LiveAppointment> sameLiveAppointments = LiveAppointmentDao.getInstance().queryAppointments(
							"key=" + liveAppointment.getAppointmentId() + " and numLiveTime = '" + liveAppointment.getAppointmentTime()
									+ "'", null, null);
					// 查找数据库，如果没有该数据就存入数据库
					if (sameLiveAppointments == null || sameLiveAppointments.size() <= 0) {
						// 添加预约功能
						LiveAppointAlarmHelper.setAlarm(hostActivity, triggerTime, liveAppointment);
						((TextView) view.findViewById(R.id.play_status_txt)).setText("已预约");
						showToast("直播预约成功");
						com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "appoint_program_count");
					} else {
						// 取消预约
						LiveAppointAlarmHelper.cancelAlarm(hostActivity, liveAppointment);
						((TextView) view.findViewById(R.id.play_status_txt)).setText("预约");
						showToast("取消直播预约成功");
					}

				} else if (((TextView) view.findViewById(R.id.play_status_txt)).getText().toString().equals("回听")) {
					// Plays at once on wifi, when the mobile data warning is off, or when the
					// play-on-wifi preference is off; otherwise asks first.
					if (NetworkUtil.getNetworkType(hostActivity).equals("wifi")
							|| !PlaybackServiceManager.isMobileDataWarning()
							|| !AppPreferences.getInstance().getWifiFlowOnPlay())
						playRecordProgram(pageIndex, id);
					else {
						Dialog dataDailog = DialogHelper.showDataFlowWarning(hostActivity,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Confirming turns the warning off before playing, so
										// later replays skip the dialog.
										PlaybackServiceManager.setMobileDataWarning(false);
										playRecordProgram(pageIndex, id);
									}
								});
						dataDailog.show();
					}

				} else if (((TextView) view.findViewById(R.id.play_status_txt)).getText().toString().equals("直播中")) {
					// 切换到直播播放
					RadioPlaybackManager.getInstance().resumePlayback();
					// Switching to live refreshes the adapter, tells the host activity and other
					// receivers, then closes the schedule.
					channelPagerAdapter.notifyDataSetChanged();
					((PlayFragmentNewActivity) hostActivity).switchToLive();
					Intent intent = new Intent("com.zaltatro.fm.player.fm.live.play");
					hostActivity.sendBroadcast(intent);
					getFragmentManager().popBackStack();
				}
			}
		}
	}

	/**
	 * Starts replay of the tapped program, or just closes the page when that same program is
	 * already replaying.
	 */
	private void playRecordProgram(final int pageIndex, long id) {
		UmengEventReporter.getInstance().onEvent(hostActivity, "radio_program_list_record_listen_times");
		ProgramEntry programEntry = programsByDay.get(pageIndex).get((int) id);
		RadioEntry radio = RadioPlaybackManager.getInstance().getCurrentEntry();
		// Same program means matching date, start time and program key with the current record.
		if (PlaybackServiceManager.isRecordPlayMode() && PlaybackServiceManager.getCurrentRecord() != null) {
			String[] programTimes = programEntry.getStartTime().split(" ");
			int programKey = (int) programEntry.getProgramId();
			boolean playingSameFragment = false;
			ChannelRecordFile channelRecord = PlaybackServiceManager.getCurrentRecord();
			if (channelRecord.getDate().equals(programTimes[0]) && channelRecord.getStartTime().equals(programTimes[1])
					&& programKey == channelRecord.getChannelIndex()) {
				playingSameFragment = true;
				VoiceLog.debug("tobin", "点击的是正在回播的节目");
			}
			if (playingSameFragment) {
				getFragmentManager().popBackStack();
				return;
			}
		}
		ChannelFile channel = ChannelFile.from(radio);
		// The replay url is the channel VOD base url with the channel key appended.
		channel.setUrl(UrlPreference.getInstance().getChannelVodUrl() + radioKey);
		channel.setDescription(programEntry.getName());
		String[] programTimes = programEntry.getStartTime().split(" ");
		ChannelRecordFile record = new ChannelRecordFile(channel, (int) programEntry.getProgramId(), programTimes[0],
				programTimes[1], programEntry.getDuration());

		// Worker message 100 uses this channel key, record start key and end date to query record
		// entries while playback starts.
		LinkedHashMap<String, Object> extra = new LinkedHashMap<String, Object>();
		extra.put("channel_key", radio.getId());
		extra.put("start", record.getTimeKey());
		extra.put("end", record.getEndDate());

		Message msg = new Message();
		msg.what = 100;
		msg.obj = extra;
		sendWorkerMessage(msg);

		// Playback starts before the adapter is refreshed and the page is closed.
		RecordPlayer.getInstance().playRecord(hostActivity.getApplicationContext(), record);

		// Marks the replayed page and row in the adapter so it shows as playing.
		channelPagerAdapter.setHighlightPage(pageIndex);
		channelPagerAdapter.setScrollPosition((int) id);
		channelPagerAdapter.notifyDataSetChanged();
		Intent intent = new Intent("com.zaltatro.fm.player.fm.vod.play");
		hostActivity.sendBroadcast(intent);
		getFragmentManager().popBackStack();

	}

	/**
	 * Reverse of onPageSelected: each day button selects pager page 0 to 4.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedtId) {
		VoiceLog.debug("tobin", "onCheckedChanged........");
		switch (checkedtId) {
		case R.id.first_day_btn:
			channelViewPager.setCurrentItem(0);
			break;
		case R.id.two_day_btn:
			channelViewPager.setCurrentItem(1);
			break;
		case R.id.three_day_btn:
			channelViewPager.setCurrentItem(2);
			break;
		case R.id.four_day_btn:
			channelViewPager.setCurrentItem(3);
			break;
		case R.id.five_day_btn:
			channelViewPager.setCurrentItem(4);
			break;
		}
	}

	
	/**
	 * Parses a yyyyMMdd date and returns its weekday name; DAY_OF_WEEK runs from 1, Sunday, to 7,
	 * so 1 maps to 周日 at index 0. An unparsable date leaves the calendar at the current time and
	 * gives today's weekday.
	 */
	private String weekDayOf(String date) {
		SimpleDateFormat inputSdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(inputSdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0)
			index = 0;
		return weekDayNames[index];
	}

}
