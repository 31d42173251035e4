package game;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
   GameCanvas canvas;

   ScrollTask(GameCanvas canvas) {
      this.canvas = canvas;
   }

   /**
    * With width 128 the offset grows 0, 16, … 48, then clamps to 62. Leaving, it drops by 16 until
    * it passes -61. A repaint happens in the game mode too.
    */
   public final void run() {
      if(this.canvas.activeMode != Main.MODE_GAME) {
         GameCanvas.spareCounter++;
         // The counter runs 0 to 40 and wraps.
         if(GameCanvas.spareCounter > 40) {
            GameCanvas.spareCounter = 0;
         }

         if(this.canvas.transitionFlag != 1) {
            if(this.canvas.slideOffset < this.canvas.w / 2 - 2) {
               this.canvas.slideOffset += 16;
            }

            if(this.canvas.slideOffset > this.canvas.w / 2 - 2) {
               this.canvas.slideOffset = this.canvas.w / 2 - 2;
            }
         } else if(this.canvas.slideOffset < -(this.canvas.w / 2) + 3) {
            if(this.canvas.screenState == Main.SCREEN_GAME) {
               this.canvas.activeMode = Main.MODE_GAME;
            }

            this.canvas.transitionFlag = 0;
         } else {
            this.canvas.slideOffset -= 16;
         }
      }

      this.canvas.repaint();
   }
}
