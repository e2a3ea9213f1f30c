package com.zaltatro.fm.share;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.dialog.MenuDialog;
import com.zaltatro.fm.entry.chat.RoomInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share sheet of the DJ sign-up page and the chat rooms: the user picks a platform and the
 * share SDK shares the text, link and image there.
 */
public class ShareHelper {

	private static ShareHelper instance;
	private static final String[] PLATFORMS = { SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, QQ.NAME };
	private static final int[] NAMES = { R.string.share_sina, R.string.share_weixin, R.string.share_friends,
			R.string.share_qq };

	/** Readies the share SDK for the activity whose layout root is shown under the sheet. */
	public static void init(Activity activity, View root) {
		ShareSDK.initSDK(activity);
		if (instance == null) {
			instance = new ShareHelper();
		}
	}

	public static ShareHelper getInstance() {
		return instance;
	}

	public void shareImage(Activity activity, boolean showSheet, String imageUrl) {
		show(activity, activity.getString(R.string.app_name), imageUrl, imageUrl);
	}

	/** A live room's title and topic with its page; a room not yet live is shared as a preview. */
	public void shareRoom(Activity activity, boolean showSheet, RoomInfo room, int roomId, boolean live) {
		String title = room == null ? "" : room.title;
		String text = (live ? "正在直播：" : "直播预告：") + title + (room == null || room.topic == null ? "" : " " + room.topic);
		show(activity, text, "http://share.radio.example/s/room/" + roomId, room == null ? null : room.img_url);
	}

	private void show(final Activity activity, final String text, final String url, final String imageUrl) {
		View view = LayoutInflater.from(activity).inflate(R.layout.share_dialog_layout, null);
		final MenuDialog dialog = MenuDialog.createMenuDialog(activity, view);
		String[] names = new String[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			names[i] = activity.getString(NAMES[i]);
		}
		GridView grid = (GridView) view.findViewById(R.id.share_gridview);
		grid.setAdapter(new ArrayAdapter<String>(activity, R.layout.share_dialog_gridview_item,
				R.id.share_dialog_item_text, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				Platform.ShareParams params = new Platform.ShareParams();
				params.setTitle(activity.getString(R.string.app_name));
				params.setText(text);
				params.setUrl(url);
				params.setImageUrl(imageUrl);
				params.setShareType(Platform.SHARE_WEBPAGE);
				ShareSDK.getPlatform(activity, PLATFORMS[position]).share(params);
				dialog.cancel();
			}
		});
		view.findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
