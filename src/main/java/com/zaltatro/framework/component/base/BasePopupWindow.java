/*
 * Abstract PopupWindow base that adds no behaviour; each constructor passes its arguments
 * unchanged to the matching PopupWindow constructor.
 */
package com.zaltatro.framework.component.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow() {
        super();
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(Context context) {
        super(context);
    }
    
}
