/*
 * Reuses the confirm dialog with a layout that adds a hidden title bar, a message, a spinner and a
 * button bar, and switches between a loading state and a question state. Calling setContentView in
 * the constructor triggers the parent's onContentChanged, which binds the title and both buttons
 * with their click handlers, or throws if the layout lacks them. Both title setters reveal the
 * title bar.
 */
package com.zaltatro.fm.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.fm.R;

public class LoadingDialog extends ConfirmDialog2 {

	protected View titleBar = null;
	protected TextView contentText = null;
	protected ProgressBar progressBar = null;
	protected LinearLayout bottomBar = null;
	
	private LinearLayout contentRoot = null;

	public LoadingDialog(Activity context) {
		super(context);
		setContentView(R.layout.common_dialog_layout);
		titleBar = findViewById(R.id.common_dialog_title_bar);
		titleBar.setVisibility(View.GONE);
		contentText = (TextView)findViewById(R.id.common_dialog_content_text);
		progressBar = (ProgressBar)findViewById(R.id.dialog_loading);
		bottomBar = (LinearLayout)findViewById(R.id.dialog_bottom_bar);
		contentRoot = (LinearLayout)findViewById(R.id.content_root_view);
		setCanceledOnTouchOutside(true);
	}
	
	public void setOkText(String text){
		okBtn.setText(text);
	}
	
	public void setCancelText(String text){
		cancelBtn.setText(text);
	}
	
	public void setOkListener(View.OnClickListener listener) {
		okListener = listener;
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}
	
	public void setTitleText(String text) {
		titleBar.setVisibility(View.VISIBLE);
		titleText.setText(text);
	}
	
	@Override
	public void setTitle(int reId) {
		titleBar.setVisibility(View.VISIBLE);
		titleText.setText(reId);
	}

	public void setContentText(String text) {
		contentText.setText(text);
	}
	
	/**
	 * When loading is on, the spinner shows, the buttons hide, the content is centred, and a
	 * non-null text replaces the message. When it is off, this is reversed, the content aligns
	 * top-left, and the message is left as it was. Nothing happens if no spinner was found.
	 */
	public void setLoading(boolean loading, String text) {
		if (progressBar != null) {
			if (loading) {
				progressBar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.GONE);
				contentRoot.setGravity(Gravity.CENTER);
				if(text!=null){
					setContentText(text);
				}
			} else {
				progressBar.setVisibility(View.GONE);
				bottomBar.setVisibility(View.VISIBLE);
				contentRoot.setGravity(Gravity.TOP | Gravity.LEFT);
			}
		}
	}

}
