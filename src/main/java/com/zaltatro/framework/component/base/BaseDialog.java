package com.zaltatro.framework.component.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Abstract base; every subclass must supply a theme.
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
