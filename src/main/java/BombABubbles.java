import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the game canvas and ends the game.
 */
public final class BombABubbles extends MIDlet {
  private BubbleCanvas canvas;

  /**
   * Creates the canvas once; a resumed MIDlet shows the same canvas again.
   */
  protected void startApp() {
    if (canvas == null) {
      canvas = new BubbleCanvas(this);
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  /**
   * Ends the MIDlet through the host.
   */
  public void exitMIDlet() {
    // The host does not call destroyApp after notifyDestroyed, so any cleanup has to run first.
    destroyApp(true);
    notifyDestroyed();
  }
}
