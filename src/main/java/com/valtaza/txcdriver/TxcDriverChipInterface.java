/*
 * Contract that a plug-in's TxcDriverChip class must implement so the host can drive it.
 */
package com.valtaza.txcdriver;

public interface TxcDriverChipInterface {
    void initClass(txcdef.TxReceiverParam pTxReceiverParam, int[] tag_info);

    int getMaxWidth();

    byte[] getGrayTable();

    txcdef.TxReceiverParam autoPre(int x1, int x2);
}
