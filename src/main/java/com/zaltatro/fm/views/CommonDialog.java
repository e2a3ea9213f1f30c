/*
 * Shows a title, a message and two buttons from one fixed layout, and looks up the views once in
 * the constructor. The cancel button only dismisses. The confirm button runs the listener given to
 * setSureListener, if there is one, and then dismisses, so callers do not dismiss the dialog
 * themselves.
 */
package com.zaltatro.fm.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.framework.component.base.BaseDialog;

public class CommonDialog extends BaseDialog {
	
	private TextView contentText, titleText;
	private Button sureBtn,cancelBtn;
	/**
	 * Read when the button is clicked, so it can be set or replaced at any time before the user
	 * confirms.
	 */
	protected View.OnClickListener sureListener = null;

	public CommonDialog(Activity context) {
		super(context);
		setContentView(R.layout.newcommon_dialog_layout);					 
		sureBtn=(Button) findViewById(R.id.sureBtn);
		cancelBtn=(Button) findViewById(R.id.cancelBtn);	
		contentText=(TextView) findViewById(R.id.dialog_content);
		titleText=(TextView) findViewById(R.id.dialog_title);
		
		 cancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();			
			}			 
		 });		 
		 
		 sureBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				if(sureListener!=null){
					sureListener.onClick(v);
				}
				// Dismissal comes after the listener, so the listener runs while the dialog is
				// still open.
				CommonDialog.this.dismiss();
			}			 
		 });		 		
		 
	}
	
	public void setSureListener(View.OnClickListener listener) {
		sureListener = listener;
	}
	
	
	public void setContentGravity(int gravity){
		contentText.setGravity(gravity);
	}
	
	public void setTitleText(String text){
		titleText.setText(text);
	}
	
	public void setSureText(String text){
		sureBtn.setText(text);
	}
	public void setContentText(String text){
		contentText.setText(text);
	}
	
	public TextView getContentText(){
		return contentText;
	}

}
