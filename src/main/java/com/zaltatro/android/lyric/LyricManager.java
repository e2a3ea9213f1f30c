/*
 * Lazily creates one shared instance, and notifyListeners calls onLyricChanged on each listener in
 * list order.
 */
package com.zaltatro.android.lyric;

import java.util.ArrayList;

public class LyricManager {
    private static LyricManager instance;
    
    private ArrayList<LyricListener> listeners=new ArrayList<LyricListener>();

    
    public static synchronized LyricManager getInstance(){
        if(instance==null){
            instance=new LyricManager();
        }
        return instance;
    }

    
    public void notifyListeners() {
        // The size is read once, so a listener added during a callback is not called in this pass.
        int size=listeners.size();
        for(int i=0;i<size;i++){
            LyricListener listener=listeners.get(i);
            listener.onLyricChanged();
        }
    }

}
