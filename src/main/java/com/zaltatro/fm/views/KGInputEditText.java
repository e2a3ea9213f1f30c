/*
 * Builds a text field from an inflated layout holding a left icon, an EditText, a clear icon, an
 * arrow icon and a right label, and configures it from InputEditText XML attributes. The
 * constructor reads visibility flags, hint, text, colours, text size, background, password mode
 * and a maximum length, then attaches a length filter, a TextWatcher and a focus listener. Tapping
 * the clear icon empties the field. The icon's visibility is recomputed from the isShowClearIcon
 * flag, focus and whether there is text. The maximum length is measured with getByteLength, where
 * some characters weigh two units.
 */
package com.zaltatro.fm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;

public class KGInputEditText extends RelativeLayout{

	private ImageView leftIcon;
	private EditText editText;
	private ImageView cleanIcon;
	private ImageView arrowIcon;
	private TextView rightText;
	private Context context;
	private boolean leftIconVisible;
	private boolean arrowVisible;
	private boolean rightTextVisible;
	private boolean cleanVisible;
	/**
	 * Root inflated from the input_layout attribute; initViews looks up all the child views inside
	 * it.
	 */
	View layoutView;
    boolean passwordMode;
    int textColor ;
	int hintColor ; 
	/**
	 * Optional callback, called on every focus change after the clear icon has been updated.
	 */
	private OnFocusChangeCallback focusListener;
	
	
	public KGInputEditText(Context context) {
		this(context ,null);
	}
	public KGInputEditText(Context context,AttributeSet attrs) {
		this(context ,attrs , 0);
	}
	public KGInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.InputEditText);  
		int resId = ta.getResourceId(R.styleable.InputEditText_input_layout, R.layout.kg_input_edittext);
		layoutView = LayoutInflater.from(this.context).inflate(resId, null);
	    addView(layoutView);
		// Must run after inflation and before the set*Visible calls below, which use the child
		// views.
		initViews();
		leftIconVisible = ta.getBoolean(R.styleable.InputEditText_isShowLeftIcon, false);
		arrowVisible = ta.getBoolean(R.styleable.InputEditText_isShowArrowIcon, false);
		cleanVisible = ta.getBoolean(R.styleable.InputEditText_isShowClearIcon, false);
		rightTextVisible = ta.getBoolean(R.styleable.InputEditText_isShowRightText, false);
		setLeftIconVisible(leftIconVisible);
		setCleanIconVisible(cleanVisible);
		setArrowVisible(arrowVisible);
		setRightTextVisible(rightTextVisible);
		String hint = ta.getString(R.styleable.InputEditText_android_hint);
		if(!TextUtils.isEmpty(hint)){
			editText.setHint(hint);
		}
        String text = ta.getString(R.styleable.InputEditText_android_text);
        // With no initial text the clear icon is hidden even when isShowClearIcon is true.
        if(!TextUtils.isEmpty(text)){
        	editText.setText(text);
        }else {
			cleanIcon.setVisibility(View.GONE);
		}
        // Hides the clear icon on a field that cannot take focus, overriding setCleanIconVisible
        // above.
        if(!editText.isFocusable()){
        	cleanIcon.setVisibility(View.GONE);
        }
		rightText.setText(ta.getString(R.styleable.InputEditText_right_text));
		textColor = ta.getColor(R.styleable.InputEditText_android_textColor, Color.parseColor("#848484"));
		editText.setTextColor(textColor);
		hintColor = ta.getColor(R.styleable.InputEditText_android_textColorHint, Color.parseColor("#FFA7A7A7"));
		editText.setHintTextColor(hintColor);
		// Read as pixels, so setTextSize uses COMPLEX_UNIT_PX to avoid scaling the size again.
		int textsize = ta.getDimensionPixelOffset(R.styleable.InputEditText_android_textSize, this.context.getResources().getDimensionPixelSize(R.dimen.textLargeSize));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		setBackgroundResource(ta.getResourceId(R.styleable.InputEditText_android_background, R.color.transparent));
		leftIcon.setImageResource(ta.getResourceId(R.styleable.InputEditText_left_icon, R.color.transparent));
		setPasswordMode(ta.getBoolean(R.styleable.InputEditText_android_password, false));
		cleanIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	    
		editText.addTextChangedListener(textWatcher);
		// Limit in getByteLength units, 64 when unset; it is read before ta.recycle, after which
		// no attribute may be read.
		int maxLength = ta.getInt(R.styleable.InputEditText_android_maxLength, 64);
		ta.recycle();
		final int lhm = maxLength;
		// filter is overridden completely, so the LengthFilter's own character count is not used.
		// Example with a limit of 64: pasting "ab" into a field that weighs 63 keeps only "a".
		InputFilter[] filters={new InputFilter.LengthFilter(lhm){
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
									Spanned dest, int dstart, int dend) {
							int destLength = (int) KGInputEditText.getByteLength(dest.toString());
							int sourceLength = (int) KGInputEditText.getByteLength(source.toString());
							if(destLength + sourceLength > lhm ){
								source = truncateToLength(source, lhm, destLength);
							}
				            else if(source.length()<1&&(dend-dstart)>=1)
				               source=dest.subSequence(dstart, dstart);  
				        		return source;
					}
		}} ;
		editText.setFilters(filters);  
		
		editText.setOnFocusChangeListener(focusChangeHandler);
	}
	
	/**
	 * Returns the longest prefix that keeps the total within lhm, or the whole of source if it all
	 * fits. Example: with lhm 64, 60 units present and source "abcdef", it gives "abcd". With
	 * 64 units already present it gives "".
	 */
	private CharSequence truncateToLength(CharSequence source , int lhm,int max){
		for (int i = 0; i < source.length(); i++) {
			CharSequence newSource = source.toString().substring(0, i);
			// Weighs newSource plus one more character; the first overflow returns newSource.
			if (KGInputEditText.getByteLength(source.toString().substring(0, i + 1)) + max > lhm) {
				return newSource;
			}
		}
		return source;
	}
	
	/**
	 * Weighs a string one char at a time: a char inside the pattern's range counts 2 and any other
	 * counts 1. Example: "ab" weighs 2, and "ab" plus one char in the range weighs 4.
	 */
	public static double getByteLength(String str) {
		double len = 0;
		for (int i = 0; i < str.length(); i++) {
			String tmp = str.substring(i, i + 1);
			if (tmp.matches("[\u4e00-\u9fa5]")) {
				len += 2;
			} else {
				len += 1;
			}
		}
		return Math.ceil(len);
	} 
	
	private OnFocusChangeListener focusChangeHandler = new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			 // The icon shows only when the field has focus, the flag is set and there is text.
			 if (hasFocus) {
				 if (!cleanVisible || TextUtils.isEmpty(editText.getText())) {  
					 cleanIcon.setVisibility(View.GONE);
			        } else {  
			        	cleanIcon.setVisibility(View.VISIBLE);
			        } 
			    } else {  
		        	cleanIcon.setVisibility(View.GONE);
			    } 
			 if(focusListener != null){
				 focusListener.onFocusChanged(v, hasFocus);
			 }
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit; with the flag off, the icon is left as it is.
			if (cleanVisible) {  
		        if (!TextUtils.isEmpty(editText.getText())) {  
		        	cleanIcon.setVisibility(View.VISIBLE);
		        } else {  
		        	cleanIcon.setVisibility(View.GONE);  
		        }  
		    }
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private void initViews() {
		leftIcon = (ImageView)  layoutView.findViewById(R.id.input_left_ic);
		editText = (EditText) layoutView.findViewById(R.id.input_edt);
		cleanIcon = (ImageView) layoutView.findViewById(R.id.input_clean_img); 
		arrowIcon = (ImageView)layoutView.findViewById(R.id.input_arrow_img);
		rightText = (TextView)layoutView.findViewById(R.id.input_right_text);
	}
	
	/**
	 * Runs alongside the internal watcher that drives the clear icon.
	 */
	public void addTextWatcher(TextWatcher t){
		editText.addTextChangedListener(t);
	}
	
	public ImageView getCleanIcon() {
		return cleanIcon;
	}

	public ImageView getArrowIcon() {
		return arrowIcon;
	}
	
	public EditText getEditText() {
		return editText;
	}

	/**
	 * Only swaps the reference these methods use; the watcher, filters and focus listener stay on
	 * the inflated EditText, and the new field is not added to the layout.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	
	public void setLeftIconVisible(boolean leftIconVisible) {
		this.leftIconVisible = leftIconVisible;
		leftIcon.setVisibility(leftIconVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setRightTextVisible(boolean show){
		this.rightTextVisible = show;
		rightText.setVisibility(rightTextVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Shows or hides the icon at once whatever the text; later edits and focus changes recompute
	 * it from the flag.
	 */
	public void setCleanIconVisible(boolean cleanVisible) {
		this.cleanVisible = cleanVisible;
		cleanIcon.setVisibility(cleanVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setArrowVisible(boolean arrowVisible) {
		this.arrowVisible = arrowVisible;
		// Guards against a custom layout without input_arrow_img.
		if(arrowIcon != null ) {
			arrowIcon.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setPasswordMode(boolean passwordMode) {
		this.passwordMode = passwordMode;
		// Replaces the whole input type on each call with the text class plus the password or
		// normal variation.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | (passwordMode ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL) );
	}
    
	public void setText(String str){
		editText.setText(str);
	}
	public String getText(){
		// Returns "" when editText is null, as after setEditText(null).
		return editText != null ? editText.getText().toString() : "";
	}

	@SuppressLint("NewApi")
	@Override
	public void setEnabled(boolean enabled) {
		// Above SDK 10 the img_01 view is shown while disabled; super.setEnabled is not called, so
		// only the inner views change state.
		if(Build.VERSION.SDK_INT > 10 ){
			layoutView.findViewById(R.id.img_01).setVisibility(enabled == false ? View.VISIBLE : View.GONE);
		}
		editText.setEnabled(enabled);
		cleanIcon.setEnabled(enabled);
		arrowIcon.setEnabled(enabled);
	}
	
	public void setFocusChangeListener(OnFocusChangeCallback callback){
		this.focusListener = callback;
	}
	
	public void setHint(String str){
		// Null or empty hints are ignored, so this cannot clear a hint.
		if(!TextUtils.isEmpty(str)){
			editText.setHint(str);
		}
	}
	
	public interface OnFocusChangeCallback{
		void onFocusChanged(View v, boolean hasFocus);
	}
}
