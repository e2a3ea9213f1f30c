/*
 * A RelativeLayout that, once inflated from XML, inflates an item layout into itself and sizes its
 * children so that three items fit across the screen. onFinishInflate computes a single item width
 * from the screen width minus two margin allowances. It applies that width to the name, count and
 * image views. onLayout then scales the name's text size to the view's measured width.
 */
package com.zaltatro.fm.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.AppUtils;

public class ContentItemOne extends RelativeLayout {

    /**
     * Computed in onFinishInflate and zero until then.
     */
    int itemWidth;

    ImageView coverView;

    TextView nameView;

    TextView countView;

    public ContentItemOne(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContentItemOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentItemOne(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Passing this as the root attaches the layout's children to this view, which the
        // findViewById calls below rely on. It runs only when the view comes from XML inflation.
        this.inflate(this.getContext(), R.layout.item_new_recommend_one, this);

        
        int itemMoreWidth = getContext().getResources().getDimensionPixelSize(R.dimen.recommand_sapce)
        + getContext().getResources().getDimensionPixelSize(R.dimen.dis_item_title_mar_left_and_right);
        // Worked example: screen width 1080 and an itemMoreWidth of 30 give (1080 - 60) / 3 = 340,
        // with integer division dropping any remainder.
        int screenWidth = AppUtils.getScreenWidth(this.getContext());
        // three items share the screen width
        itemWidth = ((screenWidth - itemMoreWidth * 2) / 3);
        
        nameView = (TextView) this.findViewById(R.id.top_playback_info_item_name);
        // The existing params are changed in place rather than reassigned.
        LayoutParams nameViewLayoutParams = (LayoutParams) nameView.getLayoutParams();
        nameViewLayoutParams.width = itemWidth;
        nameViewLayoutParams.height = LayoutParams.WRAP_CONTENT;
        
        countView = (TextView) this.findViewById(R.id.top_playback_info_item_listen_count);
        int countViewHight = this.getResources().getDimensionPixelSize(R.dimen.dis_item_grid_mark_mar_high);
        LayoutParams countViewLayoutParams = (LayoutParams) countView.getLayoutParams();
        countViewLayoutParams.width = itemWidth;
        countViewLayoutParams.height = countViewHight;

        coverView = (ImageView) this.findViewById(R.id.top_playback_info_item_img);
        // A fresh RelativeLayout.LayoutParams replaces the XML params, so any positioning rules
        // set in XML for the image are dropped. The image becomes a square of itemWidth by
        // itemWidth.
        LayoutParams layoutParams = new LayoutParams(itemWidth, itemWidth);

        coverView.setLayoutParams(layoutParams);

    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = this.getMeasuredWidth();
        // Text size in pixels is the measured width divided by 8.8. For example, a width of 352
        // gives 40 px. This runs on every layout pass.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(width/8.8));
        
    }

}
