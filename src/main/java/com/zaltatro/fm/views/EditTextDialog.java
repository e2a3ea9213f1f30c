/*
 * Input dialog whose confirm action comes from the caller through setSureClickListener; the cancel
 * label and a touch outside only dismiss it. A text watcher clears the field whenever its whole
 * content is a single space or a single line break, so neither can be entered into an empty field.
 */
package com.zaltatro.fm.views;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.framework.component.base.BaseDialog;

public class EditTextDialog extends BaseDialog {

	protected View titleView = null;
	protected EditText editText = null;
	private TextView sureText,cancelText;
	
	public EditTextDialog(Activity context) {
		super(context);
		setContentView(R.layout.edittext_dialog);
		titleView = findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.edit_text);
		 cancelText=(TextView) findViewById(R.id.cancelTxt);
		 sureText=(TextView) findViewById(R.id.sureTxt);
		 setCanceledOnTouchOutside(true);
		 
		 editText.addTextChangedListener(new  TextWatcher(){

			 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
		
				if(s.toString().equals(" ")){
					editText.setText("");
				}else if(s.length()==1){				
					if(s.charAt(0)=='\n'){
						editText.setText("");
					}
				}
			}			 
		 });
		 
		
		 // Field initializers run before this constructor body, so dismissListener is already set
		 // at this point.
		 cancelText.setOnClickListener(dismissListener);
	}
	
	
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EditTextDialog.this.dismiss();
		}
	};
	
	public void setSureClickListener(View.OnClickListener listener){
		sureText.setOnClickListener(listener);
	}
	

	public String getInputText(){
		return editText.getText().toString();
	}
	
	/**
	 * text must not be null, because its length is used to place the cursor after the last
	 * character.
	 */
	public void setInputText(String text){
		editText.setText(text);
		editText.setSelection(text.length());
	}
	
 


}
