/*
 * Runs a two-car race round a ring track, the band between the outer and inner Bounds, with parts
 * on it to pick up. setup loads sprites and car stats and builds the track from worldWidth and
 * worldHeight. prepareRound sizes a task from level and difficulty, and startRound or resetTask
 * put both cars on the start line; resetTask also scatters the parts. Each frame moveCars drives
 * both cars, then countLaps counts corners and laps and calls canvas.setScreen(3) when the player
 * finishes one. Pickups, edge hits and laps go into four-slot tallies.
 */
package game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race: the player's car and a rival on a ring track between two edges, with parts on the
 * ground. Positions are kept in sixteenths of a pixel. A car's xPos and yPos are its centre, its
 * heading runs 0 right, 4 down, 8 left, 12 up, its speed is per frame, and hitFlag tells whether
 * it is against an edge.
 */
final class GameWorld {

    /**
     * Must be set before setup, since loadLevel builds both edges and placeCars the start line
     * from them.
     */
    public static int worldWidth;
    public static int worldHeight;
    public static boolean upHeld, upPressed, downHeld, downPressed, leftHeld, leftPressed,
            rightHeld, rightPressed, starHeld, starPressed, hashHeld, hashPressed,
            key2Held, key2Pressed, key4Held, key4Pressed, key6Held, key6Pressed, key8Held, key8Pressed;
    public static int level;
    /**
     * Index of the player's car in tasks, set to mode - 1 by prepareRound; the rival is at 1 -
     * taskIndex.
     */
    public static int taskIndex;
    public static int score;

    // 16 x the cosine of each heading
    private static final int COS[] = {16, 15, 11, 6, 0, -6, -11, -15, -16, -15, -11, -6, 0, 6, 11, 15};
    // half a car's size in pixels
    private static final int R = 4;

    public Image titleImage;
    public Image arrowLeft;
    public Image arrowRight;
    /**
     * Only [1][8] and [1][9] are loaded, and drawOverlay draws car i with [1][8 + i].
     */
    Image sprites[][];
    int carStats[][];
    int mode = 1;
    /**
     * The lap, 1 to 3; count and countLaps use it as the tally slot.
     */
    int stage = 1;
    /**
     * 1 or -1: picks the corner order, the start side of the finish line and the starting heading.
     */
    int direction = 1;
    int frame;
    // the two cars, car 1 at 0 and car 2 at 1
    Player tasks[];
    // index 1 to 3 the lap, index 0 the task's total
    int leftCount[] = new int[4];
    /**
     * count fills leftCount and leftShots with parts taken by the player and the rival, rightCount
     * and rightShots with their edge hits; countLaps fills leftDone and rightTally with laps.
     */
    int leftShots[] = new int[4];
    int rightCount[] = new int[4];
    int rightShots[] = new int[4];
    int rightTally[] = new int[4];
    int leftDone[] = new int[4];
    int rightDone[] = new int[4];
    int leftTally[] = new int[4];
    Bounds outer;
    Bounds inner;
    Bounds parts[];
    private int partCount;
    private int rivalPace;
    private GameCanvas canvas;
    private Random random = new Random();

    GameWorld(GameCanvas canvas) {
        this.canvas = canvas;
    }

