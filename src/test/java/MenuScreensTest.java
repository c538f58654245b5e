/*
 * Each test starts the MIDlet with Host.options, which leaves the canvas at State 6 with its
 * repaint thread stopped. It then drives the canvas with key presses and frames advanced by hand,
 * and checks State, subState, menuIndex, lx and SoundOn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Options and sound, the main menu, instructions, about, pause and resume.
 */
public class MenuScreensTest {

  @Test
  public void optionsTurnSoundOnAndOff() throws Exception {
    BubbleCanvas c = Host.options();
    Host.press(c, -6);
    assertTrue(c.SoundOn);
    // After the first press the background player is started, and after the second it is closed
    // rather than only stopped.
    assertEquals(Player.STARTED, c.bkgMusicPlayer.getState());
    Host.press(c, -6);
    assertFalse(c.SoundOn);
    assertEquals(Player.CLOSED, c.bkgMusicPlayer.getState());
    Host.press(c, -7);
    assertEquals(4, c.State);
  }

  @Test
  public void menuWrapsAndOpensItsItems() throws Exception {
    BubbleCanvas c = Host.options();
    Host.press(c, -7);
    Host.frames(c, 1);
    // From the menu, key -1 lands on index 4, and key 56 from there wraps round to 0.
    Host.press(c, -1);
    assertEquals(4, c.menuIndex);
    Host.press(c, 56);
    assertEquals(0, c.menuIndex);
    Host.press(c, 56);
    Host.press(c, 53);
    assertEquals(6, c.State);
    Host.press(c, -7);
    Host.press(c, -2);
    Host.press(c, -6);
    assertEquals(8, c.State);
    Host.press(c, -7);
    Host.press(c, 56);
    Host.press(c, -5);
    assertEquals(7, c.State);
  }

  @Test
  public void instructionsScrollAWindowAtATime() throws Exception {
    BubbleCanvas c = Host.options();
    Host.press(c, -7);
    c.menuIndex = 2;
    Host.press(c, -5);
    Host.frames(c, 2);
    // This is checked first so that the 9-line scroll has room: key -2 moves lx by a whole window
    // and key -1 moves it back to 0.
    assertTrue(BubbleCanvas.MAX_TEXT_LINE > 9);
    Host.press(c, -2);
    assertEquals(9, c.lx);
    Host.frames(c, 1);
    Host.press(c, -1);
    assertEquals(0, c.lx);
    Host.press(c, -7);
    assertEquals(4, c.State);
  }

  @Test
  public void aboutDrawsAndGoesBack() throws Exception {
    BubbleCanvas c = Host.options();
    Host.press(c, -7);
    c.menuIndex = 3;
    Host.press(c, -5);
    Host.frames(c, 2);
    assertNotNull(MIDletBridge.getMIDletContext(Host.midlet));
    Host.press(c, -7);
    assertEquals(4, c.State);
  }

  @Test
  public void pauseThenResumeOrStartANewGame() throws Exception {
    BubbleCanvas c = Host.play();
    // This object is kept to tell the two paths apart. Resuming keeps this same object, the level
    // and the score, while the later -7, -5, -7 path starts level 1 with score 0 and a new grid.
    Bubble first = c._bubble[0][0];
    c.gameLevel = 3;
    c.score = 120;
    Host.press(c, -7);
    assertEquals(4, c.State);
    Host.press(c, -5);
    assertEquals(0, c.subState);
    Host.press(c, -6);
    assertEquals(2, c.subState);
    assertEquals(3, c.gameLevel);
    assertEquals(120, c.score);
    assertSame(first, c._bubble[0][0]);
    Host.press(c, -7);
    Host.press(c, -5);
    Host.press(c, -7);
    assertEquals(2, c.subState);
    assertEquals(1, c.gameLevel);
    assertEquals(0, c.score);
    assertNotSame(first, c._bubble[0][0]);
  }
}
