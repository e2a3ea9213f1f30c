/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (no feedback server can be had here): the
 * conversation and the user's contact are kept on the device, in SharedPreferences.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the contact as one JSON string, plus its save time, in the preferences file that the
 * conversation also uses; stored text that does not parse makes getUserInfo answer null.
 */
public class FeedbackAgent {
	static final String PREFS = "umeng_feedback";
	private static final String KEY_CONTACT = "contact";
	private static final String KEY_CONTACT_TIME = "contact_time";
	private final SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(prefs);
	}

	/** null until a contact has been saved. */
	public UserInfo getUserInfo() {
		String json = prefs.getString(KEY_CONTACT, null);
		if (json == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject object = new JSONObject(json);
			Map<String, String> contact = new HashMap<String, String>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				contact.put(key, object.getString(key));
			}
			info.setContact(contact);
		} catch (JSONException e) {
			return null;
		}
		return info;
	}

	public long getUserInfoLastUpdateAt() {
		return prefs.getLong(KEY_CONTACT_TIME, 0);
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		JSONObject object = new JSONObject(contact == null ? new HashMap<String, String>() : contact);
		prefs.edit().putString(KEY_CONTACT, object.toString())
				.putLong(KEY_CONTACT_TIME, System.currentTimeMillis()).apply();
	}
}
