/*
 * Builds the network requests used for song recognition and parses their JSON replies. Each
 * request method fills an ordered parameter map and pairs a request object, which supplies
 * headers, URL or path, with a response callback. It passes both to the inherited request method
 * and returns what the callback parsed. requestProgramList covers the programs for a set of
 * channels, requestRadio a song entry for one channel, and requestRecords the records for a
 * channel between optional start and end values.
 */
package com.zaltatro.fm.poll;

import android.content.Context;

import com.zaltatro.fm.app.NetworkRequestHelper;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.RecordIntelliEntity;
import com.zaltatro.fm.vitamio.player.SongEntry;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.fm.util.AppUtils;
public class RadioRequester extends NetworkRequestHelper {
	private static final String TAG = RadioRequester.class.getSimpleName();

	public RadioRequester(Context context) {
		super(context);
	}

	public ProgramListResponse requestProgramList(ArrayList<Long> keys)
	{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// The LinkedHashMap keeps insertion order: key -1 names the action and key 0 holds the
		// channel list.
		params.put("-1", "program_list");
		// keys are joined with '*'
		StringBuffer pramsBuffer = new StringBuffer();
		for (int i = 0; i < keys.size(); i++)
		{
			pramsBuffer.append(keys.get(i));
			pramsBuffer.append("*");
		}
		// Removes the trailing separator, so keys 12 and 34 give "12*34", and an empty key list
		// leaves an empty value.
		if (pramsBuffer.length() > 0) {
			int index = pramsBuffer.length() - 1;
			pramsBuffer.deleteCharAt(index);
		}
		params.put("0", pramsBuffer);
		
		ProgramListResponse response = new ProgramListResponse();
		// The same response object passed to request is returned, so its programs are whatever
		// setResponseData stored, or null if it never ran.
		request(new SessionHeaderRequest(params), response);
		return response;
	}
	
	public RadioResultResponse requestRadio(long key)
	{
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// Only the channel key is sent, under key 0.
		params.put("0", key);
		RadioResultResponse response = new RadioResultResponse();
		request(new RadioUrlRequest(params), response);
		return response;
	}
	
	public List<RecordIntelliEntity> requestRecords(LinkedHashMap<String, Object> map) {
		RecordUrlRequest recordRequest = new RecordUrlRequest(map);
		RecordListResponse recordList = new RecordListResponse();
		// Logs the base URL followed by the path buildPath produces.
		VoiceLog.debug(TAG, "回播智能识曲URL--->" + recordRequest.getUrl() + recordRequest.buildPath());
		request(recordRequest, recordList);
		// Null when the reply was empty, not status 1, or not parseable.
		return recordList.getRecords();
	}
	
	public class ProgramListResponse extends ResultCallback
	{
                private ArrayList<RadioEntry> programs = null;
		
		@Override
		public void setResponseData(byte[] result)
		{
			String json = new String(result);
			try
			{
				// programs is reset before parsing. A parse exception is logged and keeps only
				// the entries read so far. If setResponseData never runs, programs stays null, which
				// callers must check.
				programs = new ArrayList<>();
				JSONObject joResult = new JSONObject(json);
				JSONArray jaPrograms = joResult.getJSONArray("program_list");
				for (int i = 0; i < jaPrograms.length(); i++)
				{
					JSONObject joProgram = jaPrograms.getJSONObject(i);
					// Reply fields go into RadioEntry slots with other names: category_key as
					// count, channel_key as id, program_key as play time, program_name as
					// description, the image URL as extra and listener_count as type.
					// PollDataManager reads the id, type, description and play time.
					RadioEntry radio = new RadioEntry();
					radio.setCount(joProgram.getInt("category_key"));
					radio.setId(joProgram.getLong("channel_key"));
					radio.setTitle(joProgram.getString("channel_name"));
					radio.setPlayTime(joProgram.getLong("program_key"));
					radio.setDescription(joProgram.getString("program_name"));
					radio.setExtra(joProgram.getString("channel_image_url"));
					// isNull is true for both a missing and a JSON null listener_count, either of
					// which would make getInt throw. In that case the type keeps whatever
					// RadioEntry starts with.
					if (!joProgram.isNull("listener_count")) {
						radio.setType(joProgram.getInt("listener_count"));
					}
					programs.add(radio);
				}
			}
			catch (Exception e)
			{
				VoiceLog.info(TAG, "program list parse failed: " + e);
				e.printStackTrace();
			}
		}

		public ArrayList<RadioEntry> getPrograms()
		{
			return programs;
		}
	}
	
	public class SessionHeaderRequest extends MapRequest
	{
		public SessionHeaderRequest(LinkedHashMap<String, Object> params)
		{
			super(params);
		}
		
		@Override
		public Hashtable<String, String> getHeaders()
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			// The session key header is added only when a key is stored; the user key header is
			// always added.
			String sessionKey = AppPreferences.getInstance().getSessionKey();
			if (!AppUtils.isEmpty(sessionKey))
			{
				headers.put("X-Session-Key", sessionKey);
			}
			headers.put("X-User-Key", "");

