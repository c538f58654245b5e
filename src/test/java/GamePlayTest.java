import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Playing a level, how it ends, and the rules of play they rest on.
 */
public class GamePlayTest {

  /**
   * Fills the top four rows with fruits of one type and empties the rest; the fruit waiting to
   * be fired is type 0 and the one after it type 1.
   */
  private static void setGrid(BubbleCanvas c, int type) {
    for (int j = 0; j < 10; j++) {
      for (int i = 0; i < 8; i++) {
        // Rows 4 to 9 get type 8 and state 2, which is how a level starts, as playALevel checks.
        c._bubble[j][i].type = (short) (j < 4 ? type : 8);
        c._bubble[j][i].state = (short) (j < 4 ? 0 : 2);
      }
    }
    c.superBubble.type = 0;
    c.secondElement = 1;
  }

  /**
   * Fires and advances the frames until the next fruit waits at the launcher.
   */
  private static void shoot(BubbleCanvas c) {
    Bubble fired = c.superBubble;
    Host.press(c, -5);
    // Stops once a new fruit replaces the fired one; the 100-frame bound keeps a shot that never
    // lands from hanging the test.
    for (int f = 0; f < 100 && c.superBubble == fired; f++) {
      Host.frames(c, 1);
    }
  }

  @Test
  public void playALevel() throws Exception {
    BubbleCanvas c = Host.play();
    for (int j = 0; j < 10; j++) {
      for (int i = 0; i < 8; i++) {
        assertEquals(j >= 4, c._bubble[j][i].type == 8);
      }
    }
    setGrid(c, 2);
    // Two type-0 fruits stacked in column 3, so the fired type-0 fruit makes three of a kind.
    c._bubble[3][3].type = 0;
    c._bubble[2][3].type = 0;
    Bubble fired = c.superBubble;
    Host.press(c, -5);
    Host.frames(c, 3);
    assertTrue(c.m_ballScreenPoints[3] < 175);
    Host.frames(c, 9);
    assertNotSame(fired, c.superBubble);
    // the fruit sticks below the two of its kind it hit, and the three pop
    assertEquals(1, c._bubble[4][3].state);
    assertEquals(1, c._bubble[2][3].state);
    // Three fruits popped score 10 each.
    assertEquals(30, c.score);
    assertEquals(1, c.superBubble.type);
    Host.frames(c, 20);
    assertEquals(8, c._bubble[4][3].type);
    // Finishing the pop adds nothing more.
    assertEquals(30, c.score);
    assertTrue(c.ticker > 0);

    // the aim turns while right is held, up to its limit
    c.keyPressed(-4);
    Host.frames(c, 1);
    // One frame with right held moves the aim to 571, and 20 frames reach MAX_ANGLE.
    assertEquals(571, c.m_angle1);
    Host.frames(c, 20);
    assertEquals(BubbleCanvas.MAX_ANGLE, c.m_angle1);
    c.keyReleased(-4);
    assertTrue(c.m_screenLines[0][4] > 112);

    // a new row drops in when the level's count is reached
    c.dropBubblesCtr = 600;
    Host.frames(c, 1);
    // Every row moves down one, so row 4 takes row 3's 2s and row 5 stays empty.
    assertEquals(2, c._bubble[4][0].type);
    assertEquals(8, c._bubble[5][0].type);
  }

  @Test
  public void levelWonLostAndAllDone() throws Exception {
    BubbleCanvas c = Host.play();
    // The win score rises with the level: 401 clears level 1, and level 2 needs 902 because 901 is
    // not enough.
    c.score = 401;
    Host.frames(c, 1);
    assertEquals(4, c.subState);
    Host.press(c, -7);
    assertEquals(2, c.gameLevel);
    assertEquals(2, c.subState);
    c.score = 901;
    Host.frames(c, 1);
    assertEquals(2, c.subState);
    c.score = 902;
    Host.frames(c, 1);
    assertEquals(4, c.subState);

    Host.press(c, -7);
    // A fruit in the bottom row when a new row drops loses the level.
    c._bubble[9][0].type = 0;
    c.dropBubblesCtr = 600;
    Host.frames(c, 2);
    assertEquals(3, c.subState);
    Host.press(c, -7);
    assertEquals(4, c.State);

    Host.press(c, -5);
    // Winning level 10 ends the game with subState 6.
    c.gameLevel = 10;
    c.score = 1301;
    Host.frames(c, 1);
    assertEquals(6, c.subState);
    Host.press(c, -7);
    assertEquals(4, c.State);
  }

  @Test
  public void fruitLeftHangingAfterAPopDropsAndScores15() throws Exception {
    BubbleCanvas c = Host.play();
    setGrid(c, 2);
    c._bubble[3][3].type = 0;
    c._bubble[2][3].type = 0;
    c._bubble[5][2].type = 4;
    c._bubble[5][2].state = 0;
    shoot(c);
    Host.frames(c, 20);
    assertEquals(8, c._bubble[5][2].type);
    // The 30 for the pop plus 15 for the fruit that dropped.
    assertEquals(45, c.score);
  }

  @Test
  public void wallBounceSendsTheFruitBack() throws Exception {
    BubbleCanvas c = Host.play();
    c.keyPressed(-4);
    Host.frames(c, 20);
    c.keyReleased(-4);
    Host.press(c, -5);
    int right = 0;
    for (int f = 0; f < 10; f++) {
      Host.frames(c, 1);
      right = Math.max(right, c.m_ballScreenPoints[2]);
    }
    // The fruit's right edge passes 174 before it turns back.
    assertTrue(right + 15 > 174);
    assertTrue(c.m_ballScreenPoints[2] < right);
    assertTrue(c.m_ballPoints[9] < 0);
  }

  @Test
  public void fixedMath() {
    int halfPi = FixedMath.parse("1.5708");
    assertEquals(65536, FixedMath.sin(halfPi), 2);
    // A 2π step moves the result by a few units because the angle is parsed with rounding.
    assertEquals(FixedMath.sin(halfPi), FixedMath.sin(halfPi + FixedMath.parse("6.2832")), 4);
    assertEquals(-FixedMath.sin(halfPi), FixedMath.sin(-halfPi));
    // cos is even, so 1 and -1 give the same value.
    assertEquals(FixedMath.cos(FixedMath.toFixed(1)), FixedMath.cos(FixedMath.parse("-1.0")));
    assertEquals(-411566, FixedMath.parse("-6.28"));
    assertEquals(FixedMath.toFixed(121), FixedMath.mul(FixedMath.toFixed(11), FixedMath.toFixed(11)));
    assertEquals(69905, FixedMath.div(1048576, 983040));
    assertEquals(FixedMath.toFixed(11), FixedMath.sqrt(FixedMath.toFixed(121)));
  }
}
