/*
 * Defines the contract a video player exposes: loading a path with request headers, playback
 * control and state, seeking, position and duration, the rendering surface, subtitles with a time
 * offset, playback rate, and one listener setter per event. The nested callback interfaces are
 * what an implementation calls back into. Those with a player parameter pass the player itself, so
 * one listener can serve several players.
 */
package com.brivelia.player.Media;

import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import java.util.Map;

public interface VideoPlayer {
   int[] STATES = new int[]{0, 1, 2, 3, 4, 5, 6};

   void setVideoPath(String path, Map<String, String> headers);

   void start();

   void pause();

   void stop();

   void reset();

   void release();

   int getVideoViewWidth();

   int getVideoViewHeight();

   boolean isPlaying();

   int getTargetState();

   int getCurrentState();

   void seekTo(long position);

   long getPosition();

   long getVideoDuration();

   void setSurface(Surface surface);

   void onResume();

   void onPasue();

   boolean isPlaybackState();

   /**
    * The subtitle source and its offset are set in one call; setSubtitleOffset changes only the
    * offset afterwards.
    */
   void setSubtitlePath(Uri uri, long offset);

   void setSubtitleOffset(long offset);

   void setRate(float rate);

   void setOnCompletionListener(VideoPlayer.OnCompletionListener listener);

   void setOnPreparedListener(VideoPlayer.OnPreparedListener listener);

   void setOnErrorListener(VideoPlayer.OnErrorListener listener);

   void setOnVideoSizeChangedListener(VideoPlayer.OnVideoSizeChangedListener listener);

   void setOnBufferingUpdateListener(VideoPlayer.OnBufferingUpdateListener listener);

   void setOnInfoListener(VideoPlayer.OnInfoListener listener);

   void setOnSeekCompleteListener(VideoPlayer.OnSeekCompleteListener listener);

   void setOnTimedTextChangedListener(VideoPlayer.OnTimedTextListener listener);

   public interface OnTimedTextListener {
      void onTimedText(String text, long start, long end);
   }

   public interface OnVideoSizeChangedListener {
      /**
       * Gives the frame width and height, the display width and height, and the ratio sarNum over
       * sarDen.
       */
      void onVideoSizeChanged(VideoPlayer player, int width, int height, int displayWidth, int displayHeight, int sarNum, int sarDen);
   }

   public interface OnSeekCompleteListener {
      void onSeekComplete(VideoPlayer player);
   }

   public interface OnPreparedListener {
      void onPrepared(VideoPlayer player);
   }

   public interface OnInfoListener {
      /**
       * onInfo and onError hand a boolean back to the implementation, unlike the other callbacks,
       * which return nothing.
       */
      boolean onInfo(VideoPlayer player, int what, int extra, Bundle extras);
   }

   public interface OnErrorListener {
      boolean onError(VideoPlayer player, int what, int extra);
   }

   public interface OnCompletionListener {
      void onCompletion(VideoPlayer player);
   }

   public interface OnBufferingUpdateListener {
   }
}
