/*
 * Lists live appointments read on the worker thread and lets the user cancel them row by row.
 * onActivityCreated posts MSG_LOAD to the worker. handleWorkerMessage then queries the DAO ordered
 * by numLiveTime ascending and sends the list back. onHandleMessage swaps it into the appointments
 * field on the UI thread. The inner adapter reads that field on every call, so replacing or
 * trimming the list and calling notifyDataSetChanged is enough to redraw.
 */
package com.zaltatro.fm.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.LiveAppointmentDao;
import com.zaltatro.fm.db.entity.LiveAppointment;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播预约: the live appointments kept in LiveAppointmentDao, soonest first; cancelling one drops
 * its alarm and row and tells the My tab ("update_liveappoint_datas").
 */
public class LiveAppointFragment extends TrackedComponent {
	private static final int MSG_LOAD = 1;
	/**
	 * Starts empty so the adapter has something to count before the first load returns.
	 */
	private List<LiveAppointment> appointments = new ArrayList<LiveAppointment>();
	private AppointAdapter adapter;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_appoint_layout, container, false);
		view.findViewById(R.id.common_title_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		emptyText = (TextView) view.findViewById(R.id.tip_txt);
		adapter = new AppointAdapter();
		((ListView) view.findViewById(R.id.live_appoint_content)).setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sendWorkerEmptyMessage(MSG_LOAD);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		Message message = new Message();
		message.what = MSG_LOAD;
		// Runs on the worker for any message, since MSG_LOAD is the only one posted. The sorted
		// rows travel back to the UI thread as the message's obj.
		message.obj = LiveAppointmentDao.getInstance().queryAppointments(null, null, "numLiveTime asc");
		sendMessage(message);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleMessage(Message msg) {
		if (msg.what == MSG_LOAD) {
			// The unchecked cast holds because handleWorkerMessage is the only sender of MSG_LOAD
			// with an obj, and it puts the DAO's list there.
			appointments = (List<LiveAppointment>) msg.obj;
			showAppointments();
		}
	}

	private void showAppointments() {
		adapter.notifyDataSetChanged();
		// The tip text shows only when no appointment is left, for example right after the last
		// one is cancelled.
		emptyText.setVisibility(appointments.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void cancelAppointment(LiveAppointment appointment) {
		// The alarm goes first, then the row leaves the shown list. The broadcast lets other
		// screens reload their appointment data.
		LiveAppointAlarmHelper.cancelAlarm(hostActivity, appointment);
		appointments.remove(appointment);
		showAppointments();
		hostActivity.sendBroadcast(new Intent("update_liveappoint_datas"));
	}

	private class AppointAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return appointments.size();
		}

		@Override
		public Object getItem(int position) {
			return appointments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(hostActivity).inflate(R.layout.live_appoint_list_item, parent, false);
			}
			final LiveAppointment appointment = appointments.get(position);
			((TextView) convertView.findViewById(R.id.live_name_txt)).setText(appointment.getAnchorName());
			((TextView) convertView.findViewById(R.id.notify_live_appoint_time)).setText(appointment.getTitle()
					+ " " + DateFormatUtils.formatTodayTomorrow(appointment.getAppointmentTime()));
			ImageLoaderHelper.displayImage(appointment.getCoverUrl(),
					(ImageView) convertView.findViewById(R.id.live_img), null, hostActivity);
			// Set on every bind because rows are recycled. It captures this row's appointment, so
			// a reused view cancels the right one.
			convertView.findViewById(R.id.cancel_timing_txt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelAppointment(appointment);
				}
			});
			return convertView;
		}
	}
}
