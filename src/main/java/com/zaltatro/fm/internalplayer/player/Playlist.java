/*
 * Keeps an ordered song list, a current position (selected, -1 when nothing is chosen) and a
 * separately held next song (mNextSong) that selectNext, randomPlay and cacheNext refresh.
 * Navigation wraps around at both ends. addSong skips duplicate URLs, and addAll(Song) first drops
 * songs with the same id. Removals shift selected so that it tracks the song it pointed to where
 * that song remains. The list, the position and mNextSong all travel in a Parcel or through Java
 * serialization.
 */
package com.zaltatro.fm.internalplayer.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 播放列表
 */
public class Playlist implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = Playlist.class.getSimpleName();

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }

        @Override
        public Playlist createFromParcel(Parcel source) {
            Playlist in = new Playlist();
            // readArrayList needs Song's class loader to rebuild the elements; the reads follow
            // writeToParcel's order: list, index, next song.
            in.playlist = source.readArrayList(Song.class.getClassLoader());
            in.selected = source.readInt();
            in.mNextSong = (Song) source.readSerializable();
            return in;
        }
    };

    private ArrayList<Song> playlist;
    /**
     * -1 means no song is chosen yet; getSelectedIndex turns it into 0 once the list has songs.
     */
    private int selected = -1;
    private Song mNextSong = null;

    public Playlist() {
        playlist = new ArrayList<Song>();
    }

    /**
     * 获取预加载的song
     *
     * @return 预加载的歌曲
     */
    public Song getNextSong() {
        return mNextSong;
    }

    /**
     * 设置预加载的歌曲
     */
    public void setNextSong(Song song) {
        mNextSong = song;
    }

    /**
     * 添加歌曲，url相同则不添加
     *
     * @param song
     * @return boolean
     */
    public boolean addSong(Song song) {
        if (song != null) {
            for (Song s : playlist) {
                // Compares trimmed URLs ignoring case, so " A.mp3" and "a.mp3" count as the same
                // song and the second is not added.
                if (s.getUrl().trim()
                        .equalsIgnoreCase(song.getUrl().trim())) {
                    return false;
                }
            }
            return playlist.add(song);
        }
        return false;
    }

    /*
     * 增加所有数据
     */
    public void addAll(ArrayList<Song> list) {
        if (list != null && playlist != null) {
            playlist.addAll(list);
        }
    }

    /**
     * 批量添加歌曲
     *
     * @param songs
     */
    public void addSongs(Song[] songs) {
        for (int i = 0; i < songs.length; i++) {
            addSong(songs[i]);
        }
    }

    /**
     * 列表是否为空
     */
    public boolean isEmpty() {
        return playlist.size() == 0;
    }

    /**
     * 播放下一首
     */
    public void selectNext() {
        VoiceLog.error("infox", selected + ":size:" + playlist.size());
        if (isEmpty()) {
            return;
        }
        // Wraps to the start: with 3 songs and selected 2, selected becomes 3 % 3 = 0, and from -1
        // it becomes 0. mNextSong is then set to the song now selected.
        selected++;
        selected = selected % playlist.size();
        mNextSong = getSelectedSong();
    }

    /**
     * 缓存下一首
     */
    public void cacheNext() {
        if (isEmpty()) {
            return;
        }
        // Only peeks: mNextSong gets the song after the current one, wrapping to index 0 after the
        // last, while selected stays as it is.
        int nextIndex = (selected + 1) % playlist.size();
        mNextSong = playlist.get(nextIndex);
    }

    /**
     * 随机播放
     */
    public void randomPlay() {
        if (isEmpty()) {
            return;
        }
        selected = AppUtils.randomInt(playlist.size());
        mNextSong = getSelectedSong();
    }

    /**
     * 选择前一首歌
     */
    public void selectPrev() {
        if (isEmpty()) {
            return;
        }
        selected--;
        if (selected < 0) {
            selected = playlist.size() - 1;
        }
        VoiceLog.error("infox", "歌曲索引：" + selected);
    }

    /**
     * 选中第一首歌
     */
    public void selectFirst() {
        if (isEmpty()) {
            return;
        }
        selected = 0;
    }

    /**
     * 根据位置选择歌曲
     *
     * @param index
     */
    public void select(int index) {
        if (isEmpty()) {
            return;
        }
        if (index >= 0 && index < playlist.size()) {
            selected = index;
        }
    }

    /**
     * 获取前一首歌，不默认选中
     */
    public Song prev() {
        Song s = null;
        int index = selected - 1;
        // With selected at 0 or -1 this wraps to the last song; on an empty list index stays -1,
        // so null is returned.
        if (index < 0) {
            index = playlist.size() - 1;
        }
        if (playlist != null && (index >= 0 && index < playlist.size())) {
            s = playlist.get(index);
        }
        return s;
    }

    /**
     * 获取下一首歌的位置和歌曲，不默认选中
     */
    public Song next() {
        Song s = null;
        // An empty list returns null, and selected never changes.
        int index = playlist.isEmpty() ? -1 : (selected + 1) % (playlist.size());
        if (playlist != null && (index >= 0 && index < playlist.size())) {
            s = playlist.get(index);
        }
        return s;
    }

    /**
     * 添加歌曲， 若存在则不添加
     *
     * @param song
     */
    public void selectOrAdd(Song song) {
        addSong(song);
    }

    /**
     * 添加歌曲,若id相同，则先删除
     *
     * @param song
     */
    public void addAll(Song song) {
        Song s = null;
        // Going through remove(i) keeps selected consistent, and i-- rechecks the slot the
        // following song shifted into, so adjacent matches are all removed. addSong still rejects
        // the new song if another entry has the same URL.
        for (int i = 0; i < playlist.size(); i++) {
            s = playlist.get(i);
            if (TextUtils.equals(s.getId(), song.getId())) {
                this.remove(i);
                i--;
            }
        }
        this.addSong(song);
    }

    /**
     * 选中id相同的歌曲
     *
     * @param song
     */
    public void selectAdd(Song song) {
        Song s = null;
        // The loop does not stop at a match, so when several songs share the id the last one ends
        // up selected; with no match the selection stays as it was.
        for (int i = 0; i < playlist.size(); i++) {
            s = playlist.get(i);
            if (TextUtils.equals(s.getId(), song.getId())) {
                this.select(i);
            }
        }
    }

    /**
     * 获取歌曲列表
     *
     * @return List<Song>
     */
    public ArrayList<Song> getList() {
        // Returns the live list, so changes made through it bypass the selected adjustments that
        // remove performs.
        return playlist;
    }

    /**
     * 直接选择播放位置
     *
     * @param position
     */
    public void setSelectedIndex(int position) {
        if (isEmpty()) {
            return;
        }
        // Unlike select, no range check is done here; getSelectedSong later clamps an index past
        // the end to the last song.
        this.selected = position;
    }

    /**
     * 获取选择的位置
     */
    public int getSelectedIndex() {
        // Normalizes before returning: an empty list gives -1, and -1 on a non-empty list becomes
        // 0, which is also stored back in selected.
        if (isEmpty()) {
            selected = -1;
        }
        if (selected == -1 && !isEmpty()) {
            selected = 0;
        }
        return selected;
    }

    /**
     * 获取当前选中的歌曲
     *
     * @return Song
     */
    public Song getSelectedSong() {
        Song selectSong = null;
        if (isEmpty()) {
            return null;
        }
        int index = getSelectedIndex();
        // Clamps an index beyond the end: selected 5 on a 3-song list reads index 2.
        if (index >= playlist.size())
            index = playlist.size() - 1;
        selectSong = playlist.get(index);
        return selectSong;
    }

    /**
     * 获取指定位置的歌曲
     *
     * @param index
     */
    public Song getSong(int index) {
        VoiceLog.debug(TAG, "获取index--->" + index);
        return index < playlist.size() ? playlist.get(index) : null;
    }

    /**
     * 获取列表大小
     *
     * @return int
     */
    public int size() {
        return playlist == null ? 0 : playlist.size();
    }

    /**
     * 移除指定位置的歌曲
     *
     * @param index
     */
    public void remove(int index) {
        if (playlist == null || index >= playlist.size() || index < 0) {
            return;
        }

        // Keeps selected on the same song when an earlier one is removed: selected 2, remove 1
        // gives 1. Removing the selected song moves the selection to the one before it; removing
        // index 0 while it is selected gives -1.
        if (selected >= index) {
            selected--;
        }

        playlist.remove(index);
    }

    /**
     * 移除指定的歌曲
     *
     * @param song
     */
    public void remove(Song song) {
        if (playlist == null || song == null) {
            return;
        }

        // The index is taken before removal; a song not in the list gives -1, remove returns false
        // and selected is left alone.
        int index = playlist.indexOf(song);
        if (playlist.remove(song) && selected >= index) {
            selected--;
        }
    }

    /**
     * 清空歌曲列表
     */
    public void clear() {
        if (playlist != null) {
            playlist.clear();
            // After clearing, selected is 0 rather than -1; getSelectedIndex resets it to -1 while
            // the list stays empty.
            selected = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(playlist);
        dest.writeInt(selected);
        dest.writeSerializable(mNextSong);
    }
}
