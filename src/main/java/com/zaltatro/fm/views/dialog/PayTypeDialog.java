/*
 * Builds a bottom sheet of full-width, centred text rows, one per item in list order, and closes
 * it on a tap outside.
 */
package com.zaltatro.fm.views.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseDialog;

import java.util.List;

/** Lists the ways to pay, one row each; a tap runs that item's listener. */
public class PayTypeDialog extends BaseDialog {

	public PayTypeDialog(Activity context, List<PayTypeItem> items) {
		super(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xffffffff);
		// 48 dp in pixels, truncated: at density 1.5 this is 72 px, and at 2.0 it is 96 px.
		int rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		for (PayTypeItem item : items) {
			TextView row = new TextView(context);
			row.setText(item.name);
			row.setTextColor(0xff333333);
			row.setTextSize(16);
			row.setGravity(Gravity.CENTER);
			row.setOnClickListener(item.clickListener);
			list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		}
		setContentView(list);
		setCanceledOnTouchOutside(true);
		// Pins the dialog to the bottom of the screen and widens it to full width, with the height
		// following the rows.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
