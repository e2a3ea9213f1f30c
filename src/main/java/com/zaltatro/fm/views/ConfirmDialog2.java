package com.zaltatro.fm.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.framework.component.base.BaseDialog;

/**
 * Base for dialogs with a title and ok and cancel buttons. Either button closes the dialog after
 * its handlers run.
 */
public class ConfirmDialog2 extends BaseDialog {

	private Bundle resultBundle;
	private DialogCallback callback;

	/**
	 * The title TextView. The content view must contain a TextView whose id
	 * attribute is "R.id.common_dialog_title_text".
	 */
	protected TextView titleText;

	/**
	 * A button, which identifier is "R.id.common_dialog_btn_ok", and it must be
	 * set on your content view.
	 */
	protected Button okBtn;
	
	/**
	 * A button, which identifier is "R.id.common_dialog_btn_cancel", and it
	 * must be set on your content view.
	 */
	protected Button cancelBtn;
	
	private LinearLayout okLayout;
	private LinearLayout cancelLayout;
	/**
	 * Handles clicks on the cancel button.
	 */
	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// onDialogClosed and onCancel run only when a callback is set; cancelListener runs
			// regardless.
			if (callback != null) {
				onDialogClosed(resultBundle);
				callback.onCancel(resultBundle);
			}
			if (cancelListener != null)
				cancelListener.onClick(v);
			
			ConfirmDialog2.this.dismiss();
		}
	};

	/**
	 * Extra listener run when the cancel button was clicked.
	 */
	protected View.OnClickListener cancelListener = null;
	
	/**
	 * Called when the ok button was clicked. This method gets called before
	 * callback.onConfirm(resultBundle).
	 */
	protected void onOkClick(View view) {

	}

	/**
	 * This method will be called just before callback.onConfirm(resultBundle)
	 * or callback.onCancel(resultBundle).
	 */
	protected void onDialogClosed(Bundle resultBundle) {

	}
	
	protected View.OnClickListener okListener = null;
	
	/**
	 * Handles clicks on the ok button.
	 */
	private View.OnClickListener okClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The order is onOkClick, then onDialogClosed and onConfirm if a callback is set, then
			// okListener, then dismiss.
			onOkClick(v);

			if (callback != null) {
				onDialogClosed(resultBundle);
				callback.onConfirm(resultBundle);
			}
			if (okListener != null)
				okListener.onClick(v);

			ConfirmDialog2.this.dismiss();
		}
	};

	public ConfirmDialog2(Activity context) {
		super(context);
	}

	/**
	 * Looks up the required title and button views once the content is set.
	 */
	@Override
	public void onContentChanged() {
		// Runs on every setContentView, so a subclass layout without the title or either button
		// fails here with a RuntimeException. The two button wrappers are optional and may be
		// null.
		super.onContentChanged();

		titleText = (TextView) findViewById(R.id.common_dialog_title_text);
		if (titleText == null)
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is 'R.id.common_dialog_title_text'");

		okBtn = (Button) findViewById(R.id.common_dialog_btn_ok);
		if (okBtn == null)
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_btn_ok'");

		cancelBtn = (Button) findViewById(R.id.common_dialog_btn_cancel);
		if (cancelBtn == null)
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_btn_cancel'");
		
		okLayout = (LinearLayout) findViewById(R.id.common_dialog_btn_ok_ll);
		cancelLayout = (LinearLayout) findViewById(R.id.common_dialog_btn_cancel_ll);

		// Listeners are bound again on each content change, so new buttons get them too.
		okBtn.setOnClickListener(okClick);
		cancelBtn.setOnClickListener(cancelClick);
	}

	public interface DialogCallback {
		void onConfirm(Bundle resultBundle);
		void onCancel(Bundle resultBundle);
	}

}
