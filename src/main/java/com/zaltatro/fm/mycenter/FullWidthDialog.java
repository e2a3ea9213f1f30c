/*
 * Wraps a caller-supplied view in a cancelable dialog styled FullScreenDialog, then sets the
 * window's x and y offsets to zero and its width to 80% of the first value returned by
 * StorageUtils.getScreenSize.
 */
package com.zaltatro.fm.mycenter;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.base.BaseDialog;

public class FullWidthDialog extends BaseDialog
{
  private Activity activity;

  public FullWidthDialog(Activity paramActivity, View paramView)
  {
    super(paramActivity, R.style.FullScreenDialog);
    this.activity = paramActivity;
    setContentView(paramView);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
    localLayoutParams.x = 0;
    localLayoutParams.y = 0;
    // The int cast truncates, so a first value of 1081 gives 864.8, stored as 864.
    localLayoutParams.width = ((int)(0.8D * StorageUtils.getScreenSize(paramActivity)[0]));
    // The edited attributes are written back here because changing the fetched copy alone does not
    // resize the window.
    getWindow().setAttributes(localLayoutParams);
  }
}
