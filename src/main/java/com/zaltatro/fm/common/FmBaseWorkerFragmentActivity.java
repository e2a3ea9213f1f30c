/*
 * Common base for worker activities. It registers each instance with AppManager for its lifetime
 * and adds slide transitions. It shows a confirm dialog when an intent carries the weak-network
 * extra. It replaces the options menu with a popup. Registration happens in onCreate and is undone
 * in onDestroy, so both super calls must stay.
 */
package com.zaltatro.fm.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaltatro.fm.app.AppManager;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.views.ConfirmDialog;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;

import com.zaltatro.fm.util.AppUtils;
public abstract class FmBaseWorkerFragmentActivity extends
		BaseWorkerFragmentActivity {
	protected PopupWindow menuPopup;
	/**
	 * Not read anywhere in this class.
	 */
	protected boolean shouldShowMenu = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy; dropping either leaves AppManager's list stale.
		AppManager.getInstance().addActivity(this);
		try {
			// Looked up by reflection because getField only sees public fields. When the field is
			// absent, the exception is swallowed and no flag is added.
			java.lang.reflect.Field flag_needs_menu_key = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			this.getWindow()
					.addFlags(flag_needs_menu_key.getInt(null));
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchFieldException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	@Override
	public void finish() {
		// Despite its name, this check only gates the slide animations, here and in startActivity.
		if (isAnalyticsEnabled()) {
			AppUtils.slideOutToRight(this);
		}
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (isAnalyticsEnabled()) {
			AppUtils.slideInFromRight(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// Only the presence of the key matters; its value is never read.
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey(Keys.weakNetworkNotifyKey)) {

			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage("\u9177FM\u7f51\u7edc\u53d1\u751f\u53d8\u5316\uff0c \u4e3a\u4e86\u8282\u7701\u6d41\u91cf\uff0c\u64ad\u653e\u4e0b\u8f7d\u5df2\u6682\u505c");
			dialog.setCanceledOnTouchOutside(true);
			// build() is called before show(), after the message and cancel options are set.
			dialog.build();

			dialog.show();

		}

	}

	protected boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item so the options menu exists, which lets the menu key reach onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The popup is created once and reused; each menu press toggles it between shown and
		// dismissed.
		if (menuPopup != null) {
			if (menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				menuPopup.showAtLocation(menuPopup.getContentView(),
						Gravity.BOTTOM, 0, 0);
			}
		} else {
			menuPopup = DialogHelper.showMenuPopup(this);
			menuPopup.showAtLocation(menuPopup.getContentView(),
					Gravity.BOTTOM, 0, 0);
		}
		// Returning false stops the system options panel, so only the popup appears.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
