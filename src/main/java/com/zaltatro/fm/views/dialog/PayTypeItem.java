package com.zaltatro.fm.views.dialog;

import android.view.View;

/** One way to pay in PayTypeDialog: its label and what a tap on it does. */
public class PayTypeItem {
	public String name;
	public View.OnClickListener clickListener;
}
