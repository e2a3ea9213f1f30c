/*
 * Receives play callbacks through one shared instance and turns each song into a map of string
 * statistics fields. The map holds fixed action and result labels, the song's name and id, and a
 * play-type label picked from the numeric play type.
 */
package com.zaltatro.fm.internalplayer.player;

import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.HashMap;

/**
 * 播放事件监听器
 *
 */
public class OnSongPlayListener implements IOnSongPlayListener {

    private static OnSongPlayListener onSongPlayListener;

    private OnSongPlayListener() {

    }

    /**
     * The instance is created lazily on the first call and reused for every later call.
     */
    public static OnSongPlayListener getInstance() {
        if (onSongPlayListener == null) {
            onSongPlayListener = new OnSongPlayListener();
        }
        return onSongPlayListener;
    }

    /**
     * 数据统计
     *
     * @param playType 524289、524290 本地播放，524292 网络播放
     * @param song     当前播放的歌曲
     */
    @Override
    public void onSongPlay(int playType, Song song) {
        if (song == null) {
            VoiceLog.error("info", "播放回调的song实体为null或者歌曲user为null");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("a", "PlaySong");
        map.put("b", "播放");
        map.put("fa", "点击或自动换到下一首");
        map.put("sap", "0");
        map.put("sty", "音频");
        map.put("sn", song.getName());
        map.put("fs", "成功");
        map.put("sh", String.valueOf(song.getId()));
        // Only the three listed codes set "pt"; any other play type leaves that key out of the
        // map.
        switch (playType) {
            case 524289:
                map.put("pt", "本地播放");
                break;
            case 524290:
                map.put("pt", "本地播放");
                break;
            case 524292:
                map.put("pt", "网络播放");
                break;
            default:
                break;
        }

    }

}
