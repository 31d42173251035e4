/*
 * Walks the menu on a headless emulator through Phone: start-up, moving and wrapping over items,
 * settings, best scores in the record store, and exit, checked by screenState.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    Phone p;

    @Before
    public void start() throws Exception {
        p = new Phone();
    }

    @Test
    public void startShowsLogoThenSplashThenMenuAfterAKey() {
        // Before any frame; 25 frames then lead to state 0.
        assertEquals(7, p.c.screenState);
        p.paint(25);
        assertEquals(0, p.c.screenState);
        p.slide();
        p.key(STAR);
        assertEquals(4, p.c.screenState);
        // One step only, so the title still slides when DOWN comes and the menu stays on item 1.
        new ScrollTask(p.c).run();
        p.key(DOWN); // ignored while the title slides
        p.slide();
        assertEquals(1, p.c.menuIndex);
    }

    @Test
    public void menuMovesOverSixItemsAndOpensAndLeavesItsScreens() {
        p.menu();
        // UP from item 1 wraps to 6; two DOWNs from 6 wrap through 1 to 2.
        p.key(UP);
        assertEquals(6, p.c.menuIndex);
        p.key(DOWN);
        p.key(DOWN);
        assertEquals(2, p.c.menuIndex);
        // Each row: menu item, the screen it opens, the key that opens it.
        int[][] items = {{2, 8, SOFT}, {4, 9, STAR}, {5, -100, '#'}};
        for (int[] item : items) {
            p.c.menuIndex = item[0];
            p.key(item[2]);
            assertEquals(item[1], p.c.screenState);
            p.slide();
            p.key(STAR); // only the soft key leaves
            assertEquals(item[1], p.c.screenState);
            p.paint(1);
            p.key(SOFT);
            p.slide();
            assertEquals(4, p.c.screenState);
        }
    }

    @Test
    public void settingsCycleDifficultyBothWaysAndTurnTheSoundOnAndOff() {
        p.menu();
        p.c.menuIndex = 3;
        p.key(SOFT);
        p.slide();
        assertEquals(-102, p.c.screenState);
        p.key(LEFT);
        // LEFT from difficulty 1 wraps to 3; two RIGHTs go through 1 to 2.
        assertEquals(3, GameCanvas.difficulty);
        p.key(RIGHT);
        p.key(RIGHT);
        assertEquals(2, GameCanvas.difficulty);
        // DOWN moves to the sound row, where LEFT turns it off and RIGHT on.
        p.key(DOWN);
        p.key(LEFT);
        p.c.playSound();
        assertEquals("sound off: nothing plays", 1, p.c.sound.getState());
        p.key(RIGHT);
        p.c.playSound();
        assertEquals(0, p.c.sound.getState());
        assertEquals(2, GameCanvas.difficulty);
        p.key(SOFT);
        p.slide();
        assertEquals(4, p.c.screenState);
    }

    @Test
    public void highScoresKeepTheBestPerDifficultyInTheRecordStore() {
        p.menu();
        GameCanvas.difficulty = 2;
        GameWorld.score = 500;
        p.c.saveBestScore();
        GameWorld.score = 300;
        p.c.saveBestScore();
        GameCanvas.difficulty = 3;
        // Difficulty 3 gets 300, 2 keeps 500, and 1 has no score, read as 0.
        p.c.saveBestScore();

        ScoreStore store = new ScoreStore();
        assertTrue(store.open());
        int[] best = {0, 0, 500, 300};
        for (int d = 1; d <= 3; d++) {
            store.findScore(d);
            assertEquals(best[d], store.getScore());
        }
        p.c.menuIndex = 4;
        p.key(SOFT);
        p.slide();
        p.paint(1);
        assertEquals(9, p.c.screenState);
    }

    @Test
    public void exitStopsTheTimerAndEndsTheMidlet() {
        p.menu();
        p.c.menuIndex = 6;
        p.key(SOFT);
        assertNull(p.c.timer);
        // The current MIDlet is no longer the game's.
        assertNotSame(p.c.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
