package com.valtaza.txcdriver;

/**
 * The receiver parameter block and the tables that TxcProject reads.
 *
 * The tables are stand-in values, not a chip maker's data: each holds the plainest numbers that
 * let the width, VPWM and gray-table computations of TxcProject run and succeed. Clocks are
 * SPSZ MHz (TX_CLOCK in 10 kHz steps), the gray tables are ramps and every coefficient is 1.
 */
public class txcdef {

    /** Entry count of the gray table for a gray level: level + 1. */
    public static final int[] GRAYLEVEL = ramp(32, 1);
    public static final int[] graya = ramp(13, 0);
    public static final int[] grayb = ramp(23, 0);
    public static final int[] grayc = ramp(39, 0);
    public static final int[] grayd = ramp(71, 0);
    public static final int[] graye = ramp(135, 0);

    /** The gray levels of 4096, 8192 and 16384 steps. */
    public static final int[] GrayLevelVPWM = {24, 25, 26};
    public static final int[] GrayLevelVPWM2 = {24, 25, 26};
    public static final int[] GrayLevel9868 = {4096, 8192, 16384};

    public static final int[] SPSZ = {10, 15, 20, 25, 30, 35, 40, 45};
    public static final int[] TX_CLOCK = {1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500};

    public static final int[][][] VPWM_Bianshu3 = fill3(6, 4, 4);
    public static final int[][][] VPWM_Total = fill3(6, 4, 4);
    public static final int[][] VPWM_4096Bianshu = mode(16, 16);
    public static final int[][] VPWM_8192Bianshu = VPWM_4096Bianshu;
    public static final int[][] VPWM_16384Bianshu = VPWM_4096Bianshu;

    /** Mode rows: 4 row groups of 2^(depth+1) rows, one mode byte per step. */
    public static final int[][] VPWM_2_4096MODE = mode(8, 9);
    public static final int[][] VPWM_2_8192MODE = mode(8, 9);
    public static final int[][] VPWM_2_16384MODE = mode(8, 10);
    public static final int[][] VPWM_4_4096MODE = mode(16, 8);
    public static final int[][] VPWM_4_8192MODE = mode(16, 9);
    public static final int[][] VPWM_4_16384MODE = mode(16, 9);
    public static final int[][] VPWM_8_4096MODE = mode(32, 6);
    public static final int[][] VPWM_8_8192MODE = VPWM_8_4096MODE;
    public static final int[][] VPWM_8_16384MODE = VPWM_8_4096MODE;
    public static final int[][] VPWM_16_4096MODE = mode(64, 5);
    public static final int[][] VPWM_16_8192MODE = VPWM_16_4096MODE;
    public static final int[][] VPWM_16_16384MODE = VPWM_16_4096MODE;

    public static final byte[] gray4096_4 = bytes(6);
    public static final byte[] gray4096_8 = bytes(3);
    public static final byte[] gray8192_4 = bytes(10);
    public static final byte[] gray8192_8 = bytes(5);
    public static final byte[] gray16384_4 = bytes(18);
    public static final byte[] gray16384_8 = bytes(9);
    public static final byte[] gray16384_16 = bytes(4);

    static int[] ramp(int n, int first) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++)
            a[i] = first + i;
        return a;
    }

    static byte[] bytes(int n) {
        byte[] a = new byte[n];
        for (int i = 0; i < n; i++)
            a[i] = (byte) i;
        return a;
    }

    /** A table of 1s: every coefficient is 1, and every step of a mode row is mode byte 1. */
    static int[][] mode(int rows, int cols) {
        int[][] a = new int[rows][cols];
        for (int[] r : a)
            java.util.Arrays.fill(r, 1);
        return a;
    }

    static int[][][] fill3(int a, int b, int c) {
        int[][][] t = new int[a][][];
        for (int i = 0; i < a; i++)
            t[i] = mode(b, c);
        return t;
    }

    /**
     * The receiver card's parameter block, read and written by byte index (xN = byte N).
     */
    public static class TxReceiverParam {
        public byte[] X = new byte[length()];

        public static int length() {
            return 256;
        }

        public TxReceiverParam() {
        }

        public TxReceiverParam(TxReceiverParam rp) {
            CopyFrom(rp);
        }

        public void CopyFrom(TxReceiverParam rp) {
            System.arraycopy(rp.X, 0, X, 0, X.length);
        }

        public void set(int idx, int v) {
            X[idx] = (byte) v;
        }

        public int x(int idx) {
            return X[idx] & 0xFF;
        }

        public int x1_fullClr() {return x(1);}
        public int x3_hBlank() {return x(3);}
        public int x4_dataRows() {return x(4);}
        public int x5_dataCols() {return x(5);}
        public int x6_scanMode() {return x(6);}
        public int x14_chipType() {return x(14);}
        public int x19_outClockFre() {return x(19);}
        public void x19_outClockFre(int v) {set(19, v);}

        /** Byte 22 holds the gray level in bits 0-4 and freqDoub in bits 5-7. */
        public int x22_grayLevel() {return x(22) & 0x1F;}
        public void x22_grayLevel(int v) {set(22, (x(22) & 0xE0) | (v & 0x1F));}
        public int x22_freqDoub() {return x(22) >> 5;}
        public void x22_freqDoub(int v) {set(22, (x(22) & 0x1F) | (v << 5));}

        public int x23_dsModel() {return x(23);}
        public void x23_dsModel(int v) {set(23, v);}
        public int x25_flushFreqHig_flushFreq() {return x(25);}
        public int x26_flushFreqLow() {return x(26);}
        public void x30_NCD(int v) {set(30, v);}
        public int x32() {return x(32);}
        public int x33() {return x(33);}
        public int x71_duizhe() {return x(71);}
        public void x71_duizhe(int v) {set(71, v);}

        /** Frames per second: byte 25 high, byte 26 low. */
        public int flushFreq() {
            return x(25) << 8 | x(26);
        }

        public void flushFreq(int v) {
            set(25, v >> 8);
            set(26, v);
        }

        /** The OE (light) time in ns: bytes 28 (low) and 29 (high). */
        public int getLdq() {
            return x(28) | x(29) << 8;
        }

        public int getOEns() {
            return getLdq();
        }

        /** The width the card drives: bytes 32 (low) and 33 (high). */
        public int HubCols() {
            return x32() | x33() << 8;
        }

        /** The index of a gray level in GrayLevelVPWM2, -1 when absent. */
        public int getGrayIndexVPWM2(int gray) {
            for (int i = 0; i < GrayLevelVPWM2.length; i++)
                if (GrayLevelVPWM2[i] == gray)
                    return i;
            return -1;
        }
    }
}
