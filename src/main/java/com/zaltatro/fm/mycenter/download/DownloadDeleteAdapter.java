/*
 * Base list adapter for the delete screens: it stores a selectable flag and a SelectionListener
 * for subclasses to call when an item is picked. This class itself only stores both values.
 */
package com.zaltatro.fm.mycenter.download;

import android.widget.BaseAdapter;

public abstract class DownloadDeleteAdapter extends BaseAdapter {
    protected boolean selectable;
    protected SelectionListener listener;

    public boolean isSelectable() {
        return selectable;
    }
    
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    
    public interface SelectionListener {
        public void onItemSelected(Object item);
    }
}
