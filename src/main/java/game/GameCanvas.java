/*
 * Runs the game's screens on one full-screen canvas: menus, car selection, task briefing, the
 * timed race, results and unlock prompts. Key events reach keyPressed, which during play only sets
 * held and pressed flags in GameWorld, and otherwise moves screenState through a small state
 * machine. paint runs on a repeating Timer that it starts itself. In game mode it advances and
 * draws GameWorld; in any other mode paintScreen picks one painter per screenState. screenState,
 * menuIndex, slideOffset and the static unlock fields are shared by the key and paint paths, so a
 * key handler only needs to set the next state and the next paint shows it. Unlocks are kept in a
 * one-record RMS store, and best scores are kept in ScoreStore under the difficulty number.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Both input handling and painting read activeMode first: Main.MODE_GAME sends keys to GameWorld
 * and paints the race, and any other mode uses the menu state machine.
 */
final class GameCanvas extends FullCanvas {

    /**
     * Set while the briefing confirm builds a round, so a repeated key cannot start a second round
     * part-way through setup.
     */
    private boolean inputLocked;
    public int w;
    public int h;
    /**
     * Current screen id. The negative ids are settings (-102), briefing (-101) and about (-100),
     * alongside splash 0, pause 1, game over 2, results 3, menu 4, car select 6, logo 7, help 8,
     * high scores 9 and task end 11.
     */
    public int screenState;
    public int menuIndex;
    /**
     * Set to 1 on every screen change, together with a decrement of slideOffset.
     */
    byte   transitionFlag;
    /**
     * X position of the title image on menu screens. Keys are ignored and screen content is not
     * drawn while it is at or below w / 2 - 5, which is 59 for w = 128. Each screen change lowers
     * it by 2, 4 or 5.
     */
    int    slideOffset;
    byte   logoTimer;
    /**
     * Ranges 1 to 3 and wraps in settings. It also selects the ScoreStore record and adds
     * difficulty * 100 to each task's parts target.
     */
    public static int difficulty;
    public static int highScoreIndex;
    /**
     * Race clock in paint frames, lowered once per frame after the first frame of a round. It
     * starts at 1200 minus 100 per completed level.
     */
    int    timeLeft;
    String text;
    int    textWidth;
    /**
     * Reset to 0 when a round or stage begins, so the first painted frame shows the cars without
     * moving them.
     */
    int    started;
    int    highlightColor;
    int    accentColor;
    /**
     * Vertical spacing in pixels between text rows on every menu screen.
     */
    private int lineHeight;
    public int activeMode;
    int    stats[][];
    public Font font;
    public Main midlet;
    public ScoreStore scoreStore;
    public Timer timer;
    private TimerTask timerTask;
    public GameWorld world;
    int    loaded;
    private boolean paused;
    /**
     * Row selected on the settings screen: 0 is difficulty and 1 is sound.
     */
    private int menuCursor;
    /**
     * Left x of the car strip on the select screen. It is 90 when car 1 is centred and moves 15
     * pixels per paint towards the chosen car.
     */
    private int sliderX;
    /**
     * Cleared when the player moves between cars, and set again by paintStats once the strip
     * reaches its end, so one key press moves exactly one car.
     */
    private boolean sliderReady;
    private Image mobileImage;
    private boolean soundOn;
    public Sound sound;
    byte buffer[];
    /**
     * While true, keys go only to handleAlertKey and the game-mode paint shows only the unlock
     * message.
     */
    static boolean showPay;
    /**
     * Current unlock checkpoint, 1 to 3, or 0 after a decline. paintMessage also uses it as a
     * 1-based index into msg.
     */
    static byte payPoint;
    /**
     * Number of characters per line when paintMessage wraps a message.
     */
    static int charsPerLine;
    /**
     * Highest checkpoint known to be bought. It is cached so isPurchased can skip reading the
     * record store.
     */
    static int paidLevel;
    static int spareCounter;
    /**
     * Top y of the message box that paintMessage draws.
     */
    int touchY;
    String msg[]; //显示的消息
    private static MessageConnection smsConn;

    static {
        // Class-wide defaults: lowest difficulty, no unlock prompt shown, no checkpoint reached,
        // nothing bought, and 9 characters per wrapped line.
        difficulty = 1;
        highScoreIndex = 0;
        showPay = false;
        payPoint = 0;
        charsPerLine = 9;
        paidLevel = 0;
    }

    /**
     * Fixes the play area at 128 by 128 pixels, creates the world and the score store, loads the
     * menu images, and only then sets up the world and the font.
     */
    public GameCanvas(Main midlet) {

        inputLocked = false;
        paused = false;
        menuCursor = 0;
        sliderX = 90;
        sliderReady = true;
        mobileImage = null;
        soundOn = true;

        touchY = 40;
        msg = new String[]{
                "\u60f3\u4e0d\u60f3\u7ee7\u7eed\u72c2\u98d9\u8ffd\u9010\u5462\uff1f\u70b9\u51fb\u786e\u5b9a1.5\u5143\u5373\u53ef\u7ee7\u7eed\u6e38\u620f",
                "\u597d\u6837\u7684\uff0c\u4f60\u8fc7\u4e86\u7b2c\u4e00\u5173\uff01\u60f3\u7a81\u7834\u7b2c\u4e8c\u5173\u8bf7\u70b9\u51fb\u786e\u5b9a1.5\u5143\u7ee7\u7eed\u6e38\u620f",
                "\u6b32\u6311\u6218\u6e38\u620f\u901a\u5173\uff0c\u70b9\u51fb\u786e\u5b9a1.5\u5143\u5373\u53ef" };
        // The tune is built first, so sound exists before any paint path can call updateSound.
        initSound();

        // The world and the canvas both use 128 pixels, so the screen-centred layout below assumes
        // a 128-pixel-square display.
        GameWorld.worldWidth = 128;
        GameWorld.worldHeight = 128;
        h = 128;
        w = 128;
        menuIndex = 1;
        started = 0;
        highlightColor = 0xffe0e0;
        accentColor = 0xff6060;
        lineHeight = 15;

        this.midlet = midlet;
        world = new GameWorld(this);
        scoreStore = new ScoreStore();

        // 1200 is the clock for the first task. The briefing recomputes it per level before each
        // round.
        timeLeft = 1200;
        // Forty rows of four ints. Only column 1 is cleared here.
        stats = new int[40][4];

        // All four images are loaded in one try block, so any load failure ends construction at
        // the catch.
        try {
            world.titleImage = Image.createImage("/titleheading.png");
            world.arrowRight = Image.createImage("/arrowright.png");
            world.arrowLeft = Image.createImage("/arrowleft.png");
            mobileImage = Image.createImage("/mobile.png");
        } catch (Exception exception) {
            world.titleImage = null;
            return;
        }

        // world.setup runs only after the images are assigned, since they are stored on the world.
        world.setup();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        lineHeight = 15;
        for (int i = 0; i < 40; i++) {
            stats[i][1] = 0;
        }
    }

