/*
 * Packs four rectangles (x, y, w, h) into the 48-byte array X and reads them back. Each value's
 * high part (value / 16) takes its own byte, and the low nibbles are packed two per byte in a
 * separate region. setPortPos writes a slot regardless of isok, while getPortPos returns zeros
 * until isok is set.
 */
package com.valtaza.txcdriver;

public class TxSendParam {
    public boolean isok = false;
    public byte[] X = new byte[48];

    public static class TPortPos {
        public int x;
        public int y;
        public int w;
        public int h;
    }

    public void getPortPos(int portno, TPortPos portpos) {
        if (!isok) {
            portpos.x = 0;
            portpos.y = 0;
            portpos.w = 0;
            portpos.h = 0;
            return;
        }

        int offset = 5;
        int h_idx = 25;
        if (portno == 2) {
            offset = 9;
            h_idx = 27;
        }
        if (portno == 3) {
            offset = 17;
            h_idx = 29;
        }
        if (portno == 4) {
            offset = 21;
            h_idx = 31;
        }

        // The slot numbers are 1-based. Port 1 uses bytes 4 to 7 and nibble bytes 24 and 25, and
        // any port number other than 2, 3 or 4 falls back to this slot.
        offset--;
        h_idx--;

        portpos.x = (X[offset] & 0xFF) * 16 + (X[h_idx] & 15);
        portpos.y = (X[offset + 1] & 0xFF) * 16 + ((X[h_idx] >> 4) & 15);
        portpos.w = (X[offset + 2] & 0xFF) * 16 + (X[h_idx + 1] & 15);
        portpos.h = (X[offset + 3] & 0xFF) * 16 + ((X[h_idx + 1] >> 4) & 15);
    }

    public void setPortPos(int portno, TPortPos portpos) {
        int offset = 5;
        int h_idx = 25;
        if (portno == 2) {
            offset = 9;
            h_idx = 27;
        }
        if (portno == 3) {
            offset = 17;
            h_idx = 29;
        }
        if (portno == 4) {
            offset = 21;
            h_idx = 31;
        }

        offset--;
        h_idx--;

        // For example, x = 100 stores 6 here and its low nibble 4 in the packed byte, and
        // getPortPos rebuilds 6 * 16 + 4 = 100; values up to 4095 survive the round trip.
        X[offset++] = (byte) (portpos.x / 16);
        X[offset++] = (byte) (portpos.y / 16);
        X[offset++] = (byte) (portpos.w / 16);
        X[offset++] = (byte) (portpos.h / 16);

        X[h_idx++] = (byte) ((portpos.x & 15) | ((portpos.y & 15) << 4));
        X[h_idx] = (byte) ((portpos.w & 15) | ((portpos.h & 15) << 4));
    }
}
