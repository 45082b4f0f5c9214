/*
 * Builds gray-level tables into a caller's byte buffer, computes a maximum drawable width from
 * receiver parameters, and searches for parameter combinations that reach a required width.
 * genGrayTable picks one of three sources: a table supplied by the chip driver or a static table,
 * a fixed static table chosen by gray level and freqDoub, or 4-byte entries built from mode
 * tables. The 4-byte path first runs getVpwm2GrayValue, which stores _grayTime and _refTimes on
 * the instance, and then calcGrayValue reads them for every entry, so that order is required.
 * AutoPer and AutoPer1 change the passed TxReceiverParam in place, test each candidate with
 * GetcurMaxW or getOE_vpwm, and read back m_ldyxl, which getOE_vpwm sets. The instance fields
 * carry results between calls, so calls made on the shared instance depend on each other.
 */
package com.valtaza.txcdriver;

public class TxcProject {

    /**
     * Created on the first getTxcProject call, and every later call returns that same instance.
     */
    static TxcProject m_this;
    public static TxcProject getTxcProject(){
        if(m_this == null)
            m_this = new TxcProject();
        return m_this;
    }
    int oe2;
    /**
     * Percentage computed by getOE_vpwm. AutoPer1 zeroes it before each check, so a path where
     * getOE_vpwm returns early leaves it at 0.
     */
    public float m_ldyxl = 0;
    //获取灰度
    public int genGrayTable(byte[] grayTable, txcdef.TxReceiverParam rp, TxcDriverChipInterface pdl) {
        // Any exception from genGrayTable1, such as a buffer too small for the chosen table or an
        // index past a table's end, is printed and reported as 0 bytes written.
        try
        {
            return genGrayTable1(grayTable, rp, pdl);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the number of bytes written into grayTab, or 0 when nothing is produced. grayTab
     * must be large enough for the selected source.
     */
    private int genGrayTable1(byte[] grayTab, txcdef.TxReceiverParam rp, TxcDriverChipInterface pdl) {
        int count = 0;
        int grayID = 0;
        byte[] grayTmp = null;

        // The first branch covers freqDoub outside 2..4 or dsModel 2. Inside it, dsModel 2 goes to
        // the 4-byte builder and anything else gets a chip or static table. When freqDoub is in
        // 2..4 and dsModel is not 2, the last branch copies a fixed table.
        if (rp.x22_freqDoub() < 2 ||
                rp.x22_freqDoub() > 4 ||
                rp.x23_dsModel() == 2) {
            if (rp.x23_dsModel() != 2) {
                if (pdl != null) {
                    grayTmp = pdl.getGrayTable();
                }
                // An empty array from the driver is treated like no table at all, so the static
                // fallback is used.
                if (grayTmp != null) {
                    if (grayTmp.length == 0) {
                        grayTmp = null;
                    }
                }
                if (grayTmp != null) {
                    count = grayTmp.length;
                    for (int buf_index = 0; count > buf_index; buf_index++) {
                        grayTab[buf_index] = grayTmp[buf_index];
                    }
                } else {
                    // GRAYLEVEL turns the grayLevel index into an entry count, and the count
                    // selects a table by the thresholds 13, 23, 39 and 71. Entries are copied in
                    // reverse. With a count of 20, grayb is used, grayTab[0] = grayb[19] and
                    // grayTab[19] = grayb[0].
                    int grayID_count = txcdef.GRAYLEVEL[rp.x22_grayLevel()];
                    int[] tmp = grayID_count <= 13 ? txcdef.graya
                            : grayID_count <= 23 ? txcdef.grayb
                            : grayID_count <= 39 ? txcdef.grayc
                            : grayID_count <= 71 ? txcdef.grayd : txcdef.graye;
                    for (int buf_index = 0; buf_index < grayID_count; buf_index++) {
                        grayTab[buf_index] = (byte)tmp[grayID_count - 1 - buf_index];
                    }
                    count = grayID_count;
                }
                return count;
            }

            // VPWM2: entries of 4 bytes built from the mode tables
            byte depth = (byte)(rp.x22_freqDoub() - 1);
            // grayID stays 0 when grayLevel matches none of the three GrayLevelVPWM2 entries.
            for (int i = 0; i < 3; i++) {
                if (txcdef.GrayLevelVPWM2[i] == rp.x22_grayLevel()) {
                    grayID = i;
                    break;
                }
            }
            int encodeSize = (int)Math.pow(2.0D, (depth + 1));
            // These are reset because getVpwm2GrayValue may return early without writing them. A
            // _grayTime still at 0 then makes this method return 0.
            _grayTime = 0;
            _refTimes = 0;
            getVpwm2GrayValue(rp, depth, grayID);
            if (0.0D == _grayTime) {
                return 0;
            }

            // For each of the encodeSize rows starting at row _refTimes * encodeSize, up to a
            // per-table column limit of codes are written at 4 bytes each. A 255 code ends that
            // row early. For example, grayID 0, depth 1 and _refTimes 2 read rows 8 to 11, with at
            // most 8 codes each, so the result is at most 128 bytes.
            count = 0;
            if (grayID == 0) {
                if (depth == 0) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 9; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_2_4096MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 1) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 8; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_4_4096MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 2) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 6; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_8_4096MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 3) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 5; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_16_4096MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
            } else if (grayID == 1) {
                if (depth == 0) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 9; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_2_8192MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 1) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 9; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_4_8192MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 2) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 6; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_8_8192MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 3) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 5; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_16_8192MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
            } else if (grayID == 2) {
                if (depth == 0) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 10; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_2_16384MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 1) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 9; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_4_16384MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 2) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 6; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_8_16384MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
                if (depth == 3) {
                    for (int n = 0; n < encodeSize; n++) {
                        for (int m = 0; m < 5; m++) {
                            if (calcGrayValue(grayTab, txcdef.VPWM_16_16384MODE[_refTimes * encodeSize + n][m], count, depth, grayID)) {
                                break;
                            }
                            count += 4;
                        }
                    }
                    return count;
                }
            }
            return 0;
        } else {
            // grayLevel is matched against GrayLevelVPWM, and grayID defaults to 0 when nothing
            // matches. Each grayID and freqDoub pair selects a static table and a fixed number of
            // bytes to copy. With grayID 2, freqDoub 2 copies 9 bytes of gray16384_8, and any
            // other freqDoub in this branch copies 4 bytes of gray16384_16.
            for (int i = 0; i < 3; i++) {
                if (txcdef.GrayLevelVPWM[i] == rp.x22_grayLevel()) {
                    grayID = i;
                    break;
                }
            }
            if (grayID == 0) {
                if (rp.x22_freqDoub() == 1) {
                    grayTmp = txcdef.gray4096_4;
                    count = 6;
                } else {
                    grayTmp = txcdef.gray4096_8;
                    count = 3;
                }
            } else if (grayID == 1) {
                if (rp.x22_freqDoub() == 1) {
                    grayTmp = txcdef.gray8192_4;
                    count = 10;
                } else {
                    grayTmp = txcdef.gray8192_8;
                    count = 5;
                }
            } else if (grayID == 2) {
                if (rp.x22_freqDoub() == 1) {
                    grayTmp = txcdef.gray16384_4;
                    count = 18;
                } else {
                    if (rp.x22_freqDoub() == 2) {
                        grayTmp = txcdef.gray16384_8;
                        count = 9;
                    } else {
                        grayTmp = txcdef.gray16384_16;
                        count = 4;
                    }
                }
            }

            if (grayTmp != null) {
                for (int i = 0; (i < count); i++) {
                    grayTab[i] = grayTmp[i];
                }
            }
        }
        return count;
    }

    /**
     * _grayTime and _refTimes are written by getVpwm2GrayValue and read by calcGrayValue, so
     * calcGrayValue output is valid only after that call.
     */
    double _grayTime = 0;
    int _refTimes = 0;

    /**
     * Derives _grayTime from timing values in rp. W is computed with integer division, for example
     * l = 256, H = 32 and scanMode = 16 give 256 * 2 / 16 = 32. ldTime and vpTime come from W, the
     * clock table and the flush rate. The column index into VPWM_Bianshu3 and VPWM_Total then
     * steps up from 0 while varT < ldTime, stopping at 3, or at 2 for odd depth. That index is
     * kept in _refTimes.
     */
    void getVpwm2GrayValue(txcdef.TxReceiverParam rp, byte depth, int grayID) {
        int encodeSize = (int)Math.pow(2.0D, (depth + 1));

        int bigStripe = rp.x19_outClockFre();
        int l = rp.x32() | rp.x33() << 8;
        int scanMode = rp.x6_scanMode();
        int H = rp.x4_dataRows();
        int flushFreq = rp.x26_flushFreqLow() | rp.x25_flushFreqHig_flushFreq() << 8;
        int codeSpace = (rp.x3_hBlank() * 2 + 1) * 48;
        double c = 1000.0F / txcdef.SPSZ[bigStripe];
        double dSum = Math.pow(10.0D, 9.0D) / 60.0D;
        int W = l * (H / scanMode) / 16;

        // A non-positive W returns without touching _grayTime, which genGrayTable1 has just
        // zeroed, so no 4-byte table is built. A zero scanMode throws at the division above
        // instead.
        if (0 >= W) {
            return;
        }
        double ldTime = W * c * 16.0D + 1400.0D;
        double vpTime = (dSum - 100000.0D) / (scanMode * (flushFreq / 60.0D * encodeSize)) - codeSpace;

        _refTimes = 0;
        double varT,varY;
        varT = (vpTime * encodeSize - txcdef.VPWM_Bianshu3[grayID][depth][0] * ldTime) / txcdef.VPWM_Total[grayID][depth][0];

        int i = 1;
        // Loop trace: i = 1 sets _refTimes = 1 and recomputes varT. This repeats until varT
        // reaches ldTime or the index limit is hit, so _refTimes ends in 0..3 for even depth and
        // 0..2 for odd depth.
        while (varT < ldTime) {
            if (3 < i) {
                break;
            }
            if (depth % 2 != 0) {
                if (2 < i) {
                    break;
                }
            }
            _refTimes = i;
            varT = (vpTime * encodeSize - txcdef.VPWM_Bianshu3[grayID][depth][i] * ldTime) / txcdef.VPWM_Total[grayID][depth][i];
            i++;
        }

        // When varT is at least twice ldTime, it is recomputed from the row set at grayID + 3,
        // keeping the chosen _refTimes.
        if (varT >= 2.0D * ldTime) {
            varT = (vpTime * encodeSize - txcdef.VPWM_Bianshu3[(grayID + 3)][depth][_refTimes] * ldTime) / txcdef.VPWM_Total[(grayID + 3)][depth][_refTimes];
        }
        varY = varT / 6.0D;
        _grayTime = varY;
    }

    /**
     * Writes one 4-byte entry at grayPos: the code byte, then coeff as 24-bit big-endian. coeff =
     * _grayTime × table[_refTimes + depth * 4][15 - low nibble of code], and the table is chosen
     * by chipType, which receives grayID. Code 0x13 uses column 12. coeff 0x012345 gives the bytes
     * 0x01, 0x23, 0x45, and bits above 24 are dropped. A chipType outside 0..2 writes coeff 0.
     */
    boolean calcGrayValue(byte[] grayTable, int buf_index, int grayPos, byte depth, int chipType) {
        int coeff = 0;
        // 255 marks the end of a mode row
        if (255 == buf_index) {
            return true;
        }
        grayTable[grayPos] = (byte)(buf_index & 0xFF);
        int index = 15 - (buf_index & 0xF);
        switch (chipType) {
            case 0:
                coeff = (int)(_grayTime * txcdef.VPWM_4096Bianshu[(_refTimes + depth * 4)][index]);
                break;
            case 1:
                coeff = (int)(_grayTime * txcdef.VPWM_8192Bianshu[(_refTimes + depth * 4)][index]);
                break;
            case 2:
                coeff = (int)(_grayTime * txcdef.VPWM_16384Bianshu[(_refTimes + depth * 4)][index]);
        }

        grayTable[(grayPos + 1)] = (byte)(coeff >> 16 & 0xFF);
        grayTable[(grayPos + 2)] = (byte)(coeff >> 8 & 0xFF);
        grayTable[(grayPos + 3)] = (byte)(coeff & 0xFF);
        return false;
    }

    /**
     * Same calculation with no chip driver, so the formula path is always used.
     */
    public int GetcurMaxW(txcdef.TxReceiverParam rp)
    {
        return this.GetcurMaxW(rp, null);
    }

    /**
     * Returns the driver's width when a driver is given and it reports a nonzero value. Otherwise
     * the width comes from a formula chosen by chipType. Returns 0 when getLdq is 0 or any
     * exception is raised, such as a zero H / scanMode divisor.
     */
    public int GetcurMaxW(txcdef.TxReceiverParam rp, TxcDriverChipInterface pdl) {
        int FlushWidth = 0;
        if (pdl != null) {
            pdl.initClass(rp, null);
            FlushWidth = pdl.getMaxWidth();
            if (FlushWidth != 0) {
                return FlushWidth;
            }
        }
        int scanMode = rp.x6_scanMode();
        int H = rp.x4_dataRows();
        int refClk = rp.x19_outClockFre();

        int chipType = rp.x14_chipType();

        int OEns = rp.getLdq();
        if (0 == OEns) {
            return 0;
        }
        try {
            FlushWidth = 0;
            double ldTime = rp.x(5) * 1.0D;
            ldTime /= (rp.x(5) + rp.x(7) / (H / scanMode));
            double s;
            if ((chipType == 1) || (chipType == 5)) {
                s = OEns * 6.0D;
                s *= ldTime;
                s *= txcdef.TX_CLOCK[refClk];
                s /= 100000.0D;
                s -= 18.0D;
                s *= scanMode;
                s /= H;
                s -= 4.0D;
                // chipType 1 or 5 subtracts 16 and rounds down to a multiple of 16. For example, s
                // = 100.7 gives (100 - 16) / 16 * 16 = 80.
                FlushWidth = ((int) s - 16) / 16 * 16;
            } else if (chipType == 4) {
                // chipType 4 gives 2^(5 - freqDoub) × 16 × ldTime × scanMode / H. With freqDoub 2,
                // ldTime 0.5, scanMode 16 and H 32 this is 8 × 16 × 0.5 × 0.5 = 32.
                s = 5 - rp.x22_freqDoub();
                s = Math.pow(2.0D, s);
                s *= 16.0D;
                s *= ldTime;
                s *= scanMode;
                s /= H;
                FlushWidth = (int) s;
            } else if ((chipType == 2) || (chipType == 3)) {
                if (rp.x1_fullClr() == 0) {
                    FlushWidth = 512;
                } else {
                    FlushWidth = 1024;
                }
                // Zeroing duizhe makes the multiplier below equal 1 for these chip types.
                rp.x71_duizhe(0);
            } else if (chipType == 8){
                s = OEns * 6.0D;
                s *= ldTime;

                s *= scanMode;
                s /= H;
                s *= txcdef.TX_CLOCK[refClk];
                s /= 100000.0;
                s -= 8.0;
                // The cast applies to s first. The width is then rounded down to a multiple of H /
                // scanMode and then of 4. For example, s = 203.5 with H / scanMode = 2 gives 203 /
                // 2 * 2 = 202, then 200.
                FlushWidth = (int) s / (H / scanMode) * (H / scanMode) / 4 * 4;
            }
            else {
                int cols;
                if (rp.x23_dsModel() == 2) {
                    cols = rp.HubCols();
                }
                else {
                    s = OEns * 6.0D;
                    s *= ldTime;
                    s *= scanMode;
                    s /= H;
                    s *= txcdef.TX_CLOCK[refClk];
                    s /= 100000.0;
                    s -= 28.0;
                    cols = (int) s;
                }
                FlushWidth = cols / (H / scanMode) * (H / scanMode) / 4 * 4;
            }

            // Widths above 65535 become 0, so the multiplier cannot rescue them.
            if (FlushWidth > 65535) {
                FlushWidth = 0;
            }
            // Maps duizhe to a multiplier: 0 → 1, 1 → 2, 2 → 3, 3 → 3, 4 → 4, 5 → 5, 6 → 6, and
            // both 7 and 8 → 8.
            int DuiZhe = rp.x71_duizhe();
            if (DuiZhe > 2) {
                DuiZhe--;
            }
            if (DuiZhe == 6)
            {
                DuiZhe += 2;
            } else
                DuiZhe++;

            FlushWidth *= DuiZhe;
            return FlushWidth;
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Works on rp in place. The first try uses clock 2, and if it fails rp is restored from the
     * copy and the search is retried with clock 1. After a second failure rp keeps whatever that
     * attempt left.
     */
    public boolean AutoPer(txcdef.TxReceiverParam rp, int minWidth, int factor3, TxcDriverChipInterface pdl, int dsModel) {
        txcdef.TxReceiverParam rpParam = new txcdef.TxReceiverParam(rp);
        boolean success = AutoPer1(2, 26, rp, minWidth, factor3, pdl, dsModel);
        if (!success) {
            rp.CopyFrom(rpParam);
            success = AutoPer1(1, 26, rp, minWidth, factor3, pdl, dsModel);
        }
        return success;
    }


    /**
     * Returns whether a combination was found, leaving it set in rp. A nonzero dsModel first tries
     * that mode at clock maxfre. If that fails, dsModel is set to 0, and freqDoub is set to oFre,
     * which is always 0 here. The search then lowers the clock, gray level and flush rate until
     * GetcurMaxW reaches minWidth.
     */
    public boolean AutoPer1(int maxfre, int maxgray, txcdef.TxReceiverParam rp, int minWidth, int factor3, TxcDriverChipInterface pdl, int dsModel) {
        int oGray = rp.x22_grayLevel();
        rp.x23_dsModel();
        int oFre = 0;
        boolean isOK = false;
        // Stays -1 when oGray is not in fallbackGrays. The gray level is then left alone, and each
        // clock gets a single pass over the flush rates.
        int startingIndex = -1;
        int[] GrayTable = {maxgray};
        int[] FreTable = {3, 2};

        if (dsModel != 0) {
            int oldFre = rp.flushFreq();
            rp.x19_outClockFre(maxfre);
            rp.x23_dsModel(dsModel);
            // The flush rate is the outermost loop, so the first success found is at the highest
            // rate (360 down to 60) where freqDoub 3 or 2 passes. The mode-2 test requires
            // getOE_vpwm ≥ 8 and 65 ≤ m_ldyxl.
            for (int i = 360; i >= 60; i -= 60) {
                rp.flushFreq(i);
                for (int j = 0; j < GrayTable.length; j++) {
                    rp.x22_grayLevel(GrayTable[j]);

                    for (int k = 0; k < FreTable.length; k++) {
                        rp.x22_freqDoub(FreTable[k]);
                        if (dsModel == 1) {
                            if (GetcurMaxW(rp, pdl) >= minWidth) {
                                isOK = true;
                            }
                        }
                        else {
                            m_ldyxl = 0;
                            if (getOE_vpwm(rp) >= 8 && m_ldyxl >= 65)
                                isOK = true;
                        }
                        if (isOK) {
                            break;
                        }
                    }

                    if (isOK) {
                        break;
                    }
                }

                if (isOK) {
                    break;
                }
            }

            if (isOK) {
                System.out.println(String.format("VPWM OK ! clock=%d FPS=%d beginpin=%d gray=%d ldq=%d", rp.x19_outClockFre()
                        , rp.flushFreq(), rp.x22_freqDoub(), rp.x22_grayLevel(), rp.x(28) + rp.x(29) * 8));
                return true;
            }
            System.out.println("VPWM FAILED !");
            dsModel = 0;
            rp.x23_dsModel(dsModel);
            rp.x22_freqDoub(oFre);
            rp.x22_grayLevel(oGray);
            rp.flushFreq(oldFre);
        } else {
            rp.x23_dsModel(dsModel);
            rp.x22_freqDoub(oFre);
        }

        int orgClock = rp.x19_outClockFre();
        int[] fallbackGrays = {20, 23, 26, 29, 30, 31};
        for (int i = 0; i < fallbackGrays.length; i++) {
            if (fallbackGrays[i] == oGray) {
                startingIndex = i;
            }
        }

        // The starting clock is tried without being rewritten, and each lower clock down to 0 is
        // set before testing.
        for (int i = orgClock; i >= 0; i--) {
            System.out.println("Auto Pre: clock = " + i);
            if (i < orgClock) {
                rp.x19_outClockFre(i);
            }

            // Steps down the list from oGray's position. For example, oGray 26 (index 2) tries 26,
            // then 23, then 20.
            int j = startingIndex;
            while (true) {
                if (j >= 0) {
                    rp.x22_grayLevel(fallbackGrays[j]);
                }

                for (int k = 240; k >= 60; k -= 60) {
                    rp.flushFreq(k);
                    if (GetcurMaxW(rp, pdl) >= minWidth) {
                        System.out.println("Auto Pre: OK ! FPS=" + k + " clock=" + i + " gray=" + rp.x22_grayLevel());
                        isOK = true;
                        break;
                    }
                }

                if (isOK || j <= 0) {
                    break;
                }

                j--;
            }

            if (isOK) {
                break;
            }
        }

        return isOK;
    }

    /**
     * Sets rp for dsModel 2 and logs getOEns. The getOE_vpwm call only matters here for updating
     * m_ldyxl.
     */
    public void testVPWM(txcdef.TxReceiverParam rp, int fps, int gray, int dsFre, int dsTime) {
        rp.x19_outClockFre(dsTime);
        rp.x23_dsModel(2);
        rp.flushFreq(fps);
        rp.x22_grayLevel(gray);
        rp.x22_freqDoub(dsFre);
        int oe = rp.getOEns();
        getOE_vpwm(rp);
        System.out.println(String.format("VPWM OK ! clock=%d FPS=%d beginpin=%d gray=%d oe=%d",
                rp.x19_outClockFre()
                , rp.flushFreq(), rp.x22_freqDoub(), rp.x22_grayLevel(), oe));
    }

    /**
     * Returns the OE value only when the gray index exists, dsModel is neither 0 nor 1, oe ≥ 8 and
     * the percentage is below 100, and returns 0 in every other case. H here is x6_scanMode.
     */
    int getOE_vpwm(txcdef.TxReceiverParam rp) {
        int oe = 0;
        int VpID = rp.getGrayIndexVPWM2(rp.x22_grayLevel());
        if (0 > VpID) {
            return 0;
        }
        int flush = rp.flushFreq();
        int H = rp.x6_scanMode();
        int dsModel = rp.x23_dsModel();

        if (0 == dsModel) {
            return 0;
        }

        oe = rp.getOEns();
        if (1 == dsModel) {
            return 0;
        }

        if (8 > oe) {
            return 0;
        }
        boolean isChange = true;
        // flush / 60 is integer division, so 90 counts as 1. For example, oe 100, flush 120, H 16
        // and a table entry minus 1 of 1000 give 3,200,000 / 16,666,666.67 × 100 ≈ 19.2.
        double dss = oe * (flush / 60) * H * (txcdef.GrayLevel9868[VpID] - 1);
        dss /= 1.6666666666666666E07;
        dss *= 100.0D;
        m_ldyxl = (float)dss;
        // m_ldyxl is already stored, so a result of 100 or more still updates it even though 0 is
        // returned.
        if (dss >= 100.0D) {
            isChange = false;
        }
        if (isChange) {
            return oe;
        }
        return 0;
    }
}
