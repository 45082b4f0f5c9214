/*
 * Holds one font entry: its list name, font file, icon image, loaded bitmap and default flag.
 */
package com.ralroren.mcmlib;

import android.graphics.Bitmap;

public class TFontInfo {
    public String name = "";	//表项名
    public String file = "";	//字体文件名
    public String icon = "";	//字体图片
    public Bitmap bmp = null;
    public int def = 0;		//是否为默认字体
}
