/*
 * Gives a FrameLayout-based player view one slot for each VideoPlayer callback type. The setters
 * only store the listener in a protected field, replacing any earlier one, and null clears it.
 * Firing the callbacks is left to subclasses that read these fields.
 */
package com.brivelia.player.Media.ijk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brivelia.player.Media.VideoPlayer;

public class ICommonPlayer extends FrameLayout {
   /**
    * Each field holds at most one listener, and no constructor sets any, so all start null and a
    * subclass must check before calling one.
    */
   protected VideoPlayer.OnCompletionListener completionListener;
   protected VideoPlayer.OnPreparedListener preparedListener;
   protected VideoPlayer.OnErrorListener errorListener;
   protected VideoPlayer.OnInfoListener infoListener;
   protected VideoPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
   protected VideoPlayer.OnBufferingUpdateListener bufferingUpdateListener;
   protected VideoPlayer.OnSeekCompleteListener seekCompleteListener;
   protected VideoPlayer.OnTimedTextListener timedTextListener;

   public ICommonPlayer(Context context) {
      this(context, null);
   }

   public ICommonPlayer(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * The shorter constructors funnel here with null attributes and a zero default style, so any
    * setup a subclass adds goes after this super call.
    */
   public ICommonPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   public void setOnErrorListener(VideoPlayer.OnErrorListener listener) {
      this.errorListener = listener;
   }

   public void setOnInfoListener(VideoPlayer.OnInfoListener listener) {
      this.infoListener = listener;
   }

   public void setOnCompletionListener(VideoPlayer.OnCompletionListener listener) {
      this.completionListener = listener;
   }

   public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
      this.preparedListener = listener;
   }

   public void setOnSeekCompleteListener(VideoPlayer.OnSeekCompleteListener listener) {
      this.seekCompleteListener = listener;
   }

   public void setOnTimedTextChangedListener(VideoPlayer.OnTimedTextListener listener) {
      this.timedTextListener = listener;
   }

   public void setOnVideoSizeChangedListener(VideoPlayer.OnVideoSizeChangedListener listener) {
      this.videoSizeChangedListener = listener;
   }

   public void setOnBufferingUpdateListener(VideoPlayer.OnBufferingUpdateListener listener) {
      this.bufferingUpdateListener = listener;
   }
}