    final void setup() {
        sprites = new Image[2][10];
        try {
            sprites[1][8] = Image.createImage("/car1.png");
            sprites[1][9] = Image.createImage("/car2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // top speed, acceleration, braking
        carStats = new int[][]{{0, 0, 0}, {6, 1, 4}, {5, 2, 6}};
        tasks = new Player[]{new Player((byte) 1), new Player((byte) 2)};
        loadLevel();
    }

    final void unloadLevel() {
        outer = null;
        inner = null;
        parts = null;
    }

    final void loadLevel() {
        outer = bounds(2, 14, worldWidth - 2, worldHeight - 14);
        inner = bounds(34, 44, worldWidth - 34, worldHeight - 44);
    }

    final void prepareRound() {
        taskIndex = mode - 1;
        // Level 0 and difficulty 1 give (9 + 0 + 1) / 3 + 2 = 5 parts.
        partCount = (9 + level + GameCanvas.difficulty) / 3 + 2;
        // The rival gets the other car's top speed times a factor rising per difficulty step and
        // per 4 levels: mode 1, difficulty 1, level 0 gives 5 x 4 = 20, against the player's 6 x 8
        // = 48.
        rivalPace = carStats[3 - mode][0] * (3 + GameCanvas.difficulty + level / 4);
        tasks[0].collected = 0;
        tasks[1].collected = 0;
    }

    final void startRound() {
        stage = 1;
        placeCars();
    }

    final void resetTask() {
        placeCars();
        parts = new Bounds[partCount];
        for (int i = 0; i < partCount; i++) {
            int x, y;
            do {
                // >>> 1 drops the sign so the remainder is never negative; with outer from 2 to
                // 126, x runs 8 to 115.
                x = outer.left + 6 + (random.nextInt() >>> 1) % (outer.right - outer.left - 16);
                y = outer.top + 6 + (random.nextInt() >>> 1) % (outer.bottom - outer.top - 16);
            } while (x + 10 > inner.left && x < inner.right + 6 && y + 10 > inner.top && y < inner.bottom + 6);
            parts[i] = bounds(x, y, x + 4, y + 4);
        }
    }

    // both cars behind the finish line, stopped and facing the way of direction
    private void placeCars() {
        for (int i = 0; i < 2; i++) {
            Player car = tasks[i];
            // 10 pixels behind the centre line, so a car must cross it; x 54 for direction 1 in a
            // 128-wide world.
            car.xPos = (worldWidth / 2 - direction * 10) << 4;
            // Middle of the bottom straight, player 7 above, rival 7 below: with edges 84 and 114,
            // y 92 and 106.
            car.yPos = ((inner.bottom + outer.bottom) / 2 + (i == taskIndex ? -7 : 7)) << 4;
            car.heading = (byte) (direction == 1 ? 0 : 8);
            car.speed = 0;
            car.cornersPassed = 0;
            car.hitFlag = 0;
        }
    }

    /**
     * Moves both cars: the player's by the held keys, the rival's towards the next corner.
     */
    final void moveCars(Graphics g) {
        int turn = 0;
        if (leftHeld || key4Held) {
            turn--;
        }
        if (rightHeld || key6Held) {
            turn++;
        }
        drive(tasks[taskIndex], upHeld || key2Held, downHeld || key8Held, turn, carStats[mode][0] * 8);

        Player rival = tasks[1 - taskIndex];
        int tx = worldWidth / 2 + direction * 16;
        int ty = (inner.bottom + outer.bottom) / 2;
        if (rival.cornersPassed < 4) {
            int c = nextCorner(rival);
            tx = c < 2 ? (inner.right + outer.right) / 2 : (outer.left + inner.left) / 2;
            if (c == 1 || c == 2) {
                ty = (outer.top + inner.top) / 2;
            }
        }
        // Takes the heading whose unit vector has the largest dot product with the vector to the
        // target, so points most nearly at it; ties keep the lower heading.
        int best = 0;
        for (int h = 1; h < 16; h++) {
            if (dot(tx, ty, rival, h) > dot(tx, ty, rival, best)) {
                best = h;
            }
        }
        // Difference mod 16: 1 to 7 turns one step clockwise, 8 to 15 one step back; from 0
        // towards 12 the 12 gives -1, the shorter way.
        turn = (best - rival.heading) & 15;
        drive(rival, true, false, turn == 0 ? 0 : turn < 8 ? 1 : -1, rivalPace);
    }

    private static int sin(int h) {
        return COS[(h + 12) & 15];
    }

    private static int dot(int tx, int ty, Player car, int h) {
        return (tx - (car.xPos >> 4)) * COS[h] + (ty - (car.yPos >> 4)) * sin(h);
    }

    private void drive(Player car, boolean gas, boolean reverse, int turn, int top) {
        int stats[] = carStats[car.startValue];
        // Gas wins if both are held: plus twice the acceleration up to top; reverse takes the
        // braking value down to -top / 2; with neither, speed creeps 1 towards 0.
        if (gas) {
            car.speed = Math.min(car.speed + stats[1] * 2, top);
        } else if (reverse) {
            car.speed = Math.max(car.speed - stats[2], -top / 2);
        } else if (car.speed != 0) {
            car.speed -= car.speed > 0 ? 1 : -1;
        }
        if (car.speed != 0) {
            car.heading = (byte) ((car.heading + turn) & 15);
        }

        boolean player = car == tasks[taskIndex];
        // Speed is in sixteenths per frame and division truncates: speed 2 at heading 1 moves 30 /
        // 16 = 1 across and 12 / 16 = 0 down.
        int x = car.xPos + car.speed * COS[car.heading] / 16;
        int y = car.yPos + car.speed * sin(car.heading) / 16;
        boolean hit = false;
        // Each axis is tried alone, so a car blocked on one still slides along the edge on the
        // other.
        if (onTrack(x, car.yPos)) {
            car.xPos = x;
        } else {
            hit = true;
        }
        if (onTrack(car.xPos, y)) {
            car.yPos = y;
        } else {
            hit = true;
        }
        // count runs only on the first frame of contact, and the flag clears only after a free
        // move at nonzero speed, so scraping an edge counts once.
        if (hit) {
            car.speed /= 2;
            if (car.hitFlag == 0) {
                count(player ? rightCount : rightShots);
            }
            car.hitFlag = 1;
        } else if (car.speed != 0) {
            car.hitFlag = 0;
        }

        x = car.xPos >> 4;
        y = car.yPos >> 4;
        for (int i = 0; i < parts.length; i++) {
            Bounds p = parts[i];
            if (p != null && x + R > p.left && x - R < p.right && y + R > p.top && y - R < p.bottom) {
                parts[i] = null;
                car.collected++;
                count(player ? leftCount : leftShots);
            }
        }
    }

    private boolean onTrack(int x, int y) {
        // The car's 2R square must lie inside outer and off inner; below an infield whose bottom
        // is 84, y stays at 88 or more.
        x >>= 4;
        y >>= 4;
        return x - R >= outer.left && x + R <= outer.right && y - R >= outer.top && y + R <= outer.bottom
                && !(x + R > inner.left && x - R < inner.right && y + R > inner.top && y - R < inner.bottom);
    }

    private void count(int table[]) {
        table[stage]++;
        table[0]++;
    }

    // corners 0 to 3: bottom right, top right, top left, bottom left, the order of direction 1
    private int nextCorner(Player car) {
        return direction == 1 ? car.cornersPassed : 3 - car.cornersPassed;
    }

    /**
     * Counts the corners each car passes in order; crossing the finish line after all four ends
     * its lap, and the player's lap brings the results screen.
     */
    final void countLaps(Graphics g) {
        for (int i = 0; i < 2; i++) {
            Player car = tasks[i];
            int x = car.xPos >> 4;
            int y = car.yPos >> 4;
            if (car.cornersPassed < 4) {
                int c = nextCorner(car);
                // Only the due corner is tested, and it counts once the car is past both matching
                // inner edges: corner 0 needs x >= inner.right and y >= inner.bottom.
                if ((c < 2 ? x >= inner.right : x <= inner.left) && (c == 0 || c == 3 ? y >= inner.bottom : y <= inner.top)) {
                    car.cornersPassed++;
                }
            } else if ((x - worldWidth / 2) * direction >= 0 && y > inner.bottom) {
                car.cornersPassed = 0;
                if (i != taskIndex) {
                    leftDone[0]++;
                } else {
                    // The player's lap total goes in its lap slot, and leftDone's slot keeps the
                    // rival's laps at that moment.
                    rightTally[stage] = ++rightTally[0];
                    leftDone[stage] = leftDone[0];
                    canvas.setScreen(3);
                }
            }
        }
    }

    final void drawBackground(Graphics g) {
        g.setClip(0, 0, worldWidth, worldHeight);
        g.setColor(0x208020);
        g.fillRect(0, 0, worldWidth, worldHeight);
        g.setColor(0x606060);
        g.fillRect(outer.left, outer.top, outer.right - outer.left, outer.bottom - outer.top);
        g.setColor(0x208020);
        g.fillRect(inner.left, inner.top, inner.right - inner.left, inner.bottom - inner.top);
    }

    final void drawTask(Graphics g) {
        g.setColor(0xffff00);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                g.fillRect(parts[i].left, parts[i].top, parts[i].right - parts[i].left, parts[i].bottom - parts[i].top);
            }
        }
    }

