/*
 * Entry point of the MIDlet. The constructor builds a GameCanvas, puts it in screen state 7 and
 * menu mode, and shows it. destroyApp stops the canvas timer before telling the platform the
 * MIDlet is done. The lifecycle and command callbacks do nothing.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {
   Display display = Display.getDisplay(this);
   public static GameCanvas view;
   public static int MODE_GAME;
   public static int MODE_MENU;
   public static int SCREEN_GAME;

   public Main() {
      view = new GameCanvas(this);
      view.screenState = 7;
      // The static block has already run at this point, so MODE_MENU is 1 here.
      view.activeMode = MODE_MENU;
      this.display.setCurrent(view);
   }

   public final void startApp() {
   }

   public final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
      // The timer is stopped before notifyDestroyed, which ends the MIDlet.
      view.stopTimer();
      this.notifyDestroyed();
   }

   public final void commandAction(Command command, Displayable displayable) {
   }

   static {
      MODE_GAME = 0;
      MODE_MENU = 1;
      SCREEN_GAME = 99;
   }
}
