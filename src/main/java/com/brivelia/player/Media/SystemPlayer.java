/*
 * Plays a stream on the platform MediaPlayer and draws it into a SurfaceView that fills this view.
 * Each setVideoPath frees any earlier player, builds a new one and routes its callbacks to the
 * listener fields inherited from BasePlayer, passing this view in place of the MediaPlayer. The
 * surface and the player can appear in either order: setVideoPath attaches a holder that already
 * exists, and surfaceCreated attaches one to a player that already exists. currentState and
 * targetState are shared with BasePlayer, and the control calls check isPlaybackState before they
 * touch the player.
 */
package com.brivelia.player.Media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivelia.dev.common.util.LogUtil;

import java.util.Map;

/**
 * The player over the platform's {@link MediaPlayer}, drawing into a SurfaceView.
 */
public class SystemPlayer extends BasePlayer implements SurfaceHolder.Callback {
   private static final String TAG = "SystemPlayer";
   /**
    * Null before the first setVideoPath and after release; the methods below check it directly or
    * through isPlaybackState.
    */
   private MediaPlayer mMediaPlayer;
   /**
    * Held only while the surface exists, so a player built in that window can draw into it at
    * once.
    */
   private SurfaceHolder mHolder;

   public SystemPlayer(Context context) {
      super(context);
      SurfaceView surfaceView = new SurfaceView(context);
      // Registering this class as the callback lets it follow the surface's creation and
      // destruction.
      surfaceView.getHolder().addCallback(this);
      this.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
   }

   @Override
   public void setVideoPath(String path, Map<String, String> headers) {
      // Frees an earlier player before the field is overwritten; release also returns both states
      // to 0.
      this.release();
      MediaPlayer mp = new MediaPlayer();
      this.mMediaPlayer = mp;
      mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
         @Override
         public void onPrepared(MediaPlayer mp) {
            SystemPlayer.this.onPrepared();
         }
      });
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         @Override
         public void onCompletion(MediaPlayer mp) {
            SystemPlayer.this.onCompletion();
         }
      });
      mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
         @Override
         public boolean onError(MediaPlayer mp, int what, int extra) {
            return SystemPlayer.this.onError(what, extra);
         }
      });
      mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
         @Override
         public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // The event counts as handled only when a listener exists and returns true; the extras
            // bundle is always null here.
            return SystemPlayer.this.infoListener != null && SystemPlayer.this.infoListener.onInfo(SystemPlayer.this, what, extra, null);
         }
      });
      mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
         @Override
         public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (SystemPlayer.this.videoSizeChangedListener != null) {
               // Display size is reported equal to the video size, with a 1/1 sample ratio, so a
               // 1280x720 stream reports 1280x720 twice.
               SystemPlayer.this.videoSizeChangedListener.onVideoSizeChanged(SystemPlayer.this, width, height, width, height, 1, 1);
            }
         }
      });
      mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
         @Override
         public void onSeekComplete(MediaPlayer mp) {
            if (SystemPlayer.this.seekCompleteListener != null) {
               SystemPlayer.this.seekCompleteListener.onSeekComplete(SystemPlayer.this);
            }
         }
      });
      try {
         mp.setDataSource(this.getContext(), Uri.parse(path), headers);
         if (this.mHolder != null) {
            mp.setDisplay(this.mHolder);
         }
         mp.setScreenOnWhilePlaying(true);
         // Returns at once; onPrepared arrives later through the listener above, and until then
         // currentState stays 1.
         mp.prepareAsync();
         this.currentState = 1;
      } catch (Exception e) {
         LogUtil.e(TAG, "setVideoPath " + path + ": " + e);
         // A failed setup takes the same path as a player error, with extra 0, and leaves both
         // states at -1.
         this.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      }
   }

   private boolean onError(int what, int extra) {
      this.currentState = -1;
      this.targetState = -1;
      // With no listener the error is reported as handled; returning false from a MediaPlayer
      // error listener makes the platform call the completion listener too.
      return this.errorListener == null || this.errorListener.onError(this, what, extra);
   }

   @Override
   public void start() {
      // targetState records the request even when the player cannot start yet.
      if (this.isPlaybackState()) {
         this.mMediaPlayer.start();
         this.currentState = 3;
      }
      this.targetState = 3;
   }

   @Override
   public void pause() {
      // Pausing only acts on a player that is really playing; otherwise only the target changes.
      if (this.isPlaying()) {
         this.mMediaPlayer.pause();
         this.currentState = 4;
      }
      this.targetState = 4;
   }

   @Override
   public void stop() {
      this.release();
   }

   @Override
   public void reset() {
      if (this.mMediaPlayer != null) {
         // The MediaPlayer object stays assigned but is back in its idle state and needs a new
         // data source.
         this.mMediaPlayer.reset();
      }
      this.currentState = 0;
      this.targetState = 0;
   }

   @Override
   public void release() {
      if (this.mMediaPlayer != null) {
         this.mMediaPlayer.release();
         this.mMediaPlayer = null;
      }
      this.currentState = 0;
      this.targetState = 0;
   }

   @Override
   public boolean isPlaybackState() {
      // The null check runs first, so the callers can use mMediaPlayer once this is true.
      return this.mMediaPlayer != null && super.isPlaybackState();
   }

   @Override
   public boolean isPlaying() {
      return this.isPlaybackState() && this.mMediaPlayer.isPlaying();
   }

   @Override
   public void seekTo(long position) {
      if (this.isPlaybackState()) {
         this.mMediaPlayer.seekTo((int) position);
      }
   }

   @Override
   public long getPosition() {
      return this.isPlaybackState() ? this.mMediaPlayer.getCurrentPosition() : 0;
   }

   @Override
   public long getVideoDuration() {
      // -1 stands for an unknown duration, as opposed to 0 for an unknown position.
      return this.isPlaybackState() ? this.mMediaPlayer.getDuration() : -1;
   }

   @Override
   public int getVideoViewWidth() {
      // 0 means the size is not known yet; VideoView.onMeasure then leaves the player at full
      // size.
      return this.isPlaybackState() ? this.mMediaPlayer.getVideoWidth() : 0;
   }

   @Override
   public int getVideoViewHeight() {
      return this.isPlaybackState() ? this.mMediaPlayer.getVideoHeight() : 0;
   }

   @Override
   public void setSurface(Surface surface) {
      if (this.mMediaPlayer != null) {
         this.mMediaPlayer.setSurface(surface);
      }
   }

   @Override
   public void onResume() {
   }

   /**
    * Frees the decoder while the activity is paused; the controller plays again on resume.
    */
   @Override
   public void onPasue() {
      // Paused playback is dropped entirely, so resuming needs a new setVideoPath.
      this.release();
   }

   @Override
   public void setSubtitlePath(Uri uri, long offset) {
   }

   @Override
   public void setSubtitleOffset(long offset) {
   }

   @Override
   public void setRate(float rate) {
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      this.mHolder = holder;
      if (this.mMediaPlayer != null) {
         // A player made before the surface existed gets its display here.
         this.mMediaPlayer.setDisplay(holder);
      }
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      this.mHolder = null;
      if (this.mMediaPlayer != null) {
         // Detaching stops the player from drawing into a surface that is going away.
         this.mMediaPlayer.setDisplay(null);
      }
   }
}
