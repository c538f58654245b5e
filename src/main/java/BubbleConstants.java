/**
 * Game-wide constants, each resolved through ValueLookup.lookup when the interface initializes;
 * Bubble implements it.
 */
public interface BubbleConstants {
    final static int FRICTION = ValueLookup.lookup("1.0");
    final static int AIM_LENGTH = ValueLookup.lookup(41);
    final static int SCREEN_WIDTH = ValueLookup.lookup(190);
    final static int SCREEN_HEIGHT = ValueLookup.lookup(158);
    /**
     * Half the larger looked-up screen dimension; it must follow both lookups, since initializers
     * run in textual order.
     */
    final static int CENTER_Y = Math.max(SCREEN_HEIGHT, SCREEN_WIDTH) / 2;
    final static int AIM_ORIGIN_Y = ValueLookup.lookup(112);
    final static int AIM_ORIGIN_X = ValueLookup.lookup(10);
}
