/*
 * Abstract list adapter base that keeps the Context given to its constructor, so subclasses can
 * inflate rows and reach their host.
 */
package com.zaltatro.fm.programinfo;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashSet;

public abstract class BaseContextAdapter extends BaseAdapter {
    protected Context context;  
    private int pageSize=10;
    private HashSet<String> seenKeys=new HashSet<String>();

    
    public BaseContextAdapter(Context context) {
        super();
        this.context = context;
    }


}
