package com.zaltatro.fm.views;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.framework.component.base.BaseDialog;

/** Shown while an upload runs: a spinner and a line of text. */
public class UploadProgressDialog extends BaseDialog {
	private ProgressBar progressBar;
	private TextView tipView;

	public UploadProgressDialog(Context context) {
		super(context);
		setContentView(R.layout.upload_progress_dialog);
		progressBar = (ProgressBar) findViewById(R.id.dialog_loading);
		tipView = (TextView) findViewById(R.id.dialog_content);
	}

	/** showProgress false leaves the text alone, e.g. for a result. */
	public void setTip(boolean showProgress, String tip) {
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		tipView.setText(tip);
	}
}