    /**
     * Nulling the timer is what makes the next paint open the score store and schedule a new
     * ScrollTask. Calling stopTimer therefore restarts the frame loop on the next repaint rather
     * than ending it for good.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen. The flag stops updateSound from
     * restarting the tune until showNotify clears it.
     */
    public final void hideNotify() {
        stopSound();
        paused = true;
    }

    /**
     * Replays a left soft key press through keyPressed before unpausing. During play this goes
     * through handleKeyDown and opens the pause menu, so the race never resumes by itself after an
     * interruption.
     */
    public final void showNotify() {
        keyPressed(-6);
        paused = false;
    }

    /**
     * Writes to the canvas held in Main.view rather than to this instance, then switches it to
     * menu mode so its next paint goes through paintScreen.
     */
    final void setScreen(int screen) {
        Main.view.activeMode = Main.MODE_MENU;
        Main.view.screenState = screen;
    }

    /**
     * Clears held flags by raw key code and again by game action, so a release is caught whichever
     * way the device reports its arrow keys. The one-shot pressed flags are not cleared here.
     */
    protected final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        // The raw codes -1, -2, -3 and -4 are handled as up, down, left and right, as the
        // GameWorld flags paired with them show.
        switch (keyCode) {
            default:
                break;

            case -1:
                GameWorld.upHeld = false;
                break;

            case -4:
                GameWorld.rightHeld = false;
                break;

            case -3:
                GameWorld.leftHeld = false;
                break;

            case -2:
                GameWorld.downHeld = false;
                break;

            case KEY_STAR:
                GameWorld.starHeld = false;
                break;

            case KEY_POUND:
                GameWorld.hashHeld = false;
                break;

            case KEY_NUM4:
                GameWorld.key4Held = false;
                break;

            case KEY_NUM6:
                GameWorld.key6Held = false;
                break;

            case KEY_NUM8:
                GameWorld.key8Held = false;
                break;

            case KEY_NUM2:
                GameWorld.key2Held = false;
                break;
        }
        // Mapping by game action covers devices whose arrow keys send codes other than -1 to -4.
        switch (action) {
            default:
                break;

            case UP:
                GameWorld.upHeld = false;
                break;

            case RIGHT:
                GameWorld.rightHeld = false;
                break;

            case LEFT:
                GameWorld.leftHeld = false;
                break;

            case DOWN:
                GameWorld.downHeld = false;
                break;
        }
    }

    /**
     * Auto-repeat goes down the same path as a new press, so holding an arrow scrolls menus and
     * sets the pressed flag again on every repeat.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Sets both a held flag, which lasts until keyReleased, and a pressed flag for the same key.
     * The left soft key, -6, opens the pause menu instead of steering.
     */
    protected final void handleKeyDown(int keyCode, int key) {
        switch (keyCode) {
            default:
                break;

            case -1:
                GameWorld.upHeld = true;
                GameWorld.upPressed = true;
                break;

            case -4:
                GameWorld.rightHeld = true;
                GameWorld.rightPressed = true;
                break;

            case -3:
                GameWorld.leftHeld = true;
                GameWorld.leftPressed = true;
                break;

            case -2:
                GameWorld.downHeld = true;
                GameWorld.downPressed = true;
                break;

            case KEY_STAR:
                GameWorld.starHeld = true;
                GameWorld.starPressed = true;
                break;

            case KEY_POUND:
                GameWorld.hashHeld = true;
                GameWorld.hashPressed = true;
                break;

            case KEY_NUM4:
                GameWorld.key4Held = true;
                GameWorld.key4Pressed = true;
                break;

            case KEY_NUM6:
                GameWorld.key6Held = true;
                GameWorld.key6Pressed = true;
                break;

            case KEY_NUM8:
                GameWorld.key8Held = true;
                GameWorld.key8Pressed = true;
                break;

            case KEY_NUM2:
                GameWorld.key2Held = true;
                GameWorld.key2Pressed = true;
                break;

            case -6:
                // soft key during play opens the pause menu
                setScreen(1);
                // The pause cursor always starts on its first row, continue.
                menuIndex = 1;
                break;
        }
        // key arrives equal to keyCode from keyPressed, so this switch sees the same arrow codes
        // as the one above.
        switch (key) {
            default:
                break;

            case -1:
                GameWorld.upHeld = true;
                GameWorld.upPressed = true;
                break;

            case -4:
                GameWorld.rightHeld = true;
                GameWorld.rightPressed = true;
                break;

            case -3:
                GameWorld.leftHeld = true;
                GameWorld.leftPressed = true;
                break;

            case -2:
                GameWorld.downHeld = true;
                GameWorld.downPressed = true;
                break;
        }
    }

    /**
     * The checks run in a fixed order: input lock, then unlock prompt, then game mode, then the
     * title slide guard, and only then the per-screen handling. A key during the unlock prompt
     * therefore never steers the car.
     */
    protected final void keyPressed(int keyCode) {

        if (inputLocked) {
            return;
        }

        if (showPay) {
            handleAlertKey(keyCode);
            return;
        }

        // A copy of the code that menu screens can rewrite to 8 when star, pound or the left soft
        // key is pressed, so one case handles every confirm key while keyCode keeps the raw value.
        int key = keyCode;

        if (activeMode == Main.MODE_GAME) {
            handleKeyDown(keyCode, key);
            return;
        }

        // ignore keys while the title image is still sliding
        if (slideOffset <= w / 2 - 5) {
            return;
        }

        switch (screenState) {

            // Left soft key returns to the menu. Up and down wrap the cursor over two rows. Left
            // and right change the selected row: they step difficulty with wrap-around (3 plus
            // right gives 1, 1 plus left gives 3), or toggle sound in either direction.
            case -102: // SETTINGS
                switch (keyCode) {
                    case -6:
                        transitionFlag = 1;
                        slideOffset -= 5;
                        screenState = 4;
                        break;

                    case -4:
                        if (menuCursor == 1) {
                            soundOn = !soundOn;
                        } else {
                            difficulty++;
                            if (difficulty > 3) {
                                difficulty = 1;
                            }
                        }
                        break;

                    case -3:
                        if (menuCursor == 1) {
                            soundOn = !soundOn;
                        } else {
                            difficulty--;
                            if (difficulty < 1) {
                                difficulty = 3;
                            }
                        }
                        break;

                    case -2:
                        menuCursor++;
                        if (menuCursor > 1) {
                            menuCursor = 0;
                        }
                        break;

                    case -1:
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 1;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case -101: // TASK BRIEFING
                // Confirm starts a task. The clock is 100 ticks shorter per completed level, so
                // level 0 gives 1200 and level 2 gives 1000. At one paint per 100 ms timer period,
                // that matches the 120 and 100 seconds that paintTask announces.
                if (keyCode == -6) {
                    inputLocked = true;
                    transitionFlag = 1;
                    slideOffset -= 5;
                    timeLeft = 1200 - GameWorld.level * 100;
                    // Any exception from round preparation or score saving is dropped, so the
                    // counters below are still reset and the round still starts.
                    try {
                        world.prepareRound();
                        saveBestScore();
                    } catch (Exception e) {
                    }

                    // Clears every per-stage counter, indices 0 to 3. paintResults reads them by
                    // stage number 1 to 3, and the close-race check in paint reads index 0.
                    for (int i = 0; i < 4; i++) {
                        world.leftCount[i] = 0;
                        world.rightCount[i] = 0;
                        world.leftTally[i] = 0;
                        world.rightTally[i] = 0;
                        world.leftShots[i] = 0;
                        world.rightShots[i] = 0;
                        world.rightDone[i] = 0;
                        world.leftDone[i] = 0;
                    }
                    // The screen is switched to the race before startRound and resetTask run, and
                    // inputLocked stays set until all of them have finished.
                    screenState = Main.SCREEN_GAME;
                    world.startRound();
                    world.resetTask();
                    started = 0;
                    inputLocked = false;
                }
                break;

            case -100: // ABOUT
                if (keyCode == -6) {
                    transitionFlag = 1;
                    slideOffset -= 5;
                    screenState = 4;
                }
                break;

            // Any key leaves the splash for the main menu.
            case 0: // SPLASH
                screenState = 4;
                transitionFlag = 1;
                slideOffset -= 2;
                break;

            case 1: // PAUSE
                // Two rows wrap: 1 continues the race and 2 returns to the main menu with the
                // cursor reset.
                if (keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
                    key = 8;
                }
                switch (key) {
                    case -2:
                        menuIndex++;
                        if (menuIndex > 2) {
                            menuIndex = 1;
                        }
                        break;

                    case -1:
                        menuIndex--;
                        if (menuIndex < 1) {
                            menuIndex = 2;
                        }
                        break;

                    case 8:
                        switch (menuIndex) {
                            case 1:
                                transitionFlag = 1;
                                slideOffset -= 2;
                                screenState = Main.SCREEN_GAME;
                                break;

                            case 2:
                                screenState = 4;
                                transitionFlag = 1;
                                slideOffset -= 5;
                                menuIndex = 1;
                                break;
                        }
                        break;
                }
                break;

            case 2: // GAME_OVER
                // Any key first saves the score if it beats the stored best for this difficulty,
                // then returns to the menu.
                saveBestScore();
                transitionFlag = 1;
                slideOffset -= 2;
                screenState = 4;
                break;

            case 3: // RESULTS
                // The direction flips after every completed lap. After the third stage the level
                // goes up and the task-end screen is shown. Otherwise the next stage starts with a
                // full 1200-tick clock and a fresh task.
                if (world.direction == 1) {
                    world.direction = -1;
                } else {
                    world.direction = 1;
                }
                if (world.stage == 3) {
                    transitionFlag = 1;
                    slideOffset -= 4;
                    GameWorld.level++;
                    screenState = 11;
                } else {
                    transitionFlag = 1;
                    slideOffset -= 5;
                    timeLeft = 1200;
                    screenState = Main.SCREEN_GAME;
                    started = 0;

                    world.stage++;
                    world.resetTask();
                }
                break;

            case 4: // MENU
                // Six entries wrap from 6 back to 1. Confirm opens car select, help, settings,
                // high scores or about, or ends the MIDlet through destroyApp.
                if (keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
                    key = 8;
                }
                switch (key) {
                    case -2:
                        menuIndex++;
                        if (menuIndex > 6) {
                            menuIndex = 1;
                        }
                        break;

                    case -1:
                        menuIndex--;
                        if (menuIndex < 1) {
                            menuIndex = 6;
                        }
                        break;

                    case 8:
                        switch (menuIndex) {
                            case 1:
                                screenState = 6;
                                // The old level is released and a collection is requested before
                                // the new level loads, so both sets of data never have to fit in
                                // memory at once.
                                world.unloadLevel();
                                System.gc();
                                world.loadLevel();

                                transitionFlag = 1;
                                slideOffset -= 5;

                                // A new game always starts at level 0 with no score, whichever
                                // task the previous game reached.
                                GameWorld.level = 0;
                                GameWorld.score = 0;
                                break;

                            case 2:
                                screenState = 8;
                                transitionFlag = 1;
                                slideOffset -= 5;
                                break;

                            case 3:
                                screenState = -102;
                                menuCursor = 0;
                                transitionFlag = 1;
                                slideOffset -= 5;
                                break;

                            case 4:
                                screenState = 9; //High Scores
                                transitionFlag = 1;
                                slideOffset -= 5;
                                break;

                            case 5:
                                screenState = -100;
                                transitionFlag = 1;
                                slideOffset -= 5;
                                break;

                            case 6:
                                midlet.destroyApp(false);
                                break;
                        }
                        break;
                }
                break;

            case 6: // CAR SELECT
                // Every key on this screen reloads the lowest-difficulty score record and sets
                // loaded to 1 before it is handled.
                scoreStore.findScore(1);
                loaded = 1;

                if (keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
                    key = 8;
                }
                switch (key) {
                    // Cars 1 and 2 are clamped, not wrapped. A move is only taken while
                    // sliderReady is set, and taking it clears the flag until the strip finishes
                    // sliding.
                    case -4:
                        if (sliderReady) {
                            if (menuIndex < 2) {
                                menuIndex++;
                            }
                            sliderReady = false;
                        }
                        break;

                    case -3:
                        if (sliderReady) {
                            if (menuIndex > 1) {
                                menuIndex--;
                            }
                            sliderReady = false;
                        }
                        break;

                    case 8:
                        transitionFlag = 1;
                        slideOffset -= 5;
                        screenState = -101;

                        // The chosen car number goes to the world as its mode, and the next screen
                        // is the task briefing.
                        world.mode = menuIndex;
                        break;
                }
                break;

            case 8: // HELP
                if (keyCode == -6) {
                    transitionFlag = 1;
                    slideOffset -= 5;
                    screenState = 4;
                }
                break;

            case 9: // HIGH_SCORES
                if (keyCode == -6) {
                    transitionFlag = 1;
                    slideOffset -= 5;
                    screenState = 4;
                }
                break;

            case 11: // TASK END
                // Same pass rule as paintTaskEnd: collected * 100 must reach 800 + level * 100 +
                // difficulty * 100, or the game drops back to the menu. For example, task 1 at
                // difficulty 1 has already raised level to 1, so it needs 1000, which is 10 parts.
                // The parts score is added whether or not the task passed.
                transitionFlag = 1;
                slideOffset -= 4;
                screenState = -101;
                if (world.tasks[GameWorld.taskIndex].collected * 100 < 800 + GameWorld.level * 100 + difficulty * 100) {
                    screenState = 4;
                }
                GameWorld.score += world.tasks[GameWorld.taskIndex].collected * 100;
                world.stage = 1;
                // Passing level 7 saves the best score and ends on the game-over screen, so a full
                // game is eight tasks.
                if (GameWorld.level > 7) {
                    saveBestScore();
                    screenState = 2;
                }
                world.resetTask();
                break;
        }
    }

    /**
     * The first paint, when no timer exists, opens the score store, reads the lowest-difficulty
     * record into loaded, and starts a ScrollTask every 100 ms. Later paints only update the tune.
     * After that, paint either runs one race frame or hands off to paintScreen.
     */
    public final void paint(Graphics g) {

        if (timer == null) {
            scoreStore.open();
            scoreStore.findScore(1);
            loaded = scoreStore.getScore();
            timer = new Timer();
            timerTask = new ScrollTask(this);
            timer.schedule(timerTask, 100L, 100L);
        } else {
            updateSound();
        }

        g.setFont(font);
        if (activeMode == Main.MODE_GAME) {
            // While a prompt is up, only the message is drawn and the race does not advance.
            if (showPay) {
                paintMessage(g, payPoint);
                return;
            }
            // each pay point asks once for an unlock before play goes on
            if (payPoint != 1 && world.tasks[GameWorld.taskIndex].collected >= 1 && GameWorld.level == 0) {
                payPoint = 1;

                if (!isPurchased(payPoint)) {
                    showPay = true;
                    return;
                }
            } else if (payPoint != 2 && GameWorld.level == 1 && activeMode == Main.MODE_GAME) {
                payPoint = 2;

                if (!isPurchased(payPoint)) {
                    showPay = true;
                    return;
                }
            } else if (payPoint != 3 && GameWorld.level == 2 && activeMode == Main.MODE_GAME) {
                payPoint = 3;

                if (!isPurchased(payPoint)) {
                    showPay = true;
                    return;
                }
            } else {
                // A race frame moves the cars and counts laps only after the round's first frame.
                // It then draws from the background up to the overlay, so later layers cover
                // earlier ones.
                world.frame++;

                if (started == 1) {
                    timeLeft--;

                    world.moveCars(g);
                    world.countLaps(g);
                }

                world.drawBackground(g);
                world.drawTask(g);
                world.drawTrack(g);
                world.drawHud(g);
                world.drawScore(g);
                world.drawOverlay(g);
                if (started != 1) {
                    started = 1;
                }
                if (world.stage == 3) {
                    // on the last lap a close race gets extra time
                    if (world.leftCount[0] < world.leftShots[0] + 2 && world.leftShots[0] < world.leftCount[0] + 2) {
                        if (timeLeft < 210) {
                            timeLeft++;
                            return;
                        }
                    } else if (timeLeft <= 0) {
                        GameWorld.level++;
                        setScreen(11);
                        return;
                    }
                } else if (timeLeft <= 0) {
                    GameWorld.level++;
                    setScreen(11);
                    return;
                }
            }
        } else {
            paintScreen(g);
        }
    }

    /**
     * Compares against the record kept for the current difficulty and overwrites it only when the
     * new score is higher. An equal score is not written.
     */
    protected final void saveBestScore() {
        scoreStore.findScore(difficulty);
        if (scoreStore.getScore() < GameWorld.score) {
            scoreStore.save(difficulty);

            scoreStore.saveScore(GameWorld.score, 0x00);
        }
    }

    /**
     * Shows three rows of counts for the stage just finished, indexed by world.stage. Each row has
     * a centred label with one value 40 pixels left of centre and one 40 pixels right.
     */
    final void paintResults(Graphics g) {

        g.setColor(highlightColor);

        if (world.stage == 1) {
            text = "\u5b8c\u6210\u4e09\u5708\u4e2d\u7684\u7b2c1\u5708!";
        } else if (world.stage == 2) {
            text = "\u5b8c\u6210\u4e09\u5708\u4e2d\u7684\u7b2c2\u5708!";
        } else {
            text = "\u5b8c\u6210\u4e09\u5708!";
        }
        // right-anchored at centre plus half the width, so the text is centred
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - (lineHeight * 3), Graphics.RIGHT | Graphics.TOP);

        text = "\u7ec8\u70b9";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight, Graphics.RIGHT | Graphics.TOP);
        text = "" + world.leftCount[world.stage];
        g.drawString(text, w / 2 - 40, h / 2 + lineHeight, Graphics.LEFT | Graphics.TOP);
        text = "" + world.leftShots[world.stage];
        g.drawString(text, w / 2 + 40, h / 2 + lineHeight, Graphics.LEFT | Graphics.TOP);

        text = "\u53d1\u5c04";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight * 2, Graphics.RIGHT | Graphics.TOP);
        text = "" + world.rightCount[world.stage];
        g.drawString(text, w / 2 - 40, h / 2 + (lineHeight * 2), Graphics.LEFT | Graphics.TOP);
        text = "" + world.rightShots[world.stage];
        g.drawString(text, w / 2 + 40, h / 2 + (lineHeight * 2), Graphics.LEFT | Graphics.TOP);

        text = "\u5b8c\u6210";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight * 3, Graphics.RIGHT | Graphics.TOP);
        text = "" + world.rightTally[world.stage];
        g.drawString(text, w / 2 - 40, h / 2 + (lineHeight * 3), Graphics.LEFT | Graphics.TOP);
        text = "" + world.leftDone[world.stage];
        g.drawString(text, w / 2 + 40, h / 2 + (lineHeight * 3), Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws three stat bars for the highlighted car, then a clipped 73-by-58 window where two
     * sprites slide side by side. The translations cancel out (-15, +15, -5, +5), and the clip is
     * reset to the full screen, so later painting is unaffected.
     */
    final void paintStats(Graphics graphics) {

        graphics.translate(0, -15);
        graphics.setColor(255, 255, 255);

        text = "\u6700\u5927\u901f\u5ea6";
        graphics.drawString(text, 15, h / 2 + 30, Graphics.LEFT | Graphics.TOP);

        // Bar colour comes from the value: 3 or less is red, 4 and 5 are yellow, and above 5 is
        // green. Each later test overrides the earlier one.
        if (world.carStats[menuIndex][0] <= 3) {
            graphics.setColor(0xff0000);
        }
        if (world.carStats[menuIndex][0] > 3) {
            graphics.setColor(0xffff00);
        }
        if (world.carStats[menuIndex][0] > 5) {
            graphics.setColor(0x00ff00);
        }
        graphics.fillRect(w / 2 + 20, h / 2 + 30 + 2, world.carStats[menuIndex][0] * 3, 5);

        graphics.setColor(255, 255, 255);

        text = "\u52a0\u901f\u5ea6";
        graphics.drawString(text, 15, h / 2 + 45, Graphics.LEFT | Graphics.TOP);

        if (world.carStats[menuIndex][1] <= 3) {
            graphics.setColor(0xffff00);
        }
        if (world.carStats[menuIndex][1] > 3) {
            graphics.setColor(0xffff00);
        }
        if (world.carStats[menuIndex][1] > 5) {
            graphics.setColor(0x00ff00);
        }
        // This bar is 15 pixels per point, not 3, and starts 5 pixels lower like the braking bar.
        graphics.fillRect(w / 2 + 20, h / 2 + 45 + 5, world.carStats[menuIndex][1] * 15, 5);

        graphics.setColor(255, 255, 255);

        text = "\u715e\u8f66";
        graphics.drawString(text, 15, h / 2 + 60, Graphics.LEFT | Graphics.TOP);

        if (world.carStats[menuIndex][2] <= 3) {
            graphics.setColor(0xff0000);
        }
        if (world.carStats[menuIndex][2] > 3) {
            graphics.setColor(0xffff00);
        }
        if (world.carStats[menuIndex][2] > 5) {
            graphics.setColor(0x00ff00);
        }
        graphics.fillRect(w / 2 + 20, h / 2 + 60 + 5, world.carStats[menuIndex][2] * 3, 5);

        graphics.setColor(highlightColor);
        graphics.drawImage(world.arrowLeft, w / 2 - 48, h / 2 - (lineHeight) - 5 + 10, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(world.arrowRight, w / 2 + 48 + 2, h / 2 - (lineHeight) - 5 + 10, Graphics.HCENTER | Graphics.VCENTER);

        graphics.translate(0, 15);
        graphics.translate(0, -5);

        graphics.setClip(32, 25, 73, 58);

        graphics.drawImage(world.sprites[1][8], sliderX - 20, h / 2 - lineHeight + 10, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(world.sprites[1][9], sliderX + 2 + world.sprites[1][9].getWidth() - 20, h / 2 - lineHeight + 10, Graphics.HCENTER | Graphics.VCENTER);

        // slide the car strip towards the selected car, then allow the next move
        if (menuIndex != 1) {
            // The strip moves 15 pixels per paint until it reaches its end, and only then is the
            // next move allowed. For example, with a 60-pixel sprite, moving from car 1 goes 90,
            // 75, 60, 45, 30 and then sets sliderReady.
            if (sliderX > 90 - world.sprites[1][8].getWidth()) {
                sliderX -= 15;
            } else {
                sliderReady = true;
            }
        } else {
            if (sliderX < 90) {
                sliderX += 15;
            } else {
                sliderReady = true;
            }
        }

        graphics.translate(0, 5);
        graphics.setClip(0, 0, w, h);
    }

    /**
     * Static information page on a black background. Every line is centred with the right-anchor
     * trick, and the -30 shift is undone at the end.
     */
    final void paintContact(Graphics g) {

        g.setClip(0, 0, w, h);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);

        g.setColor(255, 255, 255);
        g.translate(0, -30);

        text = "示例工作室";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - (lineHeight * 2), Graphics.RIGHT | Graphics.TOP);

        text = "STUDIO.EXAMPLE";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - lineHeight, Graphics.RIGHT | Graphics.TOP);

        text = "客服电话:";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2, Graphics.RIGHT | Graphics.TOP);

        text = "00-0000-00000000";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight, Graphics.RIGHT | Graphics.TOP);

        text = "QQ：000000000";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight * 2, Graphics.RIGHT | Graphics.TOP);

        text = "Email：";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight * 3, Graphics.RIGHT | Graphics.TOP);

        text = "service@studio.example";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight * 4, Graphics.RIGHT | Graphics.TOP);

        g.translate(0, 30);
    }

    /**
     * The arrow's y is h / 2 - 20 + menuCursor * 20 + 7, so it moves 20 pixels between the two
     * rows, matching their spacing.
     */
    final void paintSettings(Graphics g) {

        String s;
        if (difficulty == 1) {
            s = "初级";
        } else if (difficulty == 2) {
            s = "中级";
        } else {
            s = "高级";
        }

        text = "难度 " + s;
        drawOutlinedText(g, text, w / 2 - 30, h / 2 - 20, Graphics.LEFT | Graphics.TOP);

        if (soundOn)
            drawOutlinedText(g, "声音[开]", w / 2 - 30, h / 2, Graphics.LEFT | Graphics.TOP);
        else
            drawOutlinedText(g, "声音[关]", w / 2 - 30, h / 2, Graphics.LEFT | Graphics.TOP);

        g.drawImage(world.arrowRight, w / 2 - 38, h / 2 - 20 + menuCursor * 20 + 4 + 3, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Black page with key help and the task rule, raised by 10 pixels and restored before
     * returning.
     */
    final void paintHelp(Graphics g) {

        g.setClip(0, 0, w, h);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);

        g.setColor(255, 255, 255);
        g.translate(0, -10);

        text = "\u4e0a\u952e/2\u952e\uff1a\u52a0\u901f";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - (lineHeight * 3), Graphics.RIGHT | Graphics.TOP);

        text = "\u4e0b\u952e/8\u952e\uff1a\u5012\u8f66";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - (lineHeight * 2), Graphics.RIGHT | Graphics.TOP);

        text = "\u5de6\u952e/4\u952e\uff1a\u5de6\u8f6c";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - lineHeight, Graphics.RIGHT | Graphics.TOP);

        text = "\u53f3\u952e/6\u952e\uff1a\u53f3\u8f6c";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2, Graphics.RIGHT | Graphics.TOP);

        text = "\u5de6\u8f6f\u952e\uff1a\u786e\u8ba4/\u8c03\u51fa\u83dc\u5355";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight, Graphics.RIGHT | Graphics.TOP);

        text = "\u89c4\u5b9a\u65f6\u95f4\u5185\uff0c\u4ece\u5730\u4e0a";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + (lineHeight * 2), Graphics.RIGHT | Graphics.TOP);

        text = "\u6361\u8d77\u6307\u5b9a\u6570\u91cf\u7684\u96f6\u4ef6";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + (lineHeight * 3), Graphics.RIGHT | Graphics.TOP);

        text = "";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + (lineHeight * 4), Graphics.RIGHT | Graphics.TOP);

        g.translate(0, 10);
    }

    /**
     * Six rows spaced lineHeight apart, from h / 2 - 30 down to h / 2 + 45. The arrow centre is h
     * / 2 - 45 + menuIndex * 15 + 6, so with h = 128 and menuIndex 1 it is at y 40, six pixels
     * below the first row's top at 34.
     */
    final void paintMenu(Graphics g) {

        text = "开始游戏";
        drawOutlinedText(g, text, w / 2 - 30, h / 2 - (lineHeight * 2), Graphics.LEFT | Graphics.TOP);

        text = "游戏帮助";
        drawOutlinedText(g, text, w / 2 - 30, h / 2 - lineHeight, Graphics.LEFT | Graphics.TOP);

        text = "游戏设置";
        drawOutlinedText(g, text, w / 2 - 30, h / 2, Graphics.LEFT | Graphics.TOP);

        text = "最高分";
        drawOutlinedText(g, text, w / 2 - 30, h / 2 + lineHeight * 1, Graphics.LEFT | Graphics.TOP);

        text = "游戏关于";
        drawOutlinedText(g, text, w / 2 - 30, h / 2 + (lineHeight * 2), Graphics.LEFT | Graphics.TOP);

        text = "退出游戏";
        drawOutlinedText(g, text, w / 2 - 30, h / 2 + (lineHeight * 3), Graphics.LEFT | Graphics.TOP);

        g.drawImage(world.arrowRight, w / 2 - 38, h / 2 - (lineHeight * 3) + (menuIndex * lineHeight) + 6, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws white copies one pixel left, right, up and down of the centre, then black text at x +
     * 1. The result is black text with a white outline. The colours are set here, so the caller's
     * current colour has no effect.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(255, 255, 255);
        g.drawString(text, x, y, anchor);
        g.drawString(text, x + 2, y, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(0, 0, 0);
        g.drawString(text, x + 1, y, anchor);
    }

    /**
     * Announces the task number as level + 1, its parts target and its time limit. For example,
     * level 0 at difficulty 1 is task 1, needing 800 + 100 + 100 = 1000 parts in 130 - 10 = 120
     * seconds.
     */
    final void paintTask(Graphics g) {

        g.setColor(accentColor);
        int task = GameWorld.level + 1;

        text = "\u4efb\u52a1 " + task;
        textWidth = font.stringWidth(text);
        drawOutlinedText(g, text, w / 2 + textWidth / 2, h / 2 - (lineHeight * 2), Graphics.RIGHT | Graphics.TOP);
        g.setColor(highlightColor);

        text = "\u6536\u96c6 " + (800 + task * 100 + difficulty * 100) + " \u96f6\u4ef6!";
        textWidth = font.stringWidth(text);
        drawOutlinedText(g, text, w / 2 + textWidth / 2, h / 2, Graphics.RIGHT | Graphics.TOP);

        g.setColor(accentColor);

        text = "必须在 " + (130 - task * 10) + " 秒内完成!";
        textWidth = font.stringWidth(text);
        drawOutlinedText(g, text, w / 2 + textWidth / 2, h / 2 + (lineHeight * 2), Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Reads the best score of each difficulty, 1 to 3, from ScoreStore on every paint and lists
     * them one per row.
     */
    final void paintHighScores(Graphics g) {

        g.setClip(0, 0, w, h);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);

        g.setColor(255, 255, 255);

        text = "最高分 :";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - (lineHeight * 2), Graphics.RIGHT | Graphics.TOP);

        scoreStore.findScore(1);
        int score = scoreStore.getScore();

        text = "初级. 分数 " + score;
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2, Graphics.RIGHT | Graphics.TOP);

        scoreStore.findScore(2);
        score = scoreStore.getScore();

        text = "中级. 分数 " + score;
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + (lineHeight * 1), Graphics.RIGHT | Graphics.TOP);

        scoreStore.findScore(3);
        score = scoreStore.getScore();

        text = "高级. 分数 " + score;
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + (lineHeight * 2), Graphics.RIGHT | Graphics.TOP);
    }

    final void paintPause(Graphics g) {

        g.setColor(highlightColor);
        text = "\u7ee7\u7eed\u6e38\u620f";
        drawOutlinedText(g, text, w / 2 - 35 + 20, h / 2, Graphics.LEFT | Graphics.TOP);

        text = "回主菜单";
        drawOutlinedText(g, text, w / 2 - 35 + 20, h / 2 + (lineHeight), Graphics.LEFT | Graphics.TOP);

        // The arrow centre is h / 2 - 9 + menuIndex * 15, so row 1 at y h / 2 gets its arrow at h
        // / 2 + 6, and row 2 gets it 15 pixels lower.
        g.drawImage(world.arrowRight, w / 2 - 28 - 20 + 20, h / 2 - 9 + (menuIndex * lineHeight), Graphics.HCENTER | Graphics.VCENTER);
    }

    final void paintGameOver(Graphics g) {

        g.setColor(highlightColor);
        text = "游戏结束";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - lineHeight, Graphics.RIGHT | Graphics.TOP);

        text = "您的分数为： " + GameWorld.score + "。";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + lineHeight, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Shows the parts scored, then "next task" or "task failed" by the same threshold that
     * keyPressed case 11 uses, so the shown result matches what the next key does. Level has
     * already been raised here, so the next task number shown is level + 1.
     */
    final void paintTaskEnd(Graphics g) {

        g.setColor(0, 0, 0);
        g.setClip(0, 0, w, h);
        g.fillRect(0, 0, w, h);

        g.setColor(255, 255, 255);
        text = "任务结束! ";
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 - (lineHeight * 3), Graphics.RIGHT | Graphics.TOP);

        text = "零件 " + (world.tasks[GameWorld.taskIndex].collected * 100);
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2, Graphics.RIGHT | Graphics.TOP);

        if (world.tasks[GameWorld.taskIndex].collected * 100 >= 800 + (GameWorld.level * 100) + (difficulty * 100)) {
            text = "下一个任务 : " + (GameWorld.level + 1);
        } else {
            text = "任务失败";
        }
        textWidth = font.stringWidth(text);
        g.drawString(text, w / 2 + textWidth / 2, h / 2 + (lineHeight * 3), Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * The title image is drawn at 20 pixels down, above a prompt at the bottom edge to press any
     * key.
     */
    final void paintSplash(Graphics g) {

        g.setClip(0, 0, w, h);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);

        g.drawImage(world.titleImage, 0, 20, 0);

        g.setColor(255, 255, 255);
        g.drawString("按任意键继续", (w >> 1), h - 10, Graphics.HCENTER | Graphics.BOTTOM);
    }

    final void paintScreen(Graphics g) {

        // Logo (7), state 10 and splash (0) get a white background. Every other screen gets black
        // with the title image centred at slideOffset, which is why the slide guard below can hold
        // back screen content until the image is far enough across.
        if (screenState != 7 && screenState != 10 && screenState != 0) {
            g.setClip(0, 0, w, h);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, w, h);

            g.drawImage(world.titleImage, slideOffset, 16, Graphics.HCENTER | Graphics.VCENTER);
        } else {

            g.setColor(255, 255, 255);
            g.fillRect(0, 0, w, h);

            switch (screenState) {

                case 0: // SPLASH
                    paintSplash(g);
                    break;

                case 7: // LOGO
                    // The logo stays up for 21 frames, counting logoTimer from 0 to 21. It then
                    // hands over to the splash and drops the image reference.
                    g.drawImage(mobileImage, (w >> 1), (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    if (logoTimer > 20) {
                        screenState = 0;
                        mobileImage = null;
                        logoTimer = 0;
                    } else {
                        logoTimer++;
                    }
                    break;
            }
        }
        if (screenState == 0) {
            g.setColor(0xEEEEEE);
        }
        // Same slide threshold as in keyPressed, so nothing is drawn on a screen that cannot yet
        // take keys.
        if (slideOffset <= w / 2 - 5) {
            return;
        }

        switch (screenState) {

            // Screens that leave only through the left soft key get a confirm label drawn in the
            // bottom-left corner.
            case -100:
                paintContact(g);
                g.setColor(255, 255, 255);
                g.drawString("确认", 5, h, Graphics.LEFT | Graphics.BOTTOM);
                return;

            case -101:
                paintTask(g);
                g.setColor(255, 255, 255);
                g.drawString("确认", 5, h, Graphics.LEFT | Graphics.BOTTOM);
                return;

            case -102:
                paintSettings(g);
                g.setColor(255, 255, 255);
                g.drawString("确认", 5, h, Graphics.LEFT | Graphics.BOTTOM);
                return;

            case 6: // CAR SELECT
                paintStats(g);
                return;

            case 1: // PAUSE
                paintPause(g);
                return;

            case 2: // GAME_OVER
                paintGameOver(g);
                return;

            case 3: // RESULTS
                paintResults(g);
                return;

            case 4: // MENU
                paintMenu(g);
                return;

            case 8: // HELP
                paintHelp(g);
                g.setColor(255, 255, 255);
                g.drawString("确认", 5, h, Graphics.LEFT | Graphics.BOTTOM);
                return;

            case 9: // HIGH_SCORES
                paintHighScores(g);
                return;

            case 11:
                paintTaskEnd(g);
                return;
        }
    }

    /**
     * Does nothing while sound is off. Any exception from the player is dropped, so a sound
     * failure never interrupts a frame.
     */
    public final void playSound() {

        if (soundOn) {
            try {
                sound.play(1);
            } catch (Exception _ex) {
            }
        }
    }

    public final void stopSound() {

        if (soundOn) {
            try {
                sound.stop();
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * Runs on every paint after the first. During an unpaused race with sound on, it restarts the
     * tune when the player's state is not 0. On any screen other than the race it stops the tune.
     */
    private void updateSound() {

        if (soundOn && sound.getState() != 0 && screenState == Main.SCREEN_GAME && !paused) {
            playSound();
        }

        if (!soundOn && sound.getState() == 0) {
            stopSound();
        }

        if (screenState != Main.SCREEN_GAME) {
            stopSound();
        }
    }

    /**
     * The tune is built once from a fixed byte buffer as a Nokia Sound of type 1, with gain 255.
     */
    private void initSound() {
        buffer = new byte[]{2, 74, 58, 64, 4, 1, 79, 52, -125, -120, 32, -125, 72, 56, -126, 8, 52, -125, -120, 32, -125, 72, 56, -126, 8, 56, -124, -109, 65, 4, 32, -46, 8, 32, -30, 8, 32, -46, 14, 32, -126, 13, 32, -30, 8, 32, -46, 14, 32, -126, 14, 33, 36, -112, 65, 8, 46, -126, 8, 56, -126, 8, 52, -125, -120, 32, -125, 72, 56, -126, 8, 52, -125, -120, 32, -125, -120, 73, 52, 16, 65, 84, 16, 65, 84, 16, 66, 14, 33, 36, -48, 65, 8, 52, -124, -110, 65, 4, 32, -46, 14, 32, -126, 14, 33, 36, -112, 65, 8, 46, 67, -120, 52, -125, -120, 73, 52, 32, -30, 18, 77, 5, 80, 93, 5, 80, 77, 5, 80, 77, 8, 56, -124, -109, 66, 14, 32, -46, 18, 69, 8, 52, -125, -120, 73, 52, 32, -30, 18, 77, 5, 80, 93, 5, 80, 77, 5, 80, 77, 8, 56, -124, -109, 66, 14, 32, -46, 18, 77, 8, 56, -125, 8, 73, 52, 32, -30, 12, 33, 36, -48, -125, 8, 73, 84, 18, 66, 13, 33, 37, 80, 73, 8, 52, -124, -107, 66, 13, 33, 36, -48, -125, -120, 73, 52, 32, -30, 8, 32, -46, 8, 32, -30, 8, 32, -46, 8, 16, -30, 0, 0};
        sound = new Sound(buffer, 1);
        sound.setGain(255);
    }

    /**
     * n is the 1-based checkpoint. Text is cut into charsPerLine-character lines, 20 pixels apart,
     * on a black box sized to fit. For example, a 30-character message gives lines at 0, 9, 18 and
     * 27 and a box (30 / 9 + 1) * 20 = 80 pixels tall. A bar along the bottom labels both soft
     * keys.
     */
    public final void paintMessage(Graphics g, int n) {
        g.setClip(0, 0, w, h);
        if (n - 1 < msg.length) {
            int len = msg[n - 1].length();
            g.setColor(0, 0, 0);
            g.fillRect(0, touchY, w, (((len / charsPerLine) + 1) * 20));
            g.setColor(255, 255, 255);
            // wrap the message every charsPerLine characters
            for (int i = 0, j = 0; i < len; i += charsPerLine, j++) {
                int subEnd = 0;
                if ((len - i) > charsPerLine) {
                    subEnd = charsPerLine;
                } else {
                    subEnd = len - i;
                }
                g.drawString(msg[n - 1].substring(i, i + subEnd), w >> 1, touchY + 4 + (j * 20), Graphics.HCENTER | Graphics.TOP);
            }
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, h - 20, w, 20);
        g.setColor(255, 255, 255);
        g.drawString("确定发送", 0, h, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("不发送", w, h, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Answers from the paidLevel cache first. Otherwise it opens or creates the store and compares
     * the first byte of record 1 with n, caching n when that byte is large enough. A
     * RecordStoreException counts as not bought.
     */
    public final boolean isPurchased(int n) {
        try {
            if (paidLevel >= n) {
                return true;
            }
            RecordStore rs = RecordStore.openRecordStore("paypoint", true);
            if (rs.getNumRecords() > 0) {
                byte data[] = rs.getRecord(1);
                if (data != null) {
                    if (data[0] >= n) {
                        paidLevel = n;
                        return true;
                    }
                }
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }

        return false;
    }

    /**
     * Keeps one byte in a one-record store. The first save adds the record, which RMS numbers 1,
     * and later saves overwrite record 1, the record that isPurchased reads.
     */
    public static final void savePurchase(byte n) {
        try {

            RecordStore rs = RecordStore.openRecordStore("paypoint",
                    true);
            byte data[] = new byte[1];

            data[0] = n;

            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            rs.closeRecordStore();
        } catch (RecordStoreException _ex) {
        }
    }

    /**
     * Returns 1 after the message is sent, or 0 if opening, building or sending throws
     * IOException. On success it also records the current checkpoint as bought in paidLevel.
     */
    public final static int sendSms(String phone, String content) {
        // open a connection for writing SMS
        try {
            smsConn = (MessageConnection) Connector.open("sms://" + phone);
            TextMessage txtMessage;
            txtMessage = (TextMessage) smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtMessage.setPayloadText(content);
            smsConn.send(txtMessage);
            smsConn.close();
        } catch (IOException _ex) {
            return 0;
        }
        paidLevel = payPoint;
        return 1;
    }

    /**
     * The right soft key (-7) declines: it clears payPoint and the prompt and returns to the main
     * menu, so the checkpoint can prompt again in a later game. The left soft key or select tries
     * to send. On success the purchase is saved and play resumes through the pause menu; on
     * failure the result is the same as declining. Other keys are ignored.
     */
    public final void handleAlertKey(int keyCode) {
        switch (keyCode) {
            case -7: // decline
                payPoint = 0;
                showPay = false;
                Main.view.activeMode = Main.MODE_MENU;
                screenState = 4;
                transitionFlag = 1;
                slideOffset -= 5;
                menuIndex = 1;
                break;

            case -6:
            case -5: // confirm and send
                if (sendSms("55555", "SERVICE_CODE") == 1) {
                    showPay = false;
                    setScreen(1);
                    menuIndex = 1;
                    savePurchase(payPoint);
                    return;
                } else {
                    payPoint = 0;
                    showPay = false;
                    screenState = 4;
                    Main.view.activeMode = Main.MODE_MENU;
                    transitionFlag = 1;
                    slideOffset -= 5;
                    menuIndex = 1;
                    return;
                }
        }
    }

}
