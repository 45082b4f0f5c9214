/*
 * Keyframe animation. Frames are added in strictly rising tick order; setDeltaTime adds elapsed
 * milliseconds and calls settime, which finds the key frames around the play time and blends them
 * linearly into curframe, with bmp1 and bmp2 holding the two bitmaps involved. start() only sets a
 * flag, and the reset happens on the next settime. The position, rotation, scale and base size
 * fields are only stored here for callers.
 */
package com.ralroren.mcsvr;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FrameAni {
	/**
	 * Equals the tick of the last added frame.
	 */
	private int duration = 0;		/* active = (0, duration) */
	private int playtime=0;	/* play at playtime */				
	private McvImageFrame curframe = new McvImageFrame();	// active frame
	private int starttime = 0;
	private boolean repeat = false;
	private boolean  isStart = false;
	private McvImageFrame curframe2 = new McvImageFrame();	// active frame
	private int elpasetime = 0;
	private List<McvImageFrame> framelist = new ArrayList<McvImageFrame>();

	private Bitmap bmp1 = null; // pre draw bitmap 
	private Bitmap bmp2 = null; // post draw bitmap
	private boolean isFinish=false;
	private int isAniPos=0;
	private boolean isAniRot=false;
	private float width0=0,height0=0;
	private boolean isNeedStart = false;
	private boolean isAniScale=false;
	
	public int getDuration() {
		return duration;
	}

	public int getStarttime() {
		return starttime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public boolean isRepeat() {
		return repeat;
	}
	public void setRepeat(boolean r) {
		this.repeat = r;
	}

	public boolean IsStart() {
		return this.isStart;
	}

	public FrameAni() {
	}
	public void clearFrame() {
		this.framelist.clear();
		this.duration	 = 0;
		this.elpasetime = 0;
		this.isFinish = false;
		curframe.reset();
	}
	/**
	 * Accepts a frame only if its tick is greater than the last one's, so ticks 0, 50, 100 are
	 * accepted and a further 100 is rejected; duration follows the last accepted tick.
	 */
	public boolean addFrame(McvImageFrame frame) {
		if(this.framelist.size()>0 && frame.tick <= this.framelist.get(this.framelist.size()-1).tick ) {
			return false;
		}
		this.framelist.add(frame);
		this.duration = this.framelist.get(this.framelist.size() - 1).tick;
		return true;
	}

	
	public void setDeltaTime( int dt) {
		// Once finished with no restart pending, elapsed time stops advancing.
		if(this.isFinish && !this.isNeedStart) return ;
		this.elpasetime+=dt;
		if( this.duration > 0 && this.elpasetime >  this.duration) {
			// For a repeating animation, folds elapsed time back once it passes starttime and ten
			// durations, to keep it bounded. For example, starttime 0, duration 100 and elapsed 1050 give 50.
			if( this.repeat && this.elpasetime > this.starttime && this.elpasetime > (10*this.duration) ) {
				elpasetime = this.starttime + (this.elpasetime-this.starttime) % this.duration;
			}
		}
		this.settime(this.elpasetime);
	}
	/**
	 * Deferred: the next settime zeroes elapsed time, play time and the finished flag. When that
	 * comes through setDeltaTime, the dt added in that same call is lost because elapsed is reset
	 * afterwards.
	 */
	public void start() {
		this.isNeedStart=true;
	}
	public void settime(int _tick ) {
		if( this.isNeedStart ) {
			this.isNeedStart = false;
			this.elpasetime = 0;
			this.playtime = 0;
			this.isFinish = false;
		}
		if( this.framelist.size() == 0 ) return;	// 未初始化 
		// Before starttime the animation counts as not started and curframe keeps its old values.
		if( _tick < this.starttime) {
			isStart = false;
			return;
		} else if( !this.isStart )  {
			this.isStart = true;
		}
		
		// A single frame or a zero duration shows frame 0 statically.
		if( this.duration == 0 || this.framelist.size()==1) {
			this.setCurFrame(0);
			return;
		}
		_tick-=this.starttime;
		// Repeat wraps the time, so duration 100 and tick 250 give 50; otherwise the time is
		// clamped at duration.
		if( this.repeat ) {
			this.playtime = _tick % this.duration;
		}
		else {
			this.playtime = _tick;
			if( this.playtime > this.duration ) {
				this.playtime = this.duration;
			}
		}
		// Searches from the last frame down for the first frame whose tick is at or below
		// playtime.
		for(int i=this.framelist.size()-1; i>=0; --i) {
			if( this.playtime >= this.framelist.get(i).tick  ) {
				// i to i+1
				if( i==this.framelist.size()-1) {
					this.setCurFrame(i);
					if( !this.repeat && _tick > this.duration)	this.isFinish=true;
					return ;
				}
				this.isFinish=false;
				framelist.get(i).copyTo(this.curframe);
				framelist.get(i+1).copyTo(this.curframe2);
				int dt = this.playtime-this.curframe.tick;
				int dtick = curframe2.tick - this.curframe.tick;
				// Blend weight: for frames at 0 and 100 with playtime 25, r is 0.25, so curframe
				// becomes 0.75 of frame i plus 0.25 of frame i+1 through mul and add.
				if( dtick > 0 && dt <= dtick ) {
					float r = (float )dt / dtick;
					this.curframe2.mul(r);
					McvImageFrame frame1 = this.curframe;
					frame1.mul( 1.0f - r );
					frame1.add(curframe2);
					bmp1	= this.curframe.bmp;
					bmp2	= this.curframe2.bmp;
				}
				return;
			} 
		}
		// Reached when playtime is below the first frame's tick, for example when the first tick
		// is above 0; it shows frame 0.
		if( framelist.size() > 0 ) {
			setCurFrame(0);
		}
	}
	/**
	 * Both bitmaps point to the same frame, so nothing is mixed between two images.
	 */
	private void setCurFrame(int idx ) {
		framelist.get(idx).copyTo(this.curframe);
		this.bmp1	= this.curframe.bmp;
		this.bmp2	= this.curframe.bmp;
	}

	public McvImageFrame getCurFrame() {
		return this.curframe;
	}
		
	public int getPlayTime() {
		return this.playtime;
	}
	public Bitmap getBmp1() {
		return this.bmp1;
	}
	public Bitmap getBmp2() {
		return this.bmp2;
	}
	
	public int getFrameCount() {
		return this.framelist.size();
	}

	/**
	 * An out-of-range index gives null.
	 */
	public McvImageFrame getFrame(int idx) {
		if( idx>=0 && idx < this.framelist.size() )
			return this.framelist.get(idx);
		return null;
	}
	public void setAniPos(int isp) {
		this.isAniPos  = isp;
	}

	public int getAniPos() {
		return this.isAniPos;
	}

	public void setAniRot(boolean isp) {
		this.isAniRot  = isp;
	}
	public boolean IsAniRot()
	{
		return this.isAniRot;
	}
	
	public void setAniScale(boolean isp) {
		this.isAniScale  = isp;
	}
	public boolean IsAniScale()
	{
		return this.isAniScale;
	}
	
	public float getWidth0() {
		return width0;
	}

	public void setWidth0(float width0) {
		this.width0 = width0;
	}

	public float getHeight0() {
		return height0;
	}

	public void setHeight0(float height0) {
		this.height0 = height0;
	}

}
