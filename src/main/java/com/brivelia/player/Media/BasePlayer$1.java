package com.brivelia.player.Media;

/**
 * Event run when playback completes.
 */
class BasePlayer$1 extends BasePlayer.PlayerEvent {
   final BasePlayer player;

   BasePlayer$1(BasePlayer player, Object... args) {
      player.super(args);
      this.player = player;
   }

   @Override
   public void run() {
      // The listener runs before the state changes, so it still sees the state from before
      // completion.
      if(this.player.completionListener != null) {
         this.player.completionListener.onCompletion(this.player);
      }

      // playback finished
      this.player.currentState = 5;
      this.player.targetState = 5;
   }
}
