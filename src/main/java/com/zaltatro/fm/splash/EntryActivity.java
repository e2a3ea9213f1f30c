/*
 * Launch screen that decides where the app goes next. onCreate works out the alarm tip flag and
 * sets up alarms. When both storage and cache are unavailable, it forwards to a screen that is
 * already alive. Otherwise it shows the splash layout and sends messageOne to the worker thread.
 * There handleWorkerMessage checks the resource pack, pads the splash to about 1.5 s, and posts
 * messageOne back to handler. onHandleMessage then shows the guide or the main screen. A side
 * thread uploads queued HTTP error log URLs. The open methods map the incoming intent action and
 * extras onto the target screen, then finish.
 */
package com.zaltatro.fm.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.AppManager;
import com.zaltatro.fm.app.CrashHandler;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.programinfo.ProgramPlayActivity;
import com.zaltatro.fm.resource.ResourcePackDatabase;
import com.zaltatro.fm.setting.alarm.AlarmSettings;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Queue;

/**
 * 启动页
 */
public class EntryActivity extends BaseWorkerFragmentActivity {
	private final String TAG = EntryActivity.class.getSimpleName();

	/**
	 * messageOne means two things: on workerHandler it starts the resource check, on handler it
	 * picks the guide or the main screen.
	 */
	private final int messageOne = 1;
	private final int messageTwo = 2;

	/***
	 * 是否显示闹钟提示的标识
	 * 
	 * */
	private boolean showClockTip;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static EntryActivity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KugouFMApplication.entryFinished = false;

		current = this;

		long colockTime = AppPreferences.getInstance().getColockTime();
		boolean switchState = AppPreferences.getInstance().getAlarmSwitch();
		VoiceLog.debug("alice", "colockTime=" + colockTime + ",switchState=" + switchState);

		// The tip needs the alarm switch on, a positive stored time, and more than 1000 ms elapsed
		// since that time. For a time stored 5 s ago, 5000 > 1000, so the tip shows. A time in the
		// future gives a negative difference, so no tip.
		if (switchState && colockTime > 0 && System.currentTimeMillis() - colockTime > 1000) {
			showClockTip = true;
		}

		AlarmSettings.init(this);

		VoiceLog.debug("bob", " 开始EntryActivity");
		// Reached only when both storage and cache are unavailable. If none of the redirects below
		// apply, execution falls through to the normal splash flow.
		if (!StorageUtils.isStorageAvailable(this) && !StorageUtils.isCacheAvailable(this)) {
			VoiceLog.debug("bob", " 程序完全退出");
			// 普通推送消息
			if (getIntent() != null && getIntent().getAction() != null
					&& getIntent().getAction().equals(Keys.pushLiveInfoIntentEntry)
					&& (KugouFMApplication.isPlayActivityAlive || KugouFMApplication.isProgramPlayActivityAlive)) {
				// The enclosing condition guarantees one of the two alive flags is true, so intent
				// is always assigned before use.
				Intent intent = null;
				if (KugouFMApplication.isPlayActivityAlive)
					intent = new Intent(this, PlayFragmentNewActivity.class);
				else if (KugouFMApplication.isProgramPlayActivityAlive)
					intent = new Intent(this, ProgramPlayActivity.class);

				intent.setAction(Keys.pushLiveInfoIntentMain);
				// Passes the push "key" extra on, with -1 when it is absent.
				intent.putExtra("key", getIntent().getIntExtra("key", -1));
				startActivity(intent);
				finish();
				return;
			} else if (KugouFMApplication.isProgramPlayActivityAlive) {
				openProgramPlayer();
				return;
			} else if (KugouFMApplication.isPlayActivityAlive) {
				goPlayActivity();
				return;
			} else if (MainActivity.instance != null) {
				openMainScreen();
				VoiceLog.debug("alice", " goMainActivity.....");
				return;
			}

		}

		// A launcher MAIN intent that lands in a task this activity does not root means the app is
		// already running. Finishing shows that task's top screen again instead of a second
		// splash.
		if (!isTaskRoot()) {
			VoiceLog.info(TAG, "avoid the enrtyActivity re-created");
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}

		setContentView(R.layout.activity_splash);

		// 检查资源包
		workerHandler.removeMessages(messageOne);
		// Clearing pending copies first leaves at most one resource check queued.
		workerHandler.sendEmptyMessage(messageOne);
		// The preference flag makes the home-screen shortcut get created only once.
		if (!AppPreferences.getInstance().getCreateShortcut()) {
			StorageUtils.createShortcut(this, EntryActivity.class);
			AppPreferences.getInstance().setCreateShortcut(true);
		}

