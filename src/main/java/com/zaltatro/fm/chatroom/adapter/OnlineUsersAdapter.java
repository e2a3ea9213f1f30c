/*
 * Binds a list of OnlineUserlist entries to list rows. setData swaps the list and redraws. getView
 * reuses or inflates a row, then sets its nickname, avatar and anchor badge (shown when is_anchor
 * is 1).
 */
package com.zaltatro.fm.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.chat.OnlineUserlist;

import java.util.List;

/** A live room's listeners: avatar and nickname, the anchor marked as such. */
public class OnlineUsersAdapter extends BaseAdapter {

	private final Context context;
	private List<OnlineUserlist> users;

	public OnlineUsersAdapter(Context context, List<OnlineUserlist> users) {
		this.context = context;
		this.users = users;
	}

	public void setData(List<OnlineUserlist> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as no rows.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against the parent for its layout params but is not attached;
			// the list attaches it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_online_user, parent, false);
		}
		OnlineUserlist user = users.get(position);
		((TextView) convertView.findViewById(R.id.nick_name)).setText(user.nick_name);
		// Visibility is set in both cases because a reused row may still show the badge from its
		// last user.
		convertView.findViewById(R.id.online_user_anchor).setVisibility(user.is_anchor == 1 ? View.VISIBLE : View.GONE);
		ImageLoaderHelper.displayImage(user.img_url, (ImageView) convertView.findViewById(R.id.online_user_image), null, context);
		return convertView;
	}
}
