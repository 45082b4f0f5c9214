/*
 * Button that centres its left compound drawable and text together. Each draw measures their
 * combined width, turns the remaining width into right padding, and shifts the canvas by half of
 * it.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterButton extends Button {

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }   

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }    

    public DrawableCenterButton(Context context) {
        super(context);
    }    

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the left drawable is handled; without one, the button draws normally.
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];    
            if (drawableLeft != null) {    
                float textWidth = getPaint().measureText(getText().toString());    
                int drawablePadding = getCompoundDrawablePadding();    
                int drawableWidth = 0;    
                drawableWidth = drawableLeft.getIntrinsicWidth();    
                float bodyWidth = textWidth + drawableWidth + drawablePadding;    
                // For example, width 200, text 60, drawable 20 and padding 8 give a body of 88,
                // and 200 - 88 = 112. Negative results are clamped to 0.
                int left = (int) (getWidth() - bodyWidth);
                if(left<0){
                	left=0;
                }
                // The right padding narrows the content area to about the body width, so the text
                // sits next to the drawable before the shift.
                setPadding(0, getPaddingTop(), left, getPaddingBottom()); 
                // The content is shifted right by half of that value, 56 in the example.
                canvas.translate(left/2, 0);// 画布整体平移
            }    
        }   

        super.onDraw(canvas);
    }    
}
