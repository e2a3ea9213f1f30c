/*
 * Activity base for screens with the shared title bar. After the layout is set, it finds the back
 * button, title text, right text and bar container. Each of these is optional, and it routes
 * clicks to two overridable hooks.
 */
package com.zaltatro.fm.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;

public abstract class FmBaseCommonTitleFragmentActivity extends
        FmBaseWorkerFragmentActivity {
    /**
     * Null until onContentChanged finds R.id.common_title_bar, and stays null if the layout has no
     * such view.
     */
    protected ViewGroup titleBar = null;
    protected TextView rightTextView;
    private TextView titleTextView;
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Runs after setContentView, so this is the first point where the title views can be found.
     * Calling setTitleText earlier has no effect.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Every lookup tolerates absence, so layouts without the title bar still work.
        backImageView = (ImageView) this
                .findViewById(R.id.common_title_back_image);
        if (backImageView != null) {
            // The listener fields are set during construction, so they are non-null by the time
            // this runs.
            backImageView.setOnClickListener(backClickListener);
        }
        titleTextView = (TextView) this.findViewById(R.id.common_title_txt);
        rightTextView = (TextView) this.findViewById(R.id.commen_right_text);
        if (rightTextView != null) {
            rightTextView.setOnClickListener(rightClickListener);
        }
        titleBar = (ViewGroup) this.findViewById(R.id.common_title_bar);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    protected void setTitleText(String titleText) {
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
    }
    protected void setRightText(String titleText) {
        if (rightTextView != null) {
            // Forces the view visible, so the layout can keep the right text hidden until a
            // subclass supplies it.
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(titleText);
        }
    }
    /**
     * Empty by default; subclasses override it to react to the right text.
     */
    protected void onTitleRightClick() {
    };
    /**
     * Default back behaviour closes the screen; override it to intercept back clicks in the title
     * bar.
     */
    protected void onTitleBackClick() {
        finish();
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onTitleBackClick();
        }
    };
    private View.OnClickListener rightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onTitleRightClick();
        }
    };
}
