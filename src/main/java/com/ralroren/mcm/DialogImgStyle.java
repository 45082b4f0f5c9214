/*
 * Edits an image box's border width and color, animation mode and play time while the box stays on
 * screen. Execute binds the box and loads its values into the widgets. Most button handlers write
 * to the box at once and then refresh the current player if it is paused, but the typed play time
 * is only applied by onEnd when Close is pressed. Border color goes through a nested DialogColor,
 * and colortag tells onSelectColor which property the result belongs to. ischanged records whether
 * any edit touched the box since the last Execute.
 */
package com.ralroren.mcm;

import static com.ralroren.mcsvr.Mcv.getCurPlayMcv;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralroren.mcm.DialogColor.SelectColorListener;
import com.ralroren.mcsvr.ImageAni;
import com.ralroren.mcsvr.ImageAni.AniMode;
import com.ralroren.mcsvr.ImageAni.AniName;
import com.ralroren.mcsvr.Mcv;
import com.ralroren.mcsvr.Mcv.McvNoticeBox;

import java.util.ArrayList;
import java.util.List;

public class DialogImgStyle extends MyDialog {
	public static final int COLOR_FORE = 1;
	public static final int COLOR_BACK = 2;
	public static final int COLOR_BORDER = 3;

	boolean ischanged = false;
	DialogColor dialogcolor = null;
	View bordercolor1 = null;
	int bordercolor = Color.WHITE;
	TextView txtborder = null;
	TextView lblTitle = null;
	int colortag = 0;
	Mcv.McvImageBox imagebox = null;
	EditText txtStep = null;
	View m_btnFontSizeOk = null;
	View lblani = null;
	float fontsize = 22;
	Spinner anilist1 = null;
	List<AniName> aninamelist = new ArrayList<AniName>();

	public boolean isChangeFontSize = false;
	/**
	 * While true, the spinner listener ignores selections, so values loaded into the widgets are
	 * not taken as user edits.
	 */
	public boolean m_InShowValue = false;

