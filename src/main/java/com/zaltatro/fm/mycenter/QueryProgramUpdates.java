/*
 * Asks a server which programs have updates by posting each ShowInfo's key and last update time,
 * in pages of 30, to the URL from UrlPreference. It merges the page replies into one JSON object
 * keyed by program key. countUpdatedPrograms runs that query and counts the programs whose entry
 * has a play_update_num above zero. One lazily created instance is shared through getInstance, and
 * it holds no state besides its log tag.
 */
package com.zaltatro.fm.mycenter;

import android.content.Context;

import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestHeaders;

import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.fm.preference.UrlPreference;
public class QueryProgramUpdates {
private final String logTag = QueryProgramUpdates.class.getSimpleName();
	
	private QueryProgramUpdates() {
		
	}

	private static QueryProgramUpdates instance;
	/**
	 * 获得单例实例
	 */
	public static QueryProgramUpdates getInstance() {
		if(instance == null) {
			instance = new QueryProgramUpdates();
		}
		return instance;
	}
	
	/**
	 * The network is checked before the list, so a null list without a network reports noNetwork.
	 * An empty list makes zero pages and returns null.
	 */
	public JSONObject queryProgramUpdates(Context context, final List<ShowInfo> programInfoList) throws ApiException2 {
		
		if(!NetworkUtil.isNetworkAvailable(context)) {
			throw ApiException2.noNetwork();
		}
		
		if(programInfoList == null) {
			throw ApiException2.badRequest();
		}
		
		int totalSize = programInfoList.size();
		int pageSize  = 30;
		// Ceiling division: 61 programs give 61 / 30 = 2, plus 1 for the remainder, so 3 pages.
		int count     = totalSize / pageSize;
		if(totalSize % pageSize != 0) {
			count += 1;
		}
		
		VoiceLog.debug(logTag, "totalSize--->" + totalSize);
		VoiceLog.info(logTag,  "count--->" + count);
		
		JSONObject result = null;
		for(int index = 0; index < count; index ++) {
			// 列表分页
			int startIndex = index * pageSize; 
			// The last page is clamped: with 61 programs, page 2 spans indexes 60 to 61 and holds
			// one entry.
			int endIndex   = Math.min(startIndex + pageSize, totalSize);
			List<ShowInfo> pagingList = programInfoList.subList(startIndex, endIndex);
			
			try {
				JSONArray programKeysAndTimeJSONArray = new JSONArray();
				for(ShowInfo programInfo : pagingList) {
					JSONObject dataJSONObject = new JSONObject();
					dataJSONObject.put("key", programInfo.getKey());
					dataJSONObject.put("time", programInfo.getLastUpdateTime());
					programKeysAndTimeJSONArray.put(dataJSONObject);
				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("program_keys_and_time", programKeysAndTimeJSONArray);
				
				String newlyOneCollectURL = UrlPreference.getInstance().getNewlyOneCollectUrl();
				VoiceLog.debug(logTag, "URL--->" + newlyOneCollectURL);
				VoiceLog.verbose(logTag, "请求参数--->" + jsonObject.toString());
				HttpResponse2 httpResponse = HttpHelper.post(
						newlyOneCollectURL, 
						jsonObject.toString(), 
						RequestHeaders.buildHeaders(true, false, false)
				);
				
				if(httpResponse == null) {
					throw ApiException2.generalError();
				}
				
				final int responseCode = httpResponse.getStatusCode();
				final String resultJSON = httpResponse.getBody();
				
				VoiceLog.info(logTag, "responseCode--->" + responseCode);
				VoiceLog.verbose(logTag, "result--->" + resultJSON);

				// A 404 page is skipped without touching the result, and any other non-200 or
				// empty reply fails the whole query.
				if (responseCode == HttpStatus.SC_OK && null != resultJSON && resultJSON.length() > 0) {
					if(result == null) {
						// The first successful reply is kept whole, including any fields besides
						// program keys.
						result = new JSONObject(resultJSON);
					} else {
						JSONObject temp = new JSONObject(resultJSON);
						if(temp != null) {
							for(ShowInfo info : pagingList) {
								// Later pages copy only their own keys' entries. A key missing
								// from the reply gives null, and put with null removes that key
								// instead of adding one.
								String key = new StringBuilder(String.valueOf(info.getKey())).toString();
								result.put(key, temp.optJSONObject(key));
							}
						}
					}
				} else if (responseCode != HttpStatus.SC_NOT_FOUND) {
					throw ApiException2.generalError();
				}
			} catch (ApiException e) {
				e.printStackTrace();
				throw ApiException2.generalError();
			} catch (JSONException e) {
				e.printStackTrace();
				throw ApiException2.generalError();
			}
			
		}
		
		VoiceLog.warn(logTag, "result--->" + result);
		// Null here means the list was empty or every page returned 404.
		return result;
	}
	
	/**
	 * 计算有更新的节目数量
	 */
	public int countUpdatedPrograms(Context context, final List<ShowInfo> programInfoList) throws ApiException2{
		int count = 0;
		
		// A null result becomes generalError, so an empty list throws here rather than returning
		// 0.
		JSONObject resultJSONObject = queryProgramUpdates(context, programInfoList);
		if(resultJSONObject == null) {
			throw ApiException2.generalError();
		}
		
		// Counting goes by list position, so a key listed twice with updates counts twice.
		for(int i = 0, transformSize = programInfoList.size(); i < transformSize; i ++) {
			ShowInfo s = programInfoList.get(i);
			int key = s.getKey(); // 唱片key
			JSONObject keyJSONObject = resultJSONObject.optJSONObject(String.valueOf(key));
			// 节目不在返回数据中时按无更新计算
			int playUpdateNum = keyJSONObject == null ? 0 : keyJSONObject.optInt("play_update_num", 0); // 对应唱片的 在播的最新声音数量
			if(playUpdateNum > 0) {
				count ++;
			}
		}
		
		return count;
	}
}
