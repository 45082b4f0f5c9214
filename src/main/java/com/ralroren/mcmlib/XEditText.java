/*
 * A tap on the right icon goes to the listener. Any other touch is handled as normal EditText
 * input.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText whose right drawable (a clear icon) is a button: a tap on it calls the listener with
 * this view.
 */
public class XEditText extends EditText {

	public interface DrawableRightListener {
		void onDrawableRightClick(View view);
	}

	private DrawableRightListener mRightListener = null;

	public XEditText(Context context) {
		super(context);
	}

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableRightListener(DrawableRightListener l) {
		mRightListener = l;
		// Indices 0 to 3 are left, top, right and bottom. Only index 2 is replaced, and only when
		// it is empty, so a right icon set in the layout is kept.
		Drawable[] d = getCompoundDrawables();
		if (d[2] == null)
			setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), d[3]);
	}

	/** Input for a time of day, such as 08:30. */
	public void setInputTime() {
		setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// The hit test covers the right padding plus the icon's width. For example, a width of
		// 300, padding of 10 and an icon 40 wide accept x ≥ 250. The test runs only on ACTION_UP.
		if (mRightListener != null && right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			mRightListener.onDrawableRightClick(this);
			// Returning true consumes the tap, so the cursor does not move and the keyboard does
			// not open.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
