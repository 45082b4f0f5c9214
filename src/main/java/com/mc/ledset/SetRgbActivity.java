/*
 * Lets the user choose which of red, green, blue and black fills each of four color slots, and
 * keeps the choice as one packed number in the shared setting's rgb field. onCreate unpacks rgb
 * into colorSlots and paints the slot views. Tapping a slot records it in curindex and shows the
 * color panel, and tapping a color swaps that color into the slot. apply packs the slots back and
 * sends the receive parameters.
 */
package com.mc.ledset;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

public class SetRgbActivity extends Activity {

	View pnlrgb;
	View btnok;
	
	View indexView0;
	View indexView1;
	View indexView2;
	View indexView3;

	View redButton;
	View greenButton;
	View blueButton;
	View blackButton;
	
	/**
	 * These are the colors drawn for slot values 0 to 3. The order must match the color buttons,
	 * which pass 0 for red, 1 for green, 2 for blue and 3 for black.
	 */
	int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
	
	/*
	 	rgb 插槽颜色设置 C0C1C2C3,每个占2位
	 	rgb 为 0 时使用默认顺序
	 */
	int[] colorSlots = {0, 1, 2, 3}; //颜色插槽
	
	/**
	 * Holds the slot picked by the last slot tap, and stays -1 until the first tap.
	 */
	int curindex = -1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		setContentView(R.layout.activity_setrgb);
		
		TUserLedSet  set;
		set = SearchActivity.getSetting();
		
		if(set.rgb != 0) {
			// Each slot takes two bits, with slot 0 in the lowest bits. For rgb 210 this gives
			// slots 2, 0, 1, 3.
			colorSlots[3] = (set.rgb>>6)&0x3;
			colorSlots[2] = (set.rgb>>4)&0x3;
			colorSlots[1] = (set.rgb>>2)&0x3;
			colorSlots[0] = (set.rgb>>0)&0x3;
		}
		
		pnlrgb = findViewById(R.id.pnlrgb);
		pnlrgb.setVisibility(View.INVISIBLE);
		
		indexView0 = findViewById(R.id.c0);
		indexView1 = findViewById(R.id.c1);
		indexView2 = findViewById(R.id.c2);
		indexView3 = findViewById(R.id.c3);
		refresh();
		indexView0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickIndex(0); }
		});
		indexView1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickIndex(1); }
		});
		indexView2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickIndex(2); }
		});
		indexView3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickIndex(3); }
		});
		
		redButton = findViewById(R.id.r1);
		greenButton = findViewById(R.id.g1);
		blueButton = findViewById(R.id.b1);
		blackButton = findViewById(R.id.h1);
		redButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickColor(0); }
		});
		greenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickColor(1); }
		});
		blueButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickColor(2); }
		});
		blackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { onClickColor(3); }
		});
		
		btnok = findViewById(R.id.btnok);
		btnok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				apply();
			}
		});
		
		findViewById(R.id.btnReturn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	void refresh() {
		indexView0.setBackgroundColor(colors[colorSlots[0]]);
		indexView1.setBackgroundColor(colors[colorSlots[1]]);
		indexView2.setBackgroundColor(colors[colorSlots[2]]);
		indexView3.setBackgroundColor(colors[colorSlots[3]]);
	}
	
	void apply() {
		int v;
		// Reverses the unpacking in onCreate: slots 2, 0, 1, 3 give 2 | 0 | 16 | 192 = 210. The
		// default order 0, 1, 2, 3 packs to 228, not 0.
		v = (colorSlots[3]<<6) | (colorSlots[2]<<4) | (colorSlots[1]<<2) | (colorSlots[0]<<0);
		SearchActivity.getSetting().rgb = v;
		
		McSet.get().sendRecvParam();
	}
	
	// 把颜色 index 放到当前插槽，原来使用该颜色的插槽换成当前插槽的颜色
	void onClickColor(int index) {
		// Picking the color the slot already has changes nothing and leaves the panel open.
		if (colorSlots[curindex] == index) {
			return;
		}
		// Swapping rather than overwriting keeps each color in exactly one slot when the slots
		// start out that way. From 0, 1, 2, 3 with slot 1 current, picking black gives 0, 3, 2, 1.
		for (int i=0;i<4;i++) {
			if (colorSlots[i] == index) {
				colorSlots[i] = colorSlots[curindex];
				break;
			}
		}
		colorSlots[curindex] = index;
		refresh();
		pnlrgb.setVisibility(View.INVISIBLE);
	}
	
	void onClickIndex(int index) {
		curindex = index;
		pnlrgb.setVisibility(View.VISIBLE);
	}
	
}
