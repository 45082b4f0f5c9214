/*
 * Provides a SurfaceView whose canvas callers lock and post themselves, tracking through its
 * callbacks whether the surface is usable. lockCanvas returns null while the view is not visible
 * or the surface is not ready. After five seconds of failed locking with no surface, it sets a
 * sticky lock-failed flag. The surface uses RGBA_8888 and switches to a transparent, on-top
 * surface when the background color is not opaque.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Date;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private boolean isSurfaceOk = false;//表面是否已经可用
	private boolean isError = false;
	private int backColor = Color.BLACK; // 默认的背景色 ARGB
	private boolean isLockFailed = false;
	private int lockstate = 0; // 0 正常,1 锁定失败
	private boolean isNeedCheckId = true;
	private int id1 = -1;
	private Surface sf1 = null;
	
	long m_beginTick = 0;
	long m_lastLockTick = 0;
    public Paint paint_clear = null;

	public MySurfaceView(Context context){
		super(context);
		if(Mcv.m_params.IsInEdit){
			// 编辑模式下不做额外设置
		}
		getHolder().addCallback(this);// 注册回调
		getHolder().setFormat(PixelFormat.RGBA_8888);
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isNeedCheckId = true;
		m_beginTick = new Date().getTime();
		m_lastLockTick = 0;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width , int height) {
		// Only surfaceChanged marks the surface usable, because it follows surfaceCreated once the
		// size and format are known.
		isSurfaceOk = true;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceOk = false;
		isNeedCheckId = false;
	}
	
	
	public boolean IsSurfaceOk(){
		return isSurfaceOk;
	}
	
	// 锁定失败
	public boolean isLockFailed(){
		return isLockFailed;
	}

	public Canvas lockCanvas(){
		long tick = new Date().getTime();

		// 不可显示的时候,必须先返回
    	if ( this.getVisibility() != View.VISIBLE )
    		return null;
    	
    	// m_lastLockTick keeps the time of the first visible lock attempt since the surface was
    	// last usable, and a successful lock resets it to 0. For example, a first attempt at time
    	// T and another more than 5000 ms later with no surface set the failure.
    	if ( m_lastLockTick == 0 )
    		m_lastLockTick = tick;

		// 表面不可用时超过 5 秒则标记为锁定失败
		if ( isSurfaceOk == false ){
			if ( lockstate == 0 && m_lastLockTick != 0 && tick - m_lastLockTick > 5000 ){
    			// lockstate and isLockFailed are set only here and not cleared, so the failure
    			// stays reported after the surface returns.
    			lockstate = 1;
    			isLockFailed = true;
			}
			return null;
		}
		
		// 锁定时钟清零
		m_lastLockTick = 0;
		Canvas canvas = this.getHolder().lockCanvas();
		return canvas;
	}
	
	public void unlockCanvas(Canvas canvas){
		if ( canvas != null ){
			try{
    			this.getHolder().unlockCanvasAndPost(canvas);
			}catch(Exception ex){
				isError = true;
		     	ex.printStackTrace();
				try{
					this.getHolder().unlockCanvasAndPost(canvas);
				}catch(Exception ex2){
					System.out.println("------------------");
			     	ex2.printStackTrace();
				}
			}
		}
	}
	
    /** 
     * set The background color 
     */  
    @Override  
    public void setBackgroundColor(int color) {
        backColor = color;
        
        // 显示部分透明 需要将 屏幕区域模拟的矩形本身是透明的
        if ( Color.alpha(backColor)!=255 ){
            this.setZOrderOnTop(true);  
            this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
      
    }
    
    protected void clearSurface(Canvas canvas){
    	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override  
    protected void onDraw(Canvas canvas) { 
    }  
    
	public void release(){
	}
    
}
