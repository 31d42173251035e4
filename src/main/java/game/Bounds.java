/*
 * Holds a rectangle as four integer edges, with no methods or checks.
 */
package game;

final class Bounds {
   protected int left;
   protected int top;
   protected int right;
   protected int bottom;
}
