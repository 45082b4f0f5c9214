/*
 * Edits an Mcv.McvImageBox in place: border width, border colour through a nested DialogColor,
 * animation mode through a spinner, and play time through txtStep. Each change is written to
 * imagebox at once, sets ischanged, and redraws the current player if it is paused. m_InShowValue
 * is true while the controls are being filled, so spinner selection events fired then are ignored.
 * Close commits the typed play time through onEnd and then reports a cancel. The border handlers
 * use imagebox without a null check, so Execute must run before them.
 */
package com.ralroren.mcmlib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralroren.mcsvr.ImageAni;
import com.ralroren.mcsvr.Mcv;

import java.util.ArrayList;
import java.util.List;

public class DialogImgStyle extends MyDialog {
	/**
	 * Set by each editing handler, cleared by Execute, and read through IsChanged.
	 */
	boolean ischanged = false;// 值是否有改变;

	DialogColor dialogcolor = null;
	View bordercolor1 = null;
	int bordercolor = Color.WHITE;
	TextView txtborder = null;
	TextView lblTitle = null;
	/**
	 * Records which colour the picker was opened for; onSelectColor acts only on COLOR_BORDER.
	 */
	int colortag = 0;
	public static final int COLOR_FORE = 1;
	public static final int COLOR_BACK = 2;
	public static final int COLOR_BORDER = 3;

	Mcv.McvImageBox imagebox = null;
	EditText txtStep = null;
	View m_btnFontSizeOk = null;
	View lblani = null;
	float fontsize = 22;
	Spinner anilist1 = null;
	List<ImageAni.AniName> aninamelist = new ArrayList<ImageAni.AniName>();

	public boolean isChangeFontSize = false;
	public boolean m_InShowValue = false;
	public DialogImgStyle(Context ctx) {
		super(ctx);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_imgstyle);

