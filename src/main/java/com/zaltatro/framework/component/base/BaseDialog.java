package com.zaltatro.framework.component.base;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.fm.R;

/**
 * Abstract base; a subclass supplies a theme or takes the plain dialog style.
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		this(context, R.style.mydialog);
	}

	public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
