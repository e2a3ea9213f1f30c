package com.zaltatro.fm.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zaltatro.fm.R;

/** A centred dialog around the caller's view; a tap outside closes it. */
public class LoadingDialog2 extends Dialog {

	private LoadingDialog2(Context context) {
		super(context, R.style.mydialog);
	}

	public static LoadingDialog2 create(Context context, View content) {
		LoadingDialog2 dialog = new LoadingDialog2(context);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
