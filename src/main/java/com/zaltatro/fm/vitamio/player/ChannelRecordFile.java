/*
 * A recording slot on a channel. It copies the channel's id, name, description, image and URL,
 * then adds a start date (yyyyMMdd) and time (HH:mm), a duration in seconds, and derived values:
 * end time, compact time keys and a start timestamp. The static helpers parse with
 * SimpleDateFormat in the default time zone and do the arithmetic with Calendar. Instances are
 * passed through Parcel. writeToParcel and the CREATOR's readRecord must keep the same field
 * order, and readRecord reads the ChannelFile base fields itself, so it must also match the base
 * class's write order.
 */
package com.zaltatro.fm.vitamio.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ChannelRecordFile extends ChannelFile {
	
	/**
	 * Stays -1 until the full constructor or a parcel sets it.
	 */
	private int channelIndex = -1;
	private String date = "";
	private String timeKey = "";
	private String endDate = "";
	private String startTime = "";
	/**
	 * Starts as a copy of timeKey in the constructor and is parceled with the other fields.
	 */
	private String timeKeyBackup = "";
	private String endTime = "";
	private int duration = 0;
	/**
	 * Epoch milliseconds of the start; stays 0 if the start cannot be parsed.
	 */
	private long startMillis;
	private int order = 0;
	
	
	public ChannelRecordFile(){}
	
	/**
	 * Example: start "23:30" with 3600 seconds gives endTime "0:30". minutesOfDay then gives 1410
	 * for the start and 30 for the end, so endDate is built from nextDay(date).
	 */
	public ChannelRecordFile(ChannelFile channelFile, int channelIndex, String date, String timeOfDay, int duration){
		// No separator between date and time, because the parse below concatenates date and
		// timeOfDay directly.
		SimpleDateFormat formatterDate = new SimpleDateFormat("yyyyMMddHH:mm");
		this.setChannelIndex(channelIndex);
		setId(channelFile.getId());
		setName(channelFile.getName());
		setDescription(channelFile.getDescription());
		setImageUrl(channelFile.getImageUrl());
		setUrl(channelFile.getUrl());
		this.date = date;
		this.startTime = timeOfDay;
		this.endTime = addSecondsToTime(date, timeOfDay, duration);
		int minutesOfDayFrom = minutesOfDay(date, timeOfDay);
		int minutesOfDayTo = minutesOfDay(date, this.endTime);
		this.timeKey = buildTimeKey(date, timeOfDay);
		// The end stays on the start date only if the duration is under a day and the end minute
		// is not earlier than the start minute. With exactly 86400 seconds the minutes are equal,
		// but the duration test fails, so the next day is used.
		this.endDate = buildTimeKey((duration < 24*60*60 && minutesOfDayFrom <= minutesOfDayTo)?date:nextDay(date), this.endTime);
		this.timeKeyBackup = timeKey;
		this.duration = duration;
		
		try {
			Date startDate = formatterDate.parse(date + timeOfDay);
			if(null != startDate){
				startMillis = startDate.getTime();
			}
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and startMillis keeps its default of
			// 0.
			e.printStackTrace();
		}
		
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date){
		this.date = date;
	}

	public String getTimeKey() {
		return timeKey;
	}

	public void setTimeKey(String timeKey) {
		this.timeKey = timeKey;
	}
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTimeKeyBackup(String timeKeyBackup) {
		this.timeKeyBackup = timeKeyBackup;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String begintTime) {
		this.endTime = begintTime;
	}
	
	public int getChannelIndex() {
		return channelIndex;
	}
	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}
	
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	public long getStartMillis() {
		return startMillis;
	}
	
	

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public static final Parcelable.Creator<ChannelRecordFile> CREATOR
    = new Parcelable.Creator<ChannelRecordFile>() {
		public ChannelRecordFile createFromParcel(Parcel in) {
			return readRecord(in);
		}
		
		public ChannelRecordFile[] newArray(int size) {
			return new ChannelRecordFile[size];
		}

		// Reads fields in exactly the order the base class and writeToParcel write them; moving
		// any read shifts every value after it.
		public ChannelRecordFile readRecord(Parcel parcel){
			ChannelRecordFile file = new ChannelRecordFile();
			
			file.setId(parcel.readLong());
			file.setName(parcel.readString());
			file.setDescription(parcel.readString());
			file.setImageUrl(parcel.readString());
			file.setUrl(parcel.readString());
			// Fills the inherited extras map in place, after the base fields and before this
			// class's own fields.
			parcel.readMap(file.extras, HashMap.class.getClassLoader());
			
			file.setChannelIndex(parcel.readInt());
			file.setDate(parcel.readString());
			file.setStartTime(parcel.readString());
			file.setEndTime(parcel.readString());
			file.setTimeKey(parcel.readString());
			file.setEndDate(parcel.readString());
			file.setTimeKeyBackup(parcel.readString());
			file.setDuration(parcel.readInt());
			// Assigned directly because startMillis has no setter.
			file.startMillis = parcel.readLong();
			file.setOrder(parcel.readInt());
			return file;
		}
	};
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(channelIndex);
		out.writeString(this.date);
		out.writeString(this.startTime);
		out.writeString(this.endTime);
		out.writeString(this.timeKey);
		out.writeString(this.endDate);
		out.writeString(this.timeKeyBackup);
		out.writeInt(this.duration);
		out.writeLong(this.startMillis);
		out.writeInt(this.order);
	}
	
	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}

	/**
	 * Appends ":00" seconds so the input has the form "yyyyMMdd HH:mm:ss".
	 */
	public static String buildTimeKey(String date, String timeOfDay){
		return DateFormatUtils.formatCompactDate(date + " " + timeOfDay + ":00");
	}
	
	
	/**
	 * Adds one day through Calendar, so the last day of a month rolls over to day 01 of the next
	 * month and the year advances too. The result is rebuilt as yyyyMMdd with the year offset by
	 * 1900 and the month by 1. If parsing fails, the input is returned unchanged.
	 */
	public static String nextDay(String date){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date startDate;
		try {
			startDate = formatter.parse(date + " 00:00:00");
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.add(Calendar.DAY_OF_MONTH, 1);
			date = String.valueOf(c.getTime().getYear() + 1900) + String.format("%02d", c.getTime().getMonth() + 1) + String.format("%02d", c.getTime().getDate()); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
		
	}
	
	/**
     * 返回加上指定秒数后的时间
     *
     * @param date 格式：yyyyMMdd
     * @param timeOfDay 格式: HH:mm
     * @param seconds 秒
     * @return HH:mm
     */
	public static String addSecondsToTime(String date, String timeOfDay, int seconds){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date startDate;
		
		// Returned if parsing fails.
		String ts = "24:00";
		try {
			startDate = formatter.parse(date + " " + timeOfDay + ":00");
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.add(Calendar.SECOND, seconds);
			// The hour is not zero-padded and seconds are dropped: "9:00" plus 90 seconds gives
			// "9:01", and "22:30" plus 5400 gives "0:00".
			ts = String.valueOf(c.getTime().getHours()) + ":" + String.format("%02d", c.getTime().getMinutes());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ts;
	}
	
	/**
	 * Hours times 60 plus minutes, so "23:30" gives 1410. A parse failure returns 0, the same
	 * value as midnight.
	 */
	public static int minutesOfDay(String date, String timeOfDay){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date startDate;
		int minutes = 0;
		try {
			startDate = formatter.parse(date + " " + timeOfDay + ":00");
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			minutes = c.getTime().getHours() * 60 + c.getTime().getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minutes;
	}
	
/**
 * Same arithmetic as addSecondsToTime but keeps seconds: "10:00" plus 90 gives "10:01:30". The
 * fallback stays "24:00" without seconds.
 */
public static String addSecondsToTimeWithSeconds(String date, String timeOfDay, int seconds){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date startDate;
		
		String ts = "24:00";
		try {
			startDate = formatter.parse(date + " " + timeOfDay + ":00");
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.add(Calendar.SECOND, seconds);
			ts = String.valueOf(c.getTime().getHours()) + ":" + String.format("%02d", c.getTime().getMinutes())  + ":" + String.format("%02d", c.getTime().getSeconds());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ts;
	}
}
