/*
 * A single shared popup lists the provinces from CategoryDao2, sorted by ascending total, with the
 * last one after sorting dropped. showAsDropDown clears the adapter's dismissing flag and redraws
 * before showing the popup. dismiss sets the flag, redraws, and closes the window 800 ms later,
 * ignoring further dismiss calls in the meantime. If the database read fails, the bundled
 * source.zip is extracted again and the read retried. The instance is built from the first Context
 * passed and kept in a static field, so later calls get that same window whatever context they
 * pass.
 */
package com.zaltatro.fm.radio;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.CategoryDao2;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.ZipExtractor;
import com.zaltatro.framework.component.base.BasePopupWindow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProvincePopupWindow extends BasePopupWindow {

	private  Context context;
	private View contentView;
	private ArrayList<Category> provinces;
	private ProvinceAdapter adapter;
	private ListView provinceList;
	private static ProvincePopupWindow instance = null;
	View anchorView;
	
	private boolean dismissing = false;
	
	/**
	 * 获取实例
	 * 
	 */
	public static ProvincePopupWindow getInstance(Context context) {
		if (instance == null) {
			instance = new ProvincePopupWindow(context);
		}
		return instance;
	}
	
	
	private ProvincePopupWindow(Context context) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.location_province_change, null);
		provinceList = (ListView) contentView.findViewById(R.id.location_province_change_list);
		provinces = loadProvinces();
		if(provinces!=null&&provinces.size()>0){
			// After the ascending sort, the removed element has the largest total: totals 3, 10
			// and 7 sort to 3, 7, 10, and the 10 is dropped.
			provinces.remove(provinces.size()-1);
		}
		adapter = new ProvinceAdapter(context, provinces);
		provinceList.setAdapter(adapter);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background lets touches outside the popup dismiss it on older platform
		// versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}
	
    @Override
	public void showAsDropDown(View anchor,int xoff, int yoff) {
    	this.anchorView = anchor;
    	adapter.setDismissing(false);
    	adapter.notifyDataSetChanged();
		super.showAsDropDown(anchor,xoff,yoff);
	}

	@Override
	public void dismiss() {
		// While the delayed close is pending, repeated dismiss calls do nothing.
		if(!dismissing){
			dismissing = true;
			adapter.setDismissing(true);
			adapter.notifyDataSetChanged();
			// close only after the list's exit animation has had time to run
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dismissing = false;
					// Calling the superclass dismiss skips this override, so the window actually
					// closes and no new delay is started.
					ProvincePopupWindow.super.dismiss();
				}
			}, 800);
		}
	}


	/**
	 * Orders by total, ascending. Collections.sort is stable, so provinces with equal totals keep
	 * the order queryAll returned.
	 */
	Comparator<Category> comparator = new Comparator<Category>() {

		@Override
		public int compare(Category lhs, Category rhs) {
			return compareCategories(lhs, rhs);
		}

		private int compareCategories(Category arg0, Category arg1) {
			if(arg0.getTotal() > arg1.getTotal()){
				return 1;
			}
			if(arg0.getTotal() < arg1.getTotal()){
				return -1;
			}
			return 0;
		}
		
	};
	
	/**
	 * If the second read or the unzip fails, the exception propagates out of the constructor.
	 */
	private ArrayList<Category> loadProvinces(){
		ArrayList<Category> provincesininit ;
		try {
			provincesininit = CategoryDao2.getInstance().queryAll();
			Collections.sort(provincesininit,comparator);
			
		} catch (Exception e) {
			// restore the bundled data from source.zip and read again
			FileUtils.delete(StorageUtils.getResourceDatabasePath(context));
			ZipExtractor zipExtractor=new ZipExtractor();
			InputStream is=StorageUtils.openAsset(context, "source.zip");
			String targetDirectory=StorageUtils.getResourceDir(context);
			zipExtractor.unzip(is, targetDirectory+"/", null);
			provincesininit = CategoryDao2.getInstance().queryAll();
			Collections.sort(provincesininit,comparator);
		}
		return provincesininit;
	}

}
