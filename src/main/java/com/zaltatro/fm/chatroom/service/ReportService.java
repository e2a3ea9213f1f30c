package com.zaltatro.fm.chatroom.service;

import android.content.Context;

import com.zaltatro.fm.djspace.api.DjFollowApi;
import com.zaltatro.framework.component.base.ApiException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a live room (type 0 rubbish, 1 politics, 2 vulgar, 3 other) with the user's words and
 * contact; a signed-out user gets an ApiException with code 403.
 */
public class ReportService {

	private static ReportService instance;

	public static synchronized ReportService getInstance() {
		if (instance == null) {
			instance = new ReportService();
		}
		return instance;
	}

	public void report(Context context, int roomId, String anchorId, String anchorName, String roomTitle,
			int reportType, String content, String contact) throws ApiException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("room_id", roomId);
		body.put("anchor_id", anchorId);
		body.put("anchor_name", anchorName);
		body.put("room_title", roomTitle);
		body.put("report_type", reportType);
		body.put("content", content);
		body.put("contact", contact);
		DjFollowApi.request("/v3/chat/report", body);
	}
}
