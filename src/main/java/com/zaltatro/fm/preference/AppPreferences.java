/*
 * Typed getters and setters over one named key-value store. Each pair of methods shares a key
 * string and a value type, for example putInt and getInt on backup_version, and each getter passes
 * the fallback it returns when nothing is stored. Callers reach the store only through the shared
 * object from getInstance. The forwarding to getX and putX is inherited from CachedPreference. The
 * one derived value is hasUserInfo, which is built on getUserId.
 */
package com.zaltatro.fm.preference;

import com.zaltatro.fm.preference.provider.CachedPreference;

/**
 * Accessors for the "com.zaltatro.fmmessage" store. Every key string here is persisted on the device.
 * Renaming one, even a misspelled one, makes the values already stored under it unreachable, and
 * the getter then returns its fallback. The second argument of each get call is that fallback.
 */
public class AppPreferences
  extends CachedPreference
{
  private static String TAG = AppPreferences.class.getSimpleName();
  private static volatile AppPreferences instance = null;

  private AppPreferences(String paramString)
  {
    super(paramString);
  }

  /**
   * The first call creates the object for the store named below and keeps it in instance; later
   * calls return that kept object.
   */
  public static AppPreferences getInstance()
  {
    if (instance == null)
      instance = new AppPreferences("com.zaltatro.fmmessage");
    return instance;
  }

  /**
   * Returns -1 when no version was ever written. Any version stored through setBackupVersion,
   * including 0, can therefore be told apart from none.
   */
  public int getBackupVersion()
  {
    return getInt("backup_version", -1);
  }

  public void setBackupVersion(int version)
  {
    putInt("backup_version", version);
  }

  /**
   * Falls back to true, so a fresh install reads this as on until setCheckUpdateOnLaunch(false) is
   * stored.
   */
  public boolean getCheckUpdateOnLaunch()
  {
    return getBoolean("check_update_launch", true);
  }

  /**
   * The name, content, url and code entries for a new version are four independent keys. Each
   * falls back on its own: empty text for the strings and -1 for the code. One being set says
   * nothing about the others.
   */
  public String getNewVersionName()
  {
    return getString("new_version_name", "");
  }

  public void setNewVersionName(String versionName)
  {
    putString("new_version_name", versionName);
  }

  public String getNewVersionContent()
  {
    return getString("new_version_content", "");
  }

  public void setNewVersionContent(String versionContent)
  {
    putString("new_version_content", versionContent);
  }

  public String getNewVersionUrl()
  {
    return getString("new_version_url", "");
  }

  public void setNewVersionUrl(String versionUrl)
  {
    putString("new_version_url", versionUrl);
  }

  public int getNewVersionCode()
  {
    return getInt("new_version_code", -1);
  }

  public void setNewVersionCode(int versionCode)
  {
    putInt("new_version_code", versionCode);
  }

  public void setCheckUpdateOnLaunch(boolean bool)
  {
    putBoolean("check_update_launch", bool);
  }

  public void setLastPage(int page)
  {
    putInt("last_page", page);
  }

  /**
   * Reads true until setFetchUserProvince(false) has been stored.
   */
  public boolean getFetchUserProvince()
  {
    return getBoolean("get_user_province", true);
  }

  public void setFetchUserProvince(boolean getUserProvinceFlag)
  {
    putBoolean("get_user_province", getUserProvinceFlag);
  }

  /**
   * user_province and province are different keys. setUserProvince does not change what
   * getProvince returns, and setProvince does not change getUserProvince.
   */
  public void setUserProvince(String province)
  {
    putString("user_province", province);
  }

  public String getUserProvince()
  {
    return getString("user_province", "");
  }

  public void setProvince(String province)
  {
    putString("province", province);
  }

  /**
   * Latitude and longitude are stored as float. Both read back 0.0 when never written, which is
   * the same as a stored position of 0,0, so the value alone cannot show whether one was set.
   */
  public void setLatitude(float latitude)
  {
    putFloat("latitude", latitude);
  }

  public void setLongitude(float longitude)
  {
    putFloat("longitude", longitude);
  }

  public float getLatitude()
  {
    return getFloat("latitude", 0.0F);
  }

  public void setLocationAddr(String address)
  {
    putString("location_addr", address);
  }

  public String getLocationAddr()
  {
    return getString("location_addr", "");
  }

  public float getLongitude()
  {
    return getFloat("longitude", 0.0F);
  }

  /**
   * Unlike the other string getters here, which fall back to empty text, this returns "noprovince"
   * when nothing is stored. A check for empty text will not catch the unset case.
   */
  public String getProvince()
  {
    return getString("province", "noprovince");
  }

  public void setCity(String city)
  {
    putString("city", city);
  }

  public String getCity()
  {
    return getString("city", "");
  }

  public void setFirstIntoFb(String firstIntoFb)
  {
    putString("first_into_fb", firstIntoFb);
  }

  public String getFirstIntoFb()
  {
    return getString("first_into_fb", "");
  }

  public String getSourceVersion()
  {
    return getString("source_version", "");
  }

  public void setSourceVersion(String sourceVersion)
  {
    putString("source_version", sourceVersion);
  }

  /**
   * session_key is separate from user_sessionid further down. Writing one leaves the other
   * unchanged.
   */
  public String getSessionKey()
  {
    return getString("session_key", "");
  }

  public void setSessionKey(String key)
  {
    putString("session_key", key);
  }

  public boolean getCreateShortcut()
  {
    return getBoolean("create_shortcut", false);
  }

  public void setCreateShortcut(boolean createShortcut)
  {
    putBoolean("create_shortcut", createShortcut);
  }

  public boolean getExitFromPlayFragmentActivity()
  {
    return getBoolean("is_exit_from_playfragmentactivity", false);
  }

  public void setExitFromPlayFragmentActivity(boolean bool)
  {
    putBoolean("is_exit_from_playfragmentactivity", bool);
  }

  public int getWhichPageExit()
  {
    return getInt("which_page_exit", 0);
  }

  public void setWhichPageExit(int index)
  {
    putInt("which_page_exit", index);
  }

  public String getRecommend()
  {
    return getString("recommend", "");
  }

  public void setRecommend(String recommend)
  {
    putString("recommend", recommend);
  }

  public boolean getAlarmSwitch()
  {
    return getBoolean("alarmswitch", false);
  }

  public void setAlarmSwitch(boolean bool)
  {
    putBoolean("alarmswitch", bool);
  }

  /**
   * Falls back to 4 when no value was stored under alarmradio.
   */
  public long getAlarmRadio()
  {
    return getLong("alarmradio", 4L);
  }

  public void setAlarmRadio(long alarmRadio)
  {
    putLong("alarmradio", alarmRadio);
  }

  /**
   * The repeat setting is kept as one string with fallback "0". This class does not parse it.
   */
  public String getColockRepeatWeeksName()
  {
    return getString("colock_repeat_weeks_name", "0");
  }

  public void setColockRepeatWeeksName(String colockWeeksName)
  {
    putString("colock_repeat_weeks_name", colockWeeksName);
  }

  /**
   * Taken together with getColockMins, an alarm time that was never set reads as hour 7, minute
   * 30, that is 07:30.
   */
  public int getColockHour()
  {
    return getInt("colock_hour_name", 7);
  }

  public void setColockHour(int colockHour)
  {
    putInt("colock_hour_name", colockHour);
  }

  public int getColockMins()
  {
    return getInt("colock_mins_name", 30);
  }

  public void setColockMins(int colockMins)
  {
    putInt("colock_mins_name", colockMins);
  }

  public void setColockTime(long colockTime)
  {
    putLong("colock_time", colockTime);
  }

  public long getColockTime()
  {
    return getLong("colock_time", 0L);
  }

  public void setChannelPlayColockSec(int colockSec)
  {
    putInt("channel_play_colock_sec", colockSec);
  }

  public int getChannelPlayColockSec()
  {
    return getInt("channel_play_colock_sec", 0);
  }

  /**
   * Stored as an int flag with fallback 0. The setter stores its argument as given, whatever its
   * parameter is called.
   */
  public int getIsSetPlayFinish()
  {
    return getInt("is_set_play_finish", 0);
  }

  public void setIsSetPlayFinish(int colockSec)
  {
    putInt("is_set_play_finish", colockSec);
  }

  public void setSetTimingTime(long colockTime)
  {
    putLong("set_timing_time", colockTime); // 设置定时初始时间
  }

  public long getSetTimingTime()
  {
    return getLong("set_timing_time", 0L);
  }

  /**
   * Falls back to true, so saving is on until setSaveContact(false) is stored.
   */
  public boolean getSaveContact()
  {
    return getBoolean("save_contact", true);
  }

  public void setSaveContact(boolean saveContact)
  {
    putBoolean("save_contact", saveContact);
  }

  public void setCloudTimestamp(long timestamp)
  {
    putLong("cloud_timestamp", timestamp);
  }

  public long getCloudTimestamp()
  {
    return getLong("cloud_timestamp", 0L);
  }

  /**
   * is_login is stored on its own. hasUserInfo checks user_id instead, so the two answers differ
   * if only one of them is updated.
   */
  public void setIsLogin(boolean login)
  {
    putBoolean("is_login", login);
  }

  public boolean getIsLogin()
  {
    return getBoolean("is_login", false);
  }

  public void setIsFmUser(boolean isFmUser)
  {
    putBoolean("is_fm_user", isFmUser);
  }

  public boolean getIsFmUser()
  {
    return getBoolean("is_fm_user", false);
  }

  public String getSearchHistoryString()
  {
    return getString("search_history_string", "");
  }

  public void setSearchHistoryString(String searchHistoryString)
  {
    putString("search_history_string", searchHistoryString);
  }

  public void setUsername(String username)
  {
    putString("username", username);
  }

  public String getUsername()
  {
    return getString("username", "");
  }

  /**
   * Falls back to true: a fresh install reads as first entry until setFirstIn(false) is stored.
   */
  public void setFirstIn(boolean firstIn)
  {
    putBoolean("firstin", firstIn);
  }

  public boolean getFirstIn()
  {
    return getBoolean("firstin", true);
  }

  public void setAppUuid(String appUuid)
  {
    putString("app_uuid", appUuid);
  }

  public String getAppUuid()
  {
    return getString("app_uuid", "");
  }

  public void setUserId(String userId)
  {
    putString("user_id", userId);
  }

  public String getUserId()
  {
    return getString("user_id", "");
  }

  public void setUserAppId(String userAppId)
  {
    putString("user_app_id", userAppId);
  }

  public String getUserAppId()
  {
    return getString("user_app_id", "");
  }

  public void setUserSessionId(String UserSessionid)
  {
    putString("user_sessionid", UserSessionid);
  }

  public String getUserSessionId()
  {
    return getString("user_sessionid", "");
  }

  public void setUserHeadUrl(String headurl)
  {
    putString("user_head_url", headurl);
  }

  public String getUserHeadUrl()
  {
    return getString("user_head_url", "");
  }

  public void setCurrentPageProvince(String province)
  {
    putString("current_page_province", province);
  }

  public String getCurrentPageProvince()
  {
    return getString("current_page_province", "");
  }

  public int getBackProcessId()
  {
    return getInt("back_process_id", 0);
  }

  public void setBackProcessId(int processId)
  {
    putInt("back_process_id", processId);
  }

  /**
   * The key is used exactly as written here, for both the write and the read. Empty text comes
   * back when no token was stored.
   */
  public void setDeviceToken(String deviceToken)
  {
    putString("PREF_DEVICE_TOCKEN", deviceToken);
  }

  public String getDeviceToken()
  {
    return getString("PREF_DEVICE_TOCKEN", "");
  }

  /**
   * Falls back to true, as do both Wi-Fi flow flags below.
   */
  public boolean getPushSetting() {
    return getBoolean("PREF_PUSH_SETTING", true);
  }

  public void setPushSetting(boolean pushSetting) {
    putBoolean("PREF_PUSH_SETTING", pushSetting);
  }

  public boolean getWifiFlowOnSetting() {
    return getBoolean("is_wifi_flow_on_setting", true);
  }

  public boolean getWifiFlowOnPlay() {
      return getBoolean("is_wifi_flow_on_play", true);
  }

  public void setWifiFlowOnPlay(boolean paramBoolean) {
      putBoolean("is_wifi_flow_on_play", paramBoolean);
  }

  public void setWifiFlowOnSetting(boolean paramBoolean) {
      putBoolean("is_wifi_flow_on_setting", paramBoolean);
  }

  public void setStreamModel(String flow) {
      putString("stream_model", flow);
  }

  /**
   * The fallback is Keys.capacityStreamKey. Reading that field first initializes Keys, and its
   * static block assigns the field, so the fallback is the string set there unless other code has
   * since reassigned the public field.
   */
  public String getStreamModel() {
      return getString("stream_model", Keys.capacityStreamKey);
  }

  public int getKugouPlayerType()
  {
      return getInt("kugou_player_type", 0);
  }

  public void setKugouPlayerType(int playerType)
  {
      putInt("kugou_player_type", playerType);
  }

  public void setNewProgramTime(long progreamTime)
  {
    putLong("GET_NEW_PROGRAM_TIME", progreamTime);
  }

  public long getNewProgramTime()
  {
    return getLong("GET_NEW_PROGRAM_TIME", 0L);
  }

  /**
   * The key contains dots. The getter falls back to true, so this reads as due until
   * setShowGuidePage31(false) is stored.
   */
  public void setShowGuidePage31(boolean showGuide)
  {
    putBoolean("SHOW_GUIDE_PAGE_3.1", showGuide);
  }

  public boolean getShowGuidePage31()
  {
    return getBoolean("SHOW_GUIDE_PAGE_3.1", true);
  }

  public void setDownloadAcoustic(int downloadAcoustic)
  {
    putInt("download_acoustic", downloadAcoustic);
  }

  public int getDownloadAcoustic()
  {
    return getInt("download_acoustic", 0);
  }

  public void setPlayingDownloadList(boolean playingDownloadListBoolean)
  {
    putBoolean("is_playing_download_list", playingDownloadListBoolean);
  }

  public boolean getPlayingDownloadList()
  {
    return getBoolean("is_playing_download_list", false);
  }

  /** The user id of a signed-in user is stored. */
  public boolean hasUserInfo()
  {
    // Depends on getUserId falling back to empty text. With nothing stored the length is 0, giving
    // false. Any stored id of one or more characters, even a space, gives true.
    return getUserId().length() > 0;
  }

  /**
   * Read-only in this class. The value falls back to false until something is stored under
   * is_phone_bound; the two photo flags below behave the same way.
   */
  public boolean isPhoneBound()
  {
    return getBoolean("is_phone_bound", false);
  }

  public boolean isPhotoUploadEnabled()
  {
    return getBoolean("photo_upload_enabled", false);
  }

  public boolean isPhotoVerifyEnabled()
  {
    return getBoolean("photo_verify_enabled", false);
  }

  /** 1 once the user is an approved DJ. */
  public int getDjStatus()
  {
    return getInt("dj_status", 0);
  }

  public void setDjStatus(int djStatus)
  {
    putInt("dj_status", djStatus);
  }

  /**
   * dj_auth_status is a separate key from dj_status. Setting one leaves getDjStatus unaffected.
   */
  public void setDjAuthStatus(int djAuthStatus)
  {
    putInt("dj_auth_status", djAuthStatus);
  }

  /**
   * Both tab indexes fall back to 0, the first position, and are kept under separate keys for the
   * two bill views.
   */
  public int getBillTabIndex()
  {
    return getInt("bill_tab_index", 0);
  }

  public void setBillTabIndex(int index)
  {
    putInt("bill_tab_index", index);
  }

  public int getDjBillTabIndex()
  {
    return getInt("dj_bill_tab_index", 0);
  }

  public void setDjBillTabIndex(int index)
  {
    putInt("dj_bill_tab_index", index);
  }

  /** An alarm has started playback and its confirmation is still to be shown. */
  public void setAlarmPending(boolean pending)
  {
    // Stored under alarm_pending. Reads must use getBoolean with this exact key to see it.
    putBoolean("alarm_pending", pending);
  }
}
