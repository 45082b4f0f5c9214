/*
 * Holds one frame of an image's placement, size, opacity, angle, position and scale, with helpers
 * to reset, copy and combine frames. mul scales every numeric field except tick by a weight, and
 * add sums the fields of another frame, tick included. A blend of frames can therefore be built by
 * scaling copies and adding them up.
 */
package com.ralroren.mcsvr;

import android.graphics.Bitmap;

public class McvImageFrame {

    public String   	imgfile=null;
    public int      	left=0,top=0,width=0,height=0;
    public float    	alpha=1,angle=0;
    public int      	tick=0;
    public Bitmap   	bmp=null;
    public boolean   	visible=true;

    // 扩展定义 ------------------------------------------
    public Object 		data = null; // 随机数据,需要的时候关联对应对象
    private float 		weight = 1.0f; // 最近一次 mul 使用的权重,默认为 1
    public float		x = 0;
    public float		y = 0;
    public float		scalex = 1;
    public float		scaley = 1;
    
    public McvImageFrame(){	}
    
    public void reset(){
    	imgfile=null;
    	left=0; 
    	top=0;
    	width=0;
    	height=0;
    	alpha=1;
    	angle=0;
    	tick=0;
    	data = null;
    	bmp = null;
    	weight = 1.0f;
    	visible = true;
    	x=y=0;
    	scalex=scaley=1;
    }

    // 只拷贝数据
    public void copyTo(McvImageFrame obj){
    	// Copies every field except weight, and shares the bitmap and data references rather than
    	// copying those objects.
    	obj.imgfile = imgfile;
    	obj.left =left; 
    	obj.top = top;
    	obj.width = width;
    	obj.height = height;
    	obj.angle = angle;
    	obj.tick = tick;
    	obj.data = data;
    	obj.alpha = alpha;
    	obj.x = x;
    	obj.y = y;
    	obj.scalex = scalex;
    	obj.scaley = scaley;
    	obj.bmp = bmp;
    	obj.visible = visible;
    }

    // 概述 : 累乘
    public void mul(float d){
    	this.weight = d;
    	// Compound assignment truncates the int fields after scaling, e.g. left 5 with d 0.5
    	// becomes 2.
    	left   *=d; 
    	top    *=d;
    	width  *=d;
    	height *=d;
    	alpha  *=d;
    	angle  *=d;
        x *= d;
        y *= d;
        scalex *= d;
        scaley *= d;
    }

    public void add(McvImageFrame v){
    	left +=v.left; 
    	top  +=v.top;
    	width  += v.width;
    	height += v.height;
    	tick += v.tick;
    	alpha += v.alpha;
    	angle += v.angle;
    	x += v.x;
    	y += v.y;
    	scalex += v.scalex;
    	scaley += v.scaley;
    }
    
    // 当前视图中是否可见
    public boolean IsVisible(){
    	return visible;
    }
    
    // 获得本次累乘的权重系数
    public float getWeight(){
    	return weight;
    }
}
