/*
 * Reads channels through a content URI, turns each row into a RadioEntry, then groups and sorts
 * the entries for display. queryChannels maps cursor columns onto entry fields and can add a limit
 * query parameter. It goes through QueryHelper, so a query that throws triggers that class's
 * recovery path. getChannelsByCategory filters by category key in weight order, stores a section
 * letter in each entry's summary, and sorts the result with RadioEntryComparator.
 */
package com.zaltatro.fm.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.contract.CategoryChannelContract;
import com.zaltatro.fm.util.PinyinHelper;
import com.zaltatro.fm.util.RadioEntryComparator;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelDao extends ContextHolder<RadioEntry>{

    private static ChannelDao instance;

    public ChannelDao(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation from the application instance. Throws IllegalArgumentException if
     * that instance is null.
     */
    public static synchronized ChannelDao getInstance() {
        if(instance==null){
            BaseApplication appContxt = KugouFMApplication.getInstance();
            if (appContxt == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new ChannelDao(appContxt);
        }
        return instance;
    }

    /**
     * A limit of 0 or less adds nothing. A positive limit such as 20 gives a URI ending in
     * ?limit=20, and applying it is left to the provider.
     */
    public List<RadioEntry> queryChannels(String selection, String[] selectionArgs, String sortOrder, int Limit) {
        Uri uri = CategoryChannelContract.uri;
        if(Limit>0){
            uri = uri.buildUpon()
                    .appendQueryParameter("limit", Limit+"")
                    .build();
        }
        // Null when the query failed even after recovery; an empty list is then returned.
        Cursor cursor = QueryHelper.queryWithRecovery(context, uri, null, selection,
                selectionArgs, sortOrder);
        List<RadioEntry> channelDatas = new ArrayList<RadioEntry>();
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RadioEntry radioData = new RadioEntry();
                radioData.setId(cursor.getLong(cursor.getColumnIndexOrThrow("channel_key")));
                radioData.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("channel_name")));
                // The category key is carried in the entry's count field and weight in its pos
                // field. Level 2 is set on every entry built here.
                radioData.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("category_key")));
                radioData.setLevel(2);
                String hz = cursor.getString(cursor.getColumnIndexOrThrow("hz"));
                if (!TextUtils.isEmpty(hz)) {
                    // Keeps only the text before the first space, e.g. '97.4 MHz' becomes '97.4'.
                    radioData.setTag(hz.split(" ")[0]);
                }
				radioData.setPos(cursor.getInt(cursor.getColumnIndexOrThrow("weight")));
                channelDatas.add(radioData);
                cursor.moveToNext();
            }
            cursor.close();
            return channelDatas;
        }
        return channelDatas;
    }

    /**
     * 根据分类查询对应的频道
     *
     * @param categoryKey 分类的 key
     * @return 按分组字母排序后的频道列表
     */
    public ArrayList<RadioEntry> getChannelsByCategory(int categoryKey) {
        ArrayList<RadioEntry> channelList = new ArrayList<RadioEntry>(); // 用来返回
        String selection = "category_key = ? ";
        String[] selectionArgs = new String[] { String.valueOf(categoryKey) };
        String sortOrder = "weight asc ";
        List<RadioEntry> query = queryChannels(selection, selectionArgs, sortOrder, 0);
        // The cast holds because queryChannels always builds an ArrayList.
        channelList = (ArrayList<RadioEntry>) query;
        channelList = assignSectionLetters(channelList);
        // Sorting happens after section letters are set and replaces the weight order from the
        // query.
        Collections.sort(channelList, new RadioEntryComparator());
        return channelList;
    }

    /**
     * Stores a one-character section in each entry's summary. An ASCII letter is upper-cased.
     * Otherwise the section is the upper-cased first letter of the character's pinyin, or '#' when
     * that is not A-Z. The list is changed in place and returned.
     */
    private ArrayList<RadioEntry> assignSectionLetters(ArrayList<RadioEntry> channelList) {
        // 循环遍历，字母取大写作为分组，汉字取第一个拼音字母，其余为 #
        for (int i = 0; i < channelList.size(); i++) {
            try {
                // 取得第一个字
                String firstWord = channelList.get(i).getTitle().substring(0, 1);
                // 判断第一个字是否为字母
                if (firstWord.matches("[a-zA-Z]")) {
                    // 如果为字母，直接取第一个字母作为分组
                    channelList.get(i).setSummary(firstWord.toUpperCase());
                } else {
                    // 不为字母
                    // 取汉字第一个拼音首字母作为分组
                    PinyinHelper pinyinHelper = PinyinHelper.getInstance();
                    String convertToSpell = pinyinHelper.toPinyin(firstWord);
                    // Default section, kept when the pinyin lookup returns null.
                    String firstLetter = "#";
                    if (convertToSpell != null) {
                        firstLetter = convertToSpell.substring(0, 1).toUpperCase();
                    }
                    // Any result outside A-Z falls back to '#'.
                    if (firstLetter.matches("[A-Z]")) {
                        channelList.get(i).setSummary(firstLetter);
                    } else {
                        channelList.get(i).setSummary("#");
                    }
                }
            } catch (Exception e) {
                // A null or empty title, or an empty pinyin string, throws inside the try and
                // lands here with '#'. The remaining entries are still processed.
                channelList.get(i).setSummary("#");
                e.printStackTrace();
            }
        }
        return channelList;
    }
}
