/*
 * Holds an LED screen configuration: the chosen board size and its parameter blob, four hub
 * layouts, and the receiver and sender parameter blocks. initParamByHubData copies the receiver
 * parameters out of hubdata. Each THubSet places its tiles in a numx by numy grid, in row or
 * column order with optional snaking and reversed directions, and turns those rectangles into
 * orderNode records. The width and height helpers combine unit_col and unit_row with the per-hub
 * multipliers or with explicit width and height lists.
 */
package com.mc.ledset;

import android.graphics.Rect;

import com.valtaza.txcdriver.TxSendParam;
import com.valtaza.txcdriver.TxcDriverChipInterface;
import com.valtaza.txcdriver.TxcCommands.TxOrderParam;
import com.valtaza.txcdriver.TxcCommands.orderNode;
import com.valtaza.txcdriver.txcdef.TxReceiverParam;

public class TUserLedSet {

	/**
	 * Hub设置参数
	 */
	public class THubSet {
		int use = 0;//是否用
		int numx = 1;//横排数量
		int numy = 1;//竖直数量
		int sizetype = 0;//排版类型
		int unitx = 1;//扫描单元宽
		int unity = 1;//扫描单元高
		/**
		 * When set, wlist needs at least numx entries and hlist at least numy, indexed by grid
		 * column and row.
		 */
		int wlist[] = null;//指定不等宽的宽度
		int hlist[] = null;//指定不等高的高度

		int vpwm = 0;//扫描线
		boolean inleft;//是否从左到右
		boolean intop;//是否从上到下
		boolean isx;//是否为X顺序
		boolean isz;//是否为Z形(非蛇形)
		
		THubSet() {
			inleft = true;
			intop = true;
			isx = true;
			isz = false;
		}
		
		/**
		 * Returns the larger of numx*numy and 31 rectangles; the slots past the real grid repeat
		 * the last real tile.
		 */
		Rect[] getHubPos() {
			int mincount = 31;
			int count = numx * numy;
			if (count < mincount) count = mincount;
			Rect rc_array[] = new Rect[count];
			for (int i = 0; i < rc_array.length; i++) {
				rc_array[i] = new Rect();
			}
			
			int hw = unitx * unit_col;
			int hh = unity * unit_row;
			int rw = numx;
			int rh = numy;
			if (wlist != null) {
				rw = 0;
				for (int i = 0; i < numx; i++) {
					rw += wlist[i];
				}
			}
			if (hlist != null) {
				rh = 0;
				for (int i = 0; i < numy; i++) {
					rh += hlist[i];
				}
			}
			
			//处理每个元素位置
			for (int i = 0; i < numx * numy; i++) {
				int vdx;
				int vdy;
				
				// Row order: with numx 3, numy 2, isx and inleft set and isz false, index 3 is row
				// 1, column 0, and odd rows run backwards, so it lands at column 2. With isz set,
				// no row is reversed when inleft is set, and every row is reversed when it is not.
				if (isx) {//横向顺序
					vdy = i / numx;
					vdx = i % numx;
					if ((isz && !inleft) || (!isz && ((!inleft && vdy % 2 == 0) || (inleft && vdy % 2 == 1)))) {//蛇形
						vdx = numx - 1 - vdx;
					}
					if (!intop) {//从下到上
						vdy = numy - 1 - vdy;
					}
				}
				else {//纵向顺序
					// Column order always snakes: with intop set, odd columns run bottom to top;
					// isz is not consulted here.
					vdy = i % numy;
					vdx = i / numy;
					if ((!intop && vdx % 2 == 0) || (intop && vdx % 2 == 1)) {//蛇形
						vdy = numy - 1 - vdy;
					}
					if (!inleft) {//从右到左
						vdx = numx - 1 - vdx;
					}
				}
				
				
				//处理坐标
				//处理不定宽
				int x = 0;
				int y = 0;
				int cw = hw;
				int ch = hh;
				
				// Uniform tiles sit at multiples of hw and hh, so hw 256 puts column 2 at x 512.
				// With a width list, x is the sum of the widths of the columns to the left, and
				// the tile takes its own column's width.
				if (wlist == null) {
					x = vdx * hw;
				}
				else {
					for (int a = 0; a < vdx; a++) {
						x += wlist[a];
					}
					cw = wlist[vdx];
				}
				
				if (hlist == null) {
					y = vdy * hh;
				}
				else {
					for (int a = 0; a < vdy; a++) {
						y += hlist[a];
					}
					ch = hlist[vdy];
				}
				
				Rect rc = rc_array[i];
				rc.set(x, y, x + cw, y + ch);
			}
			
			
			// When numx*numy is zero, the first slot is used, and it is still an empty rectangle.
			Rect last_rc = numx * numy > 0 ? rc_array[numx * numy - 1] : rc_array[0];
			if (numx * numy < count) {
				for (int i = numx * numy; i < count; i++) {
					rc_array[i].set(last_rc);
				}
			}
			return rc_array;
		}
		
