/*
 * Holds one player's state: position, size, speed, direction steps, counters and many byte flags.
 * It has no methods beyond the constructor, so code in the same package reads and writes these
 * fields directly.
 */
package game;

final class Player {
   protected byte startValue;
   protected byte currentValue;
   protected int cornersPassed;
   protected int maxIndex;
   protected byte heading;
   protected byte subPhase;
   /**
    * Step and direction components are bytes, so they are limited to -128..127.
    */
   protected byte stepX;
   protected byte stepY;
   protected byte dirX;
   protected byte dirY;
   protected byte hitFlag;
   protected byte jumpFlag;
   protected byte airFlag;
   protected byte groundFlag;
   protected byte crashFlag;
   protected byte spawnFlag;
   protected byte lapFlag;
   protected byte turnFlag;
   protected byte scoreFlag;
   protected byte timerFlag;
   protected byte soundFlag;
   /**
    * Position, size, speed and elapsed are ints, unlike the byte-sized flags above.
    */
   protected int xPos;
   protected int yPos;
   protected int width;
   protected int height;
   protected int speed;
   protected int elapsed;
   protected byte state;
   protected byte level = 0;
   protected byte lives;
   protected int collected;

   /**
    * Both byte fields start from the same value, and heading starts at 1 rather than 0; level
    * defaults to 0.
    */
   Player(byte value) {
      this.startValue = value;
      this.currentValue = value;
      this.cornersPassed = 0;
      this.heading = 1;
      this.stepY = 0;
   }
}
