/*
 * Plays a video file through a MediaPlayer drawn onto a TextureView, and lets the view be rotated
 * and moved on screen. Playback needs both a path from setVideoPath and a live Surface. start
 * calls doStart, which only records a pending request while no surface exists, and
 * onSurfaceTextureAvailable replays that request once the texture is ready. Each start builds or
 * resets the player, prepares it synchronously and begins playing from the prepared callback.
 * Completion, surface destruction and release each release the player and set it to null, so the
 * other playback methods check mVideo for null first.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

public class McVideoView_Texture implements
		McVideoView,
		TextureView.SurfaceTextureListener {

	private TextureView mView = null;
	private MediaPlayer mVideo = null;
	/**
	 * Wraps the current SurfaceTexture; null means there is no surface yet or it was destroyed,
	 * and doStart uses that to defer.
	 */
	private Surface surface = null;

	/**
	 * The stored listeners are applied when doStart builds a player, so they may be set before
	 * start; the prepared one is called from an internal wrapper rather than given to the player
	 * directly.
	 */
	MediaPlayer.OnPreparedListener m_OnPrepared = null;
	MediaPlayer.OnCompletionListener m_onCompletionListener = null;
	MediaPlayer.OnErrorListener m_onErrorListener = null;
	int m_IsStart = 0; // 0 not start; 1 need start ; 2 start success
	/**
	 * Passed to setDataSource on each doStart and read only at that moment, so changing it affects
	 * only the next start.
	 */
	String m_videoPath = "";
	private String m_curVideoFile = "";

	// ------------------------------------------------------------
	// init
	// ------------------------------------------------------------
	
	public McVideoView_Texture(Context context) {
		mView = new TextureView(context);
		mView.setSurfaceTextureListener(this);
	}

	// ------------------------------------------------------------
	// base lib
	// ------------------------------------------------------------

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public int getVisibility() {
		return mView.getVisibility();
	}

	@Override
	public void setId(int id) {
		mView.setId(id);
	}

	@Override
	public void setVisibility(int visibility) {
		mView.setVisibility(visibility);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		mView.setLayoutParams(params);
	}

	@Override
	public void setTag(Object tag) {
		mView.setTag(tag);
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		mView.setMinimumWidth(minWidth);
	}

	@Override
	public void setMinimumHeight(int minHeight) {
		mView.setMinimumHeight(minHeight);
	}

	@Override
	public boolean isPlaying() {
		if (mVideo == null)
			return false;

		boolean isPlaying = false;
		try {
			isPlaying = mVideo.isPlaying();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isPlaying;
	}

	@Override
	public int getDuration() {
		if (mVideo == null)
			return 0;
		return mVideo.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		if (mVideo == null)
			return 0;

		// 未播放时进度按 0 返回
		if (!mVideo.isPlaying())
			return 0;

		return mVideo.getCurrentPosition();
	}

	// ------------------------------------------------------------
	// methods
	// ------------------------------------------------------------

	@Override
	public void setVideoPath(String path) {
		m_videoPath = path;
	}

	@Override
	public void setVideo(String uri) {
		m_curVideoFile = uri;
	}

	@Override
	public void start() {
		doStart();
	}

	// 表面未就绪时只记录启动请求,待表面可用后再启动
	void doStart() {
		// With no surface the player cannot render, so the request is kept as m_IsStart = 1 and
		// onSurfaceTextureAvailable calls doStart again.
		if (surface == null) {
			m_IsStart = 1;
			return;
		}
		if (mVideo==null){
			mVideo = new MediaPlayer();
		} else {
			// A reused player must be reset to the idle state before setDataSource can be called
			// on it again.
			mVideo.reset();
		}
		try {
			mVideo.setDataSource(m_videoPath);
			mVideo.setSurface(surface);
			mVideo.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The wrapper notifies the caller's prepared listener first and only then starts
			// playback, so the caller can seek or set volume before playback begins.
			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (m_OnPrepared != null) {
						m_OnPrepared.onPrepared(mp);
					}
					mVideo.start();
				}
			});
			// The player is released and nulled before the caller's listener runs, so the next
			// start creates a fresh MediaPlayer, and until then the position and duration getters
			// return 0.
			mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mVideo.release();
					mVideo = null;
					if (m_onCompletionListener != null)
						m_onCompletionListener.onCompletion(mp);
				}
			});
			mVideo.setOnErrorListener(m_onErrorListener);
			// prepare is synchronous; playback itself begins from the prepared wrapper, not here.
			mVideo.prepare();
			// Reached only when prepare() returned without throwing. Any exception below is logged,
			// reported to the error listener and leaves m_IsStart as it was.
			m_IsStart = 2;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			notifyStartError();
		} catch (SecurityException e) {
			e.printStackTrace();
			notifyStartError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			notifyStartError();
		} catch (IOException e) {
			e.printStackTrace();
			notifyStartError();
		}

	}

	/**
	 * Reports a failed start as MEDIA_ERROR_UNKNOWN with extra 0; the player passed may be freshly
	 * created or reset and never finished preparing.
	 */
	private void notifyStartError() {
		if (m_onErrorListener != null)
			m_onErrorListener.onError(mVideo, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
	}

	@Override
	public void pause() {
		if (mVideo == null)
			return;
		mVideo.pause();
	}

	@Override
	public void resume() {
		if (mVideo == null)
			return;
		mVideo.start();
	}

	@Override
	public void stopPlayback() {
		m_IsStart = 0;
		if (mVideo == null)
			return;
		// Only a playing player is stopped; a paused or unprepared one is left as it is, with just
		// the pending start cleared.
		if (!isPlaying())
			return;
		try {
			mVideo.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void SetVolume2(float v) {
		if (mVideo == null)
			return;
		mVideo.setVolume(v, v);
	}

	@Override
	public void SetVolume(float left, float right) {
		if (mVideo == null)
			return;
		mVideo.setVolume(left, right);
	}

	@Override
	public void SetAutoFit(boolean v) {
	}

	@Override
	public void setRotation(float angle) {
		// 以左上角为旋转中心
		mView.setPivotX(0);
		mView.setPivotY(0);
		mView.setRotation(angle);
	}

	@Override
	public void setTranslate(float transx, float transy) {
		mView.setTranslationX(transx);
		mView.setTranslationY(transy);
	}

	@Override
	public void seekTo(int m) {
		if (mVideo == null)
			return;
		mVideo.seekTo(m);
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		m_OnPrepared = l;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		// Besides storing it for the next doStart, a live player gets this listener directly, in
		// place of the wrapper that doStart installed.
		m_onCompletionListener = l;
		if (mVideo == null)
			return;
		mVideo.setOnCompletionListener(l);
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		m_onErrorListener = l;
		if (mVideo == null)
			return;
		mVideo.setOnErrorListener(l);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		// A new Surface is made from the texture each time it becomes available, and a start
		// requested earlier (m_IsStart 1) runs now.
		surface = new Surface(surfaceTexture);
		// 启动等待项
		if (m_IsStart == 1) {
			doStart();
		}
		
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
			int arg1, int arg2) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		// The surface is cleared before the player is stopped, so a later start waits for the next
		// texture; returning true lets TextureView release the SurfaceTexture.
		Surface oldSurface = surface;
		surface = null;
		if (mVideo!=null){
			try {
				mVideo.stop();//停止播放
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mVideo.release();
			mVideo = null;
		}
		if (oldSurface != null)
			oldSurface.release();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	@Override
	public void release() {
		// Clearing the pending start keeps a later onSurfaceTextureAvailable from beginning
		// playback; unlike stopPlayback, this frees the player whatever its state.
		m_IsStart = 0;
		if (mVideo != null) {
			try {
				mVideo.stop(); // 停止播放
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mVideo.release();
			mVideo = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) { }

	@Override
	public Bitmap getShot() {
		return null;
	}
}
