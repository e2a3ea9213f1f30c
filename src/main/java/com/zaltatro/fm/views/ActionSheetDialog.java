package com.zaltatro.fm.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zaltatro.fm.R;

/** A sheet of actions (the caller's view) along the bottom of the screen, full width. */
public class ActionSheetDialog extends Dialog {

	private ActionSheetDialog(Context context) {
		super(context, R.style.mydialog);
	}

	public static ActionSheetDialog create(Context context, View content) {
		ActionSheetDialog dialog = new ActionSheetDialog(context);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
