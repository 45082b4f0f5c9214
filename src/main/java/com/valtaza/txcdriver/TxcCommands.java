/*
 * Holds network port constants, a command code and an 8-byte packed rectangle record. orderNode
 * packs x, y, width and height, storing their low bytes separately and their bits 8 to 11 as
 * shared nibbles, then writes the 8 bytes into a caller's buffer. TxOrderParam holds 256 such
 * nodes, and its reported length of 2048 equals 256 × 8.
 */
package com.valtaza.txcdriver;

public class TxcCommands {

    public static final String HARD_G = "HardPamG";
    public static int UDP_PORT = 9900;
    public static int UDP_PC = 8803;
    public static final String CMD_HELLO = "ARM-Status";

    public static final int TxCmd_GetSendParam = 0xaa;

    public static class TxOrderParam {
        public static int length(){
            return 2048;
        }
        orderNode[] data = new orderNode[256];
    }
    public static class orderNode {
        public static int length(){
            return 8;
        }
        byte X1_xLow = 0;
        byte X2_yLow = 0;
        byte X3_xyHigh = 0;
        byte X4_wLow = 0;
        byte X5_whHigh = 0;
        byte X6_hLow = 0;
        byte[] reserved = new byte[2];

        /**
         * Keeps only bits 0 to 11 of each value. For example, x = 0x123 and y = 0x456 give X1 =
         * 0x23, X2 = 0x56 and X3 = 0x10 | 0x4 = 0x14, with x's high nibble on top. width and high
         * fill X4, X6 and X5 the same way.
         */
        public void set(int x, int y, int width, int high) {
            X1_xLow = (byte) (x & 0x00FF);
            X2_yLow = (byte) (y & 0x00FF);
            X3_xyHigh = (byte) (((x & 0x0F00) >> 4) | ((y & 0x0F00) >> 8));
            X4_wLow = (byte) (width & 0x00FF);
            X6_hLow = (byte) (high & 0x00FF);
            X5_whHigh = (byte) (((width & 0x0F00) >> 4) | ((high & 0x0F00) >> 8));

            reserved[0] = 0x0;
            reserved[1] = 0x0;
        }

        /**
         * Writes the 8 bytes in field order and returns the next free offset, so successive nodes
         * can be chained into one buffer. buf must have room for offset + 8.
         */
        public int copytoBuf(byte[] buf, int offset) {
            buf[offset + 0] = X1_xLow;
            buf[offset + 1] = X2_yLow;
            buf[offset + 2] = X3_xyHigh;
            buf[offset + 3] = X4_wLow;
            buf[offset + 4] = X5_whHigh;
            buf[offset + 5] = X6_hLow;

            buf[offset + 6] = reserved[0];
            buf[offset + 7] = reserved[1];
            return offset + orderNode.length();
        }

    }

}
