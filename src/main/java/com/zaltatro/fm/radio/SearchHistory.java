/*
 * Stores recent search words in preferences as one comma-terminated string, oldest first, dropping
 * the oldest once ten are stored; getHistory returns them newest first.
 */
package com.zaltatro.fm.radio;

import android.text.TextUtils;

import com.zaltatro.fm.preference.AppPreferences;

public class SearchHistory {
    
    private static final String SEPARATOR = ",";
    private static final int HISTORY_COUNT = 10;
    
    /**
     * Reloaded from preferences at the start of each call.
     */
    private static String cachedHistory ;
    
    public static void addHistory(String word) {
    	cachedHistory = AppPreferences.getInstance().getSearchHistoryString();
    	String[] array = cachedHistory.split(SEPARATOR);
    	boolean found = false;
    	for (int i = 0; i < array.length; i++) {
			String h = array[i];
			// Each copy of a repeated word is nulled here and the word is appended again below, so
			// it moves to the newest end: adding b to a,b,c, gives a,c,b,.
			if (h.equals(word)) {
				found = true;
				array[i] = null;
			}
		}
    	
    	// history full: drop the oldest entry
    	if (!found && array.length == HISTORY_COUNT) {
			// A new word needs a free slot, so dropping index 0 keeps the count at ten once it is
			// appended.
			array[0] = null;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	for (int j = 0; j < array.length; j++) {
    		String h = array[j];
    		if(h != null && h.length()>0){
    			sb.append(h + SEPARATOR);
    		}
		}
    	sb.append(word + SEPARATOR);
    	String ret = sb.toString();
    	cachedHistory = ret;
    	
    	AppPreferences.getInstance().setSearchHistoryString(ret);
    }
    
    public static void clearHistory() {
    	AppPreferences.getInstance().setSearchHistoryString("");
    }
    
    /** Returns the stored history, newest first. */
    public static String[] getHistory() {
    	String[] w;
    	cachedHistory = AppPreferences.getInstance().getSearchHistoryString();
    	if(TextUtils.isEmpty(cachedHistory)){
    		w = new String[0];
    	}else{
    		String[] array = cachedHistory.split(SEPARATOR);
    		w = new String[array.length];
    		int i = array.length - 1, j = 0;
    		// Reverses the split array; split discards the trailing empty piece, so a,c,b, gives
    		// b, c, a.
    		for (; i >= 0 && j < array.length; i--, j++) {
    			w[j] = array[i];
    		}
    	}
    	return w;
    }
}
