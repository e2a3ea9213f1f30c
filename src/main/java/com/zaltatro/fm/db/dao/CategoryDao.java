/*
 * Builds two fixed lists of Category objects from app resources rather than from the database: a
 * primary list and a secondary list. Each list is put together by index. The name, key and type
 * come from parallel resource arrays, and the background drawable comes from an array held in
 * code. The resource arrays are read when an instance is constructed, and getInstance constructs
 * it once.
 */
package com.zaltatro.fm.db.dao;

import android.content.Context;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.ContextHolder;

import java.util.ArrayList;

public class CategoryDao extends ContextHolder<Category>{
    
    private static CategoryDao instance;
    public CategoryDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Throws
     * IllegalArgumentException while the application instance is still null.
     */
    public static synchronized CategoryDao getInstance() {
        if(instance==null){
            BaseApplication appContxt = KugouFMApplication.getInstance();
            if (appContxt == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new CategoryDao(appContxt);
        }
        return instance;
    }
    
    /**
     * The length of the names array sets how many primary categories are built.
     */
    private String[] itemNames = KugouFMApplication.getInstance().getResources()
            .getStringArray(R.array.category_item_name1);
    private int[] itemKeys = KugouFMApplication.getInstance().getResources()
            .getIntArray(R.array.category_key_name1);
    /**
     * Drawables are matched to category_item_name1 by index. Keys, types and this array must be at
     * least as long as the names, or getPrimaryCategories throws ArrayIndexOutOfBoundsException.
     */
    private Integer[] bgDrawables = new Integer[] { R.drawable.category_hot_bg,
            R.drawable.category_music_bg, R.drawable.category_news_bg, 
            R.drawable.category_location_bg, R.drawable.category_country_bg,
            R.drawable.category_place_bg };

    private int[] itemTypes = KugouFMApplication.getInstance().getResources()
            .getIntArray(R.array.category_type_name1);
    
    /**
     * Second set of parallel arrays, used by getSecondaryCategories. bgDrawables2 pairs with
     * category_item_name2 by index, under the same length rule as the primary set.
     */
    private String[] itemNames2 = KugouFMApplication.getInstance().getResources()
            .getStringArray(R.array.category_item_name2);
    private int[] itemKeys2 = KugouFMApplication.getInstance().getResources()
            .getIntArray(R.array.category_key_name2);
    private Integer[] bgDrawables2 = new Integer[] {R.drawable.category_recreation_bg,
    		R.drawable.category_sex_bg,R.drawable.category_life_bg,
    		R.drawable.category_traffic_bg,R.drawable.category_foreign_language_bg,
    		R.drawable.category_netradio_bg,R.drawable.category_finance_bg,
    		R.drawable.category_sports_bg};
    private int[] itemTypes2 = KugouFMApplication.getInstance().getResources()
            .getIntArray(R.array.category_type_name2);

    public ArrayList<Category> getPrimaryCategories() {
        ArrayList<Category> categories = new ArrayList<Category>();
        // Index i ties the four arrays together. For example, the third name gets the third key,
        // the third type and category_news_bg. A new list is built on every call.
        for (int i = 0; i < itemNames.length; i++) {
            Category category = new Category();
            category.setCategoryName(itemNames[i]);
            category.setCategoryId(itemKeys[i]);
            category.setBackgroundResId(bgDrawables[i]);
            category.setType(itemTypes[i]);
            categories.add(category);
        }
        return categories;
    }
    
    public ArrayList<Category> getSecondaryCategories() {
        ArrayList<Category> categories = new ArrayList<Category>();
        // Same pairing for the secondary set, so the first name gets category_recreation_bg.
        for (int i = 0; i < itemNames2.length; i++) {
            Category category = new Category();
            category.setCategoryName(itemNames2[i]);
            category.setCategoryId(itemKeys2[i]);
            category.setBackgroundResId(bgDrawables2[i]);
            category.setType(itemTypes2[i]);
            categories.add(category);
        }
        return categories;
    }
}
