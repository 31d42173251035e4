/*
 * Plays races on the headless emulator through Phone, setting positions, parts, timeLeft and
 * tallies directly to reach car choice, driving, pickups, laps, task ends, pausing and the pay
 * prompt.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RaceTest {

    Phone p;

    @Before
    public void start() throws Exception {
        p = new Phone();
        p.menu();
    }

    @Test
    public void carSelectAndBriefingStartTheRace() {
        p.key(SOFT);
        assertEquals(6, p.c.screenState);
        p.slide();
        p.key(RIGHT);
        p.key(LEFT); // the strip is still sliding
        assertEquals(2, p.c.menuIndex);
        // Five frames let the strip finish, so the next LEFT is taken.
        p.paint(5);
        p.key(LEFT);
        p.paint(5);
        p.key(LEFT);
        assertEquals(1, p.c.menuIndex);
        p.paint(5);
        p.key(RIGHT);
        p.key(SOFT);
        assertEquals(-101, p.c.screenState);
        assertEquals(2, p.world.mode);
        p.slide();
        p.paint(1);
        p.key(SOFT);
        assertEquals(Main.SCREEN_GAME, p.c.screenState);
        assertEquals(Main.MODE_MENU, p.c.activeMode);
        // The game screen is set at once, the mode only when the slide ends.
        p.slide();
        assertEquals(Main.MODE_GAME, p.c.activeMode);
        assertEquals(1, GameWorld.taskIndex);
        assertEquals(1, p.world.stage);
    }

    @Test
    public void heldKeysDriveTheCarByItsStatsAndTheEdgesHoldIt() {
        p.race(2);
        // No parts, so only keys change the car.
        p.world.parts = new Bounds[0];
        Player car = p.car();
        int x = car.xPos;
        int[] stats = p.world.carStats[2];
        p.c.keyPressed(UP);
        p.paint(3);
        // Car 2's stats are {5, 2, 6}: gas adds 4 a frame, 12 after 3, and the top is 5 x 8 = 40.
        assertEquals(3 * 2 * stats[1], car.speed);
        p.paint(20);
        assertEquals("top speed", stats[0] * 8, car.speed);
        assertTrue(car.xPos > x);
        p.c.keyReleased(UP);

        p.c.keyPressed('4');
        // Four frames turning left step the heading 0, 15, 14, 13, 12.
        p.paint(4);
        p.c.keyReleased('4');
        assertEquals("turned to face up", 12, car.heading);
        p.c.keyPressed('8');
        p.paint(30);
        // Braking 6 a frame takes the speed to its floor, minus half the top, -20.
        assertEquals("reverse", -stats[0] * 8 / 2, car.speed);
        p.c.keyReleased('8');

        put(car, 60, 92);
        p.c.keyPressed('2');
        p.paint(20);
        // Stopped with its square's top on inner.bottom, 84 + R; the first contact counts a hit in
        // lap 1, so lap slot and total agree.
        assertEquals(88, car.yPos >> 4);
        assertTrue(p.world.rightCount[1] > 0);
        assertEquals(p.world.rightCount[1], p.world.rightCount[0]);
        p.c.keyReleased('2');
    }

    @Test
    public void theRivalDrivesRoundTheTrackByItself() {
        // Records the unlock, so no pay prompt stops the frames.
        GameCanvas.savePurchase((byte) 1);
        p.race(1);
        // The undriven player touches no edge, and only the player's lap leaves the game screen.
        p.paint(400);
        assertTrue(p.world.leftDone[0] >= 1);
        assertEquals(0, p.world.rightCount[0]);
        assertEquals(Main.SCREEN_GAME, p.c.screenState);
    }

    @Test
    public void drivingOverAPartPicksItUp() {
        GameCanvas.savePurchase((byte) 1);
        p.race(1);
        Bounds part = p.world.parts[0];
        part.left = 70;
        part.right = 74;
        part.top = 90;
        part.bottom = 94;
        // The part sits in the player's lane ahead of the start; the null slot checks that empty
        // slots are skipped.
        p.world.parts = new Bounds[]{part, null};
        p.c.keyPressed(UP);
        p.paint(20);
        assertEquals(1, p.car().collected);
        assertEquals(1, p.world.leftCount[1]);
        assertEquals(1, p.world.leftCount[0]);
        assertNull(p.world.parts[0]);
        assertFalse(GameCanvas.showPay);

        // The same box goes back in the other slot under the rival, so its next move takes it.
        p.world.parts[1] = part;
        put(p.rival(), 72, 92);
        p.paint(1);
        assertEquals(1, p.rival().collected);
        assertEquals(1, p.world.leftShots[0]);
        p.c.keyReleased(UP);
    }

    // passes the four corners one way round, then the finish line; no parts in the way
    private void lap(int d) {
        p.world.parts = new Bounds[0];
        // Points past each infield corner, bottom right, top right, top left, bottom left; each
        // frame runs countLaps on the car there.
        int[][] corners = {{110, 99}, {110, 29}, {18, 29}, {18, 99}};
        for (int i = 0; i < 4; i++) {
            int[] corner = corners[d == 1 ? i : 3 - i];
            put(p.car(), corner[0], corner[1]);
            p.paint(1);
        }
        // Just past the centre line on the side of d, on the bottom straight.
        put(p.car(), 64 + 2 * d, 92);
        p.paint(1);
    }

    @Test
    public void aWholeLapBringsTheResultsAndThreeLapsTheTaskEnd() {
        p.race(1);
        for (int stage = 1; stage <= 3; stage++) {
            lap(p.world.direction);
            assertEquals(3, p.c.screenState);
            assertEquals(stage, p.world.rightTally[stage]);
            p.slide();
            int d = p.world.direction;
            p.key(SOFT);
            // Leaving the results turns the way round, so each lap uses the other corner order.
            assertEquals(-d, p.world.direction);
            p.slide();
            p.paint(1);
        }
        assertEquals(11, p.c.screenState);
        assertEquals("the task end names the next task", 1, GameWorld.level);
    }

    @Test
    public void aLapCountsOnlyTheRightWayRound() {
        p.race(1);
        // Only the last point matches the corner due, leaving 1 of 4 passed, so the line counts
        // nothing.
        lap(-1);
        assertEquals(Main.SCREEN_GAME, p.c.screenState);
        assertEquals(0, p.world.rightTally[0]);
    }

    @Test
    public void taskEndGoesOnWithEnoughPartsAndGameOverSavesTheBest() {
        GameCanvas.savePurchase((byte) 3);
        p.race(1);
        p.c.timeLeft = 1;
        p.paint(1);
        assertEquals("time out in lap 1", 11, p.c.screenState);
        assertEquals(1, GameWorld.level);
        // Ten parts are enough to go on, adding 10 x 100 to the score.
        p.car().collected = 10;
        p.slide();
        p.key(SOFT);
        assertEquals(-101, p.c.screenState);
        assertEquals(1000, GameWorld.score);

        p.slide();
        p.key(SOFT);
        p.slide();
        p.paint(1);
        assertEquals(1100, p.c.timeLeft);
        p.paint(1); // task 2's pay point took the frame before
        p.c.timeLeft = 1;
        p.paint(1);
        // Ten parts are too few in task 2; the menu follows and the 2000 stays.
        p.car().collected = 10;
        p.slide();
        p.key(SOFT);
        assertEquals("too few for task 2", 4, p.c.screenState);
        assertEquals(2000, GameWorld.score);

        p.slide();
        p.race(1);
        GameWorld.level = 7;
        p.c.timeLeft = 1;
        p.paint(1);
        p.car().collected = 20;
        p.slide();
        p.key(SOFT);
        assertEquals(2, p.c.screenState);
        p.slide();
        p.key(SOFT);
        p.c.scoreStore.findScore(1);
        // The best is this game's 20 x 100, not 4000, so the earlier game's score was not carried
        // over.
        assertEquals("a new game starts from 0", 2000, p.c.scoreStore.getScore());
        assertEquals(4, p.c.screenState);
    }

    @Test
    public void onTheLastLapOnlyACloseRaceGetsExtraTime() {
        p.race(1);
        p.world.parts = new Bounds[0];
        p.world.stage = 3;
        p.c.timeLeft = 1;
        // With no parts taken on lap 3 the time-out keeps the race going; once leftCount[0] is 2
        // the next frame ends the task.
        p.paint(5);
        assertEquals(Main.SCREEN_GAME, p.c.screenState);
        p.world.leftCount[0] = 2;
        p.paint(1);
        assertEquals(11, p.c.screenState);
        assertEquals(1, GameWorld.level);
    }

    @Test
    public void pauseMenuGoesBackToTheRaceOrTheMenu() {
        p.race(1);
        p.key(SOFT);
        assertEquals(1, p.c.screenState);
        p.slide();
        p.key(DOWN);
        p.key(DOWN);
        p.key(STAR);
        assertEquals(Main.SCREEN_GAME, p.c.screenState);
        p.slide();
        assertEquals(Main.MODE_GAME, p.c.activeMode);
        p.key(SOFT);
        p.slide();
        p.key(UP);
        p.key(SOFT);
        assertEquals(4, p.c.screenState);
    }

    // a race frame, then one that finds the player's first part
    private void firstPart() {
        // No parts, so only the collected count set by hand reaches one.
        p.world.parts = new Bounds[0];
        p.paint(1);
        p.car().collected = 1;
        p.paint(1);
    }

    @Test
    public void payPromptWithTheBillingUnpaidGoesToTheMenu() {
        p.race(1);
        firstPart();
        assertTrue(GameCanvas.showPay);
        int frame = p.world.frame;
        // While the prompt shows, frames do not advance the race.
        p.paint(3);
        assertEquals(frame, p.world.frame);
        p.key(SOFT);
        assertFalse(GameCanvas.showPay);
        assertEquals(4, p.c.screenState);
        assertEquals(Main.MODE_MENU, p.c.activeMode);
        assertFalse(p.c.isPurchased(1));

        p.slide();
        p.race(1);
        firstPart();
        p.key(SOFT2);
        assertFalse(GameCanvas.showPay);
        assertEquals(4, p.c.screenState);
    }

    @Test
    public void noPayPromptOnceTheUnlockIsRecorded() {
        GameCanvas.savePurchase((byte) 1);
        p.race(1);
        firstPart();
        assertFalse(GameCanvas.showPay);
        int frame = p.world.frame;
        p.paint(2);
        assertEquals(frame + 2, p.world.frame);
    }

    @Test
    public void billingThatAcceptsRecordsTheUnlockAndOpensThePauseMenu() {
        org.microemu.cldc.sms.Connection.accept(true);
        p.race(1);
        firstPart();
        // Key code -5 answers the prompt; billing accepts, so the unlock is recorded and the pause
        // menu opens.
        p.key(-5);
        assertFalse(GameCanvas.showPay);
        assertEquals(1, p.c.screenState);
        GameCanvas.paidLevel = 0; // read the record store, not what sendSms noted
        assertTrue(p.c.isPurchased(1));
    }
}
