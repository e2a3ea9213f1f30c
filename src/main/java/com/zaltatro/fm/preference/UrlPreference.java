/*
 * Builds the HTTP endpoints the app calls. Most getters read an override stored under a
 * per-endpoint key and fall back to a string resource. VoiceLog.isDebugEnabled() picks between a
 * test and a release resource, and for the v3 playback paths it also picks between a "/test/v3.0"
 * and a "/v3" prefix. The base is then extended with a fixed path and any arguments: ids, paging
 * values, sort order, or the device IP from NetworkUtil. Some getters use the resource alone, and
 * the category, recommend and search URLs build on getJsonRpcUrl.
 */
package com.zaltatro.fm.preference;

import android.content.Context;

import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.provider.CachedPreference;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

public class UrlPreference
  extends CachedPreference
{
  private static UrlPreference instance;
  /**
   * Assigned when this object is built, after the CachedPreference constructor has run. It
   * therefore holds the inherited context as it was at that moment, and every resource lookup
   * below goes through it.
   */
  private Context context2 = context;

  public UrlPreference(String paramString)
  {
    super(paramString);
  }

  /**
   * Synchronized, so concurrent first calls create only one shared object. The constructor is
   * public, so other code can still build separate UrlPreference objects.
   */
  public static synchronized UrlPreference getInstance()
  {
    if (instance == null)
    {
      instance = new UrlPreference("com.zaltatro.fmurl");
    }
    return instance;
  }

  /** A channel's logo image (160x160) by its id, under the JSON-RPC URL. */
  public String getLogoUrl(long channelId)
  {
    // Example: channelId 42 gives the getJsonRpcUrl result followed by "/image/42/160x160".
    return getJsonRpcUrl() + "/image/" + channelId + "/160x160";
  }

  public String getJsonRpcUrl()
  {
    // The built-in hosts survive only if the lookup below throws. Both catch blocks leave
    // jsonRpcUrl at the built-in value, whereas in the other getters of this class an exception
    // reaches the caller.
    String jsonRpcUrl = "http://live.host.example";
    if (VoiceLog.isDebugEnabled()) {
      jsonRpcUrl = "http://test.host.example";
      try {
        // A stored jsonrpc_url overrides both builds. Without one, debug builds use the test
        // resource and release builds the release resource.
        jsonRpcUrl = getString("jsonrpc_url", this.context2.getString(R.string.jsonrpc_url_test));
      } catch (Exception e) {
      }
    } else{
      try{
        jsonRpcUrl = getString("jsonrpc_url", this.context2.getString(R.string.jsonrpc_url));
      } catch (Exception localException) {
      }
    }
    return jsonRpcUrl;
  }

  public String getImageUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return getString("image_url", this.context2.getString(R.string.image_url_test));
    }
    return getString("image_url", this.context2.getString(R.string.image_url));
  }

  public String getChannelPlayUrl()
  {
    if (VoiceLog.isDebugEnabled())
    {
      // Reads the same play_url key as getPlayUrl, so setPlayUrl changes both. Example: a stored
      // "X" gives "X/channel2/".
      return new StringBuilder(String.valueOf(getString("play_url", this.context2.getString(R.string.play_url_test)))).append("/channel2/").toString();
    }
    return new StringBuilder(String.valueOf(getString("play_url", this.context2.getString(R.string.play_url)))).append("/channel2/").toString();
  }

  /**
   * Overrides the debug and release fallbacks alike, for both getPlayUrl and getChannelPlayUrl.
   */
  public void setPlayUrl(String playUrl)
  {
    putString("play_url", playUrl);
  }

  public String getPlayUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return getString("play_url", this.context2.getString(R.string.play_url_test));
    }
    return getString("play_url", this.context2.getString(R.string.play_url));
  }

  public String getBackupChannelPlayUrl()
  {
    // Has no debug branch: both builds use the backup resource unless setBackupPlayUrl has stored
    // an override. The result is "/channel2/" appended to getBackupPlayUrl's value.
    return new StringBuilder(String.valueOf(getString("backup_play_url", this.context2.getString(R.string.play_url_backup)))).append("/channel2/").toString();
  }

  public void setBackupPlayUrl(String playUrl)
  {
    putString("backup_play_url", playUrl);
  }

  public String getBackupPlayUrl()
  {
    return getString("backup_play_url", this.context2.getString(R.string.play_url_backup));
  }

  public String getSongInfoUrl()
  {
    // Has no debug branch, so debug and release builds resolve to the same resource unless
    // song_info_url is stored. The statistics getter below follows the same pattern.
    return getString("song_info_url", this.context2.getString(R.string.song_info_url));
  }

  public String getPlaybackIntelligentUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return getString("playback_intelli_url", this.context2.getString(R.string.playback_intelligent_music_test));
    }
    return getString("playback_intelli_url", this.context2.getString(R.string.playback_intelligent_music));
  }

  public String getKugouStatisticsUrl()
  {
    return getString("kugou_statistics_url", this.context2.getString(R.string.kugou_statistics_url));
  }

  /** The beacon of the activation and play-time reports. */
  public String getBiStatisticsUrl()
  {
    return getString("bi_statistics_url", this.context2.getString(R.string.bi_statistics_url));
  }

  /** The featured-apps list (NewNoteworthyActivity); click counts under /{app key}/click. */
  public String getNoteworthyUrl()
  {
    return getString("noteworthy_url", this.context2.getString(R.string.noteworthy_url));
  }

  /** The featured-apps store page (MarketActivity). */
  public String getMarketUrl()
  {
    return getString("market_url", this.context2.getString(R.string.market_url));
  }

  /** The base of the realtime playback logs (001 channel, 002 programme, 003 record mode). */
  public String getLogStatisticsUrl()
  {
    return getString("log_statistics_url", this.context2.getString(R.string.log_statistics_url));
  }

  public String getOauthUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // The oauth, fm login and local login URLs each have their own override key but share one
      // base resource per build. Storing oauth_url moves only this endpoint. Example: a stored
      // base "B" gives "B/v1/login/oauth".
      return new StringBuilder(String.valueOf(getString("oauth_url", this.context2.getString(R.string.kugou_login_url_test)))).append("/v1/login/oauth").toString();
    }
    return new StringBuilder(String.valueOf(getString("oauth_url", this.context2.getString(R.string.kugou_login_url)))).append("/v1/login/oauth").toString();
  }

  public String getFmLoginUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("fm_login_url", this.context2.getString(R.string.kugou_login_url_test)))).append("/v2/user/login").toString();
    }
    return new StringBuilder(String.valueOf(getString("fm_login_url", this.context2.getString(R.string.kugou_login_url)))).append("/v2/user/login").toString();
  }

  public String getLoginUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("login_url", this.context2.getString(R.string.kugou_login_url_test)))).append("/v1/login/local").toString();
    }
    return new StringBuilder(String.valueOf(getString("login_url", this.context2.getString(R.string.kugou_login_url)))).append("/v1/login/local").toString();
  }

  public String getCaptchaUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // The captcha, check-captcha, reset-password, modify, upload-head and register URLs use the
      // url_test resource in debug and official_url in release, each with its own override key and
      // a fixed /v2/user path.
      return new StringBuilder(String.valueOf(getString("captcha_url", this.context2.getString(R.string.url_test)))).append("/v2/user/send_check_code").toString();
    }
    return new StringBuilder(String.valueOf(getString("captcha_url", this.context2.getString(R.string.official_url)))).append("/v2/user/send_check_code").toString();
  }

  public String getCheckCaptchaUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("check_captcha_url", this.context2.getString(R.string.url_test)))).append("/v2/user/verify_check_code").toString();
    }
    return new StringBuilder(String.valueOf(getString("check_captcha_url", this.context2.getString(R.string.official_url)))).append("/v2/user/verify_check_code").toString();
  }

  public String getResetPasswordUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("reset_password_url", this.context2.getString(R.string.url_test)))).append("/v2/user/reset/passwd").toString();
    }
    return new StringBuilder(String.valueOf(getString("reset_password_url", this.context2.getString(R.string.official_url)))).append("/v2/user/reset/passwd").toString();
  }

  public String getModifyUserInfoUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("modify_user_info_url", this.context2.getString(R.string.url_test)))).append("/v2/user/modify").toString();
    }
    return new StringBuilder(String.valueOf(getString("modify_user_info_url", this.context2.getString(R.string.official_url)))).append("/v2/user/modify").toString();
  }

  public String getUploadUserHeadUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("upload_user_head_url", this.context2.getString(R.string.url_test)))).append("/v2/user/upload/image").toString();
    }
    return new StringBuilder(String.valueOf(getString("upload_user_head_url", this.context2.getString(R.string.official_url)))).append("/v2/user/upload/image").toString();
  }

  public String getRegisterUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("register_url", this.context2.getString(R.string.url_test)))).append("/v2/user/register").toString();
    }
    return new StringBuilder(String.valueOf(getString("register_url", this.context2.getString(R.string.official_url)))).append("/v2/user/register").toString();
  }

  public String getUserInfoUrl(String userId)
  {
    if (VoiceLog.isDebugEnabled()) {
      // In debug the fallback is url_test, but in release it is the login resource, so the two
      // builds default to different base resources. The IP is read from NetworkUtil at each call
      // and userId is inserted as given. Example: userId "7" gives base +
      // "/v2/user/get_user_info/user_id/7/user_ip/" + IP.
      return new StringBuilder(String.valueOf(getString("userinfo_url", this.context2.getString(R.string.url_test)))).append("/v2/user/get_user_info/user_id/").append(userId).append("/user_ip/").append(NetworkUtil.getIpAddress()).toString();
    }
    return new StringBuilder(String.valueOf(getString("userinfo_url", this.context2.getString(R.string.kugou_login_url)))).append("/v2/user/get_user_info/user_id/").append(userId).append("/user_ip/").append(NetworkUtil.getIpAddress()).toString();
  }

  public String getKugouUserInfoUrl(String uId)
  {
    if (VoiceLog.isDebugEnabled()) {
      // Same shape as getUserInfoUrl, except that both builds fall back to a login resource (test
      // or release) and uId goes after "/kugou_id/".
      return new StringBuilder(String.valueOf(getString("kugou_userinfo_url", this.context2.getString(R.string.kugou_login_url_test)))).append("/v1/kugou/user_info/kugou_id/").append(uId).append("/user_ip/").append(NetworkUtil.getIpAddress()).toString();
    }
    return new StringBuilder(String.valueOf(getString("kugou_userinfo_url", this.context2.getString(R.string.kugou_login_url)))).append("/v1/kugou/user_info/kugou_id/").append(uId).append("/user_ip/").append(NetworkUtil.getIpAddress()).toString();
  }

  public String getSubmitUserInfoUrl()
  {
    // Has no debug branch: both builds fall back to the release login resource.
    return new StringBuilder(String.valueOf(getString("submit_userinfo_url", this.context2.getString(R.string.kugou_login_url)))).append("/v1/kugou/user_info").toString();
  }

  public String getCloudCollectOldUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // Returns the whole v1 resource, or the override, with nothing appended.
      // getCloudCollectNewUrl does the same with the v2 resources.
      return getString("cloud_collect_old_url", this.context2.getString(R.string.cloud_collect_v1_url_test));
    }
    return getString("cloud_collect_old_url", this.context2.getString(R.string.cloud_collect_v1_url));
  }

  public String getCloudCollectNewUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return getString("cloud_collect_new_url", this.context2.getString(R.string.cloud_collect_v2_url_test));
    }
    return getString("cloud_collect_new_url", this.context2.getString(R.string.cloud_collect_v2_url));
  }

  public String getProgramListUrl(long channelId)
  {
    if (VoiceLog.isDebugEnabled()) {
      // The override key differs by build: debug reads get_twodays_program_list_url, release reads
      // program_list_url. An override stored under one is ignored by the other build. Example:
      // channelId 5 gives base + "/program/channel_date_list2/5?days=7".
      return new StringBuilder(String.valueOf(getString("get_twodays_program_list_url", this.context2.getString(R.string.url_test)))).append("/program/channel_date_list2/").append(channelId).append("?days=7").toString();
    }
    return new StringBuilder(String.valueOf(getString("program_list_url", this.context2.getString(R.string.official_url)))).append("/program/channel_date_list2/").append(channelId).append("?days=7").toString();
  }

  public String getProgramDetailUrl(int channelId, int pageSize, int pageIndex)
  {
    if (VoiceLog.isDebugEnabled()) {
      // Example in release: channelId 3, pageSize 20 and pageIndex 1 give base +
      // "/v3/playback/record_play/3/detail_info?page_size=20&page_index=1". The program_info_url
      // override is shared with getRecordListUrl.
      return new StringBuilder(String.valueOf(getString("program_info_url", this.context2.getString(R.string.url_test)))).append("/test/v3.0/playback/record_play/").append(channelId).append("/detail_info?page_size=").append(pageSize).append("&page_index=").append(pageIndex).toString();
    }
    return new StringBuilder(String.valueOf(getString("program_info_url", this.context2.getString(R.string.official_url)))).append("/v3/playback/record_play/").append(channelId).append("/detail_info?page_size=").append(pageSize).append("&page_index=").append(pageIndex).toString();
  }

  public String getRecordDetailUrl(int recordId)
  {
    if (VoiceLog.isDebugEnabled()) {
      // There is no stored override here. The base always comes from the resource for the current
      // build.
      return new StringBuilder(String.valueOf(this.context2.getString(R.string.url_test))).append("/test/v3.0/playback/record_play/record/").append(recordId).append("/detail_info").toString();
    }
    return new StringBuilder(String.valueOf(this.context2.getString(R.string.official_url))).append("/v3/playback/record_play/record/").append(recordId).append("/detail_info").toString();
  }

  public String getRecordListUrl(int programId, int pageSize, int pageIndex, String order)
  {
    if (VoiceLog.isDebugEnabled()) {
      // order is appended as given, without escaping. Example in release: programId 9, pageSize
      // 10, pageIndex 2 and order "desc" give base +
      // "/v3/playback/record_play/9/record/list_info?page_size=10&page_index=2&order=desc".
      return new StringBuilder(String.valueOf(getString("program_info_url", this.context2.getString(R.string.url_test)))).append("/test/v3.0/playback/record_play/").append(programId).append("/record/list_info?page_size=").append(pageSize).append("&page_index=").append(pageIndex).append("&order=").append(order).toString();
    }
    return new StringBuilder(String.valueOf(getString("program_info_url", this.context2.getString(R.string.official_url)))).append("/v3/playback/record_play/").append(programId).append("/record/list_info?page_size=").append(pageSize).append("&page_index=").append(pageIndex).append("&order=").append(order).toString();
  }

  public String getCollectProgramUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // Collecting, cancelling and listing collected items use three separate override keys over
      // the same base resource. Overriding one leaves the other two on the resource.
      return new StringBuilder(String.valueOf(getString("collect_program_url", this.context2.getString(R.string.url_test)))).append("/test/v3.0/playback/add/record_play/collect").toString();
    }
    return new StringBuilder(String.valueOf(getString("collect_program_url", this.context2.getString(R.string.official_url)))).append("/v3/playback/add/record_play/collect").toString();
  }

  public String getRecentRecordPlayUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // Resource only, with a trailing slash, so the caller appends what follows directly.
      return new StringBuilder(String.valueOf(this.context2.getString(R.string.url_test))).append("/test/v3.0/playback/record_play/recent/").toString();
    }
    return new StringBuilder(String.valueOf(this.context2.getString(R.string.official_url))).append("/v3/playback/record_play/recent/").toString();
  }

  public String getNewlyOneCollectUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(this.context2.getString(R.string.url_test))).append("/test/v3.0/playback/get/newly_one_play/collect").toString();
    }
    return new StringBuilder(String.valueOf(this.context2.getString(R.string.official_url))).append("/v3/playback/get/newly_one_play/collect").toString();
  }

  public String getCancelCollectProgramUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("cancel_collect_program_url", this.context2.getString(R.string.url_test)))).append("/test/v3.0/playback/delete/record_play/collect").toString();
    }
    return new StringBuilder(String.valueOf(getString("cancel_collect_program_url", this.context2.getString(R.string.official_url)))).append("/v3/playback/delete/record_play/collect").toString();
  }

  public String getCollectAllProgramUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("collect_all_program_url", this.context2.getString(R.string.url_test)))).append("/test/v3.0/playback/get/record_play/collect").toString();
    }
    return new StringBuilder(String.valueOf(getString("collect_all_program_url", this.context2.getString(R.string.official_url)))).append("/v3/playback/get/record_play/collect").toString();
  }

  public String getBindDeviceUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // Binding and unbinding each have their own override key and share the same base resource
      // and prefix rule.
      return new StringBuilder(String.valueOf(getString("bind_device_url", this.context2.getString(R.string.url_test)))).append("/test/v3.0/playback/device/bind").toString();
    }
    return new StringBuilder(String.valueOf(getString("bind_device_url", this.context2.getString(R.string.official_url)))).append("/v3/playback/device/bind").toString();
  }

  public String getUnbindDeviceUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getString("unbind_device_url", this.context2.getString(R.string.url_test)))).append("/test/v3.0/playback/device/unbind").toString();
    }
    return new StringBuilder(String.valueOf(getString("unbind_device_url", this.context2.getString(R.string.official_url)))).append("/v3/playback/device/unbind").toString();
  }

  public String getCategoryListUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // The debug flag counts twice here. getJsonRpcUrl already picks the test host or resource,
      // and this method then adds the /test/v3.0 prefix. In release builds both choices switch to
      // their release values together.
      return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/test/v3.0/playback/category/list_info").toString();
    }
    return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/v3/playback/category/list_info").toString();
  }

  public String getRecommendPageUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/test/v3.0/playback/recommend/page_info").toString();
    }
    return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/v3/playback/recommend/page_info").toString();
  }

  public String getCategoryUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/test/v3.0/playback/category/").toString();
    }
    return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/v3/playback/category/").toString();
  }

  public String getSearchFirstPageUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      // The three search URLs end in "?", so callers append query pairs straight after the
      // question mark.
      return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/test/v3.0/playback/search/first_page?").toString();
    }
    return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/v3/playback/search/first_page?").toString();
  }

  public String getRecordPlaySearchUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/test/v3.0/playback/record_play/search?").toString();
    }
    return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/v3/playback/record_play/search?").toString();
  }

  public String getChannelSearchUrl()
  {
    if (VoiceLog.isDebugEnabled()) {
      return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/test/v3.0/playback/channel/search?").toString();
    }
    return new StringBuilder(String.valueOf(getJsonRpcUrl())).append("/v3/playback/channel/search?").toString();
  }

  public String getChannelVodUrl() {
    if (VoiceLog.isDebugEnabled()) {
      // Ends with "/vod/m3u8/", so the caller appends the rest of the path. The channel_vod_url
      // override applies in both builds.
      return new StringBuilder(String.valueOf(getString("channel_vod_url", this.context2.getString(R.string.url_test)))).append("/vod/m3u8/").toString();
    }
    return new StringBuilder(String.valueOf(getString("channel_vod_url", this.context2.getString(R.string.official_url)))).append("/vod/m3u8/").toString();
  }
}
