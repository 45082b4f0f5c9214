package com.valtaza.txdrivechip_gx_9_x.apk;

import com.valtaza.txcdriver.TxcDriverChipInterface;
import com.valtaza.txcdriver.txcdef;

/**
 * Stand-in receiver-chip driver plug-in for chip type 9 (not a chip maker's driver). The build
 * packs it as target/txdrivechip_gx_9_x.apk, a jar that TxcDriverManager loads from
 * <external storage>/mcdata/txcdriver/. It models a chip that takes 16 bits a pixel: the widest
 * card it drives is the pixels it can shift in one scan line, and its gray table is a 16-bit
 * square curve with one entry per gray level step.
 */
public class TxcDriverChip implements TxcDriverChipInterface {
	txcdef.TxReceiverParam rp;

	public void initClass(txcdef.TxReceiverParam rp, int[] tag_info) {
		this.rp = rp;
	}

	public int getMaxWidth() {
		if (rp == null || rp.flushFreq() == 0 || rp.x6_scanMode() == 0)
			return 0;
		double lineNs = 1e9 / rp.flushFreq() / rp.x6_scanMode() - rp.getOEns();
		double clockNs = 1000.0 / txcdef.SPSZ[rp.x19_outClockFre()];
		return (int) (lineNs / clockNs / 16);
	}

	public byte[] getGrayTable() {
		int n = rp.x22_grayLevel() + 1;
		byte[] t = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			int v = (n == 1) ? 0 : i * i * 65535 / ((n - 1) * (n - 1));
			t[2 * i] = (byte) (v >> 8);
			t[2 * i + 1] = (byte) v;
		}
		return t;
	}

	public txcdef.TxReceiverParam autoPre(int x1, int x2) {
		return rp == null ? null : new txcdef.TxReceiverParam(rp);
	}
}
