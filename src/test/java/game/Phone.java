/*
 * Helpers that send keys as press and release, paint frames into an offscreen image, run the title
 * slide, walk to the menu or a race, and place cars.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode and plays it by hand: the canvas is taken off
 * the display and, once the first frame has started the timer, the timer is stopped, so that only
 * the test paints and slides.
 */
final class Phone {

    /**
     * Key codes as the canvas receives them; STAR is the char code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT = -6, SOFT2 = -7, STAR = 42;

    final GameCanvas c;
    final GameWorld world;
    private final Graphics g;

    Phone() throws Exception {
        // a phone starts each MIDlet in a new VM; these statics outlive a MIDlet here
        GameCanvas.difficulty = 1;
        GameCanvas.showPay = false;
        GameCanvas.payPoint = 0;
        GameCanvas.paidLevel = 0;
        GameWorld.level = 0;
        GameWorld.score = 0;
        // Billing refuses by default; a test calls accept(true) after this to pay.
        org.microemu.cldc.sms.Connection.accept(false);
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "game.Main"});
        g = Image.createImage(128, 128).getGraphics();
        c = Main.view;
        world = c.world;
        Display.getDisplay(c.midlet).setCurrent(new Form(""));
        Thread.sleep(100);
        // If start-up has not started the timer, one frame does; cancelling it leaves every frame
        // to the test.
        if (c.timer == null) {
            paint(1);
        }
        c.timer.cancel();
    }

    void key(int code) {
        // Press then release, so held flags never stay set; tests that hold a key call keyPressed
        // alone.
        c.keyPressed(code);
        c.keyReleased(code);
    }

    void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            c.paint(g);
        }
    }

    /** Runs the title slide out and back in, as the timer would. */
    void slide() {
        ScrollTask task = new ScrollTask(c);
        for (int i = 0; i < 20; i++) {
            task.run();
        }
    }

    void menu() {
        // 25 frames run the start-up screens; a key after the slide opens the menu.
        paint(25);
        slide();
        key(UP);
        slide();
    }

    /** From the menu, with car 1 or 2, to the race's first frame. */
    void race(int car) {
        key(SOFT);
        slide();
        if (car == 2) {
            key(RIGHT);
        }
        key(SOFT);
        slide();
        key(SOFT);
        slide();
        paint(1);
    }

    Player car() {
        return world.tasks[GameWorld.taskIndex];
    }

    Player rival() {
        return world.tasks[1 - GameWorld.taskIndex];
    }

    /** Puts a car's centre at pixel x, y. */
    static void put(Player car, int x, int y) {
        car.xPos = x << 4;
        car.yPos = y << 4;
    }
}
