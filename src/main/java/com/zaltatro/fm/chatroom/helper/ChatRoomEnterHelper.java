package com.zaltatro.fm.chatroom.helper;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.chatroom.ChatRoomActivity;
import com.zaltatro.framework.component.user.UserSession;

/** Opens a live room; the signed-in user enters as its anchor when the room is theirs. */
public class ChatRoomEnterHelper {

	public static void enterRoom(int roomId, String anchorId) {
		Context context = KugouFMApplication.getAppContext();
		String userId = UserSession.getCurrentUser().getUserId();
		Intent intent = new Intent(context, ChatRoomActivity.class);
		intent.putExtra("room_id", roomId);
		intent.putExtra("isAnchor", userId != null && userId.length() > 0 && userId.equals(anchorId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