		// The upload is skipped entirely when there is no network, and the queued log is then left
		// for a later launch.
		if (NetworkUtil.isNetworkAvailable(this)) {
			new Thread(new Runnable() {

				// These fields belong to the runnable and are shared by every loop pass. content
				// is reset at the end of each pass and reader is nulled in finally.
				String content = "";
				BufferedReader reader = null;

				@Override
				public void run() {
					Queue<String> queue = CrashHandler.readHttpErrorLog();
					// The size is taken before polling, so the loop runs exactly once per entry
					// queued at this moment.
					int count = queue.size();

					for (int i = 0; i < count; i++) {
						HttpURLConnection con = null;
						try {
							URL url = new URL(queue.poll());
							con = (HttpURLConnection) url.openConnection();
							con.setRequestMethod("GET");
							// Each request may wait up to 30 s to connect and another 30 s per
							// read.
							con.setConnectTimeout(30000);
							con.setReadTimeout(30000);
							con.connect(); // 开始连接

							int code = con.getResponseCode();
							VoiceLog.debug("mytest", "code=" + code);
							if (code == 200) {
								// 读取数据
								reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
								String line = "";
								while ((line = reader.readLine()) != null) {
									content += line;
								}
								VoiceLog.debug("mytest", "result=" + content);
								// Success is detected by an exact match on the whole body and is
								// only logged.
								if ("{\"ok\": \"ok\"}".equals(content)) {
									VoiceLog.debug("mytest", "日志上传服务器成功！");
								}
							}
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (reader != null) {
								try {
									reader.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								reader = null;
							}
							if (con != null) {
								con.disconnect();
							}
						}

						try {
							//上传网络错误日志间隔每条2s
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						content = "";
					}
					// The log is cleared after the loop whether or not each upload succeeded.
					CrashHandler.clearHttpErrorLog();
					VoiceLog.debug("mytest", "sd卡文件删除成功！");
				}
			}).start();
		}
	}

	/**
	 * 跳转到节目播放页
	 */
	private void openProgramPlayer() {
		// Each navigation method binds the playback service before starting its target screen.
		AppManager.getInstance().bindPlaybackService();
		Intent intent = getIntent();
		Intent intentNew = new Intent(this, ProgramPlayActivity.class);
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.zaltatro.fm.alarmclock")) {
			VoiceLog.debug("carol", " 闹钟启动 进入闪屏");
			intentNew.setAction("com.zaltatro.fm.alarmclock");

			// When the repeat-days string contains "0", the alarm is disabled and the close
			// broadcast is sent after this alarm launch.
			if (AlarmSettings.getRepeatDays().indexOf("0") != -1) {
				AlarmSettings.setAlarmEnabled(EntryActivity.this, false);
				sendBroadcast(new Intent("com.zaltatro.fm.alarm.close"));
			}
		} else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.pushIntentEntry)) {
			intentNew.setAction(Keys.pushIntentMain);
			// The channel id is forwarded with -1 as the default when the extra is missing.
			intentNew.putExtra("channel_key", intent.getIntExtra("channel_key", -1));
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.liveAppointAction)) {
			intentNew.setAction(Keys.liveAppointAction);
			intentNew.putExtra("channel_key", intent.getIntExtra("channel_key", -1));
		}
		startActivity(intentNew);
		finish();
	}

	/**
	 * 跳转到主界面
	 */
	private void openMainScreen() {
		AppManager.getInstance().bindPlaybackService();
		Intent intent = getIntent();

		Intent intentNew = new Intent(this, MainActivity.class);
		// 特殊处理
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.zaltatro.fm.alarmclock")) {
			VoiceLog.debug("carol", " 闹钟启动 进入闪屏");
			intentNew.setAction("com.zaltatro.fm.alarmclock");
			if (AlarmSettings.getRepeatDays().indexOf("0") != -1) {
				AlarmSettings.setAlarmEnabled(EntryActivity.this, false);
				sendBroadcast(new Intent("com.zaltatro.fm.alarm.close"));
			}
			// The alarm case returns here, so isShowColockTip is not added to its intent.
			startActivity(intentNew);
			finish();
			return;
		} // 特殊处理启动方式
		else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.shortcutIntentEntry)) {
			VoiceLog.debug("bob", " main快捷方式启动 进入闪屏");
			intentNew.setAction(Keys.shortcutIntentMain);
			// The shortcut's player id defaults to 1 when the extra is missing.
			long playerid = intent.getLongExtra(Keys.shortcutIntentEntry, 1);
			intentNew.putExtra(Keys.shortcutIntentMain, playerid);
		} else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.pushIntentEntry)) {
			intentNew.setAction(Keys.pushIntentMain);
			intentNew.putExtra("channel_key", intent.getIntExtra("channel_key", -1));
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.pushLiveInfoIntentEntry)) {
			intentNew.setAction(Keys.pushLiveInfoIntentMain);
			intentNew.putExtra("key", intent.getIntExtra("key", -1));
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.liveAppointAction)) {
			intentNew.setAction(Keys.liveAppointAction);
			intentNew.putExtra("channel_key", intent.getIntExtra("channel_key", -1));
		}

		// Passes the alarm tip decision from onCreate on to the main screen.
		intentNew.putExtra("isShowColockTip", showClockTip);
		startActivity(intentNew);
		finish();
	}

	private void goPlayActivity() {
		VoiceLog.debug("bob", " goPlayActivity");
		AppManager.getInstance().bindPlaybackService();
		Intent intent = getIntent();
		Intent intentNew = new Intent(this, PlayFragmentNewActivity.class);
		// 特殊处理启动方式
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.zaltatro.fm.alarmclock")) {
			VoiceLog.debug("carol", " 闹钟启动 进入闪屏");
			intentNew.setAction("com.zaltatro.fm.alarmclock");

			if (AlarmSettings.getRepeatDays().indexOf("0") != -1) {
				AlarmSettings.setAlarmEnabled(EntryActivity.this, false);
				sendBroadcast(new Intent("com.zaltatro.fm.alarm.close"));
			}

		} else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.shortcutIntentEntry)) {
			VoiceLog.debug("bob", " play快捷方式启动 进入闪屏");
			intentNew.setAction(Keys.shortcutIntentPlay);
			long playerid = intent.getLongExtra(Keys.shortcutIntentEntry, 1);
			intentNew.putExtra(Keys.shortcutIntentPlay, playerid);
		} // 普通推送消息
		else if (intent != null && intent.getAction() != null && intent.getAction().equals(Keys.pushIntentEntry)) {
			int channelId = intent.getIntExtra("channel_key", -1);
			intentNew.setAction(Keys.pushIntentPlay);
			intentNew.putExtra("channel_key", channelId);
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(Keys.liveAppointAction)) {
			int channelId = intent.getIntExtra("channel_key", -1);
			intentNew.setAction(Keys.liveAppointAction);
			intentNew.putExtra("channel_key", channelId);
		}

		startActivity(intentNew);
		finish();
	}

	@Override
	protected void onDestroy() {
		current = null;
		super.onDestroy();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case messageOne:

			if (AppPreferences.getInstance().getShowGuidePage31()) {
				Intent intent = new Intent(this, NewGuideActivity.class);
				// Request code 1111 brings the flow back to onActivityResult, which opens the main
				// screen.
				startActivityForResult(intent, 1111);
			} else {
				goNextAfterGuide();
			}
			break;
		case messageTwo:
			showToast("手机内存空间不足,请清理后重启应用");
			finish();
			break;
		case 3:
			showToast("播放器初始化失败，请稍后重启应用");
			finish();
			break;
		}
	}

	/**
	 * 各种界面选择
	 */
	private void goNextAfterGuide() {
			openMainScreen();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Opens the main screen for any request code and any result, including a cancelled
			// guide.
			openMainScreen();
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case messageOne: {
			// 稍微延迟显示闪屏
			long before = System.currentTimeMillis();

			ResourcePackDatabase database = new ResourcePackDatabase(KugouFMApplication.getAppContext());
			if (!database.checkResourcePack()) {
				// 提供手机内存是否可用提示信息
				handler.removeMessages(messageTwo);
				// A failed resource check sends messageTwo, which shows the low-storage toast and
				// finishes.
				handler.sendEmptyMessage(messageTwo);
			} else {
				long after = System.currentTimeMillis();
				long passed = after - before;
				VoiceLog.debug("carol", "splash_time " + passed);
				// For example, a check taking 400 ms sleeps 1100 ms, making about 1500 ms in
				// total. A check of 1500 ms or more does not sleep.
				if (passed < 1500) {
					try {
						Thread.sleep(1500 - passed);
					} catch (Exception e) {
						// ignore
					}
				}
				handler.removeMessages(messageOne);
				// Reuses messageOne on handler, so onHandleMessage's messageOne case makes the
				// guide-or-main choice.
				handler.sendEmptyMessage(messageOne);
			}
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is always consumed on this screen. It exits the app only when no MainActivity
		// instance exists, and otherwise does nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			b = true;
			if (MainActivity.instance == null)
				exitApp();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * androidApp的退出方式
	 */
	private void exitApp() {
		AppManager.getInstance().exitApp();
		finish();
		// Killing the process after finish ends the whole app, not just this screen.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void startActivity(Intent intent) {

		super.startActivity(intent);

		VoiceLog.debug("bob", " EntryActivty--StartActivity");

	}

}
