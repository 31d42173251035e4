package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {
   Display display = Display.getDisplay(this);
   public static GameCanvas view;
   public static int STATE_IDLE;
   public static int STATE_RUNNING;
   public static int TARGET_SCORE;

   public Main() {
      view = new GameCanvas(this);
      GameCanvas canvas = view;
      canvas.q = 7;
      // The static block has already run, so this sets 1 and each scroll tick animates from the
      // start.
      view.activeMode = STATE_RUNNING;
      this.display.setCurrent(view);
   }

   public final void startApp() {
   }

   public final void pauseApp() {
   }

   /**
    * Stops the timer first, then reports destruction regardless of the unconditional flag.
    */
   public final void destroyApp(boolean unconditional) {
      view.stopTimer();
      this.notifyDestroyed();
   }

   public final void commandAction(Command command, Displayable displayable) {
   }

   static {
      STATE_IDLE = 0;
      STATE_RUNNING = 1;
      TARGET_SCORE = 99;
   }
}
