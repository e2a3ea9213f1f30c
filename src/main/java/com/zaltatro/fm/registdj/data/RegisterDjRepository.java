/*
 * Each method builds an endpoint path (and, for the application, a field map), sends it through
 * DjFollowApi.request, and parses the JSON reply with JsonUtil into the entity the caller needs.
 * The only state is the lazily made single instance. Every call declares ApiException and passes
 * it up unhandled.
 */
package com.zaltatro.fm.registdj.data;

import android.content.Context;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fm.djspace.api.DjFollowApi;
import com.zaltatro.fm.entry.AuditEntity;
import com.zaltatro.fm.entry.ChannelsEntity;
import com.zaltatro.fm.entry.PhoneStateEntity;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.ApiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DJ sign-up calls: a phone's (or user's) application state, the sign-up page's banner and tip,
 * the radio-name search and the application itself.
 */
public class RegisterDjRepository {

	private static RegisterDjRepository instance;

	/**
	 * Synchronized so two threads asking at once cannot each create an instance.
	 */
	public static synchronized RegisterDjRepository getInstance() {
		if (instance == null) {
			instance = new RegisterDjRepository();
		}
		return instance;
	}

	/** status 0 may apply, 1 is a DJ, -1 was refused (refuse_reason), -2 is in review. */
	public PhoneStateEntity getPhoneState(Context context, String phone) throws ApiException {
		// Uri.encode percent-escapes the number so signs and spaces cannot break the query; for
		// example "+86 138" is sent as "%2B86%20138".
		return JsonUtil.fromJson(DjFollowApi.request("/v3/dj/phone_state?phone=" + Uri.encode(phone), null),
				PhoneStateEntity.class);
	}

	public AuditEntity getAuditInfo(Context context) throws ApiException {
		return JsonUtil.fromJson(DjFollowApi.request("/v3/dj/audit_info", null), AuditEntity.class);
	}

	public List<ChannelsEntity> searchChannels(Context context, String keyword) throws ApiException {
		// The anonymous TypeToken subclass keeps the generic List<ChannelsEntity> type, which a
		// plain class literal would lose, so the reply array is read as a list of channels.
		return JsonUtil.fromJson(DjFollowApi.request("/v3/dj/channel/search?keyword=" + Uri.encode(keyword), null),
				new TypeToken<List<ChannelsEntity>>() {}.getType());
	}

	public Object submitRegistration(Context context, String cellPhone, String djName, String djNickname,
			int channelKey, String introduction, String qq, String email, String headUrl, String idCard,
			String idCardImageUrl) throws ApiException {
		// Keys are the server's field names. channelKey goes in as a boxed Integer, and the other
		// fields go in as given, nulls included.
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("cell_phone", cellPhone);
		body.put("dj_name", djName);
		body.put("dj_nickname", djNickname);
		body.put("channel_key", channelKey);
		body.put("introduction", introduction);
		body.put("qq", qq);
		body.put("email", email);
		body.put("head_url", headUrl);
		body.put("id_card", idCard);
		body.put("id_card_image_url", idCardImageUrl);
		// The reply is read only as a plain Object, so the caller learns of a failure through the
		// ApiException.
		return JsonUtil.fromJson(DjFollowApi.request("/v3/dj/register", body), Object.class);
	}
}
