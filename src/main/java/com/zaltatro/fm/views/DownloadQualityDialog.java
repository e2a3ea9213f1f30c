/*
 * Lets the user choose a high or a standard download quality, held as 1 or 0 in the quality field.
 * Tapping either label moves the check mark and writes the choice straight to AppPreferences. What
 * the download button does is set entirely by the caller through setDownloadClickListener, which
 * can then read getQuality. setQuality picks the starting marks from a mode code; it works only
 * after the constructor, because the views are looked up there.
 */
package com.zaltatro.fm.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.AppPreferences;

public class DownloadQualityDialog extends Dialog  {
	
	
	private Button downloadBtn, cancelBtn;
	private Context context;
	private TextView highText, standardText;
	private ImageView highSelected, standardSelected;
	
	/**
	 * 1 means high and 0 means standard. It stays 0 until a label is tapped or setQuality assigns
	 * it.
	 */
	private int quality;
	
	

	public DownloadQualityDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		
		 initViews();
	}

	

	
	public void initViews(){
		setContentView(R.layout.download_acoustic_layout);
		
		 downloadBtn=(Button) findViewById(R.id.download_btn);
		 cancelBtn=(Button) findViewById(R.id.download_cancel_btn);
		 highText=(TextView) findViewById(R.id.high_acoustic_txt);
		 highSelected=(ImageView) findViewById(R.id.high_has_selected);
		 standardText=(TextView) findViewById(R.id.standard_acoustic_txt);
		 standardSelected=(ImageView) findViewById(R.id.standard_has_selected);
		 
		 setCanceledOnTouchOutside(true);
		 
		 highText.setOnClickListener(new View.OnClickListener()   {

			@Override
			public void onClick(View arg0) {				
				quality=1;
				highSelected.setVisibility(View.VISIBLE);
				standardSelected.setVisibility(View.GONE);
				AppPreferences.getInstance().setDownloadAcoustic(quality);
			}
			 
		 });
		 
 standardText.setOnClickListener(new View.OnClickListener()   {

			@Override
			public void onClick(View arg0) {		
				
				quality=0;
				highSelected.setVisibility(View.GONE);
				standardSelected.setVisibility(View.VISIBLE);
				AppPreferences.getInstance().setDownloadAcoustic(quality);				
			}			 
		 });
 
 cancelBtn.setOnClickListener(new View.OnClickListener()   {

	@Override
	public void onClick(View arg0) {	
		dismiss();
	}		 
 });


	}
	
	
	
	public void setHighText(String value){
		 // The resource string is a format pattern that takes the value. The same text, after a
		 // fixed prefix, also becomes the accessibility description.
		 String txt = String.format(context.getResources().getString(R.string.high_acoustic), value);
		 highText.setText(txt);
		 highText.setContentDescription("选择下载"+txt);
	}
	

	
	public void setStandardText(String value){
		String txt = String.format(context.getResources().getString(R.string.standard_acoustic), value);
		standardText.setText(txt);
		standardText.setContentDescription("选择下载"+txt);
	}
	
	
	public void setDownloadClickListener(View.OnClickListener listener){
		downloadBtn.setOnClickListener(listener);
	}
	
	
	public int getQuality(){
		return quality;
	}
	
	
	/**
	 * Passing false stops clicks and greys the text. Passing true makes the label clickable again
	 * but leaves any grey colour in place.
	 */
	public void setHighEnabled(boolean enable){
		highText.setClickable(enable);
		if(!enable){
			highText.setTextColor(Color.GRAY);
		}
	}
	
	
	public void setStandardEnabled(boolean enable){
		standardText.setClickable(enable);
		if(!enable){
			standardText.setTextColor(Color.GRAY);
		}
	}
	
	
	
	/**
	 * Mode 1 clears both marks and makes the download button unclickable, and quality is left as
	 * it was. Mode 2 marks high and sets 1. Mode 3 marks standard and sets 0. Mode 4 restores the
	 * stored preference: 0 shows standard and any other value shows high. Any other code changes
	 * nothing.
	 */
	public void setQuality(int quality){
		switch(quality){
		case 1:
			standardSelected.setVisibility(View.GONE);
			highSelected.setVisibility(View.GONE);
			downloadBtn.setClickable(false);
			break;
		case 2:
			standardSelected.setVisibility(View.GONE);
			highSelected.setVisibility(View.VISIBLE);
			this.quality=1;
			break;
		case 3:
			standardSelected.setVisibility(View.VISIBLE);
			highSelected.setVisibility(View.GONE);
			this.quality=0;
			break;
		case 4:
			this.quality=AppPreferences.getInstance().getDownloadAcoustic();
			if(this.quality==0){
				standardSelected.setVisibility(View.VISIBLE);
				highSelected.setVisibility(View.GONE);
			}else{
				standardSelected.setVisibility(View.GONE);
				highSelected.setVisibility(View.VISIBLE);
			}						
			break;
		}		
	}

}
