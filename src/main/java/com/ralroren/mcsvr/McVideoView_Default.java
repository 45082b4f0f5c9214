/*
 * Adapts a MyVideoView to the McVideoView interface by forwarding almost every call to one wrapped
 * instance created in the constructor. These calls cover view layout, playback control, listeners,
 * volume and snapshots. getView returns that same instance for placing in a layout, so view
 * properties set here and on the returned view act on one object. Rotation and translation are
 * accepted but ignored, and release only stops playback.
 */
package com.ralroren.mcsvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

public class McVideoView_Default implements McVideoView {

	/**
	 * Created once in the constructor and never replaced, so every forwarded call reaches the same
	 * instance.
	 */
	MyVideoView mVideo = null;
	// ------------------------------------------------------------
	// init
	// ------------------------------------------------------------

	public McVideoView_Default(Context context) {
		mVideo = new MyVideoView(context);
	}

	@Override
	public View getView() {
		return mVideo;
	}

	@Override
	public int getVisibility() {
		return mVideo.getVisibility();
	}

	@Override
	public void setId(int id) {
		mVideo.setId(id);
	}

	@Override
	public void setVisibility(int visibility) {
		mVideo.setVisibility(visibility);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		mVideo.setLayoutParams(params);
	}

	@Override
	public void setTag(Object tag) {
		mVideo.setTag(tag);
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		mVideo.setMinimumWidth(minWidth);
	}

	@Override
	public void setMinimumHeight(int minHeight) {
		mVideo.setMinimumHeight(minHeight);
	}

	@Override
	public int getDuration() {
		return mVideo.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mVideo.getCurrentPosition();
	}

	@Override
	public void setVideoPath(String path) {
		mVideo.setVideoPath(path);
	}

	@Override
	public void setVideo(String uri) {
		mVideo.setVideo(uri);
	}

	@Override
	public void start() {
		mVideo.start();
	}

	@Override
	public void pause() {
		mVideo.pause();
	}

	@Override
	public void resume() {
		mVideo.resume();
	}

	@Override
	public void stopPlayback() {
		mVideo.stopPlayback();
	}

	@Override
	public void seekTo(int m) {
		mVideo.seekTo(m);
	}

	@Override
	public boolean isPlaying() {
		return mVideo.isPlaying();
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mVideo.setOnPreparedListener(l);
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mVideo.setOnCompletionListener(l);
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mVideo.setOnErrorListener(l);
	}

	@Override
	public void SetVolume(float left,float right) {
		mVideo.SetVolume(left, right);
	}
	
	@Override
	public void SetVolume2(float v) {
		mVideo.SetVolume2(v);
	}

	@Override
	public void SetAutoFit(boolean v) {
		mVideo.SetAutoFit(v);
	}

	@Override
	public void setRotation(float angle) {
		// not support
	}

	@Override
	public void setTranslate(float x, float y) {
		// not support
	}

	/**
	 * Hands the prepared player straight to the wrapped view, so a caller that registers this
	 * object as a player's prepared listener gets the wrapped view's handling.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideo.onPrepared(mp);
	}

	@Override
	public Bitmap getShot() {
		return mVideo.getShot();
	}

	/**
	 * Only stops playback on the wrapped view; the view itself stays in place and mVideo keeps
	 * referring to it.
	 */
	@Override
	public void release() {
		mVideo.stopPlayback();
	}

}
