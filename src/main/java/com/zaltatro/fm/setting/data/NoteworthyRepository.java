package com.zaltatro.fm.setting.data;

import android.content.Context;

import com.zaltatro.fm.entry.NNAppEntityList;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;

/**
 * The featured-apps server: pages of the app list, and the click count of an app.
 */
public class NoteworthyRepository {

	private static NoteworthyRepository instance;

	public static synchronized NoteworthyRepository getInstance() {
		if (instance == null) {
			instance = new NoteworthyRepository();
		}
		return instance;
	}

	/** Page pageIndex (from 0) of pageSize apps. */
	public NNAppEntityList getAppList(Context context, int pageIndex, int pageSize) throws ApiException {
		String body = get(UrlPreference.getInstance().getNoteworthyUrl() + "?page_index=" + pageIndex
				+ "&page_size=" + pageSize);
		return JsonUtil.fromJson(body, NNAppEntityList.class);
	}

	/** Counts one click on the app; the server's answer. */
	public String reportAppClick(Context context, Integer appKey) throws ApiException {
		return get(UrlPreference.getInstance().getNoteworthyUrl() + "/" + appKey + "/click");
	}

	private static String get(String url) throws ApiException {
		HttpResponse2 response = HttpHelper.get(url, null);
		if (response.getStatusCode() != 200) {
			throw new ApiException(response.getStatusCode(), "精品应用加载失败");
		}
		return response.getBody();
	}
}
