package com.zaltatro.fm.internalplayer.player;

/**
 * Told when a song starts playing; playType tells local (524289, 524290) from network (524292).
 */
public interface IOnSongPlayListener {
    void onSongPlay(int playType, Song song);
}
