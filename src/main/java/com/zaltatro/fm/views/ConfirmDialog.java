package com.zaltatro.fm.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.framework.component.base.BaseDialog;

/**
 * Message with a confirm and a cancel button. By default both buttons close the dialog, and the
 * confirm listener runs after it closes; setPositiveButton/setNegativeButton put a listener of
 * their own on a button instead (it closes the dialog itself).
 */
public class ConfirmDialog extends BaseDialog {
	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
	private Button cancelButton;
	private View.OnClickListener confirmListener;

	public ConfirmDialog(Context context) {
		super(context);
		setContentView(R.layout.confirm_dialog);
		titleView = (TextView) findViewById(R.id.common_dialog_title_text);
		messageView = (TextView) findViewById(R.id.common_dialog_textview_content);
		confirmButton = (Button) findViewById(R.id.common_dialog_button_sure);
		cancelButton = (Button) findViewById(R.id.common_dialog_button_cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}

	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		confirmButton.setText(text);
		confirmButton.setOnClickListener(listener);
	}

	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		cancelButton.setText(text);
		cancelButton.setOnClickListener(listener);
	}

	/** Makes it a notice: only the confirm button stays. */
	public void build() {
		cancelButton.setVisibility(View.GONE);
	}
}
