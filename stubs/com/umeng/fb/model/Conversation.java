/*
 * Stand-in for the Umeng feedback SDK's Conversation: the replies are kept on the device (no
 * feedback server here), so a sync sends the user's new replies nowhere further and receives no
 * developer replies.
 */
package com.umeng.fb.model;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Replies load once, when the conversation is built, and the whole list is rewritten on each
 * addUserReply; unsent replies are kept only in memory, so after a restart sync hands no earlier
 * reply to the listener.
 */
public class Conversation {
	private static final String KEY_REPLIES = "replies";
	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();
	private final List<Reply> unsent = new ArrayList<Reply>();

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Date time = new Date(object.getLong("time"));
				String content = object.getString("content");
				replies.add(object.optBoolean("dev") ? new DevReply(content, time) : new Reply(content, time));
			}
		} catch (JSONException e) {
			replies.clear();
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		Reply reply = new Reply(content, new Date());
		replies.add(reply);
		unsent.add(reply);
		save();
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>(unsent);
		unsent.clear();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(new ArrayList<DevReply>());
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				array.put(new JSONObject().put("content", reply.getContent())
						.put("time", reply.getDatetime().getTime())
						.put("dev", reply instanceof DevReply));
			}
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString(KEY_REPLIES, array.toString()).apply();
	}

	public interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}
}
