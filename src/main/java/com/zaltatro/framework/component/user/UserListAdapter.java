/*
 * Shows saved account names, each row with its name and a delete icon. The icon's click passes the
 * row's position to an ItemClickListener. The adapter keeps the very List the caller passed, so
 * removeUser changes the caller's list too.
 */
package com.zaltatro.framework.component.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;

import java.util.List;

/** The saved accounts under the login name field; a row's delete icon reports its position. */
public class UserListAdapter extends BaseAdapter {

	public interface ItemClickListener {
		void onItemClick(int position);
	}

	private Context context;
	private List<String> users;
	private ItemClickListener itemClickListener;

	public UserListAdapter(Context context, List<String> users) {
		this.context = context;
		this.users = users;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public String getUser(int position) {
		return users.get(position);
	}

	public void removeUser(int position) {
		users.remove(position);
		// Redraws the rows so that their positions match the shortened list.
		notifyDataSetChanged();
	}

	/**
	 * Inflating a new row needs the context, so call this only once the list will no longer be
	 * drawn.
	 */
	public void release() {
		itemClickListener = null;
		context = null;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after removeUser.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kg_login_userlist_layout_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(users.get(position));
		// A new listener is set on every bind, so a recycled row reports its current position, not
		// the one it was inflated for.
		convertView.findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before a listener is set, or after release, are ignored.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
}
