package com.brivelia.player.Media;

class BasePlayer$3 extends BasePlayer.PlayerEvent {
   final BasePlayer player;

   BasePlayer$3(BasePlayer player, Object... args) {
      player.super(args);
      this.player = player;
   }

   @Override
   public void run() {
      // prepared
      this.player.currentState = 2;
      this.player.targetState = 2;
      // The state is already 2 when the listener runs. args[0] must be a VideoPlayer or the cast
      // throws.
      if(this.player.preparedListener != null) {
         this.player.preparedListener.onPrepared((VideoPlayer)this.getArgs()[0]);
      }

   }
}
