/*
 * Builds a dialog in code: a numeric field that takes decimals and a confirm button. On confirm
 * the text is parsed as a double. A positive amount dismisses the dialog and goes to
 * callback.selectAmount; empty, unparsable, zero or negative input keeps the dialog open and does
 * nothing.
 */
package com.zaltatro.fm.pay;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltatro.framework.component.base.BaseDialog;

/** Asks for a tip amount of the user's own; a positive one goes to the callback. */
public class OtherAmountDialog extends BaseDialog {

	public OtherAmountDialog(Activity activity, final RewardCallback callback) {
		super(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);
		// 16dp of padding in pixels, truncated, e.g. 48 at density 3.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);
		final EditText input = new EditText(activity);
		input.setHint("输入打赏的酷币数");
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		root.addView(input);
		Button confirm = new Button(activity);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double amount;
				try {
					amount = Double.parseDouble(input.getText().toString());
				} catch (NumberFormatException e) {
					// Empty or malformed text counts as 0, which the check below rejects.
					amount = 0;
				}
				if (amount > 0) {
					dismiss();
					callback.selectAmount(amount);
				}
			}
		});
		root.addView(confirm);
		setContentView(root);
	}
}
