/*
 * Lets the user edit a TCardSet's card grid: the card width and height, the column and row counts,
 * optional per-column widths and per-row heights, and a direction choice. Execute copies the set
 * into the form and shows the dialog. The eight image buttons work as a radio group, and the
 * chosen index, held in m_selectrd, encodes three direction flags as bits. On OK, onDialogOk
 * builds a fresh TCardSet from the fields, validates it, and only then copies it into the set
 * given to Execute and notifies the listener. Return hides the dialog and reports a cancel.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralroren.mcmlib.pt.TCardSet;

public class DialogCardSet extends MyDialog {

	EditText txtWidth;
	EditText txtHeight;
	EditText txtCountX;
	EditText txtCountY;
	EditText txtwlist;
	EditText txthlist;
	/**
	 * -1 means no button is highlighted; onDialogOk treats it as 0.
	 */
	int m_selectrd = -1;
	ImageButton rd[];

	int m_screenwidth = 0;
	int m_screenheight = 0;
	/**
	 * When 0, OK rejects a layout whose total width or height differs from the screen size passed
	 * to Execute; any other value skips both checks.
	 */
	int m_wrapmode = 0;// =0-----检测宽度
	TCardSet m_cardset = null;

	public DialogCardSet(Context c) {
		super(c);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		System.out.println("d6");
		setContentView(R.layout.activity_cardset);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog window is stretched to the full parent width and the full display height.
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
		dialogWindow.setAttributes(lp);

		txtWidth = (EditText) this.findViewById(R.id.txtWidth);
		txtHeight = (EditText) this.findViewById(R.id.txtHeight);
		txtCountX = (EditText) this.findViewById(R.id.txtCountX);
		txtCountY = (EditText) this.findViewById(R.id.txtCountY);
		txtwlist = (EditText) this.findViewById(R.id.txtwlist);
		txthlist = (EditText) this.findViewById(R.id.txthlist);

		rd = new ImageButton[8];
		rd[0] = (ImageButton) this.findViewById(R.id.image0);
		rd[1] = (ImageButton) this.findViewById(R.id.image1);
		rd[2] = (ImageButton) this.findViewById(R.id.image2);
		rd[3] = (ImageButton) this.findViewById(R.id.image3);
		rd[4] = (ImageButton) this.findViewById(R.id.image4);
		rd[5] = (ImageButton) this.findViewById(R.id.image5);
		rd[6] = (ImageButton) this.findViewById(R.id.image6);
		rd[7] = (ImageButton) this.findViewById(R.id.image7);
		View.OnClickListener selectListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the button's index 0..7, set in the loop below.
				int ic = (int) (Integer) v.getTag();
				selectRd(ic);
			}

		};
		for (int i = 0; i < rd.length; i++) {
			rd[i].setTag(i);
			rd[i].setOnClickListener(selectListener);
		}
		this.findViewById(R.id.btnOk).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onDialogOk();
					}
				});
		findViewById(R.id.btnReturn).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hide();
						if (mExecuteListener != null) {
							mExecuteListener.onExecCancel(mUserTag);
						}
					}
				});
		System.out.println("d6b");
	}

	/**
	 * Must be called before OK can be pressed, since onDialogOk writes into m_cardset.
	 */
	void Execute(TCardSet cardset, int screenwidth, int screenheight,
			int wrapmode) {
		m_cardset = cardset;
		m_screenwidth = screenwidth;
		m_screenheight = screenheight;
		m_wrapmode = wrapmode;
		txtWidth.setText(String.valueOf(m_cardset.cardwidth));
		txtHeight.setText(String.valueOf(m_cardset.cardheight));
		txtCountX.setText(String.valueOf(m_cardset.xcount));
		txtCountY.setText(String.valueOf(m_cardset.ycount));
		selectRd(m_cardset.getCrossidx());
		// A list that is null or whose first entry is 0 shows as an empty field. Otherwise the
		// first xcount entries are joined with commas, capped at the array length; for example,
		// xcount 3 with wlist {40,50,60,70} gives "40,50,60".
		if (m_cardset.wlist != null && m_cardset.wlist[0] != 0) {
			StringBuilder sb = new StringBuilder(2000);
			int xcount = m_cardset.xcount;
			if (xcount > m_cardset.wlist.length) {
				xcount = m_cardset.wlist.length;
			}
			for (int i = 0; i < xcount; i++) {
				sb.append(m_cardset.wlist[i]);
				if (i < xcount - 1) {
					sb.append(',');
				}
			}
			txtwlist.setText(sb.toString());
		} else {
			txtwlist.setText("");
		}
		if (m_cardset.hlist != null && m_cardset.hlist[0] != 0) {
			StringBuilder sb = new StringBuilder(2000);
			int ycount = m_cardset.ycount;
			if (ycount > m_cardset.hlist.length) {
				ycount = m_cardset.hlist.length;
			}
			for (int i = 0; i < ycount; i++) {
				sb.append(m_cardset.hlist[i]);
				if (i < ycount - 1) {
					sb.append(',');
				}
			}
			txthlist.setText(sb.toString());
		} else {
			txthlist.setText("");
		}
		System.out.println("d5a");
		// A failure to show is printed and swallowed, so the caller is not told about it.
		try {
			this.show();
			System.out.println("d5b");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints every other button white and button i red; a negative i leaves all of them white. i
	 * must be below 8.
	 */
	void selectRd(int i) {
		m_selectrd = i;
		for (int j = 0; j < rd.length; j++) {
			if (j != i) {
				rd[j].setBackgroundColor(Color.WHITE);
			}
		}
		if (i >= 0) {
			rd[i].setBackgroundColor(Color.RED);
		}
	}

	/**
	 * Card height may be 0 here; only a zero width, column count or row count is rejected.
	 */
	void onDialogOk() {
		TCardSet m_cardset2 = new TCardSet();
		m_cardset2.cardwidth = AppUtil.getInt(txtWidth.getText().toString());
		m_cardset2.cardheight = AppUtil.getInt(txtHeight.getText().toString());
		m_cardset2.xcount = AppUtil.getInt(txtCountX.getText().toString());
		m_cardset2.ycount = AppUtil.getInt(txtCountY.getText().toString());
		if (m_cardset2.cardwidth == 0 || m_cardset2.xcount == 0
				|| m_cardset2.ycount == 0) {
			AppUtil.ShowMsgBox(context, Global.getString2(R.string.feifashuzhi));
			return;
		}
		int yy = m_cardset2.cardwidth % 32;
		if (!checkwlist(m_cardset2)) {
			return;
		}
		// Totals are computed after checkwlist, so any per-column widths and per-row heights
		// entered are already on m_cardset2.
		int w = m_cardset2.getAllWidth();
		if (w != m_screenwidth && m_wrapmode == 0) {
			String s = String.format(
					Global.getString2(R.string.frmcardset_err3),
					w, m_screenwidth);
			AppUtil.ShowMsgBox(context,
					s);
			return;
		}
		int h = m_cardset2.getAllHeight();
		if (h != m_screenheight && m_wrapmode == 0) {
			String s = String.format(
					Global.getString2(R.string.frmcardset_err4),
					h,m_screenheight);
			AppUtil.ShowMsgBox(context,
					s);
			return;
		}
		if (m_selectrd < 0)
			m_selectrd = 0;
		// A set bit gives flag 0 and a clear bit gives 1. For example, index 5 (binary 101) gives
		// iscrossx 0, isdown 1 and isright 0.
		m_cardset2.iscrossx = (((m_selectrd & 4) != 0) ? 0 : 1);
		m_cardset2.isdown = (((m_selectrd & 2) != 0) ? 0 : 1);
		m_cardset2.isright = (((m_selectrd & 1) != 0) ? 0 : 1);
		// The caller's set changes only after every check has passed, so a rejected edit leaves it
		// as it was.
		m_cardset.copyFrom(m_cardset2);
		mExecuteListener.onExecOk(mUserTag, 0, 0, null);
	}


	/**
	 * Returns true with both lists cleared when both fields are empty; an empty single field
	 * leaves that list cleared.
	 */
	boolean checkwlist(TCardSet cs) {
		cs.clearwlist();
		if(txtwlist.getText().toString().length()==0 && txthlist.getText().toString().length()==0)	return true;
			String s = txtwlist.getText().toString();
			if(s.length()!=0) {
				// '.', ' ' and ';' all become commas, so two separators in a row make an empty
				// entry: "40, 50" becomes "40,,50", which splits into three parts. Trailing empty
				// parts are dropped by String.split.
				String s0=s.replace('.', ',').replace(' ', ',').replace(';', ',');
				String[] sp = s0.split(",");
				// The entry count must equal xcount exactly; otherwise a message is shown and cs
				// keeps cleared lists.
				if (sp.length != cs.xcount) {
					AppUtil.ShowMsgBox(
							context,
Global.getString2(R.string.frmcardset_err1));
					return false;
				}
				cs.wlist = new short[sp.length];
				for (int i = 0; i < sp.length; i++) {
					// Values are cast to short, so numbers outside the short range wrap.
					cs.wlist[i] = (short) AppUtil.getInt(sp[i]);
				}
			}
			s = txthlist.getText().toString();
			if(s.length()!=0) {
				String s0=s.replace('.', ',').replace(' ', ',').replace(';', ',');
				String[] sp = s0.split(",");
				if (sp.length != cs.ycount) {
					AppUtil.ShowMsgBox(
							context,
Global.getString2(R.string.frmcardset_err2));
					return false;
				}
				cs.hlist = new short[sp.length];
				for (int i = 0; i < sp.length; i++) {
					cs.hlist[i] = (short) AppUtil.getInt(sp[i]);
				}
			}
		return true;
	}


	
}
