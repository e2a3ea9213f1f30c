/*
 * Fetches the recommend page and the category list over HTTP with the same request headers and
 * writes each response body to its own fixed file under the page cache directory. The recommend
 * page file uses the same path that RecommendFragment2 reads back as its cache, so a fetch made
 * here also refreshes what that fragment shows from cache. The only state is the lazily created
 * shared instance. A missing response or an ApiException becomes ApiException2.generalError(),
 * except that cacheCategoryTitleGuide quietly returns on a missing response or non-200 status.
 */
package com.zaltatro.fm.discover;

import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.RequestHeaders;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;

/**
 * 推荐页数据缓存类
 */
public class RecommendCache {
	
	private static RecommendCache instance;

	private RecommendCache() {
	}
	
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static RecommendCache getInstance(){
		if (instance == null) {
			instance = new RecommendCache();
		}
		return instance;
	}

	/**
	 * 获取推荐页数据并缓存到本地
	 * 
	 * @throws ApiException2
	 */
	public String fetchRecommendPage() throws ApiException2 {
		// Stays null when the response has no body; the method then returns null and writes
		// nothing.
		String json = null;

		try {
			HttpResponse2 response = HttpHelper.get(
					UrlPreference.getInstance().getRecommendPageUrl(),
					RequestHeaders.buildHeaders(true, false, false));
			
			// A missing response and any status other than 200 both become the same general error,
			// so the caller cannot tell them apart.
			if (response == null)
				throw ApiException2.generalError();
			
			int statusCode = response.getStatusCode();
			if (statusCode != 200) {
				throw ApiException2.generalError();
			}

			json = response.getBody();
			
			if (json != null) {
				// 缓存
				FileUtils.writeBytes(StoragePaths.PAGE_CACHE_DIR + "recommendPage", json.getBytes());
			}
			
		} catch (ApiException e) {
			e.printStackTrace();
			// The HTTP layer's ApiException is rethrown as ApiException2, the only checked
			// exception this method declares.
			throw ApiException2.generalError();
		}

		return json;
	}
	
	/**
	 * 获取分类标题数据并缓存到本地
	 * @throws ApiException2 
	 */
	public String cacheCategoryTitleGuide() throws ApiException2 {
		try {
			HttpResponse2 response = HttpHelper.get(UrlPreference.getInstance().getCategoryListUrl(),
							RequestHeaders.buildHeaders(true, false, false));
			if (response == null)
				return null;

			int httpCode = response.getStatusCode();
			if (httpCode == 200) {
				String json = response.getBody();
				if (json != null) {
					// Uses a file name different from the recommend page's, so the two caches
					// never overwrite each other.
					FileUtils.writeBytes(StoragePaths.PAGE_CACHE_DIR + "categoryTitleCacheGuide", json.getBytes());
				}
			}
			// Returns null on every path; the method's only effect is the file write.
			return null;
		} catch (ApiException e) {
			e.printStackTrace();
			throw ApiException2.generalError();
		}
	}

}
