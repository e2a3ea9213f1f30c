/*
 * Lists collected programs from a list of ShowInfo, where each entry's viewType picks the row
 * kind: 1 is a "节目" header, 2 is an empty-list hint, and any other value is a program row. Program
 * rows look up optional extras in programExtras by the show's key turned into a string. These
 * extras fill an episode line and a "+N" count. The setters only swap data and do not call
 * notifyDataSetChanged, so the list redraws only when the caller asks it to.
 */
package com.zaltatro.fm.setting.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.SubjectInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;

import com.zaltatro.fm.util.AppUtils;
public class CollectProgramAdapter extends BaseAdapter {

	private List<ShowInfo> showInfos;
	private Context context;
	private DisplayImageOptions imageOptions;

	/**
	 * Keyed by String.valueOf of a ShowInfo key. It stays null until setProgramExtras first runs,
	 * and getProgramView treats null as having no extras.
	 */
	HashMap<String, SubjectInfo> programExtras;

	public CollectProgramAdapter(Context context, List<ShowInfo> showInfos) {
		super();
		this.context = context;
		this.showInfos = showInfos;
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_program_small)
				.showImageForEmptyUri(R.drawable.default_program_small)
				.showImageOnFail(R.drawable.default_program_small)
				.cacheOnDisk(true).cacheInMemory(true).build();
	}

	public void setShowInfos(List<ShowInfo> showInfos) {
		this.showInfos = showInfos;
	}

	public List<ShowInfo> getShowInfos() {
		return showInfos;
	}

	/**
	 * Copies the entries into the adapter's own map, so later changes to the caller's map are not
	 * seen. The extras argument must not be null, since putAll throws on null.
	 */
	public void setProgramExtras(HashMap<String, SubjectInfo> extras) {
		if (programExtras == null) {
			programExtras = new HashMap<String, SubjectInfo>();
		} else {
			programExtras.clear();
		}
		programExtras.putAll(extras);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return showInfos != null && showInfos.size() > 0 ? showInfos.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return getShowInfo(i);
	}

	public ShowInfo getShowInfo(int pos) {
		return showInfos.get(pos);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getShowInfo(position).viewType;
		// 1：标题栏，2：无数据提示，其余为节目项
		if (type == 1) {
			return getHeadView(position, convertView, parent);
		} else if (type == 2) {
			return getNoDataView(position, convertView, parent);
		} else {
			return getProgramView(position, convertView, parent);
		}
	}

	/**
	 * Header and no-data rows are inflated fresh on each call and carry no tag, which
	 * getProgramView relies on to avoid reusing them as program rows.
	 */
	public View getHeadView(int pos, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_headview_layout, null);
		TextView txtView = (TextView) view.findViewById(R.id.common_head_title);
		txtView.setText("节目");
		return view;
	}

	public View getNoDataView(int pos, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.mine_fm_adapter_item_no_data, null);
		TextView txtView = (TextView) view.findViewById(R.id.mine_fm_item_no_data);
		txtView.setGravity(Gravity.CENTER);
		txtView.setText(context.getResources().getString(R.string.mine_collect_fm));
		return view;
	}

	public View getProgramView(int position, View convertView, ViewGroup parent) {
		ProgramViewHolder viewHolder = null;
		ShowInfo showInfo = showInfos.get(position);
		// A recycled header or no-data view has no tag, so it is dropped and a program layout is
		// inflated in its place.
		if (convertView == null || (convertView != null && convertView.getTag() == null)) {
			viewHolder = new ProgramViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_adapter, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.program_name);
			viewHolder.periodView = (TextView) convertView.findViewById(R.id.period_name);
			viewHolder.image = (RoundedImageView) convertView.findViewById(R.id.program_collect_img);
			viewHolder.addNumView = (TextView) convertView.findViewById(R.id.collect_add_d);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProgramViewHolder) convertView.getTag();
		}

		if (programExtras != null && programExtras.containsKey(String.valueOf(showInfo.getKey()))) {
			viewHolder.periodView.setVisibility(View.VISIBLE);
			SubjectInfo programExe = programExtras.get(String.valueOf(showInfo.getKey()));
			String period = programExe.getName();
			// Falls back to the description when the name is null or empty. If both are empty, the
			// line is hidden but keeps its space (INVISIBLE).
			if (period == null || period.length() <= 0) {
				period = programExe.getDescription();
			}
			if (period == null || period.length() <= 0) {
				viewHolder.periodView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.periodView.setText(period);
			}

			int mAddNum = programExe.getSortOrder();
			VoiceLog.debug("mAddNum--->" + mAddNum);
			// Only positive sort orders are shown; for example, 3 becomes "  +3". Zero or a
			// negative value hides the view.
			if (mAddNum > 0) {
				viewHolder.addNumView.setVisibility(View.VISIBLE);
				viewHolder.addNumView.setText("  +" + mAddNum);
			} else {
				viewHolder.addNumView.setVisibility(View.GONE);
			}

		} else {
			// Both views are reset here because a recycled row may still show another show's
			// extras.
			viewHolder.periodView.setVisibility(View.INVISIBLE);
			viewHolder.addNumView.setVisibility(View.GONE);
		}

		String showName = showInfo.getShowName();
		// Names longer than 14 characters are cut to the first 14 plus "...", so a 20-character
		// name becomes 17 characters. The name must not be null.
		if (showName.length() > 14) {
			showName = showName.substring(0, 14) + "...";
		}
		viewHolder.nameView.setText(showName);
		
		// Corner radius, border colour and border width are reapplied on every bind, in pixels
		// converted from 10 dp and 1 dp.
		viewHolder.image.setCornerRadius((float)AppUtils.dpToPx(context, 10));
		viewHolder.image.setBorderColor(0xFFC9C9C9);
		viewHolder.image.setBorderWidth((float) AppUtils.dpToPx(context,1));

		ImageLoaderHelper.displayImage(showInfo.getImgUrl(), viewHolder.image,
				imageOptions,context);
		return convertView;
	}

	class ProgramViewHolder {
		public RoundedImageView image;
		public TextView nameView;
		public TextView periodView;
		public TextView addNumView;
	}

}
