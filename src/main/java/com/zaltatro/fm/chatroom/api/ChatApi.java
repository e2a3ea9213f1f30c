/*
 * Builds the path for each chat-room endpoint and passes it to DjFollowApi.request, which GETs
 * when the body is null and POSTs otherwise. JsonUtil.fromJson parses the answers into entry
 * types. One lazily created instance is shared through getInstance.
 */
package com.zaltatro.fm.chatroom.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fm.djspace.api.DjFollowApi;
import com.zaltatro.fm.entry.chat.ChatInfo;
import com.zaltatro.fm.entry.chat.OnLineUsersInfo;
import com.zaltatro.fm.entry.chat.RoomInfo;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.ApiException;

import java.util.HashMap;
import java.util.List;

/** The chat-room calls: the live list, a room's details and listeners, closing and leaving. */
public class ChatApi {

	private static ChatApi instance;

	/**
	 * Synchronized so that two threads calling it at once cannot create two instances.
	 */
	public static synchronized ChatApi getInstance() {
		if (instance == null) {
			instance = new ChatApi();
		}
		return instance;
	}

	public List<ChatInfo> getChatInfoList(Context context, int pageIndex, int pageSize) throws ApiException {
		// For example, pageIndex 2 and pageSize 20 request
		// "/v3/chat/rooms?page_index=2&page_size=20". The TypeToken keeps the List's element type
		// for parsing.
		return JsonUtil.fromJson(DjFollowApi.request("/v3/chat/rooms?page_index=" + pageIndex + "&page_size=" + pageSize, null),
				new TypeToken<List<ChatInfo>>() {}.getType());
	}

	public RoomInfo getRoomInfo(Context context, int roomId) throws ApiException {
		return JsonUtil.fromJson(DjFollowApi.request("/v3/chat/room/" + roomId, null), RoomInfo.class);
	}

	/** One page of the room's listeners, the anchor first; filter 0 lists everybody. */
	public OnLineUsersInfo getOnlineUsers(Context context, int roomId, int pageSize, int pageIndex, int filter)
			throws ApiException {
		// The parameters come as pageSize, pageIndex, the reverse of getChatInfoList, so callers
		// must pass them in this order.
		return JsonUtil.fromJson(DjFollowApi.request("/v3/chat/room/" + roomId + "/online_users?page_size=" + pageSize
				+ "&page_index=" + pageIndex + "&filter=" + filter, null), OnLineUsersInfo.class);
	}

	/** The anchor ends the live show. */
	public void closeRoom(Context context, int roomId) throws ApiException {
		// An empty map instead of null makes request POST rather than GET.
		DjFollowApi.request("/v3/chat/room/" + roomId + "/close", new HashMap<String, Object>());
	}

	public void leaveRoom(Context context, int roomId) throws ApiException {
		// The empty map makes this a POST, as in closeRoom.
		DjFollowApi.request("/v3/chat/room/" + roomId + "/leave", new HashMap<String, Object>());
	}
}
