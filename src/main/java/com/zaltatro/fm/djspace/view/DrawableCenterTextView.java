/*
 * A TextView that centers its left compound drawable and its text together as one block, by
 * shifting the canvas before the normal drawing runs.
 */
package com.zaltatro.fm.djspace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
    
    public DrawableCenterTextView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    public DrawableCenterTextView(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    public DrawableCenterTextView(Context context){
        super(context);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables=getCompoundDrawables();  
        if(drawables!=null){  
            Drawable drawableLeft=drawables[0];  
            if(drawableLeft!=null){  
                float textWidth= getPaint().measureText(getText().toString());  
                int drawablePadding= getCompoundDrawablePadding();  
                int drawableWidth= 0;  
                drawableWidth= drawableLeft.getIntrinsicWidth();  
                // The block is the text's one-line width plus the drawable and its padding; e.g.
                // width 300, text 100, drawable 24, padding 8 gives 132, so the drawing shifts
                // right by 84. Without a left drawable nothing shifts.
                float bodyWidth= textWidth+drawableWidth+drawablePadding;
                canvas.translate((getWidth()-bodyWidth)/2, 0);
            }  
        }  
        super.onDraw(canvas);
    }
            
}
