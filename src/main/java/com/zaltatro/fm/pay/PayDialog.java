/*
 * Builds an insufficient-balance message whose sure button opens MyWealthActivity for a recharge
 * and whose cancel button only closes it. update rewrites the text, so a dialog already shown can
 * take a new balance and amount.
 */
package com.zaltatro.fm.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.fm.mycenter.MyWealthActivity;
import com.zaltatro.fm.views.dialog.MessageDialog;

import java.text.DecimalFormat;

/**
 * Says the ku-coin balance is too small for a tip (reward) or a purchase, and offers the
 * recharge screen.
 */
public class PayDialog extends MessageDialog {
	/**
	 * At most one decimal with trailing zeros dropped: 12.26 shows as 12.3 and 10.0 as 10.
	 */
	private final DecimalFormat format = new DecimalFormat("#0.#");

	public PayDialog(final Activity activity, double remain, double amount, boolean reward) {
		super(activity);
		update(remain, amount, reward);
		setSureButton("去充值", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				activity.startActivity(new Intent(activity, MyWealthActivity.class));
			}
		});
		setCancelButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void update(double remain, double amount, boolean reward) {
		// reward picks the verb: 打赏 for a tip, 购买 for a purchase.
		setContent("余额不足\n您的余额：" + format.format(remain) + "酷币，" + (reward ? "打赏" : "购买") + "需要："
				+ format.format(amount) + "酷币");
	}
}
