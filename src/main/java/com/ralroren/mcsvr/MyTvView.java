/*
 * A surface view placed above other windows that tracks, through its own surface callbacks,
 * whether its drawing surface currently exists; Stop and release do nothing.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MyTvView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Set true in surfaceCreated and false in surfaceDestroyed, so it reflects the surface's
	 * current lifetime.
	 */
	boolean isSurfaceOk=false;

	public MyTvView(Context context) {
		super(context);
		super.setZOrderOnTop(true);
		getHolder().addCallback(this);
		getHolder().setType(100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceOk=true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceOk=false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	
	
	public void Stop()
	{}
	public void release()
	{}

}
