/*
 * Static lookups of a program's songs through SongDao, returning either the songs or a set of
 * their ids parsed from strings to integers. getSongIds and getSongs return null when the query
 * finds nothing, while getSongIdsOrEmpty returns an empty set, so its result can be used without a
 * null check.
 */
package com.zaltatro.fm.programinfo;

import android.content.Context;

import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.internalplayer.player.Song;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 程序的歌曲查询工具
 */
public class ProgramSongQuery {

    /**
     * 获取某个节目的已下载的id
     * 
     * @param context
     * @param programId 节目id
     * @return id的集合，没有歌曲时返回null
     */
    public static Set<Integer> getSongIds(Context context, int programId) {
        List<Song> songList = SongDao.getDownloadedSongsByShow(context, programId);
        if (songList != null && songList.size() > 0) {
            Set<Integer> songIds = new HashSet<Integer>();
            for (int i = 0; i < songList.size(); i++) {
                // Integer.parseInt throws NumberFormatException for an id that is not a decimal
                // integer; duplicate ids collapse into one set entry.
                songIds.add(Integer.parseInt(songList.get(i).getId()));
            }
            return songIds;
        }
        return null;
    }
    
    public static List<Song>  getSongs(Context context, int programId) {
        // An empty list from the query is returned as null.
        List<Song> songList = SongDao.getSongsByShowId(context, programId);
        if (songList != null && songList.size() > 0) {
            return songList;
        }
        return null;
    }
    
    

    public static Set<Integer> getSongIdsOrEmpty(Context context, int programId){
    	  // Queries getShowSongs, not the getDownloadedSongsByShow query used by getSongIds.
    	  List<Song> songList = SongDao.getShowSongs(context, programId);
    	  Set<Integer> songIds;
          if (songList != null && songList.size() > 0) {
              songIds = new HashSet<Integer>();
              for (int i = 0; i < songList.size(); i++) {
                  songIds.add(Integer.parseInt(songList.get(i).getId()));
              }
          }else{
        	  songIds = new HashSet<Integer>();
          }
          return songIds;
    }
}
