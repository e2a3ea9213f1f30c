/*
 * Feeds ChatInfo entries to a two-column grid of cards. The constructor works out itemWidth once
 * from the screen width. getView sizes each cover from that width and chooses between the
 * placeholder image and the room's own cover.
 */
package com.zaltatro.fm.djspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.chat.ChatInfo;
import com.zaltatro.fm.util.DisplayUtil;

import java.util.List;

/**
 * The live list's cards, two a row: the room's cover (itemWidth wide, 80/142 as high), its topic,
 * and its anchor and listeners; a "coming soon" card (forecast -1) shows only its words.
 */
public class ChatInfoAdapter extends BaseAdapter {

	private final Context context;
	private List<ChatInfo> chatInfos;
	/**
	 * Set only in the constructor from the screen width at that time.
	 */
	public int itemWidth;

	public ChatInfoAdapter(Context context, List<ChatInfo> chatInfos) {
		this.context = context;
		this.chatInfos = chatInfos;
		// The screen width less 30dp of spacing, halved. If dpToPx(30) is 90 on a 1080px screen,
		// that gives (1080 - 90) / 2 = 495.
		itemWidth = (context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dpToPx(30)) / 2;
	}

	public void setData(List<ChatInfo> chatInfos) {
		this.chatInfos = chatInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Needs a non-null list, unlike OnlineUsersAdapter's count.
		return chatInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return chatInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_info, parent, false);
		}
		ChatInfo info = chatInfos.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.chat_info_image);
		// The float division keeps precision: 495 / 142f * 80 is about 278.9, giving 278. Integer
		// division would give 3 * 80 = 240.
		cover.getLayoutParams().height = (int) (itemWidth / 142f * 80);
		((TextView) convertView.findViewById(R.id.chat_info_topic)).setText(info.topic);
		TextView anchor = (TextView) convertView.findViewById(R.id.chat_info_anchor);
		// A missing anchor also falls back to the placeholder, so nick_name is never read from
		// null.
		if (info.forecast == -1 || info.anchor == null) {
			cover.setImageResource(R.drawable.banner);
			// Cleared so that a reused card does not keep the previous room's anchor line.
			anchor.setText("");
		} else {
			ImageLoaderHelper.displayImage(info.img_url, cover, null, context);
			anchor.setText(info.anchor.nick_name + "  " + info.listener_cnt + "人");
		}
		return convertView;
	}
}
