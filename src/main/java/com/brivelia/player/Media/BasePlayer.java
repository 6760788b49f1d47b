package com.brivelia.player.Media;

import android.content.Context;

import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.player.Media.ijk.ICommonPlayer;

/**
 * Base of the players. States as in {@link VideoPlayer}: -1 error, 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed. Its events run on the UI thread.
 */
public abstract class BasePlayer extends ICommonPlayer implements VideoPlayer {
   protected int currentState = 0;
   protected int targetState = 0;

   public BasePlayer(Context context) {
      super(context);
   }

   @Override
   public int getCurrentState() {
      return this.currentState;
   }

   @Override
   public int getTargetState() {
      return this.targetState;
   }

   @Override
   public boolean isPlaybackState() {
      return this.currentState >= 2;
   }

   protected void post(PlayerEvent event) {
      HttpExecutor.post(event);
   }

   /**
    * Event run when playback completes.
    */
   protected void onCompletion() {
      this.post(new PlayerEvent() {
         @Override
         public void run() {
            // The listener runs before the state changes, so it still sees the state from before
            // completion.
            if(BasePlayer.this.completionListener != null) {
               BasePlayer.this.completionListener.onCompletion(BasePlayer.this);
            }

            // playback finished
            BasePlayer.this.currentState = 5;
            BasePlayer.this.targetState = 5;
         }
      });
   }

   protected void onPrepared() {
      this.post(new PlayerEvent(this) {
         @Override
         public void run() {
            // prepared
            BasePlayer.this.currentState = 2;
            BasePlayer.this.targetState = 2;
            // The state is already 2 when the listener runs. args[0] must be a VideoPlayer or the
            // cast throws.
            if(BasePlayer.this.preparedListener != null) {
               BasePlayer.this.preparedListener.onPrepared((VideoPlayer)this.getArgs()[0]);
            }

         }
      });
   }

   /**
    * A runnable with the arguments it was made with, posted to the UI thread.
    */
   public class PlayerEvent implements Runnable {
      private final Object[] args;

      public PlayerEvent(Object... args) {
         this.args = args;
      }

      public Object[] getArgs() {
         return this.args;
      }

      @Override
      public void run() {
      }
   }
}
