/*
 * Builds its layout only when showMenu runs. The setters first collect items, colours, background,
 * cancel title and listener. showMenu then makes one button per item in a padded vertical panel,
 * adds the cancel button last and pins the window to the bottom. Items are only ever added, so
 * each showMenu call builds a new panel from every item added so far.
 */
package com.ralroren.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A menu of buttons that rises from the bottom of the screen, with a cancel button under them.
 * A click on an item closes the menu and reports the item's index.
 */
public class ActionSheet extends Dialog {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private final ArrayList<String> m_items = new ArrayList<String>();
	private String m_cancelTitle = null;
	private int m_textColor = Color.BLACK;
	private int m_cancelTextColor = Color.WHITE;
	private Drawable m_background = null;
	private MenuItemClickListener m_listener = null;

	public ActionSheet(Context context) {
		super(context);
		// This is done in the constructor because Android accepts window features only before
		// content is set, and showMenu sets it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Text colour of the items, and of the cancel button. */
	public void setButtonColor(int textColor, int cancelTextColor) {
		m_textColor = textColor;
		m_cancelTextColor = cancelTextColor;
	}

	public void setButtonBackground(Drawable d) {
		m_background = d;
	}

	public void setCancelButtonTitle(String title) {
		m_cancelTitle = title;
	}

	public void addItems(String... titles) {
		for (String t : titles)
			m_items.add(t);
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void setItemClickListener(MenuItemClickListener l) {
		m_listener = l;
	}

	public void showMenu() {
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		// 8 dp in pixels: at density 2 this is 16 px of padding, and addButton uses half of it, 8
		// px, as the gap above each button.
		int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
		panel.setPadding(pad, pad, pad, pad);
		for (int i = 0; i < m_items.size(); i++) {
			final int index = i;
			Button b = addButton(panel, m_items.get(i), m_textColor);
			// Each button gets its own copy from the constant state, since one Drawable instance
			// keeps the bounds and state of one view; without a constant state the default
			// background stays.
			if (m_background != null && m_background.getConstantState() != null)
				b.setBackground(m_background.getConstantState().newDrawable());
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs; index is the item's place in the
					// order of addItems calls.
					dismiss();
					if (m_listener != null)
						m_listener.onItemClick(index);
				}
			});
		}
		Button cancel = addButton(panel, m_cancelTitle != null ? m_cancelTitle : getContext().getString(android.R.string.cancel), m_cancelTextColor);
		cancel.setBackgroundColor(Color.DKGRAY);
		// Cancel only dismisses, and the item listener is not called.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(panel);
		Window w = getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	private Button addButton(LinearLayout panel, String text, int color) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setTextColor(color);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = panel.getPaddingTop() / 2;
		panel.addView(b, lp);
		return b;
	}
}
