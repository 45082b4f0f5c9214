/*
 * Absolute layout that never intercepts touch events, so touches go on to its child views as
 * usual. Dispatch and its own touch handling are left to AbsoluteLayout.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

public class TouchAbsLayout extends AbsoluteLayout {

	public TouchAbsLayout(Context context) {
		super(context);
	}
	public TouchAbsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public TouchAbsLayout(Context context, AttributeSet attrs,
            int defStyle) {
		super(context, attrs, defStyle);
	}
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returning false keeps this layout from taking over a gesture that its children are handling.
     */
    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev) {
	    MotionEventCompat.getActionMasked(ev);
		// 不拦截事件，交由子视图处理
		return false;
     } 
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }    
}