	public DialogImgStyle(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_imgstyle);
		// Raised for the whole constructor, so spinner setup is not taken as an edit before any
		// box is bound.
		m_InShowValue = true;
		txtborder = (TextView) findViewById(R.id.txtborder);
		bordercolor1 = (View) findViewById(R.id.bordercolor1);
		lblani = (View) findViewById(R.id.lblani);
		dialogcolor = new DialogColor(context);
		dialogcolor.setOnSelectColorListener(new SelectColorListener() {

			@Override
			public void onSelectColorListener(int color) {
				onSelectColor(color);
			}
		});
		View btnCancel = findViewById(R.id.btnClose);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
				onEnd();
				if (mExecuteListener != null) {
					mExecuteListener.onExecCancel(mUserTag);
				}
			}
		});

		View btnBorderInc = findViewById(R.id.btnBorderInc);
		btnBorderInc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ischanged = true;
				// No upper bound is applied to the border width; the decrement handler stops at 0.
				imagebox.setBorderWidth(imagebox.borderWidth + 1);
				txtborder.setText(Integer.toString(imagebox.borderWidth));
				refreshmcv();
			}
		});
		View btnBorderDec = findViewById(R.id.btnBorderDec);
		btnBorderDec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imagebox.borderWidth > 0) {
					ischanged = true;
					imagebox.setBorderWidth(imagebox.borderWidth - 1);
					txtborder.setText(Integer.toString(imagebox.borderWidth));
					refreshmcv();
				}
			}
		});
		View btnBorderColor = findViewById(R.id.btnBorderColor);
		btnBorderColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the color dialog opens, so that onSelectColor applies the result to
				// the border.
				colortag = COLOR_BORDER;
				bordercolor = imagebox.borderColor;
				dialogcolor.Execute(bordercolor, Global.ss(R.string.xuanzebiankuangse));
			}
		});

		anilist1 = (Spinner) findViewById(R.id.anilist1);
		loadAniNameList();
		ArrayAdapter<AniName> adapter = new ArrayAdapter<AniName>(context,
				android.R.layout.simple_spinner_item, aninamelist);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		anilist1.setAdapter(adapter);
		anilist1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				if (m_InShowValue || m_InShowValue) {

				} else {
					// The adapter is built on aninamelist, so the selected position indexes it
					// directly.
					AniName af = aninamelist.get(anilist1
							.getSelectedItemPosition());
					AniMode am = ImageAni.getAniModeById(af.id);
					// Reselecting the current mode changes nothing and leaves ischanged untouched.
					if (imagebox.animode != am) {
						ischanged = true;
						imagebox.setAni(am);
						// Calls refresh rather than refreshmcv, so the box itself is refreshed
						// along with the player.
						refresh();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		txtStep = (EditText) findViewById(R.id.txtStep);
		View btnFontInc = findViewById(R.id.btnFontInc);
		btnFontInc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imagebox != null) {
					float ft = imagebox.playtime;
					int step = 1;
					// The step grows with the value: over 20 adds 2, over 40 adds 4, over 100 adds
					// 8. So 30 becomes 32, while 20 becomes 21.
					if (ft > 100)
						step = 8;
					else if (ft > 40) {
						step = 4;
					} else if (ft > 20) {
						step = 2;
					}
					ft += step;
					imagebox.setPlayTime(ft);
					showStep(ft);
				}
			}
		});
		View btnFontDec = findViewById(R.id.btnFontDec);
		btnFontDec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imagebox != null) {
					float ft = imagebox.playtime;
					int step = 1;
					if (ft > 100)
						step = 8;
					else if (ft > 40)
						step = 4;
					else if (ft > 20) {
						step = 2;
					}

					ft -= step;
					imagebox.setPlayTime(ft);
					if (ft < 0) {

					} else {
						showStep(ft);
					}
				}
			}
		});

		m_InShowValue = false;
	}

	public void showStep(float v) {
		// Adding 0.3 before truncating lifts 4.8 to 5, while 4.6 stays 4.
		txtStep.setText(Integer.toString((int) (v + 0.3f)));
	}

	public void onSelectColor(int cor) {
		// Only COLOR_BORDER is handled; any other tag leaves the box unchanged.
		switch (colortag) {
		case COLOR_BORDER:
			ischanged = true;
			bordercolor = cor;
			imagebox.setBorderColor(cor);
			bordercolor1.setBackgroundColor(imagebox.borderColor);
			refreshmcv();
			break;
		}
	}

	void onEnd() {
		try {

			// The typed text must be an integer. Otherwise the exception is caught and the box
			// keeps the play time set by the step buttons.
			int ft = Integer.parseInt(txtStep.getText().toString());
			imagebox.setPlayTime(ft);
			// A notice box also copies the time into its current source, when it has one.
			if (imagebox.objtype.equals("McNoticeBox")) {
				McvNoticeBox noticebox = (McvNoticeBox) imagebox;
				if (noticebox.getCurSrc() != null) {
					noticebox.getCurSrc().playtime = ft;
				}
			}

		} catch (Exception e) {
		}

	}

	public void Execute(Mcv.McvImageBox _imagebox, boolean IsAni) {
		imagebox = _imagebox;
		m_InShowValue = true;
		txtborder.setText(Integer.toString(imagebox.borderWidth));
		bordercolor1.setBackgroundColor(imagebox.borderColor);
		if (IsAni) {
			lblani.setVisibility(View.VISIBLE);
			anilist1.setVisibility(View.VISIBLE);
			// If the box's mode is not in the list, the -1 result leaves the spinner on its
			// previous item.
			int idx = getAniIndex(_imagebox.animode);
			if (idx >= 0) {
				anilist1.setSelection(idx);
			}
		} else {
			anilist1.setVisibility(View.GONE);
			lblani.setVisibility(View.GONE);
		}
		showStep(_imagebox.playtime);

		ischanged = false;
		isChangeFontSize = false;
		show();
		m_InShowValue = false;
	}

	public void refresh() {
		imagebox.Refresh();
		// The player is only refreshed when it reports being paused.
		if (getCurPlayMcv().IsPause()) {
			getCurPlayMcv().Refresh();
		}
	}

	public void refreshmcv() {
		if (getCurPlayMcv().IsPause()) {
			getCurPlayMcv().Refresh();
		}
	}

	public boolean IsChanged() {
		return ischanged;
	}

	int getAniIndex(AniMode mode) {
		// A linear search by id; returns -1 when no entry matches.
		int id = ImageAni.getAniIdByMode(mode);
		int idx = -1;
		for (int i = 0; i < aninamelist.size(); i++) {
			if (aninamelist.get(i).id == id) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	void loadAniNameList() {
		aninamelist.clear();
		for (int i = 0; i < ImageAni.aniNameList.length; i++) {
			AniMode am = ImageAni.getAniModeById(ImageAni.aniNameList[i].id);
			// Display names are resource strings looked up by the mode's enum name, kept in the
			// same order as ImageAni.aniNameList.
			String sname = Global.getResString(am.name());
			AniName aniName = new AniName(sname, ImageAni.aniNameList[i].id);
			aninamelist.add(aniName);
		}
	}

}
