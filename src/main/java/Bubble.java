import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class contains information about a bubble. It also contains functionality
 * to paint itself to the screen, so that it can make the animation when used.
 */

public final class Bubble implements BubbleConstants {

    public short type = 0;                    // which bubble it is (its color), 8 means empty
    public int row = 0;                    // represents the row
    public int column = 0;                    // represents the column
    public short state = 0;        // state of bubble (0-2) 0=normal, 1=exploding, 2=placed/empty (not drawn)
    public int x = 0;            // current major x coord on screen in pixels
    public int y = 0;                        // current major  y on screen in pixels
    public boolean leftSide = false;
    public boolean attached = false;    // if the bubble is attached the ball or not
    public boolean finished = false;    // cleared when the explosion animation ends
    public int[] offset = new int[2];         // offset, reset when the bubble is created or cleared
    public static Image bubbleImage;
    public static Image bubble2Image;
    public static int counter = 0;
    private BubbleCanvas owner;
    private int frameIndex = 0;
    private static int frameWidth = 0;
    private static int frameHeight = 0;
    private static int imageWidth = 0;
    private static int imageFrameHeight = 0;
    private int frameTimer = 0;

    /**
     * The constructor requires information about which row and column in which
     * the bubble is being placed. The side of the board is also requested to calculate
     * the X-position. The kind of the bubble refers to its color, and whether it is
     * attached the ball decides where it is drawn. And of course a reference to our
     * global client class is given.
     */

    public Bubble(BubbleCanvas owner, short kind, short row, short column, boolean attached, boolean leftSide) {
        this.owner = owner;
        this.type = kind;
        this.row = row;
        this.column = column;
        this.attached = attached;
        this.leftSide = leftSide;
        state = 2;
        offset[0] = 0;
        offset[1] = 0;

        // assign a left x-coordinate for the bubble depending on which column it appears in
        if (this.leftSide) {
            // Left-side rows start at x 47 with 15-pixel columns, so column 3 gives 47 + 45 = 92.
            x = 47 + (column * 15);
        } else {
            // Right-side rows are shifted half a column (7 pixels) to interleave with left-side
            // rows; column 3 gives 99.
            x = 47 + (column * 15) + 7;
        }
        // assign a top y-coordinate for the bubble depending on which row it appears in
        y = 8 + (this.row * 15);
    }

    /**
     * The paint method draws the bubble according to its state, if it's normal (state 0)
     * then it draws the bubble, if it's exploding (state 1) then it shows a little
     * animation until it's finished, and finally if it's state 2 then nothing is drawn.
     **/
    public final void paint(Graphics g) {
        /*
         * The state gives the bubble which state it's in (0 - Normal / 1 - Exploding / 2 - New), there is different animations
         * depending on what state it's in.
         */
        switch (state) {
            // Normal bubble
            case 0:

                owner.fireBlocked = false;
                if (!attached) {
                    if (type != 8) // if it's not empty, draw the bubble
                    {
                        // The queued next bubble is drawn at a fixed spot instead of its grid
                        // position.
                        if (this == owner.nextBubble) {
                            // Means that it's the next-bubble to appear
                            drawFrame(g, 155, 170, bubbleImage, 0,
                                    (imageFrameHeight * type), imageWidth,
                                    imageFrameHeight);
                        } else {
                            drawFrame(g, x, y, bubbleImage, 0,
                                    (imageFrameHeight * type), imageWidth,
                                    imageFrameHeight);
                        }
                    }
                } else {
                    if (type != 8)// if it's not empty, draw the bubble
                    {
                        // An attached bubble follows the ball's screen position from
                        // m_ballScreenPoints, nudged 2 left and 1 up.
                        drawFrame(g, owner.m_ballScreenPoints[2] - 2,
                                owner.m_ballScreenPoints[3] - 1, bubbleImage, 0,
                                (imageFrameHeight * type), imageWidth,
                                imageFrameHeight);

                    }
                }
                break;
            // Exploding bubble
            case 1:
                // Firing stays blocked on every frame an explosion is painted; normal and placed
                // bubbles release it.
                owner.fireBlocked = true;
                frameTimer++;

                // Each explosion frame is held for 4 paints before the timer resets.
                if (frameTimer > 3) {
                    // The explosion sheet has two frames, so after the second the bubble becomes
                    // empty (kind 8, state 2).
                    if (frameIndex == 1) {
                        state = 2;
                        type = 8;
                        finished = false;
                        offset[0] = 0;
                        offset[1] = 0;
                    } else {
                        frameIndex++;
                    }
                    frameTimer = 0;
                }
                if (!attached) {
                    if (type != 8) {
                        // The column of the sheet is the animation frame and the row is the colour
                        // kind.
                        drawFrame(g, x, y, bubble2Image, (frameWidth
                                * frameIndex), frameHeight * type, frameWidth,
                                frameHeight);
                    }
                } else {
                    if (type != 8) {
                        drawFrame(g, owner.m_ballScreenPoints[2],
                                owner.m_ballScreenPoints[3], bubble2Image,
                                (frameWidth * frameIndex), frameHeight * type,
                                frameWidth, frameHeight);
                    }
                }
                break;
            // When bubble is just been placed
            case 2:
                // Nothing is drawn
                owner.fireBlocked = false;
                break;
        }
    }

    /**
     * Returns null when loading fails, so the static block's getWidth call would then throw.
     */
    private static Image loadImage(String n) {
        Image img = null;
        try {
            img = Image.createImage(n);
        } catch (Exception e) {
            log("Error in Create Image" + n + " " + e.toString());
        }
        return img;
    }

    private static void log(String log) {
        System.out.println(log);
    }
    static {
        // Load images
        if (bubbleImage == null) {
            // The sheet holds 8 colours stacked vertically, one per kind.
            bubbleImage = loadImage("/bubbles.png");
            imageWidth = bubbleImage.getWidth();
            imageFrameHeight = bubbleImage.getHeight() / 8;

        }

        if (bubble2Image == null) {
            bubble2Image = loadImage("/bubble_2.png");
            // This sheet is 2 frames wide and 8 kinds tall.
            frameWidth = bubble2Image.getWidth() / 2;
            frameHeight = bubble2Image.getHeight() / 8;
        }
    }

    private void drawFrame(Graphics g, int x, int y, Image img, int x2,
            int y2, int width, int height) {
        try {
            // Clipping to one cell and shifting the whole sheet by the cell offset draws just that
            // cell.
            g.setClip(x, y, width, height);
            g.drawImage(img, x - x2, y - y2, 0);
            // The clip is reset to a fixed 176 by 208 area, not to the screen constants.
            g.setClip(0, 0, 176, 208);
        } catch (Exception e) {
            log("exception: " + e);
        }
    }
}
