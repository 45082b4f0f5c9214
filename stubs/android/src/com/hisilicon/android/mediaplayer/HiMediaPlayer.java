/*
 * Passes every call straight to one android.media.MediaPlayer it owns, and wraps listeners so that
 * they receive this object.
 */
package com.hisilicon.android.mediaplayer;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the HiSilicon vendor media player, which only that vendor's boards carry. It plays
 * through android.media.MediaPlayer and has only the members the player engine calls.
 */
public class HiMediaPlayer {
	public interface OnCompletionListener {
		void onCompletion(HiMediaPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(HiMediaPlayer player, int what, int extra);
	}

	private final MediaPlayer mp = new MediaPlayer();

	public void setOnCompletionListener(final OnCompletionListener l) {
		mp.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				l.onCompletion(HiMediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener l) {
		mp.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				return l.onError(HiMediaPlayer.this, what, extra);
			}
		});
	}

	public void reset() {
		mp.reset();
	}

	public void setDataSource(String path) throws IOException {
		mp.setDataSource(path);
	}

	public void prepare() throws IOException {
		mp.prepare();
	}

	public void setVolume(float left, float right) {
		mp.setVolume(left, right);
	}

	public void start() {
		mp.start();
	}

	public void pause() {
		mp.pause();
	}

	public void stop() {
		mp.stop();
	}

	public void release() {
		mp.release();
	}
}
