/*
 * Shows the province categories from the database in a grid and opens a channel screen for the
 * tapped one. onActivityCreated loads the list and sorts it by ascending total. It drops the last
 * entry before handing the list to the adapter, and if the query fails, bundled data is unpacked
 * and the query retried. On a click the channel screen either reuses radio entries already held by
 * the application object, when they were fetched no more than fifteen minutes earlier, or loads
 * from the database, in which case a new fetch time is recorded.
 */
package com.zaltatro.fm.radio;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.CategoryDao2;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.ZipExtractor;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.zaltatro.fm.vitamio.player.RadioEntry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProvincesFragment extends TrackedComponent implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridViewWithHeaderAndFooter gridView;
	private AreaAdapter provinceAdapter;
	private FragmentActivity activity;
	private ImageView backButton;
	private TextView titleView;
	
	/**
	 * Orders by ascending getTotal and returns 0 for equal totals, so an entry with the largest
	 * total ends up last.
	 */
	Comparator<Category> provinceComparator = new Comparator<Category>() {
		@Override
		public int compare(Category lhs, Category rhs) {
			return lhs.getTotal() > rhs.getTotal() ? 1 : (lhs.getTotal() < rhs.getTotal() ? -1 : 0);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_provinces, container, false);
		gridView = (GridViewWithHeaderAndFooter)view.findViewById(R.id.gridview_provinces);
		backButton = (ImageView) view.findViewById(R.id.common_title_back_image);
	    titleView = (TextView) view.findViewById(R.id.common_title_txt);
	    titleView.setText("省市台");
		gridView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		ArrayList<Category> provinces = loadProvinces(1);
		// After sorting, removing the last element drops an entry with the largest total; a null
		// or empty list is passed on unchanged.
		if(provinces != null && provinces.size() > 0) {
			provinces.remove(provinces.size() - 1);
		}
		if(TextUtils.isEmpty(AppPreferences.getInstance().getUserProvince())){
		}
		provinceAdapter = new AreaAdapter(activity,provinces);
		// spacer so the last rows are not hidden behind the play bar
		View placeholderView = LayoutInflater.from(activity).inflate(R.layout.play_bar_height_view,null);
		// The spacer takes the play bar's height, with the dimension truncated to whole pixels.
		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) activity.getResources().getDimension(R.dimen.height_common_play_bar));
		placeholderView.setLayoutParams(params);
		gridView.addFooterView(placeholderView);
		gridView.setAdapter(provinceAdapter);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
	}

	private ArrayList<Category> loadProvinces(int index) {
		ArrayList<Category> provinces;
		try {
			// Any exception from the query or the sort is treated as missing data.
			provinces = CategoryDao2.getInstance().queryAll();
			Collections.sort(provinces, provinceComparator);
		} catch (Exception e) {
			// restore the bundled data and query again
			FileUtils.makeDirs(StorageUtils.getResourceDir(getActivity()));
			ZipExtractor zipExtractor = new ZipExtractor();
			InputStream inputStream = StorageUtils.openAsset(getActivity(), "source.zip");
			String storagePath = StorageUtils.getResourceDir(getActivity());
			// Unpacks the asset archive into the resource directory; if the retried query also
			// throws, the exception leaves this method.
			zipExtractor.unzip(inputStream, storagePath + "/", null);
			provinces = CategoryDao2.getInstance().queryAll();
			Collections.sort(provinces, provinceComparator);
		}
		return provinces;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Category category = null;
		if(parent.equals(gridView)) {
			category = provinceAdapter.getCategory(position);
			// Type 1 is set on the category before it is passed to the channel screen.
			category.setType(1);
		}
		if(category == null) {
			return;
		}
		// The label keys the fetch timestamp; a category without one opens nothing.
		final String fromTag = category.getLabel();
		if(fromTag == null) {
			return;
		}
		ChannelFragment channelFragment = new ChannelFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("category", category);
		channelFragment.setArguments(bundle);
		long now = System.currentTimeMillis();
		long last = KugouFMApplication.getInstance().getLastTime(fromTag);
		ArrayList<RadioEntry> array = KugouFMApplication.getInstance().getRadioEntries(category.getFullKey());
		// Reuse needs a non-empty cached list and a last fetch at most 15 * 60 * 1000 = 900000 ms
		// ago; a fetch ten minutes ago gives 600000, which passes.
		if(array != null && array.size() != 0 && (now - last <= 15 * 60 * 1000)) {
			int nimgCount = 0;
			if(array != null) {
				for (RadioEntry e : array) {
					// Entries with an empty extra field are counted; more than three of them makes
					// the channel screen fetch images.
					if(TextUtils.isEmpty(e.getExtra())) {
						nimgCount++;
					}
				}
			}
			if(nimgCount > 3) {
				channelFragment.setNeedImages(true);
			}
			channelFragment.setFromDb(false);
		} else {
			// Records the fetch time under the label, the same key read above, so another click
			// within fifteen minutes can reuse entries cached under the full key.
			KugouFMApplication.getInstance().putLastTime(category.getLabel(), now);
			channelFragment.setFromDb(true);
		}
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Sets the enter, exit, pop-enter and pop-exit animations; adding to the back stack lets
		// back return to this grid.
		transaction.setCustomAnimations(R.anim.activity_r2m_slide, R.anim.activity_m2r_slide, R.anim.activity_r2m_slide,
				R.anim.activity_m2r_slide);
		transaction.replace(R.id.third_fragment_root, channelFragment, ChannelFragment.class.getSimpleName()).addToBackStack((String) null).commit();
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.common_title_back_image:
            if (getActivity() != null) {
                // Pops the back stack, then removes this fragment in a separate transaction;
                // nothing happens once the fragment is detached from its activity.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
            break;

        default:
            break;
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing start and end are paired between onResume and onPause under the same page
		// name.
		com.umeng.analytics.MobclickAgent.onPageStart("ProvincesFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("ProvincesFragment");
	}

}
