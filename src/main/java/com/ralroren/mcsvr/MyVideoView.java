/*
 * A video view drawn above other windows that adds volume control, optional fixed sizing, an
 * optional border and frame snapshots. When playback is prepared, the listener installed by InitMP
 * keeps the MediaPlayer and applies the stored volumes. Reset drops that reference, and so does
 * Resize whenever the size changes. onDraw strokes the border after the video. getShot opens the
 * path given to setVideo with a MediaMetadataRetriever and takes the frame at the current playback
 * position.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	public int mWidth = 400;
	public int mHeight = 200;
	/**
	 * Set when playback is prepared and cleared by Reset; SetVolume2 reaches the player only while
	 * this is set.
	 */
	public MediaPlayer mMediaPlayer=null;
	private boolean mIsAutoFit=true;
	/**
	 * Applied when the player becomes prepared; SetVolume only stores new values and does not
	 * touch a player that is already prepared.
	 */
	private float mLeftVolume=1.0f,mRightVolume=1f;
	private int borderColor=Color.WHITE;
	private int borderWidth=0;
	private long lasttick=0;
	private String m_curVideoFile="";
	
	
	public MyVideoView(Context context){
		super(context);
		InitMP();
	}
	public MyVideoView(Context context, AttributeSet attrs){
		super(context,attrs);
		InitMP();
	}
	public MyVideoView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		InitMP();
	}
	protected void InitMP()
	{
		super.setZOrderOnTop(true);
		// Keeps the prepared player so later volume calls can reach it, and applies the stored
		// volumes at once.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer=mp;
			mMediaPlayer.setVolume(mLeftVolume,mRightVolume);
			}
		});
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mIsAutoFit) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
        	// Fixed mode takes its size from the layout parameters, which must be AbsoluteLayout
        	// ones or the cast throws. getDefaultSize then lets an AT_MOST or EXACTLY spec replace
        	// that size, so a width of 400 under an exact spec of 300 measures 300.
        	AbsoluteLayout.LayoutParams pms=(AbsoluteLayout.LayoutParams)getLayoutParams();
        	mWidth=pms.width;
        	mHeight=pms.height;        	
            
			int width = getDefaultSize(mWidth, widthMeasureSpec);
			int height = getDefaultSize(mHeight, heightMeasureSpec);
			// 设置这个自定义view的宽高
			setMeasuredDimension(width, height);
		}
	}
	
	public void Resize(int x,int y)
	{
		mWidth=x;
		mHeight=y;	
		RelativeLayout.LayoutParams pms=(RelativeLayout.LayoutParams)getLayoutParams();
		// The stored size is updated first, but an unchanged layout size returns here without a
		// relayout and without dropping the player; the parameters must be RelativeLayout ones.
		if(pms.width==x&&pms.height==y)return;
		pms.width=x;
		pms.height=y;
		setLayoutParams(pms);
		// Makes the surface buffer match the new view size rather than the video's own size.
		getHolder().setFixedSize(x, y); 
		forceLayout();
		// A resized surface gets a new player reference only on the next prepare.
		Reset();
	}
	public void Reset()
	{
		mMediaPlayer=null;
		invalidate();
	}
	public void SetAutoFit(boolean b)
	{
		mIsAutoFit=b;
	}
	public void SetVolume(float left,float right)
	{
		mLeftVolume=left;
		mRightVolume=right;
	}
	public void SetVolume2(float vol)
	{
		System.out.println("d9:set volume2:"+vol);
		if(mMediaPlayer!=null)
			{
			try{
			mMediaPlayer.setVolume(vol,vol);
			}catch(Exception e){
				System.out.println("d9:set volume2 ERROR !!"+vol);
				e.printStackTrace();
			}
			}
	}
    
    public void setBorderColor(int color){
    	borderColor=color;
    }
    public void setBorderWidth(int width){
    	borderWidth=width;
    	// Drawing is enabled only when a border is wanted, because a view marked as not drawing
    	// skips onDraw.
    	if(borderWidth>0) setWillNotDraw(false);
    	else setWillNotDraw(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(borderWidth!=0)
        {
            Rect drawRect=canvas.getClipBounds();
            // Insetting by half the stroke, rounded up, keeps the whole stroke inside the clip.
            // For width 3, k is 2, so a 100 by 50 clip gives a rectangle from 2,2 to 98,48.
            int k=(borderWidth+1)>>1;
            drawRect.top += k;
            drawRect.left += k;
            drawRect.bottom -= k;
            drawRect.right -= k;

			Paint paint=new Paint();
			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			canvas.drawRect(drawRect,paint);
        }
    }
    
    public void test()
    {
    }
    /**
     * Does the same work as the prepared listener set in InitMP: it keeps the player and applies
     * the stored volumes.
     */
    public void onPrepared(MediaPlayer mp) {
    	mMediaPlayer=mp;
    	mMediaPlayer.setVolume(mLeftVolume,mRightVolume);
	}
    public void setVideo(String url)
    {
    	m_curVideoFile=url;
    }
    public Bitmap getShot()
    {
    	// Returns null until setVideo has given a path.
    	if(m_curVideoFile.length()==0) return null;
    	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    	try{
    	retriever.setDataSource(m_curVideoFile);
        // 取当前播放位置的帧，时间单位为微秒
        Bitmap bm=retriever.getFrameAtTime(getCurrentPosition()*1000L,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    	if(bm==null)
    	{
    		// Falls back to a frame of the retriever's own choosing when none is found near that
    		// time.
    		bm=retriever.getFrameAtTime();
    	}
        return bm;
    	}finally{
    		try{
    			retriever.release();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
}
