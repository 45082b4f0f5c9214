/*
 * Holds a title, a version number and the canvas width and height.
 */
package com.ralroren.mcsvr;

public class McvInfo {

		// 标题
		public String Name = "";

		public int version = 0;
		public int ScreenWidth  = 0; // 画布宽度
		public int ScreenHeight = 0; // 画布高度

}
