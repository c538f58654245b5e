import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BombABubbles in MicroEmulator's window-less host and drives its canvas.
 */
final class Host {
  static BombABubbles midlet;
  private static Graphics graphics;

  /**
   * Starts the MIDlet and returns its canvas once the host has made it current.
   */
  static BubbleCanvas start() throws InterruptedException {
    // Kept so that a later start in the same JVM does not return the MIDlet from an earlier test.
    MIDlet before = midlet;
    Headless.main(new String[] {"--usesystemclassloader", "BombABubbles"});
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      MIDlet m = MIDletBridge.getCurrentMIDlet();
      if (m instanceof BombABubbles && m != before
          && Display.getDisplay(m).getCurrent() instanceof BubbleCanvas) {
        midlet = (BombABubbles) m;
        // paint draws into this 176x208 off-screen image when the test advances frames.
        graphics = Image.createImage(176, 208).getGraphics();
        return (BubbleCanvas) Display.getDisplay(m).getCurrent();
      }
      Thread.sleep(5);
    }
    throw new AssertionError("the host did not start BombABubbles");
  }

  /**
   * Starts the MIDlet, lets its own repaint thread pass the intro and the splash, then stops
   * that thread so the test advances the frames itself.
   */
  static BubbleCanvas options() throws InterruptedException {
    BubbleCanvas c = start();
    long end = System.currentTimeMillis() + 10000;
    // Waits for State 6, the sound options screen.
    while (c.State != 6 && System.currentTimeMillis() < end) {
      Thread.sleep(5);
    }
    // Stopping the repaint thread leaves frames() as the only way frames advance, so it cannot
    // race the test.
    c.gameThread.interrupt();
    c.gameThread.join();
    return c;
  }

  /**
   * Starts a new game at level 1 from the options screen.
   */
  static BubbleCanvas play() throws InterruptedException {
    BubbleCanvas c = options();
    // From the options screen, -7 goes to the menu and -5 starts level 1.
    press(c, -7);
    press(c, -5);
    return c;
  }

  static void frames(BubbleCanvas c, int n) {
    for (int i = 0; i < n; i++) {
      c.paint(graphics);
    }
  }

  static void press(BubbleCanvas c, int key) {
    // The press is always followed by its release.
    c.keyPressed(key);
    c.keyReleased(key);
  }
}
