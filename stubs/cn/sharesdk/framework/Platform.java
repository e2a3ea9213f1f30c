/*
 * Stand-in for ShareSDK's Platform. share() hands the text and link to Android's share sheet and
 * tells the listener: complete once the sheet is up, error when no app on the device can take
 * it. authorize() signs in with the platform, a service that cannot be had here: it ends in
 * onError, unless a test's own call (setAccountForTest) names the account it signs in.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private final Context context;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private static volatile String[] accountForTest;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		String text = params.text == null ? "" : params.text;
		String link = params.url != null ? params.url : params.titleUrl;
		if (link != null && !text.contains(link)) {
			text = TextUtils.isEmpty(text) ? link : text + " " + link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (send.resolveActivity(context.getPackageManager()) == null) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new ActivityNotFoundException("no app can share to " + name));
			}
			return;
		}
		Intent chooser = Intent.createChooser(send, params.title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public void authorize() {
		authorize(null);
	}

	/** Only for tests: the account (token, user id, name, icon, gender) authorize() signs in; null refuses. */
	public static void setAccountForTest(String... account) {
		accountForTest = account;
	}

	public void authorize(String[] permissions) {
		String[] account = accountForTest;
		if (listener == null) {
			return;
		}
		if (account == null) {
			listener.onError(this, ACTION_AUTHORIZING,
					new UnsupportedOperationException(name + " sign-in is not available"));
			return;
		}
		db.set(account[0], account[1], account[2], account[3], account[4]);
		listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** What to share; the platforms' own ShareParams are this. */
	public static class ShareParams {
		String title;
		String text;
		String titleUrl;
		String url;
		String imagePath;
		String imageUrl;
		String site;
		String siteUrl;
		int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
