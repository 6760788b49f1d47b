package com.brivelia.player.playback;

/**
 * The playback controls the seek bar drives and the live controller answers.
 */
public interface Controls {
   void executePlay();

   void executePause();

   boolean seekTo(int msec);

   boolean isPlaying();

   int getBufferPercentage();

   long getPosition();

   long getDuration();
}
