package com.zaltatro.fm.djspace.service;

import android.content.Context;

import com.zaltatro.fm.djspace.api.DjFollowApi;
import com.zaltatro.fm.djspace.entity.ModifyRoomData;
import com.zaltatro.fm.djspace.entity.creatdjl.CreateDJLivingInfo;
import com.zaltatro.fm.djspace.entity.creatdjl.CreateDJLivingObject;
import com.zaltatro.fm.djspace.entity.djtag.ChatRoomObject;
import com.zaltatro.fm.djspace.entity.djtag.DJTagInfo;
import com.zaltatro.fm.djspace.entity.djtag.DataObject;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.ApiException;

import java.util.HashMap;
import java.util.Map;

/** A DJ's live room: the room tags with the DJ's own room, creating or scheduling it, changing it. */
public class DjRoomService {

	private static DjRoomService instance;

	public static synchronized DjRoomService getInstance() {
		if (instance == null) {
			instance = new DjRoomService();
		}
		return instance;
	}

	/** The tags, and the signed-in DJ's room (null when the DJ has none). */
	public DataObject getDjTags(Context context) throws ApiException {
		return JsonUtil.fromJson(DjFollowApi.request("/v3/dj/tags", null), DJTagInfo.class).data;
	}

	/** Opens the room now (forecast 0) or schedules it between begin_time and end_time. */
	public CreateDJLivingObject createRoom(Context context, ChatRoomObject room) throws ApiException {
		return JsonUtil.fromJson(DjFollowApi.request("/v3/dj/room/create", room), CreateDJLivingInfo.class).data;
	}

	public ModifyRoomData modifyRoom(Context context, int roomId, String title, String imgUrl, String topic, int tag,
			int status, double price, double ticketPrice, String beginTime, String endTime) throws ApiException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("room_id", roomId);
		body.put("title", title);
		body.put("img_url", imgUrl);
		body.put("topic", topic);
		body.put("tag", tag);
		body.put("status", status);
		body.put("price", price);
		body.put("ticket_price", ticketPrice);
		body.put("begin_time", beginTime);
		body.put("end_time", endTime);
		return JsonUtil.fromJson(DjFollowApi.request("/v3/dj/room/modify", body), ModifyRoomData.class);
	}
}
