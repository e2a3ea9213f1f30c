/*
 * Typed getters and setters for four playback values: a top type, an enter key, a play index and a
 * record-play flag. Each setX writes its key, and getX reads it back with a fixed fallback. One
 * lazily built instance is shared through the nested holder class.
 */
package com.zaltatro.fm.preference;

import com.zaltatro.fm.preference.provider.CachedPreference;

/**
 * Playback state kept in its own store, "com.zaltatro.fmplay_data_pref". Keys here cannot collide
 * with equal key names in AppPreferences.
 */
public class PlayDataPreference
  extends CachedPreference
{
  private PlayDataPreference(String paramString)
  {
    super(paramString);
  }

  public static PlayDataPreference getInstance()
  {
    return InstanceHolder.INSTANCE;
  }

  public void setBackupLastTopType(int backupLastTopType) {
    putInt("backup_last_top_type", backupLastTopType);
  }

  public int getBackupLastTopType() {
    // 65537 is what callers get when no top type has been stored yet. 0 is the fallback for the
    // enter key and index below.
    return getInt("backup_last_top_type", 65537);
  }

  public void setBackupLastPlayEnterKey(long backupLastPlayEnterKey){
    putLong("backup_last_play_enter_key", backupLastPlayEnterKey);
  }

  public long getBackupLastPlayEnterKey(){
    return getLong("backup_last_play_enter_key", 0L);
  }

  public void setBackupLastPlayIndex(int backupLastPlayIndex){
    putInt("backup_last_play_index", backupLastPlayIndex);
  }

  public int getBackupLastPlayIndex(){
    return getInt("backup_last_play_index", 0);
  }

  public void setChannelRecordPlay(boolean isChannelRecordPlay){
    putBoolean("is_channel_record_play", isChannelRecordPlay);
  }

  public boolean getChannelRecordPlay(){
    return getBoolean("is_channel_record_play", false);
  }

  /**
   * The JVM initializes this holder only when getInstance first touches it, and runs that
   * initialization once. Every caller gets the same INSTANCE without any locking.
   */
  private static class InstanceHolder
  {
    private static final PlayDataPreference INSTANCE = new PlayDataPreference("com.zaltatro.fmplay_data_pref");
  }
}
