/*
 * Shows the download list screen: a title bar, a "downloading" row that opens DownloadingFragment,
 * and two tabs that swap a child song list or program list into one frame. onActivityCreated reads
 * the startDownloading argument, binds the views, attaches the song tab, registers a broadcast
 * receiver and requests a count refresh with message 100. handleWorkerMessage fills
 * downloadingCount, songCount and programCount from DownloadManager, and onHandleMessage writes
 * them into the row and tab labels and hides the downloading row when its count is 0. The receiver
 * asks for the same refresh on download broadcasts; onDestroy unregisters it, clears the listeners
 * and switches back interception off.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.component.WeakReferenceReceiver;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class DownloadFragment extends TrackedComponent {
	private TextView titleText;
	private ImageView backImage;
	private TextView downloadingText;
	private ImageView rightImage;
	private PopupWindow popupWindow;
	private View popupView;
	private RelativeLayout downloadingLayout;
	private LinearLayout songTabLayout;
	private LinearLayout programTabLayout;
	private TextView songTabText;
	private TextView programTabText;
	private DownloadSongFragment songListFragment;
	private DownloadProgramFragment programListFragment;
	private DownloadingFragment channelListFragment;
	private String tag = DownloadFragment.class.getSimpleName();
	/**
	 * Single reusable event sent to the host activity when the title-bar back image is tapped, so
	 * that arrow is handled like the back key.
	 */
	private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
			KeyEvent.KEYCODE_BACK);
	/**
	 * Reaches this fragment only through referent; it is created in registerReceiver and set to
	 * null in onDestroy after unregistering.
	 */
	private WeakReferenceReceiver<DownloadFragment> receiver;

	// 是否直接打开正在下载界面
	private boolean startDownloading;
	/**
	 * Assigned in setupViews, which onActivityCreated runs before it requests the first refresh
	 * that handleWorkerMessage reads this from.
	 */
	private DownloadManager downloadManager;
	// 下载数
	private int downloadingCount;
	// 歌曲数
	private int songCount;
	// 专辑数
	private int programCount;

	/**
	 * Stores the flag under "isStartDownloadingFragment", which readArguments reads back in
	 * onActivityCreated; pass true to jump straight to the downloading screen.
	 */
	public static DownloadFragment newInstance(boolean startDownloading) {
		DownloadFragment df = new DownloadFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isStartDownloadingFragment", startDownloading);
		df.setArguments(bundle);
		return df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is only inflated here; findViews looks the widgets up later through rootView.
		View view = inflater.inflate(R.layout.fragment_download, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the listeners need the views from findViews and the popupWindow created
		// in setupViews, and the performClick below needs the downloading row listener already
		// attached.
		readArguments();
		findViews();
		setupViews();
		setupListeners();
		// Message 100 is the only one handleWorkerMessage acts on; it loads the three counts shown
		// in the labels.
		sendWorkerEmptyMessage(100);
		// 需要时直接打开正在下载界面
		if (startDownloading) {
			VoiceLog.warn(tag,
					"isStartDownloadingFragment--->" + startDownloading);
			// performClick runs the downloadingLayout listener, which pushes DownloadingFragment
			// unless MainActivity reports a drag in progress.
			downloadingLayout.performClick();
			startDownloading = false;
		}
	}

	/**
	 * Needs the arguments bundle set by newInstance; a fragment built with the plain constructor
	 * has none, and getArguments then returns null.
	 */
	private void readArguments() {
		startDownloading = getArguments().getBoolean(
				"isStartDownloadingFragment");
	}

	private void findViews() {
		titleText = (TextView) rootView.findViewById(R.id.common_title_txt);
		backImage = (ImageView) rootView
				.findViewById(R.id.common_title_back_image);
		downloadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.download_fragment_relativelayout_downloading);
		downloadingText = (TextView) rootView
				.findViewById(R.id.download_fragment_textview_doanloading);
		rightImage = (ImageView) rootView.findViewById(R.id.common_right_image);
		rightImage.setVisibility(View.VISIBLE);
		// Inflated with no parent because it becomes the content of popupWindow in setupViews.
		popupView = LayoutInflater.from(hostActivity).inflate(
				R.layout.download_delete_popup, null);
		songTabLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_download_linearlayout_tab_left);
		programTabLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_download_linearlayout_tab_right);
		songTabText = (TextView) rootView
				.findViewById(R.id.fragment_download_textview_tab_left);
		programTabText = (TextView) rootView
				.findViewById(R.id.fragment_download_textview_tab_right);

	}

	private void setupViews() {
		titleText.setText("下载列表");
		// The height is 55 dp converted to pixels for the current screen density.
		popupWindow = DialogHelper.createAnimatedPopupWindow(popupView, -1,
				AppUtils.dpToPx(hostActivity, 55.0F), R.style.anim_download_popupwindow);
		if (songListFragment == null) {
			songListFragment = new DownloadSongFragment();
		}
		// The isAdded check stops a second copy of the song list from being added to the frame
		// when this runs again.
		if (!songListFragment.isAdded()) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_download_framelayout, songListFragment,
							ChannelFragment.class.getSimpleName()).commitAllowingStateLoss();
		}
		// The song tab starts selected; the delete icon and both tab listeners decide what to do
		// from this selected state.
		songTabLayout.setSelected(true);
		UmengEventReporter.getInstance().onEvent(hostActivity,
				"download_list_tab");

		downloadManager = DownloadManager.getInstance();
		// Registered here and unregistered in onDestroy().
		registerReceiver();
	}

	private void setupListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hostActivity can be null once the fragment is detached, in which case the tap is
				// ignored.
				if (null != hostActivity) {
					hostActivity.dispatchKeyEvent(backKeyEvent);
				}
			}

		});
		downloadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the host to be MainActivity; taps during a drag are ignored.
				if (!((MainActivity) hostActivity).getDragging()) {
					if (channelListFragment == null) {
						// Created once and reused, so later taps put the same instance back into
						// the container.
						channelListFragment = new DownloadingFragment();
					}
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.activity_r2m_slide,
							R.anim.activity_m2r_slide,
							R.anim.activity_r2m_slide,
							R.anim.activity_m2r_slide);
					// Replaces the activity-level third_fragment_root container rather than this
					// fragment's child frame, and adds to the back stack so back returns to the
					// download list.
					ft.replace(R.id.third_fragment_root, channelListFragment,
							ChannelFragment.class.getSimpleName())
							.addToBackStack(null).commitAllowingStateLoss();
				}
			}
		});
		rightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent deleteIntent;
				// The delete screen follows the selected tab: songs go to
				// DownloadDeleteListActivity and program groups to DownloadDeleteProgramActivity;
				// a null or empty list shows a toast and returns before the slide animation.
				if (songTabLayout.isSelected()) {
					List<Song> list = songListFragment.getSongs();
					if (list == null || list.size() == 0) {
						Toast.makeText(hostActivity, "早料到你要点了",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						deleteIntent = new Intent(hostActivity,
								DownloadDeleteListActivity.class);
						// The list travels as the "list" extra through a Serializable cast, so its
						// concrete type has to be serializable.
						deleteIntent.putExtra("list", (Serializable) list);
						startActivity(deleteIntent);
					}
				} else if (programTabLayout.isSelected()) {
					// programListFragment is created only by the program tab click, which also
					// selects that tab, so it exists whenever this branch is reached.
					List<List<ChannelItem>> groups = programListFragment
							.getGroups();
					if (groups == null || groups.size() == 0) {
						Toast.makeText(hostActivity, "早料到你要点了",
								Toast.LENGTH_SHORT).show();

						return;
					} else {
						deleteIntent = new Intent(hostActivity,
								DownloadDeleteProgramActivity.class);
						deleteIntent
								.putExtra("list", (Serializable) groups);
						startActivity(deleteIntent);
					}
				}
				// Runs after a delete screen was started, and also when neither tab is selected.
				AppUtils.slideInFromRight(hostActivity);
			}
		});
		// Only logs the touch action; returning false leaves the popup's normal touch handling in
		// place.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				VoiceLog.debug(tag, "action--->" + action);
				return false;
			}
		});
		songTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, so no repeated replace or
				// analytics event happens.
				if (v.isSelected()) {
					return;
				}
				v.setSelected(true);
				programTabLayout.setSelected(false);
				if (songListFragment == null) {
					songListFragment = new DownloadSongFragment();
				}
				// The same song fragment instance is kept, so switching back to this tab reuses
				// it.
				switchFragment(songListFragment, false);
				UmengEventReporter.getInstance().onEvent(hostActivity,
						"download_list_tab");
			}
		});
		programTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					return;
				}
				v.setSelected(true);
				songTabLayout.setSelected(false);
				if (programListFragment == null) {
					programListFragment = new DownloadProgramFragment();
				}
				switchFragment(programListFragment, true);
				UmengEventReporter.getInstance().onEvent(hostActivity,
						"download_program_tab");

			}
		});
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Broadcasts are ignored once referent is null.
		receiver = new WeakReferenceReceiver<DownloadFragment>(this) {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (referent == null) {
					return;
				}
				String intentAction = intent.getAction();
				// Both refresh actions request a recount; if isShowDownloading is not true the
				// downloading row is hidden at once, though the next onHandleMessage sets its
				// visibility again from downloadingCount.
				if (intentAction.equals("com.zaltatro.fm.refresh_download")
						|| intentAction
								.equals("com.zaltatro.fm.refresh_downloading")) {
					referent.sendWorkerEmptyMessage(100);
					boolean showDownloadingFragment = intent.getBooleanExtra(
							"isShowDownloading", false);
					if (!showDownloadingFragment) {
						referent.downloadingLayout.setVisibility(View.GONE);
					}
				} else if (intentAction
						.equals("com.zaltatro.fm.main_click_downloading_notify")) {
					// A tap on the downloading notification opens the downloading screen through
					// the same listener as a tap on the row.
					referent.downloadingLayout.performClick();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.fm.refresh_download");
		intentFilter.addAction("com.zaltatro.fm.refresh_downloading");
		intentFilter.addAction("com.zaltatro.fm.main_click_downloading_notify");
		// Registered on the host activity, so onDestroy unregisters it from that same activity.
		hostActivity.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 切换Fragment
	 */

	private void switchFragment(Fragment f, boolean programTab) {
		// Uses the child fragment manager, so only this fragment's frame changes and nothing is
		// added to the back stack.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_download_framelayout, f, ChannelFragment.class
				.getSimpleName());
		// commitAllowingStateLoss lets the swap go through even after the state has been saved, in
		// which case the swap may not be restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// 通过反射将Fragment的字段mChildFragmentManager置空
		try {
			// Depends on Fragment having a field named "mChildFragmentManager". If it is absent or inaccessible, this
			// throws RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			// setAccessible is required because the field is not public; set(this, null) then
			// clears it on this instance only.
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume() {
		// Back interception is switched on here and off again in onDestroy().
		super.onResume();
		// Page timing starts here and ends in onPause.
		com.umeng.analytics.MobclickAgent.onPageStart("DownloadFragment");
		((MainActivity) (hostActivity)).setInterceptingBack(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("DownloadFragment");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that is printed and ignored, and receiver is nulled so this block runs once.
		if (receiver != null) {
			try {
				hostActivity.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			receiver = null;
		}
		// Detaches the anonymous listeners, each of which holds a reference to this fragment; the
		// views must already have been found.
		backImage.setOnClickListener(null);
		downloadingLayout.setOnClickListener(null);
		rightImage.setOnClickListener(null);
		popupWindow.setTouchInterceptor(null);
		songTabLayout.setOnClickListener(null);
		programTabLayout.setOnClickListener(null);
		((MainActivity) (hostActivity)).setInterceptingBack(false);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		// For message 100 the three counts are read into fields and a reply with what 100 and arg1
		// 200 is sent; on ApiException2 arg1 carries the error code and obj the exception instead.
		switch (msg.what) {
		case 100:
			Message message = new Message();
			message.what = 100;
			try {
				if (false) {
					throw (ApiException2) null;
				}
				downloadingCount = downloadManager
						.getDownloadingCount(hostActivity);
				songCount = downloadManager.getSongCount(hostActivity);
				programCount = downloadManager.getProgramCount(hostActivity);
				message.arg1 = 200;
			} catch (ApiException2 e) {
				e.printStackTrace();
				message.arg1 = e.getErrorCode();
				message.obj = e;
			}
			sendMessage(message);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			// arg1 200 means the counts loaded; for example counts 2, 15 and 3 give the labels
			// 正在下载（2）, 列表（15）and 节目（3）. Any other arg1 shows the error through showMessageOnView.
			if (msg.arg1 == 200) {
				downloadingText.setText("正在下载（" + downloadingCount + "）");
				songTabText.setText("列表（" + songCount + "）");
				programTabText.setText("节目（" + programCount + "）");
			} else {
				AppUtils.showMessageOnView(msg, null);
			}
			// Runs for failures too, using the current downloadingCount field.
			if (downloadingCount == 0) {
				downloadingLayout.setVisibility(View.GONE);
			} else {
				downloadingLayout.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置右图标的显隐
	 */
	public void setRightIconVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden icon takes no space; findViews must have run
		// first.
		if (visible) {
			rightImage.setVisibility(View.VISIBLE);
		} else {
			rightImage.setVisibility(View.GONE);
		}
	}

}
