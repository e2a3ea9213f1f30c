/*
 * Counts one play of a record by sending a GET to the record-detail URL built from recordKey and
 * logging whether the status was 200. Any other status is only logged. An ApiException is printed
 * and swallowed, so callers never learn of a failure.
 */
package com.zaltatro.fm.programinfo;

import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.RequestHeaders;

public class PlayCountReporter {

	/**
	 * 统计期播放次数
	 * */
	public static void reportPlayCount(int recordKey){
		String url=UrlPreference.getInstance().getRecordDetailUrl(recordKey);
		try {
			int statusCode=HttpHelper.get(url, RequestHeaders.buildHeaders(false, false, false)).getStatusCode();
			if(statusCode==200){
				VoiceLog.debug("jdoe", "统计播放次数成功");
			}else {
				VoiceLog.debug("jdoe", "统计播放次数失败"+",statucsCode="+statusCode);
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}	
	}
}
