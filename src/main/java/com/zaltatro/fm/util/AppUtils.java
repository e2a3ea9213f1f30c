/*
 * Static helpers used across the app: screen metrics, string and time formatting, saving objects
 * to app-private files with Java serialization, network and stream-quality checks, and playback
 * and sleep-timer resets. The playback helpers branch on isStreamingMode, which reads the player
 * type from AppPreferences. Type 0 sends calls to PlaybackServiceManager, and any other value
 * sends them to InternalPlaybackServiceUtil. The screen width and height are stored in static
 * fields the first time a nonzero value is read, so later calls ignore the Context they are given.
 * Several duration helpers split strings on colons and expect a fixed number of numeric parts.
 */
package com.zaltatro.fm.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.entry.RecordPlayEntry;
import com.zaltatro.fm.entry.RecordPlayGroup;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * Cached pixel sizes, where 0 means not read yet; a display that reports 0 is queried again on
	 * every call.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static final String TAG = AppUtils.class.getSimpleName();

	public static int getScreenWidth(Context mContext) {
		if (screenWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			dm = mContext.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHeight(Context mContext) {
		if (screenHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			dm = mContext.getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * Only null and the zero-length string return true; a string of spaces counts as non-empty.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Read fresh on every call, unlike the cached width and height.
	 */
	public static int getScreenDensityDpi(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();

		return dm.densityDpi;
	}

	/**
	 * 文件名后缀
	 */
	public static String getFileExtension(String fileName) {
		// Only names ending in .mp3 or .wma keep their own suffix. Anything else, including null,
		// yields .mp3: song.wma gives .wma, and song.ogg gives .mp3.
		String fileExtension = ".mp3";
		if (fileName != null && (fileName.endsWith(".mp3") || fileName.endsWith(".wma"))) {
			try {
				fileExtension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
			} catch (Exception exception) {
				fileExtension = ".mp3";
			}
		}
		return fileExtension;
	}

	/**
	 * 根据默认的range最大范围，取randomInt范围内的随机数
	 */
	public static int randomInt(int range) {
		// Math.random lies in [0,1), so a positive range gives 0 to range-1; a range of 0 or 1
		// always gives 0.
		return (int) (Math.random() * range);
	}

	/**
	 * Reads one serialized object from an app-private file, the kind writeObjectToFile produces.
	 * It returns null for a null Context, for a name missing from the app's file list, and for any
	 * read or class-lookup error. Errors are printed and swallowed, so a missing file and a
	 * corrupt one look the same to the caller, who must cast the result.
	 */
	public static Object readObjectFromFile(Context pContext, String fileName) {
		Object temp = null;
		boolean isExists = false;

		if (pContext != null) {
			String[] fileNameLists = pContext.fileList(); // Returns an array of
															// files currently
															// owned by the
															// Application
			for (int i = 0; i < fileNameLists.length; i++) {
				if (fileNameLists[i].equals(fileName)) {
					isExists = true;
				}
			}

			if (!isExists)
				return null;

			FileInputStream in = null;
			ObjectInputStream objIn = null;

			try {
				in = pContext.openFileInput(fileName);
				objIn = new ObjectInputStream(in);
				temp = objIn.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (objIn != null)
						objIn.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return temp;
	}

	/**
	 * Serializes objFile into an app-private file. Mode 0 is Context.MODE_PRIVATE, so any earlier
	 * content is replaced. Every object reachable from objFile must be Serializable, or the
	 * IOException is printed and swallowed. A null Context throws, because that exception is not
	 * caught.
	 */
	public static void writeObjectToFile(Context pContext, String fileName, Object objFile) {
		FileOutputStream out = null;
		ObjectOutputStream objOut = null;

		try {
			out = pContext.openFileOutput(fileName, 0);
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(objFile);
			// Closing here flushes the object data while still inside the try; the finally block
			// then closes both streams again.
			objOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (objOut != null)
					objOut.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Player type 0 means streaming; the playback helpers below use this to choose which player
	 * service to call.
	 */
	public static boolean isStreamingMode() {
		if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false for a null Context, a missing ConnectivityManager or no active network;
	 * otherwise it returns the active network's availability.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
				return connectivityManager.getActiveNetworkInfo().isAvailable();
			}
		}

		return false;
	}

	/**
	 * overridePendingTransition must follow startActivity or finish. The new screen slides in from
	 * the right, and 0 gives the old screen no exit animation.
	 */
	public static void slideInFromRight(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_from_right, 0);
	}

	/**
	 * Paired with finish, the leaving screen slides out to the right while the screen beneath gets
	 * no enter animation.
	 */
	public static void slideOutToRight(Activity activity) {
		activity.overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	/**
	 * 1:05:30 gives 1小时05分30秒 and 3:07 gives 3分07秒. Any other number of parts returns the input
	 * unchanged, and null input throws.
	 */
	public static String formatDurationText(String st) {
		String result = null;
		String[] args = st.split(":");
		if (args.length == 3) {
			result = args[0] + "小时" + args[1] + "分" + args[2] + "秒";
		} else if (args.length == 2) {
			result = args[0] + "分" + args[1] + "秒";
		} else {
			result = st;
		}
		return result;
	}

	/**
	 * 根据List中的指定数目n，将List等量划分，返回构成的新List
	 */
	public static <T> List<List<T>> partition(List<T> target, int size) {
		ArrayList<List<T>> result = null;
		List<T> line = null;
		if (target != null) {
			if (size <= 0) {
				size = 1;
			}
			result = new ArrayList<List<T>>();
			for (T trackEntry : target) {
				// A new chunk starts at the first element and whenever the current chunk is full.
				if (line == null || line.size() == size) {
					line = new ArrayList<T>();
					result.add(line);
				}
				line.add(trackEntry);
			}
		}
		return result;
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 is 4.5+0.5,
	 * giving 5.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 将给定的秒数格式化为mm:ss字符串，如45s->00:45，60s->01:00，90s->01:30，123s->02:03
	 */
	public static String formatSeconds(int seconds) {
		// Minutes are never wrapped into hours, so 3725 seconds gives 62:05.
		int minutes = seconds / 60;
		seconds = seconds % 60;
		String min = String.valueOf(minutes);
		String sec = String.valueOf(seconds);
		if (minutes < 10) {
			min = "0" + minutes;
		}
		if (seconds < 10) {
			sec = "0" + seconds;
		}
		return min + ":" + sec;
	}

	/**
	 * Total RAM in MB, as the system reports it.
	 */
	public static long getTotalMemory(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// totalMem is in bytes, and integer division drops the remainder: 3,000,000,000 bytes
		// gives 2861 MB.
		return info.totalMem / (1024 * 1024);
	}

	/**
	 * 隐藏输入法
	 */
	public static void hideSoftInput(Activity activity) {
		// The keyboard can only be hidden through the window token of a focused view, so nothing
		// happens when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
		// SHOW_FORCED.
		if (activity != null) {
			Object o = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			InputMethodManager imm;
			if (o == null) {
				imm = null;
			} else {
				imm = (InputMethodManager) o;
			}
			View v = activity.getCurrentFocus();
			if (imm != null && v != null)
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Clears the three sleep-timer preferences and then quiets the active player. Streaming
	 * record-play is paused, other streaming playback is stopped, and the internal player is
	 * paused only while it plays. Unlike resetSleepTimer, it neither refreshes the UI nor cancels
	 * a timer.
	 */
	public static void resetPlayback() {
		AppPreferences.getInstance().setChannelPlayColockSec(0);
		AppPreferences.getInstance().setSetTimingTime(0l);
		AppPreferences.getInstance().setIsSetPlayFinish(0);
		if (AppUtils.isStreamingMode()) {
			if (PlaybackServiceManager.isRecordPlayMode()) {
				PlaybackServiceManager.pause();
			} else {
				PlaybackServiceManager.stop();
			}
		} else {
			if (InternalPlaybackServiceUtil.isPlaying()) {
				InternalPlaybackServiceUtil.pause();
			}
		}
	}

	/** The headset was pulled out: the player in use pauses. */
	public static void onHeadsetUnplugged() {
		// In streaming mode the stream is stopped, not paused, whatever the record-play state; the
		// internal player is paused only while it is playing.
		if (isStreamingMode()) {
			PlaybackServiceManager.stop();
		} else if (InternalPlaybackServiceUtil.isPlaying()) {
			InternalPlaybackServiceUtil.pause();
		}
	}

	/**
	 * Maps the stream-model preference to 1 for high quality or 0 for low quality. The capacity
	 * model gives 1 only when NetworkUtil reports wifi, and an unrecognised model stays at 0.
	 * getStreamModel must not return null, or equals throws.
	 */
	public static int getAutoQualityFlag() {
		int qualityFlag = 0;
		if (AppPreferences.getInstance().getStreamModel().equals(Keys.highStreamKey)) {
			VoiceLog.debug("dana", "高音质模式");
			qualityFlag = 1;
		} else if (AppPreferences.getInstance().getStreamModel().equals(Keys.lowStreamKey)) {
			VoiceLog.debug("dana", "低音质模式");
			qualityFlag = 0;
		} else if (AppPreferences.getInstance().getStreamModel().equals(Keys.capacityStreamKey)) {
			VoiceLog.debug("dana", "智能模式");
			if (NetworkUtil.getNetworkType(KugouFMApplication.getAppContext()).equals("wifi")) {
				qualityFlag = 1; // wifi为高品质   非wifi为低品质
			} else {
				qualityFlag = 0;
			}
		}

		return qualityFlag;
	}

	/**
	 * 格式化播放次数
	 */
	public static String formatPlayCount(int sumPlayCount) {
		String result = null;
		// Above 10000, the thousands digit becomes one decimal place without rounding: 123456
		// gives 12.3万 and 19999 gives 1.9万. Exactly 10000 gives 1万, and negative counts print as
		// plain numbers.
		if (sumPlayCount < 10000) {
			result = String.valueOf(sumPlayCount);
		} else if (sumPlayCount == 10000) {
			result = "1万";
		} else if (sumPlayCount > 10000) {
			String numberString = String.valueOf(sumPlayCount);
			StringBuilder numberStringBuilder = new StringBuilder();
			numberStringBuilder.append(numberString.substring(0, numberString.length() - 4))
					.append(".")
					.append(numberString.charAt(numberString.length() - 4))
					.append("万");
			result = numberStringBuilder.toString();
		} else {
			result = String.valueOf(sumPlayCount);
		}

		return result;
	}

	/**
	 * Needs at least three numeric parts: m:s input throws ArrayIndexOutOfBoundsException, and
	 * text in any part throws NumberFormatException.
	 */
	public static long parseDurationSeconds(String formatDuration) {
		long seconds = 0l;
		// 02:10:24
		String[] args = formatDuration.split(":");
		// 7824
		 seconds = Integer.parseInt(args[0]) * 60 * 60 + Integer.parseInt(args[1]) * 60
				+ Integer.parseInt(args[2]);
		
		 return seconds;
	}

	/**
	 * Clears the same three timer preferences as resetPlayback. If MainActivity's static fragment
	 * exists, it refreshes its clock, timing and play-finish indicators, and then cancels the
	 * given timer. Playback itself is not touched.
	 */
	public static void resetSleepTimer(SleepTimer timer) {
		AppPreferences.getInstance().setChannelPlayColockSec(0);
		AppPreferences.getInstance().setSetTimingTime(0l);
		AppPreferences.getInstance().setIsSetPlayFinish(0);
		if (MainActivity.myCenterFragment != null) {
			MainActivity.myCenterFragment.updateClockState();
			MainActivity.myCenterFragment.updateTimingState();
			MainActivity.myCenterFragment.updatePlayFinishState();
		}

		if (timer != null) {
			timer.cancel();
		}
	}

	public static void showMessageOnView(Message msg, TextView view) {

				// Only an ApiException2 in msg.obj is handled. Its message goes into the view, or,
				// with no view, the exception shows its error using the application Context; any
				// other message is ignored.
				if (msg != null && msg.obj != null && msg.obj instanceof ApiException2) {
							ApiException2 e = (ApiException2)msg.obj;
							if (view != null) {
								view.setText(e.getErrorMessage());
							} else {
								e.showError(KugouFMApplication.getAppContext());
							}
						}
		
	}
	
	/**
	 * Both inputs must be h:m:s, and the difference is printed as mm:ss with no cap on minutes.
	 * Example: 01:02:30 minus 00:10:15 is 3750-615=3135 seconds, giving 52:15.
	 */
	public static String subtractDuration(String leftDuration, String rightDuration){
		String result = "";
		String[] leftArgs = leftDuration.split(":");
		String[] rightArgs = rightDuration.split(":");
		
		int left = Integer.parseInt(leftArgs[0]) * 60 * 60 + Integer.parseInt(leftArgs[1]) * 60 + Integer.parseInt(leftArgs[2]);
		int right =  Integer.parseInt(rightArgs[0]) * 60 * 60 + Integer.parseInt(rightArgs[1]) * 60 + Integer.parseInt(rightArgs[2]);
		
		left = left - right;
		
		int minute = left / 60;
		
		StringBuilder sb = new StringBuilder();
		if(minute < 10){
			sb.append("0").append(minute).append(":");
		}else{
			sb.append(minute).append(":");
		}
		
		int second = left - minute * 60;
		
		if(second < 10){
			sb.append("0").append(second);	
		}else{
			sb.append(second);
		}
		
		result = sb.toString();
		
		return result;
	}
	
	/**
	 * 将以六位数字开头的字符串格式化为中文日期形式，前两位转为中文数字
	 */
	public static String formatDateChinese(String time){
		String result = time;
		// Input of six characters or fewer, or whose first six characters are not all digits, is
		// returned unchanged.
		if(time == null || time.length() <= 6){
			return result;
		}
		
		String yearAndMonth = time.substring(0,6);
		if(!isDigits(yearAndMonth)){
			return result;
		}
		
		String year0 = time.substring(0, 1);
		String year1 = time.substring(1, 2);
		String year2 = time.substring(2, 4);
		String month = time.substring(4, 6);
		String day = time.substring(6);
		
		// The first two digits become Chinese numerals, and the other characters are copied in
		// order around 年, 月 and 日: 1234567 gives 一二年34月56日7.
		StringBuilder sb = new StringBuilder();
		
		sb.append(digitToChinese(year0))
		.append(digitToChinese(year1))
		.append("年")
		.append(year2)
		.append("月")
		.append(month)
		.append("日")
		.append(day)
		;
		
		result = sb.toString();
		
		return result;
	}
	
	public static boolean isDigits(String target){
		// [0-9]* also matches the empty string, so "" returns true; a null target throws.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(target);
		
		return m.matches();
	}
	
	public static String digitToChinese(String number) {
		// The text is parsed as an int, so "07" maps like "7". Values outside 0-9 give an empty
		// string, and non-numeric text throws NumberFormatException.
		int index = Integer.parseInt(number);
		String result = "";
		switch (index) {
		case 0:
			result = "零";
			break;
		case 1:
			result = "一";
			break;
		case 2:
			result = "二";
			break;
		case 3:
			result = "三";
			break;
		case 4:
			result = "四";
			break;
		case 5:
			result = "五";
			break;
		case 6:
			result = "六";
			break;
		case 7:
			result = "七";
			break;
		case 8:
			result = "八";
			break;
		case 9:
			result = "九";
			break;
		default:
			break;
		}
		return result;
	}
	
	public static String weekdayToChinese(int index){
		// 1 to 6 give the numerals 一 to 六 and 7 gives 日; any other value gives an empty string.
		String result = "";
		switch (index) {
		case 1:
			result = "一";
			break;
		case 2:
			result = "二";
			break;
		case 3:
			result = "三";
			break;
		case 4:
			result = "四";
			break;
		case 5:
			result = "五";
			break;
		case 6:
			result = "六";
			break;
		case 7:
			result = "日";
			break;
		
		default:
			break;
		}
		return result;
	}

	/**
	 * Walks a copy of the outer list, passing each non-null entry's key, turned into text, and its
	 * image URL to SongDao.updateShowImage, and sums the int results. An exception inside one
	 * group's records ends that group but keeps what was already added, and the loop moves on to
	 * the next group.
	 */
	public static int sumRecordPlayCount(Context context, ArrayList<RecordPlayGroup> groups) {

		int playCount = 0;

		if (groups == null || groups.size() == 0) {
			return playCount;
		}

		ArrayList<RecordPlayGroup> copyGroups = new ArrayList<RecordPlayGroup>(groups);
		for (RecordPlayGroup recordPlayGroup : copyGroups) {
				if(recordPlayGroup != null){
					List<RecordPlayEntry> records = recordPlayGroup.getRecords();
					if(records != null){
						try {
							for (RecordPlayEntry recordPlayEntry : records) {
								if(recordPlayEntry != null){
									playCount += SongDao.updateShowImage(context, recordPlayEntry.getRecordPlayKey()+"", recordPlayEntry.getImageUrl());
								}
							}
						} catch (Exception e) {
						}
						
					}
				}
			
		}
		return  playCount;
	}

	public static int parseMinutesSeconds(String formatTime) {
		// Accepts only m:s, so 3:07 gives 187. Null, no colon, any other number of parts, or
		// non-numeric parts all give 0, so 1:02:03 gives 0.
		if (formatTime == null || !formatTime.contains(":")) {
			return 0;
		}
		String[] args = formatTime.split(":");
		if (args.length != 2) {
			return 0;
		}
		try {
			return (Integer.parseInt(args[0]) * 60 + Integer.parseInt(args[1]));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public static String firstWord(String msg) {
		// Returns the text before the first space: "hello big world" gives "hello". Null or text
		// without a space is returned as is.
		if (msg != null && msg.contains(" ")) {
			String result[] = msg.split(" ");
			return result[0];
		}
		return msg;
	}

	public static boolean isCurrentSongDownloaded() {
		boolean isDownloaded = false;

		// Streaming mode always reports false; otherwise the internal player's current song is
		// checked with isSongDownloaded.
		if (isStreamingMode()) {
			return false;
		} else {
			isDownloaded = isSongDownloaded(InternalPlaybackServiceUtil.getPlayerSong());
		}
		return isDownloaded;
	}
	
	public static boolean isSongDownloaded(Song song) {
		VoiceLog.debug(TAG, "判断是否已下载（根据数据库）");
		boolean isDownloaded = false;
		
		// A song counts as downloaded when SongDao returns at least one record for its id; a null
		// song gives false.
		if (song != null) {
			VoiceLog.info(TAG, "name--->"+song.getName());
			List<Song> downloadingSongListByDb = SongDao.getDownloadedSongsById(
					KugouFMApplication.getAppContext(), song.getId());
			if (downloadingSongListByDb != null && downloadingSongListByDb.size() > 0) {
				isDownloaded = true;
			}
		}

		VoiceLog.warn(TAG, "是否存在--->"+isDownloaded);
		return isDownloaded;
	}
}
