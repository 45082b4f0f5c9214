/*
 * Holds the screen size, whether a resize has been done, and the scale factors for position, text
 * and images, fonts and borders.
 */
package com.ralroren.mcsvr;

public class TResizePara {
	// 是否已经执行了Resize
	public boolean IsResized = false;
	// 屏幕的宽与高
	public int ScreenWidth = 0;
	public int ScreenHeight = 0;
	// x和y的缩放因子
	public float fkx = 1;
	public float fky = 1;
	// 包括除文字、边框以外的所有缩放因子，含图片的scale
	public float fkTxtImg;
	// 字体缩放因子
	public float fkfont;
	// 水平与垂直缩放比例的平方根(或按屏幕水平位置，归结为1个线性缩放因子)
	public float borderscale;

}
