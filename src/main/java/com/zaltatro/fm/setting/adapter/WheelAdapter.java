/*
 * Turns a string array into centred grey text rows of fixed height for a TosGallery wheel picker.
 * Rows are padded by a quarter of the screen width on the left or the right, chosen by alignStart,
 * which shifts the text off centre toward one side.
 */
package com.zaltatro.fm.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.setting.wheel.TosGallery;
import com.zaltatro.fm.setting.wheel.WheelTextView;
import com.zaltatro.fm.util.StorageUtils;

import com.zaltatro.fm.util.AppUtils;
public class WheelAdapter extends BaseAdapter {
    String[] items = null;
    private Context context;
    /**
     * Starts as 33 dp and is converted to pixels in the constructor, so it holds pixels from then
     * on.
     */
    int itemHeight = 33;
    private boolean alignStart = true;
    private int screenWidth;
    private int sidePadding;

    public WheelAdapter(Context context, String[] items) {
        this.context = context;
        this.itemHeight = AppUtils.dpToPx(context, this.itemHeight);
        this.items = items;
        this.screenWidth = StorageUtils.getScreenSize(context)[0];
        // A quarter of the screen width; for example, 270 px on a screen 1080 px wide.
        sidePadding = (int) (screenWidth / 4f);
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns a newly built view rather than the string at that position.
        return this.createView(position);
    }

    /**
     * Read only when a view is first created, so it must be set before the wheel builds its rows
     * to take effect.
     */
    public void setAlignStart(boolean alignStart) {
        this.alignStart = alignStart;
    }

    public View createView(int position) {
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;

        if (convertView == null) {

            textView = new WheelTextView(this.context);
            textView.setLayoutParams(new TosGallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            // Size 20 in scaled pixels, the default unit of setTextSize.
            textView.setTextSize(20);
            textView.setTextColor(Color.GRAY);
            if(alignStart){
                textView.setPadding(sidePadding, 0, 0, 0);
            }else{
                textView.setPadding(0, 0, sidePadding, 0);
            }

            // Centring applies inside the padding, so the text sits in the middle of the remaining
            // three quarters of the width.
            textView.setGravity(Gravity.CENTER);

            convertView = textView;
        } else {
            // A recycled view keeps its original padding; only its text is updated.
            textView = (WheelTextView) convertView;
        }

        String content = items[position];

        textView.setText(content);
        return convertView;
    }
}
