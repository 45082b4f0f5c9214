/*
 * Holds a media file name and a zoom factor, which defaults to 1.0 when none is given.
 */
package com.ralroren.mcsvr;

/**
 * 播放文件条目
 */
public class ImageItem
{
    String file;
    float zoom = 1.0f; // 缩放比例
    public ImageItem() {}
    public ImageItem(String fileName) {
        file = fileName;
        zoom = 1.0f;
    }
    public ImageItem(String fileName, float _zoom) {
        file = fileName;
        zoom = _zoom;
    }
}
