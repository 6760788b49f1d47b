/*
 * Hosts one BasePlayer child, picked by decode type, and sends every VideoPlayer call to it. The
 * child's events come back through a single Relay, so listeners always receive this view and not
 * the child. The path and headers are remembered so that a switch of decode type can open the same
 * stream on the new child. onMeasure sizes the child according to the scale mode and the video's
 * size. Keys, touches and window attach/detach go to the MediaController before this view handles
 * them itself.
 */
package com.brivelia.player.Media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.brivelia.player.Media.ijk.ICommonPlayer;

import java.util.Map;

/**
 * The video view of the live screen: plays through the player of the chosen decode type, scales it,
 * and hands keys, touches and its window attachment to the controller manager.
 * Decode types: 100 hard, 101 soft, 102 smart, 103 with request headers. Without a soft decoder on
 * the device (see IjkLoader) every type plays on the platform player.
 */
public class VideoView extends ICommonPlayer implements VideoPlayer {
   /**
    * Never null after construction, since the constructor's setDecodeType(100) always builds one.
    */
   private BasePlayer mPlayer;
   /**
    * Starts at 0 so the constructor's setDecodeType(100) is not skipped by the equality check.
    */
   private int mDecodeType;
   private int mScale = 1;
   /**
    * Cleared by stop and release, so a later decode switch does not reopen a stream the caller
    * ended.
    */
   private String mPath;
   private Map<String, String> mHeaders;
   private MediaController mController;
   /**
    * One instance serves all six listener slots of whichever player is current.
    */
   private final Relay mRelay = new Relay();

   public VideoView(Context context) {
      this(context, null);
   }