		/**
		 * 得到hub的设备顺序字节表
		 */
		public byte[] getOrderData() {
			orderNode orderlist[] = toOrderNodeArray();
			// Layout is 8 zero bytes, then one serialized orderNode per rectangle from getHubPos,
			// in the same order.
			byte data[] = new byte[8 + orderNode.length() * orderlist.length];
			int offset = 8;
			CommonUtils.memset(data, 0, 8, (byte)0);
			
			for (int i = 0; i < orderlist.length; i++) {
				offset = orderlist[i].copytoBuf(data, offset);
			}
			return data;
		}
		
		public int copytoBuf(byte[] destbuf, int offset) {
			orderNode orderlist[] = toOrderNodeArray();
			
			int destbufsize = TxOrderParam.length();
			int n = offset;		
			for (int i = 0; i < orderlist.length; i++) {
				n = orderlist[i].copytoBuf(destbuf, n);
			}
			
			// The returned offset advances by TxOrderParam.length(), not by the bytes the nodes
			// wrote, so the caller's next field starts at a fixed position.
			return offset + destbufsize;
		}
		
		/**
		 * 产生顺序表
		 */
		public orderNode[] toOrderNodeArray() {
			Rect[] rc_array = getHubPos();
			if (rc_array.length == 0) return null;
			
			orderNode[] order_array = new orderNode[rc_array.length];
			for (int i = 0; i < order_array.length; i++) {
				order_array[i] = new orderNode();
			}
			//计算参数
			for (int i = 0; i < rc_array.length; i++) {
				Rect rc = rc_array[i];
				// Each rectangle becomes an orderNode holding left, top, width and height.
				order_array[i].set(rc.left, rc.top, rc.width(), rc.height());
			}
			return order_array;
		}

		int getHubWidth() {
			// Uniform width is tile width times numx, for example 4*64*3 = 768; a width list
			// replaces it with the sum of its first numx entries.
			int w = unitx * unit_col * numx;
			if (wlist != null) {//不等宽
				w = 0;
				for (int i = 0; i < numx; i++) {
					w += wlist[i];
				}
			}
			return w;
		}
		
		int getHubHeight() {
			int h = unity * unit_row * numy;
			if (hlist != null) {
				h = 0;
				for (int i = 0; i < numy; i++) {
					h += hlist[i];
				}
			}
			return h;
		}
	}

	int unit_fileid = 0;//单元板型id
	/**
	 * The board size defaults to 32 rows by 64 columns until applySet1 copies in the chosen
	 * board's size.
	 */
	int unit_row = 32;//row;
	int unit_col = 64;//col
	String unit_desc = "";//描述
	/**
	 * All four hubs are created in the constructor, so no slot starts null.
	 */
	THubSet hubset[] = new THubSet[4];
	byte[] hubdata = null;//hub数据
	int chiptype = 0;//芯片类型

