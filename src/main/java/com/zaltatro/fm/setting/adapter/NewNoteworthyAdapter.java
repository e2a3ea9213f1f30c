/*
 * Binds each featured app to a row and matches it, by download URL, against the caller's list of
 * packages on the device to pick the button's state. A tap always reports to the worker first. It
 * then installs a finished package, starts a fetch when none exists, or does nothing more while
 * one is under way. Both lists belong to the caller, and a started fetch is appended to items
 * here.
 */
package com.zaltatro.fm.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.entry.NNAppEntity;
import com.zaltatro.fm.setting.NewNoteworthyActivity;
import com.zaltatro.fm.setting.model.NoteworthyItem;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.download.DownloadServiceClient;

import java.util.List;

/**
 * Rows of the featured-apps list: name, summary and version, and a button that installs an app
 * whose package is on the device or else fetches it (type 2, into the store's folder). Each tap
 * is reported to the worker as message 7 with the app's key.
 */
public class NewNoteworthyAdapter extends BaseAdapter {

	private final Context context;
	private final List<NNAppEntity> apps;
	private final List<NoteworthyItem> items;
	private final Handler workerHandler;
	private final NewNoteworthyActivity activity;

	public NewNoteworthyAdapter(Context context, List<NNAppEntity> apps, List<NoteworthyItem> items,
			Handler workerHandler, NewNoteworthyActivity activity) {
		this.context = context;
		this.apps = apps;
		this.items = items;
		this.workerHandler = workerHandler;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public NNAppEntity getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A linear scan by URL. Null means no package has been started for this app, and an item
	 * without a URL never matches.
	 */
	private NoteworthyItem itemOf(NNAppEntity app) {
		for (NoteworthyItem item : items) {
			if (item.url != null && item.url.equals(app.download_url)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.newnoteworthy_item, parent, false);
		}
		final NNAppEntity app = getItem(position);
		((TextView) convertView.findViewById(R.id.noteworthy_item_name)).setText(app.name);
		((TextView) convertView.findViewById(R.id.noteworthy_item_summary)).setText(app.summary + "  v" + app.version);
		final Button action = (Button) convertView.findViewById(R.id.noteworthy_item_action);
		final NoteworthyItem item = itemOf(app);
		if (item == null) {
			action.setText("下载");
		} else if (item.downloaded) {
			action.setText("安装");
		} else {
			action.setText("下载中 " + item.progress + "%");
		}
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workerHandler.obtainMessage(7, Integer.valueOf(app.app_key)).sendToTarget();
				if (item != null && item.downloaded) {
					StorageUtils.installApk(activity, item.filePath);
				} else if (item == null) {
					NoteworthyItem started = new NoteworthyItem();
					started.url = app.download_url;
					started.filePath = StoragePaths.MARKET_DIR + app.name + ".apk";
					// The item joins the shared list only when the download service accepts the
					// job, so a refused start leaves the button on 下载. After the refresh the row
					// reads 下载中 0%, since progress starts at zero.
					if (DownloadServiceClient.startDownloadWithBlock(started.url, started.filePath, 2, null)) {
						items.add(started);
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;
	}
}
