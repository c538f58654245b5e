/*
 * Checks that the host shows the intro and then the splash before the sound options, and that Exit
 * from the menu ends the MIDlet and stores the game in the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The host starts the MIDlet, and Exit saves the game and ends it.
 */
public class StartExitTest {

  @Test
  public void introThenSplashThenSoundOptions() throws Exception {
    BubbleCanvas c = Host.start();
    StringBuffer states = new StringBuffer().append(c.State);
    long end = System.currentTimeMillis() + 10000;
    for (int state = c.State; state != 6 && System.currentTimeMillis() < end; state = c.State) {
      // A state is appended only when it differs from the last digit recorded, so the string lists
      // each run of a state once.
      if (state != states.charAt(states.length() - 1) - '0') {
        states.append(state);
      }
      Thread.sleep(5);
    }
    c.gameThread.interrupt();
    assertEquals("01", states.toString());
    assertEquals(6, c.State);
  }

  @Test
  public void exitSavesTheGameInSessionAndEndsTheMIDlet() throws Exception {
    BubbleCanvas c = Host.play();
    Host.press(c, -7);
    Host.press(c, -1);
    Host.press(c, -5);
    // A null context means the host has destroyed the MIDlet.
    assertNull(MIDletBridge.getMIDletContext(Host.midlet));
    RecordStore store = RecordStore.openRecordStore("gameRMS", false);
    assertEquals("1#0#2#", new String(store.getRecord(1)));
    store.closeRecordStore();
  }
}
