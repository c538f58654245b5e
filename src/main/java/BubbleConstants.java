public interface BubbleConstants {
    final static int VERSION = ValueLookup.lookup("1.0");
    final static int BUBBLE_SIZE = ValueLookup.lookup(41);
    final static int SCREEN_WIDTH = ValueLookup.lookup(190);
    final static int SCREEN_HEIGHT = ValueLookup.lookup(158);
    /**
     * Half of the larger screen dimension, so the value does not depend on which of the two is the
     * height.
     */
    final static int CENTER_Y = Math.max(SCREEN_HEIGHT, SCREEN_WIDTH) / 2;
    final static int SPEED = ValueLookup.lookup(112);
    final static int MAX_BUBBLES = ValueLookup.lookup(10);
}