			return headers;
		}		
	}
	
	public class RadioUrlRequest extends MapRequest
	{
		public RadioUrlRequest(LinkedHashMap<String, Object> params)
		{
			super(params);
		}
		
		@Override
		public String getUrl()
		{
			// The song lookup takes its URL from the song-info setting in UrlPreference.
			return getRecordBaseUrl();
		}
	}
	
	public String getRecordBaseUrl() {
		return UrlPreference.getInstance().getSongInfoUrl();
	}
	
	public class RadioResultResponse extends ResultCallback
	{
		private RadioEntry radioEntry;
		
		@Override
		public void setResponseData(byte[] result)
		{
			// Cleared first so a reused response never keeps an earlier entry; a flag other than 1
			// or 2 leaves it null.
			radioEntry = null;
			String json = new String(result);
			try
			{
				JSONObject jo = new JSONObject(json);
				int flag = jo.getInt("flag");
				// Flag 0 gives null, which makes PollDataManager stop looking up this channel.
				// Flag 1 gives an unselected entry with no song set. Flag 2 gives a selected entry
				// carrying a song.
				if (flag == 0) {
					radioEntry = null;
				} else if (flag == 1) {
					radioEntry = new RadioEntry();
					radioEntry.setSelected(false);
				} else if (flag == 2) {
					radioEntry = new RadioEntry();
					SongEntry song = new SongEntry();
					VoiceLog.debug("mof", "song mo:" + jo.toString());
					// Reply fields go into SongEntry slots with other names: songname as song id,
					// singer as song name, timelength as file size, timeoffset as duration and
					// lyric_url as hash. Absent fields are left unset.
					if (jo.has("songname")) {
						song.setSongId(jo.getString("songname"));
					}
					if (jo.has("singer")) {
						song.setSongName(jo.getString("singer"));
					}
					if (jo.has("timelength")) {
						song.setFileSize(jo.getLong("timelength"));
					}
					if (jo.has("timeoffset")) {
						song.setDurationMillis(jo.getLong("timeoffset"));
					}
					if (jo.has("lyric_url")) {
						song.setHash(jo.getString("lyric_url"));
					}
					radioEntry.setSong(song);
					radioEntry.setSelected(true);
				}
			}
			catch (Exception e)
			{
				// A malformed reply, or one with no flag, still yields a non-null unselected
				// entry, so PollDataManager keeps querying the channel instead of giving it up.
				radioEntry = new RadioEntry();
				radioEntry.setSelected(false);
			}
		}
		
		public RadioEntry getRadioEntry()
		{
			return radioEntry;
		}
		
		@Override
		public String toString()
		{
			return JsonUtil.toJson(this);
		}
	}
	
	private class RecordListResponse extends ResultCallback {
		private List<RecordIntelliEntity> records;
		
		@Override
		public void setResponseData(byte[] result) {
			// A null reply, like an empty one below, leaves records null.
			if (result == null) {
				return;
			}
			String jsonStr;
			try {
				jsonStr = new String(result);
				VoiceLog.info(TAG, "回播智能识曲返回--->" + jsonStr);
				if (jsonStr == null || jsonStr.length() == 0) {
					return;
				}
				JSONObject jo = new JSONObject(jsonStr);
				int status = jo.optInt("status");
				int error = jo.optInt("error");
				jsonStr = jo.optString("data");
				// Records are parsed with Gson only when status is 1 and the data field, read as
				// JSON text, is non-empty.
				if (status == 1 && jsonStr != null && jsonStr.length() > 0) {
					records = JsonUtil.fromJson(jsonStr, new com.google.gson.reflect.TypeToken<List<RecordIntelliEntity>>() {}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oe) {
				oe.printStackTrace();
			} finally {
				// Runs after a successful parse, a caught error or the empty-reply return above.
				System.gc();
			}
		}
		
		public List<RecordIntelliEntity> getRecords() {
			return records;
		}

		@Override
		public String toString()
		{
			return JsonUtil.toJson(this);
		}		
	}
	
	private class RecordUrlRequest extends MapRequest {

		public RecordUrlRequest(LinkedHashMap<String, Object> params) {
			super(params);
		}
		
		@Override
		public String buildPath() {
			// The path has the form /channel?start=s&end=e. Channel 7 with start "100" and end
			// "200" gives /7?start=100&end=200, and a null start or end leaves out that part.
			String path = "";
			if (params == null || params.size() < 0) {
				return path;
			}
			// params must map channel_key to a non-null Long, and start and end to Strings or
			// null; otherwise the casts or the unboxing throw.
			long channelId = (Long) params.get("channel_key");
			String start = (String) params.get("start");
			String end = (String) params.get("end");
			StringBuilder sb = new StringBuilder();
			sb.append("/").append(channelId + "");
			if (start != null) {
				sb.append("?").append("start=" + start);
			}
			if (end != null) {
				sb.append("&").append("end=" + end);
			}
			path = sb.toString();
			return path;
		}
		
		@Override
		public String getUrl() {
			// Record lookups take their URL from the playback recognition setting in
			// UrlPreference.
			return UrlPreference.getInstance().getPlaybackIntelligentUrl();
		}
	}
}