    final void drawTrack(Graphics g) {
        g.setColor(0xffffff);
        g.drawRect(outer.left, outer.top, outer.right - outer.left, outer.bottom - outer.top);
        g.drawRect(inner.left, inner.top, inner.right - inner.left, inner.bottom - inner.top);
        g.fillRect(worldWidth / 2 - 1, inner.bottom, 2, outer.bottom - inner.bottom);
    }

    final void drawHud(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("" + canvas.timeLeft / 10, 2, 0, Graphics.LEFT | Graphics.TOP);
        g.drawString(stage + "/3", worldWidth - 2, 0, Graphics.RIGHT | Graphics.TOP);
    }

    final void drawScore(Graphics g) {
        g.setColor(0xffffff);
        // Parts x 100 against 800 + 100 x (level + 1) + 100 x difficulty; level 0, difficulty 1
        // give 1000.
        g.drawString(tasks[taskIndex].collected * 100 + "/" + (800 + (level + 1) * 100 + GameCanvas.difficulty * 100),
                2, worldHeight, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("" + score, worldWidth - 2, worldHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    final void drawOverlay(Graphics g) {
        for (int i = 0; i < 2; i++) {
            Player car = tasks[i];
            int x = car.xPos >> 4;
            int y = car.yPos >> 4;
            g.drawImage(sprites[1][8 + i], x, y, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0xffffff);
            g.drawLine(x, y, x + COS[car.heading] * 6 / 16, y + sin(car.heading) * 6 / 16);
        }
    }

    private static Bounds bounds(int left, int top, int right, int bottom) {
        Bounds b = new Bounds();
        b.left = left;
        b.top = top;
        b.right = right;
        b.bottom = bottom;
        return b;
    }
}
