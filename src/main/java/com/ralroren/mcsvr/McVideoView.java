/*
 * Gives the rest of the code one API for a video widget: view-style setters for id, tag, size,
 * layout, position, rotation and visibility, MediaPlayer listener hooks, playback control from
 * path through release, and queries for duration, position and playing state. getView exposes the
 * widget as a View, and getShot returns a Bitmap.
 */
package com.ralroren.mcsvr;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

/**  通用视频接口 */
public interface McVideoView
{
    void setId(int id);
    void setTag(Object obj);
    void setMinimumHeight(int height);
    void setMinimumWidth(int width);
    void SetVolume(float volume1, float volume2);
    void SetVolume2(float volume);
    void setOnErrorListener(MediaPlayer.OnErrorListener listener);
    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);
    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
    /**
     * Has the same signature as MediaPlayer.OnPreparedListener.onPrepared, so an implementation
     * can also act as that listener.
     */
    void onPrepared(MediaPlayer mediaPlayer);
    void setVideoPath(String file);
    void setVideo(String file);
    void seekTo(int position);
    void start();
    void resume();
    void pause();
    void stopPlayback();
    int getDuration();
    void SetAutoFit(boolean autoFit);
    void setLayoutParams(ViewGroup.LayoutParams layoutParams) ;
    void setTranslate(float x, float y);
    void setRotation(float rotation);
    void release();
    boolean isPlaying();
    int getVisibility();
    void setVisibility(int visibility);
    int getCurrentPosition();
    View getView();
    Bitmap getShot();
}