	TxcDriverChipInterface driver = null;
	TxReceiverParam recvParam = new TxReceiverParam();
	TxSendParam sendParam = new TxSendParam();
	
	int rgb = 0;
	
	public TUserLedSet() {
		for (int i = 0; i < hubset.length; i++) {
			hubset[i] = new THubSet();
		}
	}
	
	public boolean initParamByHubData() {
		if (hubdata == null)
			return false;
		
		// Reads a parameter length at hubdata offset 5, caps it at TxReceiverParam.length(), and
		// copies that many bytes from offset 7 into recvParam; hubdata must hold at least 7 plus
		// that count. The chip type is then read from the copied parameters, and any driver is
		// dropped.
		int hubparamlen = CommonUtils.buf2short(hubdata, 5);		
		int maxlen = TxReceiverParam.length();
		int len = hubparamlen > maxlen ? maxlen : hubparamlen;
		for (int i = 0; i < len; i++) {
			this.recvParam.X[i] = this.hubdata[7 + i];
		}
		this.chiptype = this.recvParam.x14_chipType();
		
		this.driver = null;
		return true;
	}
	
	
	
	public void writeParam() {
		
	}

	/**
	 * 根据具体排版得到LED宽度
	 * @param index hub序号
	 */
	public int getLedWidth(int index) {
		int w = 0;
		{//不等宽处理 暂不处理
			THubSet hubset = this.hubset[index];
			// Ignores wlist and the use flag: the result is always tile width times numx for the
			// given hub.
			w = hubset.numx * hubset.unitx * unit_col;
		}
		return w;
	}
	
	/**
	 * 根据具体排版得到LED高度
	 * @param index hub序号
	 */
	public int getLedHeight(int index) {
		int h = 0;
		{//不等长处理 暂不处理
			THubSet hubset = this.hubset[index];
			h = hubset.numy * hubset.unity * unit_row;
		}
		return h;
	}
	
	/**
	 * 根据各个hub的设置
	 * 得到led屏的设置信息(汇总)
	 */
	public int getLedWidth() {
		int w = 0;
		// Widths of the hubs whose use flag is nonzero are added together, as getLedHeight adds
		// heights; a hub with use 0 adds nothing.
		for (int i = 0; i < 4; i++) {
			THubSet hubset = this.hubset[i];
			if (hubset == null || hubset.use == 0) continue;
			w += hubset.getHubWidth();
		}
		return w;
	}
	
	/**
	 * 根据各个hub的设置
	 * 得到led屏的设置信息(汇总)
	 */
	public int getLedHeight() {
		int h = 0;
		for (int i = 0; i < 4; i++) {
			THubSet hubset = this.hubset[i];
			if (hubset == null || hubset.use == 0)
				continue;
			h += hubset.getHubHeight();
		}
		return h;
	}
	
	/**
	 * 得到单张卡宽度
	 */
	public int getCardWidth(int index) {
		int w = 0;
		THubSet hubset = this.hubset[index];
		// With a width list, the card width is its largest entry, scanning the whole array rather
		// than only the first numx entries.
		if (hubset.wlist == null) {//同宽
			w = hubset.unitx * unit_col;
		}
		else {
			for (int i = 0; i < hubset.wlist.length; i++) {
				if (hubset.wlist[i] > w) {
					w = hubset.wlist[i];
				}
			}
		}
		return w;
	}
	
	/**
	 * 得到单张卡高度
	 */
	public int getCardHeight(int index) {
		int h = 0;
		THubSet hubset = this.hubset[index];
		// Same rule as getCardWidth: uniform tile height, or the largest entry of hlist.
		if (hubset.hlist == null) {//同长
			h = hubset.unity * unit_row;
		}
		else {
			for (int i = 0; i < hubset.hlist.length; i++) {
				if (hubset.hlist[i] > h) {
					h = hubset.hlist[i];
				}
			}
		}
		return h;
	}
}