		// Raised for the whole constructor so that a selection event caused by setting the
		// spinner's adapter cannot edit the still-null imagebox.
		m_InShowValue=true;
		txtborder = (TextView) findViewById(R.id.txtborder);
		bordercolor1 = findViewById(R.id.bordercolor1);
		lblani = findViewById(R.id.lblani);
		dialogcolor = new DialogColor(ctx);
		dialogcolor.setOnSelectColorListener(new DialogColor.SelectColorListener() {
			@Override
			public void onSelectColorListener(int color) {
				onSelectColor(color);
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hide();
						onEnd();
						if (mExecuteListener != null) {
							mExecuteListener.onExecCancel(mUserTag);
						}
					}
				});
		findViewById(R.id.btnBorderInc).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ischanged = true;
						imagebox.setBorderWidth(imagebox.borderWidth + 1);
						// The label shows borderWidth read back after setBorderWidth, so it
						// displays the value the box actually holds.
						txtborder.setText(Integer.toString(imagebox.borderWidth));
						refreshmcv();
					}
				});
		findViewById(R.id.btnBorderDec).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Decrementing stops at 0.
						if (imagebox.borderWidth > 0) {
							ischanged = true;
							imagebox.setBorderWidth(imagebox.borderWidth - 1);
							txtborder.setText(Integer
									.toString(imagebox.borderWidth));
							refreshmcv();
						}
					}
				});

		findViewById(R.id.btnBorderColor).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						colortag = COLOR_BORDER;
						dialogcolor.Execute(bordercolor,
								Global.getString2(R.string.xuanzebiankuangse));
					}
				});
		
		//下拉列表框初始化代码
		anilist1=(Spinner)findViewById(R.id.anilist1);
		loadAniNameList();
		ArrayAdapter<ImageAni.AniName> adapter1 = new ArrayAdapter<ImageAni.AniName>(ctx,
				android.R.layout.simple_spinner_item, aninamelist);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		anilist1.setAdapter(adapter1);
		anilist1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (m_InShowValue)
					return; // 如果在显示一个控件的值, 要屏蔽相应事件
				if (m_InShowValue)
					return; // 如果在显示一个控件的值, 要屏蔽相应事件
				// The spinner position maps through aninamelist to an id and then to an AniMode.
				// The box is changed and redrawn only when the mode differs.
				ImageAni.AniMode ani = ImageAni.getAniModeById(aninamelist.get(anilist1
						.getSelectedItemPosition()).id);
				if (imagebox.animode != ani) {
					ischanged = true;
					imagebox.setAni(ani);
					refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});

		txtStep = (EditText) findViewById(R.id.txtStep);
		findViewById(R.id.btnFontInc).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (imagebox == null)
							return;
						float d = imagebox.playtime;
						// The step grows with the play time: above 100 it is 8, above 40 it is 4,
						// above 20 it is 2, otherwise 1. For example, 45 goes to 49, and 100 goes
						// to 104 because 100 is not above 100.
						int n = 1;
						if (d > 100) {
							n = 8;
						} else if(d>40){
							n = 4;
						}else if(d>20){
							n=2;
						}else
							n = 1;
						d += n;
						imagebox.setPlayTime(d);
						showStep(d);
					}
				});
		findViewById(R.id.btnFontDec).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (imagebox == null) {
							return;
						}
						float d = imagebox.playtime;
						int n = 1;
						if (d > 100) {
							n = 8;
						} else if(d>40){
							n = 4;
						}else if(d>20){
							n=2;
						}else
							n = 1;
						// A result below 0 is still passed to setPlayTime, but txtStep then keeps
						// its previous number.
						d -= n;
						imagebox.setPlayTime(d);
						if (d < 0)
							return;
						showStep(d);
					}
				});
		m_InShowValue=false;
	}

	public void showStep(float d) {
		// Adds 0.3 and truncates, so 4.7 shows as 5 and 4.6 shows as 4.
		txtStep.setText(Integer.toString((int) (d + 0.3f)));
		
	}

	public void onSelectColor(int color) {
		if (colortag == COLOR_BORDER) {
			ischanged = true;
			bordercolor = color;
			imagebox.setBorderColor(color);
			bordercolor1.setBackgroundColor(imagebox.borderColor);
			refreshmcv();
		}
		
	}

	/**
	 * Any text that is not an integer makes parseInt throw, and the exception is swallowed, so the
	 * play time is left unchanged. For a McNoticeBox the value is also copied to its current
	 * source.
	 */
	void onEnd() {
		try {
			
			int ms = 0;
			ms = Integer.parseInt(txtStep.getText().toString());
			imagebox.setPlayTime(ms);
			if (imagebox.objtype.equals("McNoticeBox")) {
				Mcv.McvNoticeBox nb = (Mcv.McvNoticeBox) imagebox;
				if (nb.getCurSrc() != null)
					nb.getCurSrc().playtime = ms;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When showani is false the animation label and spinner are hidden. When the box's mode is not
	 * in the list, the spinner keeps its previous selection.
	 */
	public void Execute(Mcv.McvImageBox aimagebox, boolean showani) {
		imagebox = aimagebox;
		m_InShowValue=true;
		txtborder.setText(Integer.toString(aimagebox.borderWidth));
		bordercolor = aimagebox.borderColor;
		bordercolor1.setBackgroundColor(aimagebox.borderColor);
		if (showani) {
			lblani.setVisibility(View.VISIBLE);
			anilist1.setVisibility(View.VISIBLE);
			int i = getAniIndex(imagebox.animode);
			if (i >= 0){
				anilist1.setSelection(i);
			}
		} else {
			anilist1.setVisibility(View.GONE);
			lblani.setVisibility(View.GONE);
		}

		showStep(aimagebox.playtime);
		ischanged = false;
		isChangeFontSize = false;
		show();
		m_InShowValue=false;
	}

	/**
	 * Redraws the box itself first, for changes such as a new animation; refreshmcv only redraws
	 * the paused player.
	 */
	public void refresh() {
		imagebox.Refresh();
		if(Mcv.getCurPlayMcv().IsPause()) {
			Mcv.getCurPlayMcv().Refresh();
		}
	}

	public void refreshmcv() {
		if(Mcv.getCurPlayMcv().IsPause()) {
			Mcv.getCurPlayMcv().Refresh();
		}
	}

	public boolean IsChanged() {
		return ischanged;
	}

	/**
	 * Linear search by animation id; returns -1 when no entry matches.
	 */
	int getAniIndex(ImageAni.AniMode am) {
		int aniid = ImageAni.getAniIdByMode(am);
		for (int i = 0; i < aninamelist.size(); i++) {
			if (aninamelist.get(i).id == aniid) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Each display name is looked up with the AniMode constant's name as the resource key. Entries
	 * keep the order of ImageAni.aniNameList, so spinner positions follow that array.
	 */
	void loadAniNameList() {
		aninamelist.clear();
		for (int i = 0; i < ImageAni.aniNameList.length; i++) {
			String s1 = Global.getResString(ImageAni.getAniModeById(
					ImageAni.aniNameList[i].id).name());
			ImageAni.AniName an = new ImageAni.AniName(s1, ImageAni.aniNameList[i].id);
			aninamelist.add(an);
		}
	}

}
