/*
 * Gallery image entry ordered by compareTo. Images with a positive order come first, in ascending
 * order, followed by images with order 0 sorted by file name.
 */
package com.ralroren.mcmlib;

public class TGalleyImage implements Comparable<TGalleyImage>{
	public int order = 0;
	public String sfile;	//文件名
	public String hint;
	@Override
	public int compareTo(TGalleyImage another) {
		if(this.order == 0 && another.order == 0) {
			return sfile.compareTo(another.sfile);
		}else if(this.order > 0 && another.order > 0) {
			if(this.order < another.order) {
				return -1;
			}else if(this.order == another.order) {
				return 0;
			}else {
				return 1;
			}
		}else if(this.order == 0) {
			return 1;
		}else {
			return -1;
		}
	}
}
