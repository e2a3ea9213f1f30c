/*
 * Supplies the ViewPager with one program list per page, using programMap.size() minus 2 as the
 * page count. Each page is a ViewSwitcher that holds a ListView. Switchers are cached and reused
 * by page key, and every time a page is instantiated its ListView gets a new ChannelListAdapter.
 * Page 3 highlights selectedIndex, and the list is scrolled to either that item or to
 * scrollPosition on highlightPage. getItemPosition forces every page to be rebuilt on
 * notifyDataSetChanged.
 */
package com.zaltatro.fm.play;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.zaltatro.fm.R;
import com.zaltatro.fm.entry.ProgramEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public class ChannelPagerAdapter extends PagerAdapter {
    private WeakHashMap<Integer, ViewSwitcher> switcherCache = new WeakHashMap<Integer, ViewSwitcher>();
    private ChannelListHolder holder;
    private ChannelListAdapter channelAdapter;// 节目列表的适配器
    private HashMap<Integer, ArrayList<ProgramEntry>> programMap;// 所有节目数据
    public Context context;
    private int selectedIndex;
    private int pageCount; // 这里决定着要创建几个listView.
    private AdapterView.OnItemClickListener itemClickListener;
    private int channelType;// 频道类型
    private int highlightPage;// 需要定位的页面
    private int scrollPosition;// 需要定位的节目的position
    private boolean firstLoad;

    public ChannelPagerAdapter(Context context, HashMap<Integer, ArrayList<ProgramEntry>> switcherlist, int channelType, int highlightPage, int scrollPosition) {
        programMap = switcherlist;
        // programMap needs at least three entries, because pageCount 0 makes the modulo in
        // instantiateItem throw ArithmeticException.
        pageCount = programMap.size() - 2;
        this.context = context;
        this.channelType = channelType;
        this.highlightPage = highlightPage;
        this.scrollPosition = scrollPosition;
        this.firstLoad = true;
    }

    @Override
    public int getCount() {
        return programMap != null ? (programMap.size() - 2) : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions wrap onto the data. For example, with pageCount 5, position 7 gives index 2
        // and loads programMap.get(2).
        int index = position % pageCount;
        ViewSwitcher switcher = null;
        // With exactly two pages, the cache is keyed by position instead of index. Position 3 then
        // gets its own switcher even though it still shows the data at index 1.
        if (pageCount != 2) {
            switcher = switcherCache.get(index);
        } else {
            switcher = switcherCache.get(position);
        }
        if (switcher == null) {
            switcher = createSwitcher();
            holder = new ChannelListHolder();
            holder.listView = (ListView) switcher.findViewById(R.id.all_list);
            switcher.setTag(holder);
            if (pageCount != 2) {
                switcherCache.put(index, switcher);
            } else {
                switcherCache.put(position, switcher);
            }
        } else {
            holder = (ChannelListHolder) switcher.getTag();
        }
        ArrayList<ProgramEntry> programList = programMap.get(index);
        channelAdapter = new ChannelListAdapter(context, programList, channelType);
        // Only position 3 highlights selectedIndex. Every other page passes -1, so no row is
        // highlighted.
        if (position == 3) {
            channelAdapter.setSelectedIndex(selectedIndex);// 高亮选中的节目
        } else {
            channelAdapter.setSelectedIndex(-1);// 不高亮
        }
        holder.listView.setOnItemClickListener(itemClickListener);
        holder.listView.setAdapter(channelAdapter);
        // A scrollPosition of -1 means scrolling follows selectedIndex on page 3. Otherwise the
        // list follows scrollPosition on highlightPage. Either way the list is set two rows above
        // the target. For example, selectedIndex 10 calls setSelection(8). The scroll only happens
        // when the list has more than 4 items and the target is above 3.
        if (scrollPosition == -1) {
            // listView 滚动到选中的地方
            if (position == 3 && channelAdapter.getCount() > 4 && selectedIndex > 3) {
                holder.listView.setSelection(selectedIndex - 2);
                firstLoad = false;
            }
        } else {
            if (position == highlightPage && channelAdapter.getCount() > 4 && scrollPosition > 3) {
                holder.listView.setSelection(scrollPosition - 2);
                firstLoad = false;
            }
        }
        // A cached switcher may still be attached to the container. Removing it first prevents
        // addView from throwing on a view that already has a parent.
        container.removeView(switcher);
        container.addView(switcher);
        return switcher;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // More than three pages removes the cached switcher for the wrapped index. Exactly two
        // pages removes the object passed in. With three pages nothing is removed.
        if (pageCount > 3) {
            int index = position % pageCount;
            container.removeView(switcherCache.get(index));
        } else if (pageCount == 2) {
            container.removeView((View) obj);
        }
    }

    private ViewSwitcher createSwitcher() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View entry = inflater.inflate(R.layout.channel_list_item, null);
        ViewSwitcher sw = (ViewSwitcher) entry.findViewById(R.id.viewSwitcher);
        return sw;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the ViewPager to destroy and recreate every page when notifyDataSetChanged is
        // called.
        return POSITION_NONE;
    }

    public void setHighlightPage(int highlightPage) {
        this.highlightPage = highlightPage;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public static class ChannelListHolder {
        ListView listView;
    }
}
