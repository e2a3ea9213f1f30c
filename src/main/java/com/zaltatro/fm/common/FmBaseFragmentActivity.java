/*
 * Activity base whose only addition is a slide animation after each finish and startActivity.
 * Subclasses can switch the animation off through shouldAnimateTransition.
 */
package com.zaltatro.fm.common;

import android.content.Intent;
import android.os.Message;

import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;

import com.zaltatro.fm.util.AppUtils;
public class FmBaseFragmentActivity extends BaseWorkerFragmentActivity {

    @Override
    protected void handleWorkerMessage(Message msg) {
    }

    @Override
    public void finish() {
        super.finish();
        // The animation call comes after super.finish() so it applies to the transition finish
        // starts.
        if (shouldAnimateTransition()) {
            AppUtils.slideOutToRight(this);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (shouldAnimateTransition()) {
            AppUtils.slideInFromRight(this);
        }
    }

    /**
     * Subclasses return false to get the default system transition on both paths.
     */
    protected boolean shouldAnimateTransition() {
        return true;
    }

}
