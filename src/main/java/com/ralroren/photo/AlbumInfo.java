/*
 * Holds one image folder's name, path, image count and bitmap value.
 */
package com.ralroren.photo;

public class AlbumInfo {
    
    public String name;  //文件夹名字

    public String path; //路径
    public int bitmap ;
    public int count;   //文件夹中图片数量
 
}
