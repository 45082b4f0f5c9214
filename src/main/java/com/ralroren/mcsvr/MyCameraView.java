/*
 * Shows the device camera's live preview in a SurfaceView and can draw a border over it. The
 * surface callbacks drive the camera. surfaceCreated opens the camera and binds it to the holder
 * when the device reports one, surfaceChanged starts the preview, and surfaceDestroyed stops it
 * and releases the camera. Every constructor registers the callbacks through Init. setBorderWidth
 * turns drawing on only for positive widths.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MyCameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Context mContext = null;
	private SurfaceHolder holder = null;
	private Camera mCamera = null;

	private int borderColor = Color.WHITE; // 0-0xffffffff; 32位色彩;
	private int borderWidth = 0; // 像素;

	public MyCameraView(Context context) {
		super(context);
		mContext = context;
		Init();
	}

	public MyCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		Init();
	}

	public MyCameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		Init();
	}

	private boolean Init() {
		System.out.println("camera view init !");
		if (holder == null) {
			holder = getHolder();
			holder.addCallback(this);
			// Older Android releases need the push-buffer type for the camera to render into the
			// surface; newer releases ignore it.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		return true;
	}

	/** 检查硬件是否有摄像头 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (checkCameraHardware(mContext)) {
			try {
				// If opening the camera or binding the display fails, any opened camera is
				// released and mCamera stays null, so startPreview then does nothing and returns
				// false.
				mCamera = Camera.open(); // 摄像头打开有些需要一定时间
				mCamera.setPreviewDisplay(this.holder);
			} catch (Exception ex) {
				System.out.println("open camera error !");
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int format, int w, int h) {
		// 可以根据参数w,h的值设置各种样式
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	// 调用摄像头
	public boolean startPreview() {
		if (mCamera != null) {
			try {
				mCamera.startPreview();
				return true;
			} catch (Exception ex) {
				System.out.println("start preview error !");
				ex.printStackTrace();
			}

		}
		return false;
	}

	public void stopPreview() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception ex) {
				System.out.println("stop preview error !");
				ex.printStackTrace();
			}
		}
	}

	// 设置边线颜色
	public void setBorderColor(int clr) {
		borderColor = clr;
	}

	// 设置边线宽度
	public void setBorderWidth(int width) {
		borderWidth = width;
		if (borderWidth > 0)
			setWillNotDraw(false);
		else
			setWillNotDraw(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (borderWidth == 0)
			return;

		Rect rect = canvas.getClipBounds();
		// The rectangle is pulled in by half the stroke, rounded up, so a stroke centred on its
		// edge stays inside the clip, e.g. width 5 gives delta 3.
		int delta = (borderWidth + 1) >> 1;
		rect.top += delta;
		rect.left += delta;
		rect.bottom -= delta;
		rect.right -= delta;
		Paint paint = new Paint();
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawRect(rect, paint);
	}

}