   public VideoView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Focus is needed for key events to reach dispatchKeyEvent.
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.setDecodeType(100);
   }

   /**
    * The manager that gets the keys and touches this view receives, and its attach and detach.
    */
   public void setMediaController(MediaController controller) {
      this.mController = controller;
      if (controller != null) {
         controller.setAnchorView(this); // its windows show over the video
      }
      // If the view is already attached, onAttachedToWindow has passed, so the manager is told
      // here instead.
      if (controller != null && this.isAttachedToWindow()) {
         controller.onAttached();
      }
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (this.mController != null) {
         this.mController.onAttached();
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      if (this.mController != null) {
         this.mController.onDetached();
      }
      super.onDetachedFromWindow();
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // The controller gets the first try; the view's own dispatch runs only without a controller
      // or when it returns false.
      return this.mController != null && this.mController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      return this.mController != null && this.mController.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
   }

   /**
    * A new type gets a new player, which plays on from the address the old one had.
    */
   public void setDecodeType(int decodeType) {
      // Setting the same type again neither rebuilds the player nor reloads the stream.
      if (decodeType == this.mDecodeType) {
         return;
      }
      this.mDecodeType = decodeType;
      if (this.mPlayer != null) {
         // The old player is freed and taken out before the new one is added, so only one child
         // player exists at a time.
         this.mPlayer.release();
         this.removeView(this.mPlayer);
      }
      // Only type 103 gets LivePPVideo; every other value, including unknown ones, gets
      // SystemPlayer.
      this.mPlayer = decodeType == 103 ? new LivePPVideo(this.getContext()) : new SystemPlayer(this.getContext());
      this.mPlayer.setOnPreparedListener(this.mRelay);
      this.mPlayer.setOnCompletionListener(this.mRelay);
      this.mPlayer.setOnErrorListener(this.mRelay);
      this.mPlayer.setOnInfoListener(this.mRelay);
      this.mPlayer.setOnVideoSizeChangedListener(this.mRelay);
      this.mPlayer.setOnSeekCompleteListener(this.mRelay);
      // Index 0 puts the player beneath any other children, so they draw over the video.
      this.addView(this.mPlayer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
      if (this.mPath != null) {
         // The new player is only prepared here; nothing in this method calls start.
         this.mPlayer.setVideoPath(this.mPath, this.mHeaders);
      }
   }

   public int getDecodeType() {
      return this.mDecodeType;
   }

   /**
    * 0 the video's own size, 1 the whole view, 2 16:9, 3 4:3, 4 the video's shape as large as fits.
    */
   public void changeScale(int scale) {
      this.mScale = scale;
      // A new layout pass makes onMeasure resize the player for the new mode.
      this.requestLayout();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int w = this.getMeasuredWidth();
      int h = this.getMeasuredHeight();
      int vw = this.mPlayer.getVideoViewWidth();
      int vh = this.mPlayer.getVideoViewHeight();
      // A ratio of 0 applies no shape: mode 1, and modes 0 and 4 before the video size is known,
      // keep the player at the view's full size.
      float ratio = 0;
      if (this.mScale == 2) {
         ratio = 16f / 9;
      } else if (this.mScale == 3) {
         ratio = 4f / 3;
      } else if ((this.mScale == 0 || this.mScale == 4) && vw > 0 && vh > 0) {
         ratio = (float) vw / vh;
      }
      // Mode 0 uses the video's own size when it fits: a 1280x720 video in a 1920x1080 view stays
      // 1280x720. A larger video falls through and is fitted by shape, as in mode 4.
      if (this.mScale == 0 && vw > 0 && vw <= w && vh <= h) {
         w = vw;
         h = vh;
      } else if (ratio > 0 && h > 0 && (float) w / h > ratio) {
         w = Math.round(h * ratio);
      } else if (ratio > 0) {
         h = Math.round(w / ratio);
      }
      // Exact specs make the player take the computed size rather than its own measurement.
      this.mPlayer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
   }

   @Override
   public void setVideoPath(String path, Map<String, String> headers) {
      this.mPath = path;
      // Stored before forwarding so that a decode switch can reuse them.
      this.mHeaders = headers;
      this.mPlayer.setVideoPath(path, headers);
   }

   @Override
   public void start() {
      // These calls reach whichever player is current, so after a decode switch they reach the new
      // one.
      this.mPlayer.start();
   }

   @Override
   public void pause() {
      this.mPlayer.pause();
   }

   @Override
   public void stop() {
      this.mPath = null;
      this.mPlayer.stop();
   }

   @Override
   public void reset() {
      this.mPlayer.reset();
   }

   @Override
   public void release() {
      this.mPath = null;
      this.mPlayer.release();
   }

   @Override
   public int getVideoViewWidth() {
      return this.mPlayer.getVideoViewWidth();
   }

   @Override
   public int getVideoViewHeight() {
      return this.mPlayer.getVideoViewHeight();
   }

   @Override
   public boolean isPlaying() {
      return this.mPlayer.isPlaying();
   }

   @Override
   public int getTargetState() {
      return this.mPlayer.getTargetState();
   }

   @Override
   public int getCurrentState() {
      return this.mPlayer.getCurrentState();
   }

   @Override
   public void seekTo(long position) {
      this.mPlayer.seekTo(position);
   }

   @Override
   public long getPosition() {
      return this.mPlayer.getPosition();
   }

   @Override
   public long getVideoDuration() {
      return this.mPlayer.getVideoDuration();
   }

   @Override
   public void setSurface(Surface surface) {
      this.mPlayer.setSurface(surface);
   }

   @Override
   public void onResume() {
      this.mPlayer.onResume();
   }

   @Override
   public void onPasue() {
      this.mPlayer.onPasue();
   }

   @Override
   public boolean isPlaybackState() {
      return this.mPlayer.isPlaybackState();
   }

   @Override
   public void setSubtitlePath(Uri uri, long offset) {
      this.mPlayer.setSubtitlePath(uri, offset);
   }

   @Override
   public void setSubtitleOffset(long offset) {
      this.mPlayer.setSubtitleOffset(offset);
   }

   @Override
   public void setRate(float rate) {
      this.mPlayer.setRate(rate);
   }

   /**
    * What the view hands on to its ControllerManager.
    */
   public interface MediaController {
      boolean dispatchKeyEvent(KeyEvent event);

      boolean dispatchTouchEvent(MotionEvent event);

      void onAttached();

      void onDetached();

      void setAnchorView(View anchorView);
   }

   /**
    * Passes the player's events on to this view's listeners, with this view as their player.
    */
   private class Relay implements OnPreparedListener, OnCompletionListener, OnErrorListener, OnInfoListener,
         OnVideoSizeChangedListener, OnSeekCompleteListener {
      @Override
      public void onPrepared(VideoPlayer player) {
         if (VideoView.this.preparedListener != null) {
            VideoView.this.preparedListener.onPrepared(VideoView.this);
         }
      }

      @Override
      public void onCompletion(VideoPlayer player) {
         if (VideoView.this.completionListener != null) {
            VideoView.this.completionListener.onCompletion(VideoView.this);
         }
      }

      @Override
      public boolean onError(VideoPlayer player, int what, int extra) {
         // With no listener the error counts as handled.
         return VideoView.this.errorListener == null || VideoView.this.errorListener.onError(VideoView.this, what, extra);
      }

      @Override
      public boolean onInfo(VideoPlayer player, int what, int extra, Bundle extras) {
         return VideoView.this.infoListener != null && VideoView.this.infoListener.onInfo(VideoView.this, what, extra, extras);
      }

      @Override
      public void onVideoSizeChanged(VideoPlayer player, int width, int height, int displayWidth, int displayHeight, int sarNum, int sarDen) {
         // The new video size feeds onMeasure for modes 0 and 4, so layout is requested before the
         // listener runs.
         VideoView.this.requestLayout();
         if (VideoView.this.videoSizeChangedListener != null) {
            VideoView.this.videoSizeChangedListener.onVideoSizeChanged(VideoView.this, width, height, displayWidth, displayHeight, sarNum, sarDen);
         }
      }

      @Override
      public void onSeekComplete(VideoPlayer player) {
         if (VideoView.this.seekCompleteListener != null) {
            VideoView.this.seekCompleteListener.onSeekComplete(VideoView.this);
         }
      }
   }
}
