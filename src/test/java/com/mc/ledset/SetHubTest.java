/*
 * Walks the hub screens of the wizard in turn. SetHubNumActivity takes the card counts,
 * SetHubAreaActivity the boards per card and the top edge card, and SetHubAreaMoreActivity
 * per-column widths. SetHubLinkActivity sets the cabling and SetRgbActivity the RGB order. Most
 * tests prepare hub 0 with cards() and then check the THubSet fields, or what box received once
 * the screen moves on.
 */
package com.mc.ledset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SetHubTest extends BoxCase {

	/**
	 * Marks hub 0 in use with nx x ny cards and returns that same object, so later asserts see
	 * what the screens wrote into it.
	 */
	TUserLedSet.THubSet cards(int nx, int ny) {
		TUserLedSet.THubSet hub = McSet.getSetting().hubset[0];
		hub.use = 1;
		hub.numx = nx;
		hub.numy = ny;
		return hub;
	}

	@Test
	public void cardCounts() throws Exception {
		begin();
		SetHubNumActivity a = open(SetHubNumActivity.class, null);
		type(a, R.id.txtNumX, "3");
		type(a, R.id.txtNumY, "2");
		// 3 x 2 cards show as 6 as soon as both fields are typed.
		assertEquals("共 3x2 = 6 块", text(a, R.id.lblrem));
		waitFor(() -> a.findViewById(R.id.btnNext).isEnabled());
		click(a, R.id.btnNext);
		next(SetHubAreaActivity.class);
		TUserLedSet.THubSet hub = McSet.getSetting().hubset[0];
		assertEquals(3, hub.numx);
		assertEquals(2, hub.numy);
		// The two Test commands are recorded by box after the count screen moves on, and the wait
		// covers their arrival.
		waitFor(() -> box.received.contains("Test,2,64,32,256"));
		assertTrue(box.received.contains("Test,1"));
	}

	@Test
	public void boardsPerCardWithATopEdgeCard() throws Exception {
		begin();
		TUserLedSet.THubSet hub = cards(2, 2);
		SetHubAreaActivity a = open(SetHubAreaActivity.class, null);
		type(a, R.id.txtUnitX, "4");
		type(a, R.id.txtUnitY, "12");
		// 4 boards across and 12 down give 256x384 points per card, so each board is 64x32.
		assertEquals("每块卡 对应 256x384 点", text(a, R.id.lblrem1));
		click(a, R.id.btnAreaMore);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUp).performClick();
		DialogInputNum in = (DialogInputNum) ShadowDialog.getLatestDialog();
		assertEquals("最上边的接收卡纵向有几个单元板?", ((android.widget.TextView) in.findViewById(R.id.lblmess)).getText().toString());
		((EditText) in.findViewById(R.id.editText1)).setText("6");
		in.findViewById(R.id.btnOk).performClick();
		// 6 boards of 32 make the top card 192 high. The screen is then 2 x 256 = 512 wide and 192
		// + 384 = 576 high.
		assertEquals("最上边接收卡高度是192点", text(a, R.id.lblrem3));
		assertEquals("LED屏总宽高 512x576点", text(a, R.id.lblrem2));
		click(a, R.id.btnNext);
		next(SetHubLinkActivity.class);
		// hlist holds the row heights with the top row first at 192, and wlist keeps 256 for both
		// columns.
		assertArrayEquals(new int[] {192, 384}, hub.hlist);
		assertArrayEquals(new int[] {256, 256}, hub.wlist);
		assertEquals(4, hub.unitx);
	}

	@Test
	public void perColumnWidths() throws Exception {
		begin();
		TUserLedSet.THubSet hub = cards(3, 1);
		SetHubAreaActivity area = open(SetHubAreaActivity.class, null);
		type(area, R.id.txtUnitX, "4");
		type(area, R.id.txtUnitY, "12");
		click(area, R.id.btnAreaMore);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnMore).performClick();
		SetHubAreaMoreActivity a = next(SetHubAreaMoreActivity.class);
		idle();
		HubView hv = a.findViewById(R.id.hubview1);
		// outlist is read only after a draw, so the cell rectangles exist before the tap below
		// aims at one.
		hv.draw(new Canvas(Bitmap.createBitmap(hv.getWidth(), hv.getHeight(), Bitmap.Config.ARGB_8888)));
		float x = hv.outlist[2].centerX(), y = hv.outlist[2].centerY();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the centre of outlist[2] select the third column, first row.
		hv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		hv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("当前第3列 第1行", text(a, R.id.lblCurHub));
		type(a, R.id.txtHubWidth, "128");
		// Cutting column 3 to 128 gives 256 + 256 + 128 = 640 across, and the unit count shows 2,
		// which is 128 / 64.
		assertEquals("当前屏体总点数 640x384", text(a, R.id.lblsize));
		assertEquals("2", text(a, R.id.txtUnitX));
		click(a, R.id.btnNext);
		next(SetHubLinkActivity.class);
		assertArrayEquals(new int[] {256, 256, 128}, hub.wlist);
		assertArrayEquals(new int[] {384}, hub.hlist);
		// Unequal column widths set sizetype to 1.
		assertEquals(1, hub.sizetype);
	}

	@Test
	public void cabling() throws Exception {
		begin();
		TUserLedSet.THubSet hub = cards(2, 2);
		SetHubLinkActivity a = open(SetHubLinkActivity.class, null);
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(3);
		((CheckBox) a.findViewById(R.id.chkVPwm)).setChecked(true);
		// Spinner position 3 maps to inleft false, intop true and isx false. The checked VPwm box
		// gives vpwm 2 and recvParam x(30) 1.
		click(a, R.id.btnNext);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The next click first asks for confirmation, naming the target IP, and only the positive
		// button goes on to send.
		assertEquals("将把设置发送到127.0.0.1 !\n是否继续?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		next(SetFinishActivity.class);
		assertFalse(hub.inleft);
		assertTrue(hub.intop);
		assertFalse(hub.isx);
		assertEquals(2, hub.vpwm);
		assertEquals(1, McSet.getSetting().recvParam.x(30));
		// HardEnd among box's received commands marks the send as finished.
		waitFor(() -> box.received.contains("HardEnd"));
	}

	@Test
	public void rgbOrder() throws Exception {
		begin();
		SetHubNumActivity n = open(SetHubNumActivity.class, null);
		click(n, R.id.btnrgb);
		SetRgbActivity a = next(SetRgbActivity.class);
		// The RGB panel stays hidden until a first slot, c0, is clicked.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pnlrgb).getVisibility());
		click(a, R.id.c0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pnlrgb).getVisibility());
		click(a, R.id.g1);
		click(a, R.id.btnok);
		waitFor(() -> box.recvParam != null);
		// Choosing c0 and then g1 yields 0xE1. It is stored in the setting and in byte 8 of what
		// box received, and byte 30 is set to 1.
		assertEquals(0xE1, McSet.getSetting().rgb);
		assertEquals((byte) 0xE1, box.recvParam[8]);
		assertEquals(1, box.recvParam[30]);
	}
}
