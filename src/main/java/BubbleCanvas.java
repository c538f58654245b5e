/*
 * Runs a fruit-matching shooter game on a fixed 176 by 208 pixel canvas, along with its intro,
 * menu, options, about and instructions screens. A background thread only asks for a repaint every
 * 100 ms. The game logic advances inside paint, which dispatches on State and, in the game, on
 * subState. Each painted frame moves the aimed ball, tests collisions, places the ball in the 10
 * by 8 grid of Bubble cells, pops matched groups and drops unsupported fruits. Key handlers,
 * chosen by the same State, only change flags, indexes and states for the next paint to act on,
 * and call loadStateImages after a State or subState change so the new screen's images are loaded.
 * Type 8 marks an empty cell and state 1 marks a fruit for popping or dropping; the level number,
 * sound setting and subState can be saved to a record store.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * BubbleConstants supplies AIM_ORIGIN_X, AIM_ORIGIN_Y, AIM_LENGTH, CENTER_Y and FRICTION, which
 * are used here without a prefix; being Runnable lets the constructor hand the canvas to its own
 * repaint thread.
 */
public final class BubbleCanvas extends  GameCanvas 
  implements Runnable, BubbleConstants {
  /**
   * The owning MIDlet; the Exit menu item calls its exitMIDlet, and so do the about, instructions
   * and game screens when their drawing throws.
   */
  public  BombABubbles midlet;
 
  /**
   * Started by the constructor; its loop in run has no exit of its own, so the thread lives until
   * it is interrupted.
   */
  public   Thread         gameThread; 
  /**
   * Replaced on every paint and again in drawHud and drawResumeScreen; drawOptions reads it for
   * character widths.
   */
  public   Font           font;
  // saved game store
  public RecordStore recordStore = null;     
  /**
   * Counts painted game frames since the last row drop; paintGamePlay compares it with
   * dropBubbleFrequency and loadLevelData zeroes it.
   */
  public int dropBubblesCtr = 0;
  /**
   * Only its length is used: it gives the number of rows cut from menu_text.png and the point
   * where menuIndex wraps. The item pictures come from that image, not from these strings.
   */
  public String menuItems[] = {
      "Start", "Options", "Instructions", "About", "Exit" };
  /**
   * Entry i here and entry i in txtSpanish must be the same phrase, because one index and
   * languageIndex pick the text in drawOptions.
   */
  public String txtEnglish[] = { "Play Sound", "ON", "OFF", "Select",
      "Menu", "Back", "Change", "Start", "Next", "Level ", "Time",
      "Game Over", "Score", "Resume", "Yes", "No",
      " previous game ?", "You Win !!", "You Lose !" };
  public String txtSpanish[] = { "Reproducir sonido", "Encendido", "Apagado",
      "Seleccionar", "Men\u00fa", "Atr\u00e1s", "Cambiar", "Comenzar", "Siguiente",
      "Nivel ", "Tiempo", "Juego Terminado", "Puntaje",
      "Retomar", "Si", "No", "juego anterior?", "Tu ganas !!", "Tu Pierdes !" };
  /**
   * Screen selector read by paint, keyPressed and loadStateImages: 0 intro, 1 start splash, 2
   * splash, 3 key-driven splash, 4 main menu, 5 game, 6 options, 7 about, 8 instructions.
   */
  public short  State = 0;
  
  /**
   * Game phase while State is 5: 0 resume prompt, 2 level in play, 3 level lost, 4 level won, 6
   * all levels done. drawGameSubState and handleGameKey both switch on it.
   */
  public int            subState       = 0;
  /**
   * Every playSound call is checked against this flag or comes right after setting it; only the
   * options screen toggles it.
   */
  public boolean        SoundOn        = false;
  /**
   * Highlighted main-menu row, from 0 to menuItems.length - 1; handleMenuKey wraps it at both
   * ends.
   */
  public int            menuIndex = 0;
  /**
   * Stays -1 until the first Start. A new game sets it to 1 and each won level adds one; it
   * chooses the drop frequency and the level's score target.
   */
  public int              gameLevel =-1;
  /**
   * True from loadLevelData until the level ends. With it set, Start offers to resume, and Exit
   * saves the game.
   */
  public boolean        gameInSession  = false;
  
  /**
   * Either 0 or 1; the up and down keys in State 3 flip it.
   */
  public short          languageIndex  = 0;
  
  /**
   * Limits for m_angle1, in the fixed-point angle units passed to FixedMath.sin and cos. Every
   * frame that does not start a shot clamps the aim to this range.
   */
  public static final    int            MIN_ANGLE =  -66236;
  public static final    int            MAX_ANGLE =  66236;
  
  //Game play
  public  int[]                   hit_rows          = new int[3];
  /**
   * With hit_rows, records the grid cells the moving ball touches, in the order collisionDetection
   * finds them, at index hits. A value of 99 in a slot means no hit; initBalls and loadLevelData
   * write 99 into all three slots.
   */
  public  int[]                   hit_cols          = new int[3];
  /**
   * Number of hit slots used by the current ball; initBalls resets it to 0.
   */
  public  int                     hits              = 0;

  /**
   * A single aim line in world fixed-point coordinates. Slots 0 and 1 are tags, 2 and 3 the
   * origin, and 4 and 5 the end point, which follows m_angle1.
   */
  public int[][]                  m_aimLines;
  /**
   * Pixel copy of m_aimLines built by projectAimPoints; its slots 2 to 5 are the white line drawn
   * each frame.
   */
  public int[][]                 m_screenLines;
  /**
   * The moving ball in world fixed-point units. Slot 0 is a tag that picks the projection branch,
   * 2 and 3 hold the position, 8 and 9 the velocity, and 10 and 11 the step the next
   * collisionDetection call adds to the position.
   */
  public int[]                   m_ballPoints;
  /**
   * bounceAngle and speed are scratch values of a wall bounce, written and read only inside
   * collisionDetection.
   */
  public int                      bounceAngle       = 0;
  public int                      speed             = 0;
  /**
   * Ball position in pixels from projectBallPoints: slot 2 is screen x and slot 3 screen y, used
   * by the wall and grid tests.
   */
  public int[]                   m_ballScreenPoints;
  /**
   * Aim and flight angle. At 0 the end point differs from the origin only in slot 4, which
   * projectAimPoints maps to screen y, so for positive AIM_LENGTH the line points straight up.
   */
  public int                      m_angle1          =0;
  /**
   * Grows by 5 on each frame a turn key is held and drops back to 0 on a frame with neither turn
   * flag set, so the turn step grows the longer a key is held.
   */
  public int                      m_turnCtr         = 0;
  /**
   * Set by the key handlers and cleared by keyReleased; turnBubble lowers m_angle1 each frame and
   * turnRBubble raises it.
   */
  public boolean                  turnBubble        = false;
  public boolean turnRBubble        = false;
  /**
   * One-shot request from the fire keys; the next game frame turns it into a velocity and clears
   * it.
   */
  public boolean                  fireBubble        = false;
  /**
   * Set by collisionDetection on any grid hit. While it is false the ball keeps moving; initBalls
   * clears it for the next ball.
   */
  public boolean                   _collidedWithBubble = false;
  /**
   * Cell of the latest hit, later overwritten with the cell where the ball is placed; popping
   * starts from this cell.
   */
  public int                      m_collidedRow     = 0;
  public int                      m_collidedCol     = 0;
  /**
   * Fruit types of the current ball and the queued one; initBalls moves the second into the first.
   */
  public short   firstElement    = 0;
  public short   secondElement   = 0;
  /**
   * Frames between row drops, recomputed from gameLevel on every game frame.
   */
  public int                  dropBubbleFrequency = 0;
  /**
   * The playfield, indexed [row][column], 10 rows of 8. Every slot holds a Bubble from
   * loadLevelData onward; type 8 marks a cell as empty.
   */
  public Bubble[][]               _bubble           = new Bubble[10][8];
  /**
   * The ball being aimed or in flight, drawn each frame; its type is copied into the grid cell
   * where it lands.
   */
  public Bubble                   superBubble;
  public Bubble        nextBubble;
  /**
   * The images are static and loaded lazily, so all instances share them. Setting one to null and
   * calling System.gc releases it until loadStateImages or a draw method loads it again.
   */
  public static Image    logoImage;
  public static  Image    bkgImg;
  public static Image    scrollupImg;
  public static Image    splashImg;
  public static Image    gameplayBkgImg;
  public static Image    TextImg;
  public static Image    btnImgs;
  public static Image    levelbkgImg;
  public static Image    levelImg;
  /**
   * Added to m_introImgX on each intro frame, so a larger value shortens the intro.
   */
  public static final    int            logoSpeed = 10; 

  /**
   * Frame counter for the two splash screens, reset to 0 when each one ends.
   */
  public int                    frame         = 0;
  /**
   * Intro timer advanced by logoSpeed each intro frame; the logo itself is always drawn centered.
   */
  public int m_introImgX         = 0;
  /**
   * Points this level must exceed to be won: gameLevel * 100 + 300, which is 400 on level 1 and
   * 500 on level 2.
   */
  public int levelScore       = 0;
  /**
   * Total score when the current level began; score minus this value is the level's own points,
   * which are compared with levelScore.
   */
  public int currTempScore = 0;
  /**
   * Asks the next main-menu paint to restart the background music; drawMainMenu clears it when it
   * acts on it.
   */
  public boolean playMusic       = true;
  // set once all popping fruits are gone and dangling ones can be checked
  public boolean popDone         = false;
  // set while popped fruits are still on the grid
  public boolean popPending      = true;
  /**
   * Clock count shown on the HUD as ticker / 60 and ticker % 60; loadLevelData zeroes it.
   */
  public int ticker             = 0;
  /**
   * Counts game frames for the clock; once it passes 10 it goes back to 0 and ticker grows by one.
   */
  public short      timeCtr = 0;
  public int    minutes         = 0;
  public int    seconds         = 0;
  /**
   * Asks for a dangling-fruit check. A match or a row drop sets it, and
   * makeThePendantDanglingClean clears it once no cell is still in state 1.
   */
  public boolean dropBubbles = false;
  /**
   * Total points across levels; only starting a new game sets it back to 0.
   */
  public int score           = 0;
  /**
   * Fruits marked as dangling in the last check, each worth 15 points.
   */
  public int unconnected     = 0;
  /**
   * Set when a level ends; collisionDetection then places no ball.
   */
  public boolean levelOver       = false;
  /**
   * One stream and player pair per sound, used by playSound and stopSound as index 0 background, 1
   * win, 2 loss, 3 collision, 4 fire and 5 explosion.
   */
  public InputStream         bkgMusicIS         = null;
  public Player                bkgMusicPlayer     = null;
  public InputStream         fire_IS         = null;
  public Player                fire_Player     = null;
  public InputStream         loseIS           = null;
  public Player                loseP     = null;
  public InputStream         wonIS           = null;
  public Player                wonP     = null;
  public InputStream         collidedIS           = null;
  public Player               collidedP     = null;
  public InputStream         explodeIS           = null;
  public Player              explodeP     = null;
  /**
   * Size of one row of menu_text.png; set only in loadStateImages, when it loads that image.
   */
  public int m_menuTextWidth = 0;
  public int m_menuTextHeight = 0;
  /**
   * Screen position of the first menu row; each following row sits m_menuInc pixels lower.
   */
  public int m_menuItempos_x = 33;
  public int m_menuItempos_y = 57;
  public int m_menuInc = 20;
  
  /**
   * x of the left-side button pictures; right-side ones go to 176 - m_buttonWidth so they touch
   * the right edge.
   */
  public int m_soundButtonPos = 0;
  public int m_buttonWidth = 0;
  
  /**
   * Source for nextRandom, which picks every fruit type.
   */
  public Random         m_rand         = new Random();
  public boolean        fireBlocked    = false;
  /**
   * Bitmap font tables filled by loadDatas: chars[i] is a glyph's character, charwidths[i] its
   * width in pixels and startchar[i] its x in fontsImage. fontHeight is the height of that image.
   */
  private int           fontHeight;
  private char []       chars;
  private byte []       charwidths;
  private int []        startchar;
	
	public Image fontsImage=null;
	// scrolling text window
	public int lx = 0;
	/**
	 * The instructions text shows only lines numbered above lx and below ly; scrolling moves both
	 * by step.
	 */
	public int ly = 0;
	/**
	 * Line count reached by the last drawWrapedText call.
	 */
	public int m_linenum;
	public int step;
	/**
	 * Lines scrolled so far; at 0 the up arrow is hidden.
	 */
	public int m_scrollOffset = 0;
	/**
	 * Largest line count drawWrapedText has reached since resetText. It is static and only found
	 * while drawing, so it is still 0 on the first instructions frame.
	 */
	public static int MAX_TEXT_LINE;
	/**
	 * m_scrollDown and m_scrollUp choose whether the down and up arrows are drawn.
	 */
	private boolean m_scrollDown = false;
	private boolean m_scrollUp = false;

  /**
   * Creates the canvas, loads the bitmap font and starts the repaint thread.
   */
  public BubbleCanvas(BombABubbles midlet) {
    // Passing false keeps key events flowing to keyPressed and keyReleased.
    super(false);
    String[] spanishMenuItems = { "Comenzar", "Opciones", "Instrucciones", "Acerca de", "Salir" };

    // Full-screen mode gives the whole display to the canvas, and all drawing here uses fixed 176
    // by 208 coordinates.
    setFullScreenMode(true);
    this.midlet = midlet;
    
    State = 0;
	try {
	    // loadDatas also tries to load f.png; the next lines retry only if that failed. The only
	    // IOException it can throw comes from closing the stream.
	    loadDatas("/f.bin");
	    if(fontsImage == null) {
	        fontsImage = Image.createImage("/f.png");
	    }
	} catch(Exception e) {
	    System.out.println("Err in reading " + e.toString());
	}
	
    //Start The BubbleCanvas Thread
    gameThread = new Thread(this);
    // Started last, so the first repaint finds the font tables and State already set.
    gameThread.start();
  }
 
  /**
   * Executable method for the Thread, repaints every 100 ms.
   */
  public final void run() {
    // repaint only queues a request and paint runs on the UI thread. The game therefore advances
    // once per painted frame, which is close to every 100 ms but not tied to it.
    try{
      while(true) {
        // The inner catch stops one failed repaint from ending the loop. An interruption of sleep
        // goes to the outer catch and ends the thread.
        try{
          this.repaint();
        }catch(Exception e){
        }
        Thread.sleep(100);
      }
    }
    catch (Exception e){
    }
  }

  /**
   * Loads the images the current State and subState will draw, each only if it is still null, so
   * callers must set State and subState before calling this. It is also the only place that sets
   * the menu row size and m_buttonWidth.
   */
  private void loadStateImages() {
	    switch (State) {
        case 3:
            if (bkgImg == null)   bkgImg = loadImage("/menu_bg.png");
            break;
        case 4: // main menu
            if (bkgImg == null)   bkgImg = loadImage("/menu_bg.png");
            if (TextImg == null) {
                TextImg = loadImage("/menu_text.png");
                m_menuTextWidth = TextImg.getWidth();
                // menu_text.png holds two rows per item. drawMainMenu draws rows 0 to 4 as the
                // items and lays rows 5 to 9 over the selected one. With five items, a
                // 200-pixel-high image gives rows 20 pixels high.
                m_menuTextHeight = TextImg.getHeight() / (menuItems.length * 2);
            }
            break;
        case 5: // game
            switch (subState) {
                case 0:
                    if (bkgImg == null)
                        bkgImg = loadImage("/menu_bg.png");
                    break;
                case 2:
                    if (gameplayBkgImg == null)
                        gameplayBkgImg = loadImage("/game_bg.png");
                    break;
                case 3:
                // The lost, won and all-done screens share the same background and Level.png, each
                // drawing a different band of it.
                case 4:
                case 6:
                    if (levelbkgImg == null)
                        levelbkgImg = loadImage("/menu_bg.png");
                    if (levelImg == null)
                        levelImg = loadImage("/Level.png");
                    break;
                default:
                    break;
                }
                break;
        case 6: // options
            if (bkgImg == null)   bkgImg = loadImage("/menu_bg.png");
            break;
        case 7: // about
            if (bkgImg == null)   bkgImg = loadImage("/menu_bg.png");
            break;
        case 8: // instructions
            if (bkgImg == null)
                bkgImg = loadImage("/menu_bg.png");
            if (scrollupImg == null)
                scrollupImg = loadImage("/scrollcursor.png");
            break;
        default:
            break;
        }
    // Checked on every call whatever the State, so the buttons are ready for any screen.
    if (btnImgs == null) {
        btnImgs = loadImage("/buttons.png");
        m_buttonWidth = btnImgs.getWidth();
    }
  }

  private static void  clearBackground(Graphics g) {
    // Paints a fixed 176 by 208 area, the screen size every draw method in this class assumes.
    g.setColor(0xffffff);
    g.fillRect(0, 0, 176, 208);
  }

    public final void paint  (Graphics g) {
        clearBackground(g);
        // The font is replaced on each paint; draw methods that need another style set their own.
        font =  Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                         Font.SIZE_SMALL);
        g.setFont(font);
        // States 0 to 2 move themselves on from inside their draw methods. State 3 draws nothing
        // but the white clear.
        switch (State) {
        case 0:
            drawIntroScreen(g);
            return;
        case 1:
            drawStartSplash(g);
            return;
        case 2:
            drawSplashScreen( g);
            return;
        case 3:
            return;
        case 4:
            drawMainMenu (g);
            return;
        case 5:
            drawGameState(g);
            return;
        case 6:
            drawOptions(g);
            break;
        case 7: // about
			try {
				g.drawImage(bkgImg,0, 0, Graphics.TOP | Graphics.LEFT);
				// Draws the four about lines at fixed positions; type 2 draws each one exactly at
				// its given x and y.
				for (int m_linenum = 1; m_linenum <=4; m_linenum++) {
				switch(m_linenum ){
                case 1:
					drawWrapedText("Fruit Blaster", g, 2, 61, 68);
					break;
				case 2:	
					drawWrapedText("Version: 1.0", g, 2, 63, 86);
					break;
			  	case 3:	
					drawWrapedText("Developed by:", g, 2, 59, 114);
					break;
			  	case 4:
					 drawWrapedText("Acme Studio", g, 2, 59, 132);
			  		break;
			  	default:
			  		break;
				}
				}
				 // Button 10 goes at the right edge; key -7 in handleAboutKey leaves this screen.
				 drawMenuButton(10, g);
				 return;
			}catch(Exception e){
				// Any exception while drawing this screen ends the application through the MIDlet.
				midlet.exitMIDlet();
				e.printStackTrace();
				return;
			}
        case 8: // instructions
			try {
				// The down arrow turns on when the text has at least ly lines, that is, when a
				// line exists past the visible window.
				if(MAX_TEXT_LINE>=ly)m_scrollDown=true;
			  g.drawImage(bkgImg,0, 0, Graphics.TOP | Graphics.LEFT);
			  drawWrapedText("In the game screen, at the top of the rectangular playing arena, a number of fruits of various types are placed in prearranged pattern. The goal is to clean the field from fruits. Point the stick to where you want the next fruit to be placed, after placing the fruit if combonation of three or more fruits of same type is formed, they will explode. If some fruits are disconnected from the rest, they will explode too giving bonus points. Use keys 4,6 to set direction, key 5 to fire the fruit.",g,1,33,38);
			
			if (m_scrollDown)
			drawImageClipped(g, 83, 166, scrollupImg, 11, 2, 10, 5);
			if (m_scrollUp)
			drawImageClipped(g, 83, 160, scrollupImg, 1, 2, 10, 5);
			drawMenuButton(10, g);
			return;
			}catch(Exception e){
				midlet.exitMIDlet();
				e.printStackTrace();
				return;
			}
        default:
            break;
        }
    }
  
  /**
   * Shows the company logo for a fixed number of frames and then starts the start splash.
   */
  private void drawIntroScreen (Graphics g) {
    if(logoImage == null) {
      logoImage = loadImage("/companyLogo.png");
    }
	g.setColor(0xffffff);
    g.fillRect(0, 0, 176, 208);
    // With a logo 60 pixels wide the limit is 58 + 120 = 178, so the timer reaches 180 on the 18th
    // frame, about 1.8 s of display.
    if (m_introImgX< (176-logoImage.getWidth())/2+logoImage.getWidth()*2)
    	m_introImgX = m_introImgX+logoSpeed;
    
    g.drawImage(logoImage, (176-logoImage.getWidth())/2, (208-logoImage.getHeight())/2, Graphics.TOP | Graphics.LEFT);
    // Once the timer passes the limit the logo image is released and State 1 starts with frame set
    // to 0.
    if(m_introImgX>=(176-logoImage.getWidth())/2+logoImage.getWidth()*2 ) {
      frame= 0;
      State = 1;
      logoImage = null;
      System.gc();
    }
  }

  private void drawStartSplash(Graphics g) {
    if (splashImg == null)
      splashImg = loadImage("/Splash.png");
    g.drawImage(splashImg, 0, 0, Graphics.TOP | Graphics.LEFT);
    frame++;
    // After 15 frames the start splash goes to the options screen, State 6, not to the menu.
    if (frame >= 15) {
      frame = 0;
      splashImg = null;
      System.gc();
      State = 6;
      loadStateImages();
    }
  }
  
  /**
   * Uses the same 15-frame timer as drawStartSplash but loads /splash.png and then opens the main
   * menu.
   */
  private void drawSplashScreen(Graphics g) {
	g.setColor(0xffffff);
	g.fillRect(0, 0, 176, 208);
	  
    if (splashImg == null)
      splashImg = loadImage("/splash.png");
    g.drawImage(splashImg, 0, 0, Graphics.TOP | Graphics.LEFT);
    frame++;
    if (frame >= 15) {
      frame = 0;
      splashImg = null;
      System.gc();
      State = 4;
      loadStateImages();
    }
  }

    /**
     * Asks whether to resume the game, with buttons 14 at the left and 15 at the right;
     * handleGameKey case 0 handles the answer.
     */
    private void drawResumeScreen(Graphics g) {
      g.setColor(0, 255, 0);
      g.fillRect(0, 0, 176, 208);
      g.drawImage(bkgImg, 0, 0, Graphics.TOP | Graphics.LEFT);

	  g.setColor(255, 255, 0);
      font =
          Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                       Font.SIZE_MEDIUM);
      g.setFont(font);

      drawWrapedText("Resume Previous Game", g, 2, 38, 94);
      drawMenuButton(14, g);
      drawMenuButton(15, g);
   }

    private void drawGameState(Graphics g) {
        drawGameSubState(g);
    }

    /**
     * Level-won screen, subState 4: draws the top 32-pixel band of levelImg at y 88, centered on
     * the image's full width, plus button 16.
     */
    private void drawGameLevelStatus(Graphics g) {
       g.drawImage(levelbkgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawImageClipped(g, ((176 - levelImg.getWidth()) / 2), 88, levelImg, 0,
                         0, 131, 32);
        drawMenuButton(16, g);
    }

    /**
     * All-done screen, subState 6: uses the band of levelImg from y 32, 29 pixels high.
     */
    private void drawGameOverStatus(Graphics g) {
       g.drawImage(levelbkgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawImageClipped(g, ((176 - levelImg.getWidth()) / 2), 89, levelImg, 0,
                         32, 131, 29);

        drawMenuButton(13, g);
    }

    /**
     * Level-lost screen, subState 3: uses the band from y 61, 28 high; the three bands lie one
     * under another in Level.png.
     */
    private void drawLevelLooseStatus(Graphics g) {
       g.drawImage(levelbkgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawImageClipped(g, ((176 - levelImg.getWidth()) / 2), 90, levelImg, 0,
                         61, 131, 28);

        drawMenuButton(13, g);
    }

    /**
     * subStates 1 and 5 have no case and show only the cleared background. An exception inside
     * paintGamePlay ends the application.
     */
    private void drawGameSubState(Graphics g) {
        switch (subState) {
        case 0:
            drawResumeScreen(g);
            return;
        case 2:
            try {
				paintGamePlay(g);
				return;
			}catch(Exception e){
				midlet.exitMIDlet();
				e.printStackTrace();
				return;
			}
        case 3:
            drawLevelLooseStatus(g);
            break;
        case 4:
            drawGameLevelStatus(g);
            return;
        case 6:
            drawGameOverStatus(g);
            return;
        default:
            break;
        }
    }
  
  /**
   * Sets up a level. It clears the per-level counters, points the aim at angle 0, builds an empty
   * grid, fills its top four rows and loads a fresh ball pair. gameLevel must already be set,
   * since levelScore comes from it.
   */
  private void loadLevelData() {
    levelOver = false;
    gameInSession = true;
    ticker = 0;
    dropBubblesCtr = 0;
    hits = 0;
    levelScore = ((gameLevel * 100) + 300);

    m_angle1 = 0;
    // The end point is origin plus AIM_LENGTH along the angle, scaled by the fixed-point cos and
    // sin of m_angle1.
    m_aimLines = new int[][] {
      {
        0, 0, AIM_ORIGIN_X, AIM_ORIGIN_Y,
        AIM_ORIGIN_X + FixedMath.mul(AIM_LENGTH, FixedMath.cos(m_angle1)),
        AIM_ORIGIN_Y + FixedMath.mul(AIM_LENGTH, FixedMath.sin(m_angle1)),
      }
    };

    // m_screenLines gets the same shape and tag slots; projectAimPoints fills in the coordinate
    // slots.
    m_screenLines = new int[m_aimLines.length][];
    for (int i=0; i<m_screenLines.length; i++) {
      m_screenLines[i] = new int[m_aimLines[i].length];
      m_screenLines[i][0] = m_aimLines[i][0];
      m_screenLines[i][1] = m_aimLines[i][1];
    }
    
    m_aimLines[0][4] = AIM_ORIGIN_X + FixedMath.mul(AIM_LENGTH, FixedMath.cos(m_angle1));
    m_aimLines[0][5] = AIM_ORIGIN_Y + FixedMath.mul(AIM_LENGTH, FixedMath.sin(m_angle1));
    updateScreenPoints();
    
    // create an empty play area
    for (int j=0; j<10; j++) {
      for (int i=0; i<8; i++) {
        // Every cell starts as type 8. The last constructor argument is true on even rows and
        // false on odd ones.
        if (j % 2 == 0) _bubble[j][i] = new Bubble(this, (short)8, (short)j, (short)i,  false, true);
        else          _bubble[j][i] = new Bubble(this, (short)8, (short)j, (short)i,  false, false);
      }
    }
    
    // fill the top four rows with random fruits
    for (int j=0; j<4; j++) {
      for (int i=0; i<8; i++) {
        // nextRandom(8) returns 0 to 7 and never 8, so every cell of rows 0 to 3 gets a fruit and
        // state 0.
        short ran = (short) nextRandom(8);
        _bubble[j][i].type = ran;
        if (_bubble[j][i].type != 8)
          _bubble[j][i].state = 0;
      }
    }
    for(int i=0; i<3; i++) {
      hit_rows[i] =99;
      hit_cols[i] =99;
    }
    // true draws both the current and the next fruit at random.
    initBalls(true);
  }

  /**
   * Runs one game frame in this order: background and border, timed row drop, grid, end-of-level
   * test, dangling check, then either ball physics or the switch to an end screen, and last the
   * aim line, the two balls and the HUD.
   */
  private void paintGamePlay(Graphics g) {
    g.drawImage(gameplayBkgImg,0, 0, Graphics.TOP | Graphics.LEFT );
    //Draw Line ( Border )
    g.setColor(0);
    g.drawLine(47, 158, 176, 158);
    // Levels 1 to 9 drop a row every 600 down to 200 frames, 50 fewer per level; any other level,
    // 10 and up included, uses 150.
    switch(gameLevel) {
      case 1:dropBubbleFrequency = 600;
        break;
      case 2:dropBubbleFrequency = 550;
        break;
      case 3:dropBubbleFrequency = 500;
        break;
      case 4:dropBubbleFrequency = 450;
        break;
      case 5:dropBubbleFrequency = 400;
        break;
      case 6:dropBubbleFrequency = 350;
        break;
      case 7:dropBubbleFrequency = 300;
        break;
      case 8:dropBubbleFrequency = 250;
        break;
      case 9:dropBubbleFrequency = 200;
        break;
      default:dropBubbleFrequency = 150;
        break;
    }
    dropBubblesCtr++;
    
    // check for next dropping of new set of bubbles.
    if (dropBubblesCtr> dropBubbleFrequency) {
      dropBubblesCtr= 0;
      // If the lowest fruit is already on row 9, this switches to the lost screen instead of
      // shifting; the rest of the frame still runs.
      emptyGridSpace();
      dropBubbles = true;
      makeThePendantDanglingClean();  // remove fruits left hanging
    }
 
    // draw all the bubbles on the playarea
    for(int j=0; j<10; j++) {
      for(int i=0; i<8; i++) {
        _bubble[j][i].paint(g);
      }
    }
    
    boolean gameWon = false;
    // gameWon stays true only if all 80 cells are type 8. The first fruit found sets it false and
    // pushes j and i past their limits to end both loops.
    for(int j=9; j>=0; j--) {
      for(int i=0; i<8; i++) {
        if (_bubble[j][i].type == 8)
        {gameWon = true;
        }
        else
        {
          gameWon = false;
          j = -1;
          i = 8;
        }
      }
    }
    // remove fruits left hanging
   makeThePendantDanglingClean();
    
    // Play goes on while a fruit remains and the level's own points have not passed levelScore; on
    // level 1, starting from 0, any total above 400 ends it.
    if((gameWon == false) && ((score- currTempScore)<=(levelScore))) {
      // If the ball is fired.
      if(fireBubble)
      {
        // calculate the initial x,y speeds to be given for this angle
        int fireSpeed = FixedMath.mul(FixedMath.toFixed(208), FixedMath.div(1048576, 983040));
        m_ballPoints[8] = FixedMath.mul(fireSpeed, FixedMath.cos(m_angle1)) / 20;
        m_ballPoints[9] = FixedMath.mul(fireSpeed, FixedMath.sin(m_angle1)) / 20;
        fireBubble = false;

      }
      else {
        
        // Keeps the old angle so the aim line is recomputed only when the angle really changes.
        int anglex = m_angle1;
        
        
        if(turnBubble){
          m_turnCtr += 5;
          // Turning speeds up while a key is held. With m_turnCtr at 5, 10 and 15 the steps are
          // 571, 1142 and 1713, since 5/7, 10/7 and 15/7 give 0, 1 and 2.
          m_angle1 -= (m_turnCtr / 7 + 1) * 571;
        } else if(turnRBubble) {
          m_turnCtr += 5;
          m_angle1 += (m_turnCtr / 7 + 1) * 571;
        } else {
          m_turnCtr = 0;
        }

        // The clamp runs after every turn step, so holding a key stops at the limit.
        if (m_angle1 <= MIN_ANGLE) m_angle1 = MIN_ANGLE;
        if (m_angle1 >= MAX_ANGLE) m_angle1 = MAX_ANGLE;

        if (m_angle1 != anglex) {
          m_aimLines[0][4] = AIM_ORIGIN_X + FixedMath.mul(AIM_LENGTH, FixedMath.cos(m_angle1));
          m_aimLines[0][5] = AIM_ORIGIN_Y + FixedMath.mul(AIM_LENGTH, FixedMath.sin(m_angle1));

          updateScreenPoints();
        }
      }
      
      //Generate the norm
      int norm = FixedMath.sqrt(
          FixedMath.mul(m_ballPoints[8], m_ballPoints[8]) +
          FixedMath.mul(m_ballPoints[9], m_ballPoints[9])
          );
      
      // if norm is '0', do not move the ball.
      if (norm == 0) {
        m_ballPoints[8] = 0;
        m_ballPoints[9] = 0;

      } else {
       // Moves the ball by the step stored last frame and tests walls and grid. It runs only while
       // the ball moves, so a resting ball never hits anything.
       try{ collisionDetection();
	   }catch(Exception e){
		e.printStackTrace();
	   }
        // The direction is kept as velocity / norm, and the magnitude is reduced by FRICTION/25
        // every frame, so the ball slows down along a straight line.
        m_ballPoints[8] = FixedMath.mul(
            FixedMath.div(m_ballPoints[8], norm), 
            norm - FRICTION/25);
        m_ballPoints[9] = FixedMath.mul(
            FixedMath.div(m_ballPoints[9], norm), 
            norm - FRICTION/25);
        // The new step goes to slots 10 and 11 for the next collisionDetection. On the frame a
        // shot is fired these slots are still 0, so the ball first moves one frame later.
        m_ballPoints[10] = m_ballPoints[8];
        m_ballPoints[11] = m_ballPoints[9];
      }
      // Refreshes the pixel position used for drawing and for the next frame's collision tests.
      projectBallPoints(m_ballPoints, m_ballScreenPoints);
    } else{
      // Reached when the grid is cleared or the level's points pass levelScore.
      System.out.println(score +" "+ currTempScore + " score-tempScore>>>"+(score- currTempScore));
      System.out.println("levelScore>>"+levelScore);
      // Levels below 10 show the level-won screen; level 10 and above show the all-levels-done
      // screen.
      if(gameLevel < 10) {
        subState  = 4;
        gameplayBkgImg = null;
        System.gc();
      } else {
        subState = 6;
        gameplayBkgImg = null;
        System.gc();
      }
      // Called after subState changes so the end screen's images are loaded.
      loadStateImages();
      gameInSession =false;   
      levelOver = true;
      if(SoundOn) playSound( 1 );
    }
    
    // Draws the projected aim line in white over the grid.
    for(int i=0; i< m_screenLines.length; i++) {
    	g.setColor(255,255,255);
      g.drawLine(m_screenLines[i][2], m_screenLines[i][3], m_screenLines[i][4], m_screenLines[i][5]);
    }
    
    if (superBubble != null) {
      superBubble.paint(g);
    }
    if (nextBubble != null) {
      nextBubble.paint(g);
    }
    drawHud(g);
    System.gc();
  }

  /**
   * Advances the clock and draws level, score and time with the bitmap font.
   */
  private void drawHud(Graphics g) {
    font =  Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                         Font.SIZE_MEDIUM);
    g.setFont(font);
    
    g.setColor(0xffffff);
    timeCtr++;
    // Once timeCtr passes 10 it resets and ticker grows by one, so the clock ticks every 11 game
    // frames. A ticker of 75 shows as 01:15.
    while(timeCtr >10) {
      timeCtr =0;
      ticker++;
      minutes =ticker/60;
      seconds = ticker%60;
    }
    
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                        Font.SIZE_SMALL);
    g.setFont(font);g.setColor(255, 255, 255);
   // Type 2 never moves down, so each HUD value is one line at its fixed spot.
   drawWrapedText(new StringBuffer().append(gameLevel).toString(), g, 2, 18, 38);
    drawWrapedText(new StringBuffer().append(score).toString(), g, 2, 11, 82);
    String time_m;
    // Pads to two digits: 7 minutes becomes 07, while 12 stays 12.
    if(minutes<10) time_m = new StringBuffer().append("0").append(minutes).toString();
    else time_m = new StringBuffer().append(minutes).toString();
    
    String time_s;
    if(seconds<10) time_s = new StringBuffer().append("0").append(seconds).toString();
    else time_s = new StringBuffer().append(seconds).toString();
    drawWrapedText(new StringBuffer().append(time_m).append(":").append(time_s).toString(), g, 2, 8, 125);
  }

    /**
     * Tests the moving ball against every fruit from the bottom row up, so hit slot 0 holds the
     * lowest fruit touched. It then bounces the ball off the side walls and either moves it on or,
     * after a hit, places it in the grid, pops matches, scores them and loads the next ball.
     */
    private void collisionDetection() {
        //Collision Detection
        for (int j = 9; j >= 0; j--) {
            for (int i = 0; i < 8; i++) {
                if (_bubble[j][i].type != 8) {
                    // The ball box is 15 by 15 and moved 11 pixels up, while each fruit is shrunk
                    // to a 7 by 7 box inset by 3, so the two must overlap well before a hit
                    // counts.
                    boolean k = rectCollision(m_ballScreenPoints[2], m_ballScreenPoints[3] -
                        11, 15, 15,
                        _bubble[j][i].x + 3,
                        _bubble[j][i].y + 3, 7,
                        7);

                    if (k) {
                        //Collided Rows and Columns
                        hit_rows[hits] = j;
                        hit_cols[hits++] = i;
                        m_collidedRow = j;
                        m_collidedCol = i;

                        // A hit on the bottom row ends the level as lost; j and i are pushed past
                        // their limits to stop both loops.
                        if (m_collidedRow == 9) {
                            System.out.println("changing to LEVEL_OVER_UNSUCESSFULL");
                            subState = 3;
                            loadStateImages();
                            levelOver = true;
                            j = -1;
                            i = 8;
                            gameInSession = false;
                            if (SoundOn)
                                playSound(2);
                        }
                        _collidedWithBubble = true;
                    }
                }
                else {
                    // Only empty cells of the top row are tested, with zero height. rectCollision
                    // is then true when that cell's y falls inside the ball's 15-pixel height and
                    // their x ranges overlap, so a ball reaching the top with nothing to hit still
                    // lands.
                    if (j == 0) {
                        boolean t = rectCollision(m_ballScreenPoints[2],
                            m_ballScreenPoints[3], 15,
                            15,
                            _bubble[j][i].x,
                            _bubble[j][i].y, 15,
                            0);
                        if (t) {
                            //Collided Rows and Columns
                            hit_rows[hits] = j;
                            hit_cols[hits++] = i;
                            m_collidedRow = j;
                            m_collidedCol = i;
                            _collidedWithBubble = true;
                        }

                    }
                }
            }
        }

        //Check Collission with Boundary
        if (m_ballScreenPoints[2] < 50) {
            speed = FixedMath.div(m_ballPoints[8], FixedMath.cos(m_angle1));
            // 6.28 is close to a full turn, so cos of the new angle nearly equals cos of the old
            // and sin changes sign. The sideways component in slot 9 reverses and slot 8 keeps its
            // value.
            bounceAngle = FixedMath.parse("-6.28") - m_angle1;

            m_ballPoints[9] = FixedMath.mul(speed, FixedMath.sin(bounceAngle));
            m_ballPoints[8] = FixedMath.mul(speed, FixedMath.cos(bounceAngle));
            m_ballPoints[10] = m_ballPoints[8];
            m_ballPoints[11] = m_ballPoints[9];
            m_angle1 = bounceAngle;
        }
        else {
            if (m_ballScreenPoints[2] + 15 > 174) {
                speed = FixedMath.div(m_ballPoints[8], FixedMath.cos(m_angle1));
                bounceAngle = FixedMath.parse("6.28") - m_angle1;

                m_ballPoints[9] = FixedMath.mul(speed, FixedMath.sin(bounceAngle));
                m_ballPoints[8] = FixedMath.mul(speed, FixedMath.cos(bounceAngle));
                m_ballPoints[10] = m_ballPoints[8];
                m_ballPoints[11] = m_ballPoints[9];
                m_angle1 = bounceAngle;
            }
        }

        // no hit yet: move the ball on
        if (!_collidedWithBubble) {
            m_ballPoints[2] += m_ballPoints[10];
            m_ballPoints[3] += m_ballPoints[11];
            // The step is zeroed after use, so the ball moves again only after paintGamePlay
            // stores a new step.
            m_ballPoints[10] = 0;
            m_ballPoints[11] = 0;
            return;
        }

            // Skipped when the hit has just lost the level, so no fruit is placed on a finished
            // board.
            if (!levelOver) {
                m_ballPoints[8] = 0;
                m_ballPoints[9] = 0;
                
                // fill the ball in the grid accordingly.
                if(hit_rows[0]==0 && _bubble[hit_rows[0]][hit_cols[0]].type == 8) {
                    _bubble[hit_rows[0]][hit_cols[0]].type= superBubble.type;
                    _bubble[hit_rows[0]][hit_cols[0]].state= 0;
                    m_collidedRow = hit_rows[0];
                    m_collidedCol = hit_cols[0];
                    
                }
                else if((hit_rows[0]!=99) && (hit_rows[0]<9)) {
                    // Ball to the left: it tries the left cell, the cell below, the diagonal below
                    // and then the cell above, taking the first empty one.
                    if(_bubble[hit_rows[0]][hit_cols[0]].x- m_ballScreenPoints[2] >
                         _bubble[hit_rows[0]][hit_cols[0]].y- m_ballScreenPoints[3] &&
                         m_ballScreenPoints[2] < _bubble[hit_rows[0]][hit_cols[0]].x) {
                              
                              boolean row1= true;
                            int col1 = 0;
                            int row2 = 0;
                            int col2= 0;
                            // This while(true) ends in a break and so runs once; each inner break
                            // leaves as soon as a cell is filled, and row1 stays true while
                            // nothing has been placed.
                            while(true) {
                                //Bound Check for col
                                if (((col1 = hit_cols[0] - 1) >= 0)) {
                                    if (_bubble[hit_rows[0]][col1].type == 8) {
                                        _bubble[hit_rows[0]][col1].type = superBubble.type;
                                        _bubble[hit_rows[0]][col1].state = 0;
                                        m_collidedRow = hit_rows[0];
                                        m_collidedCol= col1;
                                        
                                        row1 = false;
                                        break;
                                    } else
                                    {
                                        row1 = true;
                                    }
                                }
                                //Bound Check for row
                                if (((row2 = hit_rows[0] + 1) < 10)) {
                                    if (row1 == true) {
                                        if (_bubble[row2][hit_cols[0]].type== 8) {
                                            _bubble[row2][hit_cols[0]].type = superBubble.type;
                                            _bubble[row2][hit_cols[0]].state  = 0;
                                            m_collidedRow = row2;
                                            m_collidedCol = hit_cols[0];

                                            row1 = false;
                                            break;
                                        } else
                                        {
                                            row1 = true;
                                        }
                                    }
                                }
                                // check for empty space
                                if (hit_rows[0] % 2 != 0) {
                                    row2 = hit_rows[0] + 1;
                                    col2= hit_cols[0] + 1;

                                    if ( (row2 < 10) && (col2 < 8)) {
                                        if (row1 == true) {
                                            if (_bubble[row2][col2].type== 8) {
                                                _bubble[row2][col2].type = superBubble.type;
                                                _bubble[row2][col2].state = 0;
                                                m_collidedRow = row2;
                                                m_collidedCol = col2;
                                                row1 = false;
                                                break;
                                            } else
                                            {
                                                row1 = true;
                                            }
                                        }

                                    }
                                }
                                else {
                                    row2 = hit_rows[0] + 1;
                                    col2 = hit_cols[0] - 1;
                                    if ( (row2 < 10) && (col2 >= 0)) {
                                        if (row1 == true) {
                                            if (_bubble[row2][col2].type
                                                == 8) {
                                                _bubble[row2][col2].type = superBubble.type;
                                                _bubble[row2][col2].state = 0;
                                                m_collidedRow = row2;
                                                m_collidedCol = col2;
                                                row1 = false;
                                                break;
                                            } else
                                            {
                                                row1 = true;
                                            }
                                        }
                                    }
                                }
                                if (((row2 = hit_rows[0]- 1) >= 0)) {
                                    if (row1 == true) {
                                        if (_bubble[row2][hit_cols[0]].type== 8) {
                                            _bubble[row2][hit_cols[0]].type = superBubble.type;
                                            _bubble[row2][hit_cols[0]].state = 0;
                                            m_collidedRow = row2;
                                            m_collidedCol = hit_cols[0];

                                            row1 = false;
                                            break;
                                        }
                                      
                                    }
                                }
                                break;
                            }
                    } else if( (m_ballScreenPoints[2] - _bubble[hit_rows[0]][hit_cols[0]].x>
                                m_ballScreenPoints[3] -
                                _bubble[hit_rows[0]][hit_cols[0]].y) &&
                                (_bubble[hit_rows[0]][hit_cols[0]].x < m_ballScreenPoints[2]) ) {
                              boolean row1= true;
                            int col1 = 0;
                            int row2 = 0;
                            int col2= 0;
                          while (true){
                            // bound check for col
                            if ( ((col1 = hit_cols[0] + 1) < 8) ) {
                                if (_bubble[hit_rows[0]][col1].type== 8) {
                                      _bubble[hit_rows[0]][col1].type = superBubble.type;
                                      _bubble[hit_rows[0]][col1].state = 0;
                                      m_collidedRow = hit_rows[0];
                                      m_collidedCol= col1;
                                      row1= false;
                                     break;
                                } else {
                                      row1 = true;
                                }
                            }

                            // bound check for row
                            if (((row2 = hit_rows[0]+ 1) < 10)) {
                                if (row1 == true) {
                                    if (_bubble[row2][hit_cols[0]].type == 8) {
                                        _bubble[row2][hit_cols[0]].type = superBubble.type;
                                        _bubble[row2][hit_cols[0]].state  = 0;
                                        m_collidedRow = row2;
                                        m_collidedCol = hit_cols[0];
                                        row1 = false;
                                        break;
                                    } else {
                                        row1 = true;
                                    }
                                }
                            }
                            // bound check for empty space
                            if (hit_rows[0] % 2 != 0) {
                                row2 =hit_rows[0] + 1;
                                col2 = hit_cols[0] + 1;

                                if ( (row2 < 10) && (col2 < 8) ) {
                                    if (row1 == true) {
                                        if (_bubble[row2][col2].type== 8) {
                                            _bubble[row2][col2].type = superBubble.type;
                                            _bubble[row2][col2].state  = 0;
                                            m_collidedRow = row2;
                                            m_collidedCol = col2;
                                            row1 = false;
                                            break;
                                        } else
                                        {
                                            row1= true;
                                        }
                                    } }
                            }
                            else {
                                row2 = hit_rows[0] + 1;
                                col2= hit_cols[0] - 1;

                                if ( (row2 < 10) && (col2 >= 0) ) {
                                    if (row1 == true) {
                                        if (_bubble[row2][col2].type== 8) {
                                            _bubble[row2][col2].type = superBubble.type;
                                            _bubble[row2][col2].state = 0;
                                            m_collidedRow = row2;
                                            m_collidedCol= col2;
                                            row1 = false;
                                            break;
                                        } else {
                                            row1 = true;
                                        }
                                    }
                                }
                            }
                            // bound check for the row above
                              if (((row2 = hit_rows[0]- 1) >= 0)) {
                                  if (row1 == true) {
                                      if (_bubble[row2][hit_cols[0]].type== 8) {
                                          _bubble[row2][hit_cols[0]].type = superBubble.type;
                                          _bubble[row2][hit_cols[0]].state = 0;
                                          m_collidedRow = row2;
                                          m_collidedCol = hit_cols[0];

                                          row1 = false;
                                          break;
                                      }
                                     
                                  }
                              }
                          break;
                          }
                    } else
                    {
                          // Ball under or level with the fruit: only the cell below and the
                          // diagonal below are tried.
                          boolean row1= true;
                        int col1 = 0;
                        int row2 = 0;
                        int col2 = 0;

                        while (true) {
                            //Check for row below
                            if (((row2 = hit_rows[0] + 1) < 10)) {
                                if (_bubble[row2][hit_cols[0]].type== 8) {
                                    _bubble[row2][hit_cols[0]].type = superBubble.type;
                                    _bubble[row2][hit_cols[0]].state  = 0;
                                    m_collidedRow = row2;
                                    m_collidedCol= hit_cols[0];
                                    row1 = false;
                                    break;
                                } else
                                {
                                    row1 = true;
                                }
                            }

                            // check the diagonal cell below
                            if (hit_rows[0] % 2 != 0) {
                                row2 = hit_rows[0] + 1;
                                col2 = hit_cols[0] + 1;

                                if ( (row2 < 10) && (col2 < 8) ) {
                                    if (row1)
                                    {
                                        if (_bubble[row2][col2].type== 8) {
                                            _bubble[row2][col2].type = superBubble.type;
                                            _bubble[row2][col2].state  = 0;
                                            m_collidedRow = row2;
                                            m_collidedCol = col2;
                                            row1 =false;
                                            break;
                                        }
                                    }
                                }
                            }
                            else {
                                row2= hit_rows[0] + 1;
                                col2 = hit_cols[0] - 1;

                                if ( (row2 < 10) && (col2 >= 0) ) {
                                    if (row1 == true) {
                                        if (_bubble[row2][col2].type== 8) {
                                            _bubble[row2][col2].type = superBubble.type;
                                            _bubble[row2][col2].state = 0;
                                            m_collidedRow = row2;
                                            m_collidedCol= col2;
                                            row1 = false;
                                            break;
                                        }
                                    }
                                }
                            } break;
                        }
                      }
                  }

                  // after placing the ball, set the ball's state to pop
                  superBubble.state = 2;

                  // pop all the connecting bubbles.
                  for (int i = 0; i < 3; i++) {
                      if((hit_rows[i] != 99) && (hit_cols[i] != 99))
                      {
                          popBackBubbles(m_collidedRow, m_collidedCol);
                      }
                  }

                  // The counter excludes the placed fruit, so below 2 means a group of fewer than
                  // three and nothing pops.
                  if(Bubble.counter< 2) //Reset State of popable Bubbles..
                  {
                      for(int j=9; j>=0; j--) {
                        for (int i = 0; i < 8; i++) {
                            // All 80 cells go back to state 0, whatever marked them.
                            _bubble[j][i].state = 0;
                        }
                    }
                    _bubble[m_collidedRow][m_collidedCol].state = 0;
                    
                  }
                  else
                  {
                    // A group of three gives a counter of 2 and scores (2 + 1) * 10 = 30.
                    score += ((Bubble.counter+1)*10);
                    if (SoundOn) playSound(5);
                  }
                  // load the next ball.
                  initBalls(false);
                 
              }
          }

  /**
   * Checks the supports of the fruit at row x, column y. Marks it finished when
   * a supporting neighbour is attached to the ceiling. Returns true when it has
   * no support and has been marked to drop.
   */
  private boolean isFruitDangling(int x, int y) {
    boolean isEmpty = false; // true while the neighbours checked so far give no support

    // Left neighbour: a fruit that is neither marked nor popping counts as support only once it is
    // finished. While it is not finished, isEmpty stays false, which keeps this fruit from being
    // marked in this pass. A marked, empty or popping neighbour, or column 0, gives no support.
    if (y > 0) {
      if (_bubble[x][y - 1].offset[0] != 1
          && _bubble[x][y - 1].type != 8
          && _bubble[x][y - 1].state != 1) {
        if (_bubble[x][y - 1].finished) {
          // left bubble is attached to ceiling: mark current one.
          if (_bubble[x][y].offset[0] == 1) {
            // If this fruit was already marked, finding support clears every mark with the same
            // offset[1]. This class always writes 1 there, so all such fruits return to state 0.
            cleanupBalls(_bubble[x][y].offset[1]);
          }
          _bubble[x][y].finished = true;
          isEmpty = false;
        }
      }
      else {
        isEmpty = true;
      }
    }
    else if (y == 0) {
      // bubble at the row end
      isEmpty = true;
    }

    // The only caller skips row 0, so x is at least 1 and this branch always runs.
    if (x > 0) {
      // isEmpty stays true only if the left gave no support and the cell above is marked, empty or
      // popping; a finished cell above marks this fruit finished instead.
      if (isEmpty
          && (_bubble[x - 1][y].offset[0] == 1
              || _bubble[x - 1][y].type == 8 || _bubble[x - 1][y].state
                  == 1)) {
        isEmpty = true;
      }
      else if (_bubble[x - 1][y].finished) {
        // upper bubble is attached to ceiling: mark current one.
        if (_bubble[x][y].offset[0] == 1) {
          cleanupBalls(_bubble[x][y].offset[1]);
        }
        _bubble[x][y].finished = true;
        isEmpty = false;
      }
    }
    else if (x == 0) {
      // bubble at the top
      isEmpty = true;
    }

    // The last support is the diagonal above: column + 1 on odd rows and column - 1 on even rows.
    // Without support from the left, above or that diagonal, the fruit is marked dangling with
    // offset (1, 1) and state 1.
    if (x % 2 != 0) {
      if ( (x > 0) && (y < 7)) {
        if (isEmpty
            && (_bubble[x - 1][y + 1].offset[0] == 1
                || _bubble[x - 1][y + 1].type == 8 || _bubble[x -
                  1][y + 1].state
                == 1)) {
          _bubble[x][y].offset[0] = 1;
          _bubble[x][y].offset[1] = 1;
          _bubble[x][y].state = 1;
          return true;
        }
        if (_bubble[x - 1][y + 1].finished) {
          // upper bubble is attached to ceiling: mark current one.
          if (_bubble[x][y].offset[0] == 1) {
            cleanupBalls(_bubble[x][y].offset[1]);
          }
          _bubble[x][y].finished = true;
        }
      }
      else if ( (x > 0) && (y == 7) && isEmpty) {
        _bubble[x][y].offset[0] = 1;
        _bubble[x][y].offset[1] = 1;
        _bubble[x][y].state= 1;
        return true;
      }
    }
    else if ( (x > 0) && (y > 0)) {
      if (isEmpty
          && (_bubble[x - 1][y - 1].offset[0] == 1
              || _bubble[x - 1][y - 1].type == 8 || _bubble[x -
                1][y - 1].state
              == 1)) {
        _bubble[x][y].offset[0] = 1;
        _bubble[x][y].offset[1] = 1;
        _bubble[x][y].state = 1;
        return true;
      }
      if (_bubble[x - 1][y - 1].finished) {
        // upper bubble is attached to ceiling: mark current one.
        if (_bubble[x][y].offset[0] == 1) {
          cleanupBalls(_bubble[x][y].offset[1]);
        }
        _bubble[x][y].finished = true;
      }
    }
    else if (y == 0 && x > 0 && isEmpty) {
      // On an even row at column 0 no diagonal exists either.
      _bubble[x][y].offset[0] = 1;
      _bubble[x][y].offset[1] = 1;
      _bubble[x][y].state = 1;
      return true;
    }
    return false;
  }

  /**
   * Marks the neighbours in the next column and the next row of a dangling
   * fruit as dangling too.
   */
  private void makeChildrenDangling(int x, int y) {

    // the neighbour in the next column
    if ((y < 7)
        && (_bubble[x][y].offset[0] == 1)
        && (_bubble[x][y + 1].type != 8 || _bubble[x][y+1].state == 1)) {
       // A neighbour is marked when it holds a fruit or is already in state 1. The caller scans
       // left to right and top down, so these cells are visited later, and isFruitDangling can
       // still clear their mark if they turn out to have support.
       _bubble[x][y + 1].offset[0] = 1;
      _bubble[x][y + 1].offset[1] = 1;
      _bubble[x][y + 1].state = 1;
    }
    // the neighbour in the next row
    if ( (x < 9)
        && (_bubble[x][y].offset[0] == 1)
        && (_bubble[x+1][ y].type != 8 || _bubble[x+1][y].state == 1)) {
      _bubble[x + 1][y].offset[0] = 1;
      _bubble[x + 1][y].offset[1] = 1;
      _bubble[x + 1][y].state = 1;
    }
    // the diagonal neighbour in the next row
    if (x % 2 != 0) {
      if ( (x < 9) && (y < 7)
          && (_bubble[x][y].offset[0] == 1)
          && (_bubble[x + 1][y + 1].type!= 8 ||  _bubble[x + 1][y + 1].state== 1)) {
        _bubble[x + 1][y+ 1].offset[0] = 1;
        _bubble[x + 1][y+ 1].offset[1] = 1;
        _bubble[x + 1][y + 1].state = 1;

        if ( (x == 3) && (y == 3)) {
          return;
        }
      }
    }
    else {
      if ( (x < 9) && (y > 0)
          && (_bubble[x][y].offset[0] == 1)
          && (_bubble[x + 1][y - 1].type != 8 || _bubble[x + 1][y - 1].state == 1)) {
        _bubble[x + 1][y - 1].offset[0] = 1;
        _bubble[x + 1][y - 1].offset[1] = 1;
        _bubble[x + 1][y - 1].state = 1;
      }
    }
  }

  /**
   * Once no popped fruit is left on the grid, marks the fruits that lost their
   * support and scores them.
   */
  private void makeThePendantDanglingClean() {
    // Does nothing until a match or a row drop has set dropBubbles.
    if (dropBubbles) {
      // Waits for popping to finish: any cell in state 1 postpones the check to a later frame.
      for (int j = 0; j < 10; j++) {
        for (int i = 0; i < 8; i++) {
          if (_bubble[j][i].state == 1) {
            popPending = true;
            popDone = false;
            j = 10;
            i = 8;
          } else if (j == 9 && i == 7) {
            popPending = false;
            popDone = true;
            dropBubbles = false;
          }
        }
      }
      // Row 0 is the anchor and is marked finished. Every fruit below is then tested in reading
      // order, so its left and upper neighbours are settled before it.
      if (!popPending && popDone) {
        for (int j = 0; j < 10; j++) {
          for (int i = 0; i < 8; i++) {
            if (j == 0) {
              _bubble[0][i].finished = true;
            } else if (_bubble[j][i].type != 8 && isFruitDangling(j, i)) {
              makeChildrenDangling(j, i);
            }
          }
        }
        // Each marked fruit earns 15 points, so four dropped fruits add 60.
        unconnected = 0;
        for (int j = 0; j < 10; j++) {
          for (int i = 0; i < 8; i++) {
            if (_bubble[j][i].offset[0] == 1) {
              unconnected++;
            }
          }
        }
        score += unconnected * 15;
        // Returns both flags to their waiting values for the next request.
        popDone = false;
        popPending = true;
        if (unconnected > 0 && SoundOn) {
          playSound(5);
        }
      }
    }
  }

  /**
   * All those bubbles which have their offset as (1, offsetPoint) , will be
   * marked as 'finished'.
   */
  private void cleanupBalls(int offsetPoint) {
    // Besides setting finished, clears offset[0] and state, undoing the dangling mark.
    for (int j = 0; j < 10; j++) {
      for (int i = 0; i < 8; i++) {
        if ( (_bubble[j][i].offset[0] == 1)
            && (_bubble[j][i].offset[1] == offsetPoint)) {
          _bubble[j][i].finished = true;
          _bubble[j][i].offset[0] = 0;
          _bubble[j][i].state = 0;
        }
      }
    }
  }
 
  /**
   * Recursively marks the fruits of the same type connected to (x, y) for popping.
   */
  private void popBackBubbles(int x, int y) {
    int row = 0, col = 0; // the diagonal neighbour cell

    // Each same-type neighbour still in state 0 is set to 1 before the recursive call, so no cell
    // is entered twice and the search ends. Bubble.counter counts the neighbours marked, not the
    // start cell. From (2, 3), a matching fruit at (2, 2) is marked and searched next, while (2,
    // 3), already 1, is not entered again.
    if (y - 1 >= 0) {
      if ( (_bubble[x][y - 1].type == _bubble[x][y].type)
          && _bubble[x][y -1].state == 0) {
        _bubble[x][y -1].state = 1;
        Bubble.counter++;
        _bubble[x][y].state = 1;
        popBackBubbles(x, y - 1);
        dropBubbles = true;
      }
    }
    if (y + 1 < 8) {
      if ( (_bubble[x][y + 1].type == _bubble[x][y].type)
          && _bubble[x][y+1].state == 0) {
        _bubble[x][y + 1].state = 1;
        Bubble.counter++;
        _bubble[x][y].state = 1;
        popBackBubbles(x, y + 1);
        dropBubbles = true;
      }
    }
    if (x - 1 >= 0) {
      if ( (_bubble[x - 1][y].type== _bubble[x][y].type)
          && _bubble[x-1][ y].state == 0) {
        _bubble[x - 1][y].state = 1;
        Bubble.counter++;
        _bubble[x][y].state = 1;
        popBackBubbles(x - 1, y);
        dropBubbles = true;
      }
    }
    if (x + 1 < 10) {
      if ( (_bubble[x + 1][y].type== _bubble[x][y].type)
          && _bubble[x+1][y].state == 0) {
        _bubble[x + 1][y].state = 1;
        Bubble.counter++;
        _bubble[x][y].state = 1;
        popBackBubbles(x + 1, y);
        dropBubbles = true;
      }
    }
    // Diagonal neighbours depend on row parity: odd rows reach (x - 1, y + 1) and (x + 1, y + 1),
    // even rows (x - 1, y - 1) and (x + 1, y - 1).
    if (x % 2 != 0) {
      row = x - 1;
      col = y + 1;
      if ( (row >= 0) && (col < 8)) {
        if ( (_bubble[row][col].type== _bubble[x][y].type)
            && _bubble[row][col].state== 0) {
          _bubble[row][col].state = 1;
          Bubble.counter++;
          _bubble[x][y].state = 1;
          popBackBubbles(row, col);
          dropBubbles = true;
        }
      }
      row = x + 1;
      col = y + 1;

      if ( (row < 10) && (col < 8)) {
        if ( (_bubble[row][col].type== _bubble[x][y].type)
            && _bubble[row][col].state == 0) {
          _bubble[row][col].state = 1;
          Bubble.counter++;
          _bubble[x][y].state = 1;
          popBackBubbles(row, col);
          dropBubbles = true;
        }
      }
    }
    else {
      row = x - 1;
      col = y - 1;

      if ( (row >= 0) && (col >= 0)) {
        if ( (_bubble[row][col].type == _bubble[x][y].type)
            && _bubble[row][col].state == 0) {
          _bubble[row][col].state = 1;
          Bubble.counter++;
          _bubble[x][y].state = 1;
          popBackBubbles(row, col);
          dropBubbles = true;
        }
      }
      row = x + 1;
      col = y - 1;
      if ( (row < 10) && (col >= 0)) {
        if ( (_bubble[row][col].type
              == _bubble[x][y].type)
            && _bubble[row][col].state== 0) {
          _bubble[row][col].state =1;
          Bubble.counter++;
          _bubble[x][y].state = 1;
          popBackBubbles(row, col);
          dropBubbles = true;
        }
      }
    }
    return;
  }

  /**
   * Drops the whole grid by one row and fills the top row with new random fruits, or ends the
   * level as lost when the lowest fruit is already on row 9.
   */
  private void emptyGridSpace() {
	  int lastRow = 0;
	    // Finds the lowest row holding a fruit by scanning from row 9 up; an empty grid leaves
	    // lastRow at 0.
	    for (int j = 9; j >= 0; j--) {
	        for (int i = 0; i < 8; i++) {
	            if (_bubble[j][i].type != 8) {
	              lastRow = j;
	              j = -1;
	              i = 8;
	            }
	        }
	    }
    if(lastRow == 9) //changing to LEVEL_OVER_UNSUCESSFULL
    {
      System.out.println("changing to LEVEL_OVER_UNSUCESSFULL..");
      subState = 3;
      loadStateImages();
      gameInSession =false;   
      if(SoundOn) playSound( 2 );
    }
    else {
      // Copies from the bottom up so no row is overwritten before it is copied: with lastRow 5,
      // row 5 goes to 6, then 4 to 5, and so on up to 0 to 1. Only type and state move; finished
      // and offset stay with the cell.
      for (int j = lastRow; j >= 0; j--) {
        for (int i = 0; i < 8; i++) {
          _bubble[j + 1][i].type= _bubble[j][i].type;
          _bubble[j +1][i].state  = _bubble[j][i].state;
        }
      }
      // nextRandom(8) never returns 8, so the new top row is always full.
      for (int i = 0; i < 8; i++) { // first row will have random values.
        _bubble[0][i].type= (short) nextRandom(8);
        _bubble[0][i].state = 0;
      }
    }
  }

  /**
   * Prepares the next shot. It clears the hit record and match counter, puts the ball back at its
   * start with zero velocity, and moves the fruit queue on.
   */
  private void initBalls(boolean setRandom) {
    hits = 0;
    Bubble.counter = 0;
    for (int i = 0; i < 3; i++) {
      hit_rows[i] = 99;
      hit_cols[i] = 99;
    }
    
    _collidedWithBubble = false;
    // Tag 6 selects the second projection branch. The position starts at world (15, 107), and
    // slots 8 to 11, velocity and step, start at 0.
    m_ballPoints =
        new int[] {
        6, 3, FixedMath.toFixed(15),
        FixedMath.toFixed(107), FixedMath.toFixed(15), FixedMath.toFixed(15), 0, 360, 0, 0, 0, 0
    };
    m_ballScreenPoints = new int[m_ballPoints.length];
    m_ballScreenPoints[0] = m_ballPoints[0];
    m_ballScreenPoints[1] = m_ballPoints[1];
    projectBallPoints(m_ballPoints, m_ballScreenPoints);
	// A new level draws both fruits; after a shot the queued fruit becomes the current one and
	// only the new queued fruit is random.
	if (setRandom) {
      firstElement = (short) nextRandom(8);
      secondElement = (short) nextRandom(8);
    }
    else {
      firstElement = secondElement;
      secondElement = (short) nextRandom(8);
    }
    // The current ball is shown at row 12, column 4 and the preview at column 5.
    superBubble = new Bubble(this,  firstElement, (short) 12, (short) 4 ,  true, false);
    nextBubble = new Bubble(this, secondElement,(short) 12,  (short) 5 ,  false, false);
    
    superBubble.state = 0;
    nextBubble.state = 0;
  }

  /**
   * Re-projects every aim line after its world end point changes.
   */
  private void updateScreenPoints() {
    for (int i=0; i<m_aimLines.length; i++) {
      projectAimPoints(m_aimLines[i], m_screenLines[i]);
    }
  }

  /**
   * Swaps the axes: world slot 3 gives screen x and world slot 2 gives mirrored screen y, and
   * likewise slots 5 and 4 for the end point. Shifting right by 16 gives the pixel values used for
   * drawing.
   */
  private void projectAimPoints(int[] points, int[] r) {
    if (points[0] != 5 &&
        points[0] != 6) {
      r[2] = toScreenX(points[3]) >>16;
      r[3] = toScreenY(points[2]) >>16;
      r[4] = toScreenX(points[5]) >>16;
      r[5] = toScreenY(points[4]) >>16;
      if (points[0] == 3 ||
          points[0] == 4) {
        r[6] = points[6] >>16;
        r[7] = points[7] >>16;
      }
    } else {
      // For tags 5 and 6, slots 4 and 5 are only shifted, not mapped, and slot 6 is lowered by 90.
      r[2] = toScreenX(points[3]) >>16;
      r[3] = toScreenY(points[2]) >>16;
      r[4] = points[4] >>16;
      r[5] = points[5] >>16;
      r[6] = points[6]-90;
      r[7] = points[7];
    }
  }

  /**
   * Same mapping as projectAimPoints; the ball's tag is 6, so it always takes the second branch.
   */
  private void projectBallPoints(int[] points, int[] r) {
    if (points[0] != 5 &&
        points[0] != 6) {
      r[2] = toScreenX(points[3]) >>16;
      r[3] = toScreenY(points[2]) >>16;
      r[4] = toScreenX(points[5]) >>16;
      r[5] = toScreenY(points[4]) >>16;
      if (points[0] == 3 ||
          points[0] == 4) {
        r[6] = points[6] >>16;
        r[7] = points[7] >>16;
      }
    } else {
      r[2] = toScreenX(points[3]) >>16;
      r[3] = toScreenY(points[2]) >>16;
      r[4] = points[4] >>16;
      r[5] = points[5] >>16;
      r[6] = points[6]-90;
      r[7] = points[7];
    }
  }
  
  /**
   * Adding and subtracting CENTER_Y returns x unchanged.
   */
  private static int toScreenX(int x) {
    return (CENTER_Y) + (x-CENTER_Y);
  }
  
  /**
   * Mirrors y around CENTER_Y: a value d above CENTER_Y comes out d below it, so larger world
   * values land higher on screen.
   */
  private static int toScreenY(int y) {
    return CENTER_Y + (-(y-CENTER_Y));
  }

  /**
   * Adds record to record store
   *
   * @param  store the record store to add record
   * @return 1 if record added successfully, 0 otherwise
   */
  private static int addRecord(RecordStore store, String text) {
    // Returns 1 on success. Any failure in converting or storing gives 0 instead of an exception,
    // and getBytes uses the platform's default encoding.
    int added = 1;
    try {
      byte[] data = text.getBytes();
      
      try {
        store.addRecord(data, 0, data.length);
      } catch (Exception e) {
        added = 0;
      }
    } catch (Exception e) {
      added = 0;
    }
    return added;
  }
  
  /**
   * Overwrites record 1, the first record ID a new record store gives out. Returns 1 or 0 like
   * addRecord.
   */
  private static int updateRecord(RecordStore store, String text) {
    int modified = 1;
    try {
      byte[] data = text.getBytes();
      
      try {
        store.setRecord(1, data, 0, data.length);
      } catch(Exception e) {
        modified = 0;
      }
    } catch(Exception e) {
      modified = 0;
    }
    return modified;
  }
  /**
   * Collects Games data to save
   */
  private void saveGame() {
    // Builds level, sound and subState, each followed by '#'; level 3 with sound on during play
    // gives "3#1#2#".
    String gameState = "";
    gameState = new StringBuffer()
      .append(gameState)
      .append(gameLevel)
      .append("#").toString();
    if(SoundOn)
    gameState = new StringBuffer()
      .append(gameState)
      .append("1#").toString();
    else gameState = new StringBuffer().append(gameState).append("0#").toString();
    gameState = new StringBuffer()
      .append(gameState)
      .append(subState)
      .append("#").toString();
    saveToStore(gameState);
  }
  
  /**
   * Saves Game State to Record Store
   * @param local a String that contains the game data to be saved
   */
   private void saveToStore(String local) {
    // Opens the store, creating it if needed. The first save adds a record and later ones
    // overwrite it; any failure leaves recordStore null.
    try {
      recordStore = RecordStore.openRecordStore("gameRMS", true);
      int recNumber = recordStore.getNumRecords();
      if (recNumber == 0) {
          addRecord(recordStore, local);
      } else {
          updateRecord(recordStore, local);
      }
      recordStore.closeRecordStore();
      recordStore = null;
    } catch (Exception e) {
      recordStore = null;
    }
  }
  
  /**
   * Returns true if the rectangle (x1, y1, w1, h1) overlaps the rectangle
   * (x2, y2, w2, h2).
   */
  private static boolean rectCollision(int x1, int y1,
                                         int w1, int h1,
                                         int x2, int y2,
                                         int w2, int h2)
  {
     // Overlap holds when one box's left edge falls inside the other's width and the same is true
     // vertically. (0,0,15,15) and (10,10,7,7) overlap; moving the second box to x 20 puts 20
     // outside 0..14 and 0 outside 20..26, so they do not.
     boolean collision = false;
     if (((x2 >= x1 && x2 < x1+w1) || (x1 >= x2 && x1 < x2+w2)) &&
         ((y2 >= y1 && y2 < y1+h1) || (y1 >= y2 && y1 < y2+h2)))
       collision = true;
     return collision;
  }
  
  /**
   * Plays one of the game sounds.
   */
  private void playSound(int index) {
    // Unknown indexes do nothing, and any exception from loading or playing is swallowed, so a
    // missing sound leaves the game silent.
    try {
      switch(index) {
        case 0:
          // Each player is created once from its stream and reused. stopSound closes the player
          // and clears the stream, so the next play creates a fresh player.
          if(bkgMusicIS ==null || bkgMusicPlayer == null) {
            bkgMusicIS = this.getClass().getResourceAsStream("/sound/background sound.mid");
            bkgMusicPlayer = Manager.createPlayer(bkgMusicIS,"audio/midi");
          }
          bkgMusicPlayer.realize();
          bkgMusicPlayer.prefetch();
          // A loop count of -1 repeats the background music until it is stopped.
          bkgMusicPlayer.setLoopCount(-1);
          bkgMusicPlayer.start();
          break;
        case 1:
          if(wonIS ==null || wonP == null) {
            wonIS = this.getClass().getResourceAsStream("/sound/player wins.mid");
            wonP = Manager.createPlayer(wonIS,"audio/midi");
          }
          wonP.realize();
          wonP.prefetch();
          wonP.start();
          break;
        case 2:
          if(loseIS ==null || loseP == null) {
            loseIS = this.getClass().getResourceAsStream("/sound/player loses.mid");
            loseP = Manager.createPlayer(loseIS,"audio/midi");
          }
          loseP.realize();
          loseP.prefetch();
          loseP.start();
          break;
        case 3:
          if(collidedIS ==null || collidedP == null) {
            collidedIS = this.getClass().getResourceAsStream("/sound/bubble collision with bubble.mid");
            collidedP = Manager.createPlayer(collidedIS,"audio/midi");
          }
          collidedP.realize();
          collidedP.prefetch();
          collidedP.start();
          break;
        case 4:
          if(fire_IS ==null || fire_Player == null) {
            fire_IS = this.getClass().getResourceAsStream("/sound/ball fired.mid");
            fire_Player = Manager.createPlayer(fire_IS,"audio/midi");
          }
          fire_Player.realize();
          fire_Player.prefetch();
          fire_Player.start();
          break;
        case 5:
          if(explodeIS ==null || explodeP == null) {
            explodeIS = this.getClass().getResourceAsStream("/sound/Explosion Bubbles.mid");
            explodeP = Manager.createPlayer(explodeIS,"audio/midi");
          }
          explodeP.realize();
          explodeP.prefetch();
          explodeP.start();
          break;
      }
 }
    catch(Exception e) {
    }
  }

  /**
   * Stop an audio based on the arguments.
   * @param i the sound 0 to 5, or 6 for the first one found playing
   */
  private void stopSound(int i) {
    // A player is stopped and closed only while it is STARTED, and its stream is cleared so
    // playSound builds a new one. Calling getState on a player never created throws, and the catch
    // swallows it.
    try {
      switch(i) {
        case 0:
          if(bkgMusicPlayer.getState()==bkgMusicPlayer.STARTED) {
            bkgMusicPlayer.stop();
            bkgMusicPlayer.close();
            bkgMusicIS = null;
          }
          else return;
          break;
        case 1:
          if(wonP.getState()==wonP.STARTED) {
            wonP.stop();
            wonP.close();
            wonIS = null;
          }
          else return;
          break;
        case 2:
          if(loseP.getState()==loseP.STARTED) {
            loseP.stop();
            loseP.close();
            loseIS = null;
            
          }
          else return;
          break;
        case 3:
          if(collidedP.getState()==collidedP.STARTED) {
            collidedP.stop();
            collidedP.close();
            collidedIS = null;
          }
          else return;
          break;
        case 4:
          if(fire_Player.getState()==fire_Player.STARTED) {
            fire_Player.stop();
            fire_Player.close();
            fire_IS = null;
          }
          else return;
          break;
        case 5:
          if(explodeP.getState()==explodeP.STARTED) {
            explodeP.stop();
            explodeP.close();
            explodeIS = null;
          }
          else return;
          break;
        case 6:
          // Index 6 stops only the first started player, checking background, loss, win, fire,
          // collision and explosion in that order.
          if(bkgMusicPlayer.getState()==bkgMusicPlayer.STARTED) {
            bkgMusicPlayer.stop();
            bkgMusicPlayer.close();
            bkgMusicIS = null;
            break;
          }
          if(loseP.getState()==loseP.STARTED) {
            loseP.stop();
            loseP.close();
            loseIS = null;
            break;
          }
          if(wonP.getState()==wonP.STARTED) {
            wonP.stop();
            wonP.close();
            wonIS = null;
            break;
          }
          if(fire_Player.getState()==fire_Player.STARTED) {
            fire_Player.stop();
            fire_Player.close();
            fire_IS = null;
            break;
          }
          if(collidedP.getState()==collidedP.STARTED) {
            collidedP.stop();
            collidedP.close();
            collidedIS = null;
            break;
          }
          if(explodeP.getState()==explodeP.STARTED) {
            explodeP.stop();
            explodeP.close();
            explodeIS = null;
          }
          else return;
          break;
      }
    }
    catch(Exception e) {
    }
  }

  /**
   * States 0 to 2 have no case, so keys are ignored during the intro and the timed splashes.
   */
  public final void keyPressed(int keyCode) {
    switch(State) {
      case 3:
        handleSplashKey(keyCode);
        break;
      case 4:
        handleMenuKey(keyCode);
        break;
      case 5:
        handleGameKey(keyCode);
        break;
      case 6:
        handleOptionsKey(keyCode);
        break;
      case 7:
        handleAboutKey(keyCode);
        break;
      case 8:
        handleInstructionsKey(keyCode);
        break;
    }
  }

  /**
   * Releasing any key stops turning, whichever key it was.
   */
  public final void keyReleased(int keyCode) {
    turnBubble = false;
    turnRBubble = false;
  }
  
  /**
   * The key events follows to handle the key typed by the user.
   * @param keyCode a int identifies the key pressed by the user.
   */
  private void handleSplashKey(int keyCode) {
    // 53 is the Canvas code for key 5, and 50 and 56 are keys 2 and 8.
    switch(keyCode) {
      case -6:
      case -5:
      case 53:
        State = 4;
        playMusic = true;
        // btnImgs is cleared so loadStateImages reloads it and sets m_buttonWidth again.
        btnImgs = null;
        loadStateImages();
        break;
      case -2:
      case -1:
      case 50:
      case 56:
        if(languageIndex==0)
          languageIndex = 1;
        else languageIndex = 0;
        break;
    }
  }
  

  /**
   * Key -7 returns to the main menu.
   */
  private void handleAboutKey(int keyCode) {
    switch (keyCode) {
    case -7:
      State = 4;
      loadStateImages();
      break;
    }
  }
  
  /**
   * Key -7 leaves for the menu and releases the arrow image; keys 8 and 2 scroll by step lines.
   */
  private void handleInstructionsKey(int keyCode) {
    switch(keyCode) {
    case -7:
      State = 4;
      
      scrollupImg = null;
      System.gc();
      loadStateImages();
      break;
    case -2:
    case 56:
      if(((ly-1)<MAX_TEXT_LINE)) {
        lx+= step;
        ly+= step;
        m_scrollOffset += step;
        m_scrollUp = true;
        if (( m_scrollOffset + step) >= MAX_TEXT_LINE) {
          m_scrollDown = false;
        }
      }
      break;
    case -1:
    case 50:
      // Scrolls back up only while lx is above 0; the up arrow goes off once the offset is back to
      // 0.
      if (lx>0) {
        lx-= step;
        ly-= step;
        m_scrollDown = true;

        m_scrollOffset -= step;
        if ( m_scrollOffset == 0)
          m_scrollUp = false;
      }
      break;
    }
  }

  /**
   * Key -7 returns to the menu and key -6 toggles sound.
   */
  private void handleOptionsKey(int keyCode) {
    switch (keyCode) {
    case -7:
      State = 4;
      loadStateImages();
      break;
      case -6:
        // Turning sound off also stops the first player found playing; turning it on starts the
        // looping background music at once.
        if (SoundOn == true) {
            SoundOn = false;
            playMusic = false;
            stopSound(6);
        }
        else if (SoundOn == false) {
            SoundOn = true;
            playSound(0);
        }
        break;
    }
  }
  
  /**
   * The key events follows to handle the key typed by the user.
   * @param keyCode a int identifies the key pressed by the user.
   */
  private void handleMenuKey(int keyCode) {
    // Confirm keys act on menuIndex, and keys 8 and 2 with their negative codes move the highlight
    // with wrap-around.
    switch(keyCode) {
      case -6:
      case -5:
      case 53:
        switch(menuIndex) {
          case 0:
            State = 5;
            // With a level in session, Start only shows the resume prompt and keeps the grid.
            if(gameInSession) {
              subState = 0;
              loadStateImages();
            }
            else {
              // subState is set before loadStateImages so the play background is loaded, and
              // gameLevel before loadLevelData so levelScore is 400.
              subState = 2;
              levelScore    = 0;
              currTempScore = 0;
              score         = 0;
              
              // The menu images are released because play does not draw them.
              bkgImg = null;
              TextImg = null;
              levelImg = null;
              System.gc();
              
              gameLevel = 1;
              loadStateImages();
              loadLevelData();
              System.out.println("2 gameLevel>>"+gameLevel);
              
            }
            // Stops whatever player is running before the game screen starts.
            stopSound(6);
            break;
          case 1:
            //Options
            State = 6;
            loadStateImages();
            break;
		  case 2:
            //Instruction
        State = 8;
		resetText();
            
            loadStateImages();
            break;
          case 3:
            // About
            State = 7;
            loadStateImages();
            break;
          case 4:
            //Exit
            if(gameInSession && gameLevel!=15)
              saveGame();
            stopSound(0);
            midlet.exitMIDlet();
            break;
        }
        break;
      case -2:
      case 56:
        // With five items, pressing down on item 4 wraps to item 0; up on item 0 wraps to item 4.
        if(menuIndex< menuItems.length-1)
          menuIndex++;
        else
          menuIndex = 0;
        break;
      case -1:
      case 50:
        if(menuIndex>0)
          menuIndex--;
        else
          menuIndex = menuItems.length-1;
        break;
    }
  }

  /**
   * Dispatches keys by game phase; each phase that leaves the screen also releases images it no
   * longer draws.
   */
  private void handleGameKey(int keyCode) {
    switch(subState) {
      // Key -7 starts a new game from level 1 and key -6 carries on. This prompt is shown only
      // while gameInSession is true, so key -6 keeps the existing grid.
      case 0: // resume previous game?
        switch(keyCode) {
          case -7:
            subState = 2;
            gameLevel = 1;
            levelScore = 0;
            currTempScore    = 0;
            score       =0;
            
            bkgImg = null;
            TextImg = null;
            levelImg = null;
            System.gc();
            
            gameInSession = false;
            loadStateImages();
            loadLevelData();
            break;
          case -6:
            subState = 2;
            
            bkgImg = null;
            TextImg = null;
            levelImg = null;
            System.gc();
            
            loadStateImages();
            if (gameInSession == false)loadLevelData();
            break;
        }
	  break;
      case 2: // level in progress
        switch(keyCode) {
          case -7:
            // Returning to the menu leaves gameInSession true, so Start then offers to resume.
            State = 4;
            gameplayBkgImg = null;
            System.gc();
            
            loadStateImages();
            if(SoundOn) {
              stopSound(6);
              playMusic = true;
            }
            break;
          case -6:
          case -5:
          case 53:
            // A shot is fired only while fireBlocked is false.
            if (!fireBlocked) {
              
              fireBubble = true;
              
              if(SoundOn) {
                stopSound(6);
                playSound(4);
              }
            }
            break;
          case -4:
          case 54:
            // 54 and 52 are the Canvas codes for keys 6 and 4; 6 raises the angle and 4 lowers it.
            turnRBubble = true;
            break;
          case -3:
          case 52:
            turnBubble = true;
            break;
        }
        break;
      case 3: // level lost
        if(keyCode == -7) {
            State = 4;
            
            levelImg = null;
            gameplayBkgImg = null;
            System.gc();
            
            loadStateImages();
            if(SoundOn) {
              stopSound(2);
              playMusic = true;
            }
        }
        break;
      case 4: // level won
        if(keyCode == -7) {
            // The next level counts only new points: currTempScore takes the current score and
            // levelScore grows by 100.
            gameLevel++;
            currTempScore =score;
            subState = 2;
            
            bkgImg = null;
            TextImg = null;
            levelImg = null;
            System.gc();
            
            gameInSession = false;
            loadStateImages();
            loadLevelData();
            if(SoundOn) stopSound(1);
        }
        break;
      case 5:
        switch(keyCode) {
          case -7:
            State = 4;
            
            levelImg = null;
            gameplayBkgImg = null;
            System.gc();
            
            loadStateImages();
            playMusic = true;
            break;
        }
        break;
      case 6: // all levels done
        if(keyCode == -7) {
            State = 4;
            
            levelImg = null;
            gameplayBkgImg = null;
            System.gc();
            
            gameInSession = false;
            loadStateImages();
            if(SoundOn) {
              stopSound(1);
              playMusic = true;
            }
        }
        break;
    }
  }

  /**
   * Draws the Options screen.
   * @param g object to render.
   */
  private void drawOptions(Graphics g) {
	   // Shows the sound setting with button 13 at the right and button 8 at the left;
	   // handleOptionsKey handles the keys.
	   g.drawImage(bkgImg,0, 0, Graphics.TOP | Graphics.LEFT);
     g.setColor(255, 255, 0);
     int offset = 0;

      if (languageIndex == 0) {
          //English
          for (int loop = 0; loop < txtEnglish[offset].length(); loop++) {
              int charWidth = font.charWidth(txtEnglish[offset].charAt(loop));
          }
      } else {
          //Spanish
          for (int loop = 0; loop < txtSpanish[offset].length(); loop++) {
              int charWidth = font.charWidth(txtSpanish[offset].charAt(loop));
          }
      }

      if(SoundOn)
		drawWrapedText("Play sound : ON", g, 2, 54, 96);
		
	else 
		drawWrapedText("Play sound : OFF", g, 2, 54, 96);
	drawMenuButton(13,g);
	drawMenuButton(8,g);
  }
  
  /**
   * Draws the Main Menu screen.
   * @param g object to render.
   */
  private void drawMainMenu(Graphics g) {
    // Draws the five items, then lays the highlighted picture over the selected one.
    g.setColor(0, 255, 0);
    g.fillRect(0, 0, 176, 208);
    
    if(bkgImg == null)
      bkgImg = loadImage("/menu_bg.png");
    if(TextImg == null)
      TextImg = loadImage("/menu_text.png");

    g.drawImage(bkgImg,0, 0, Graphics.TOP | Graphics.LEFT);
    // Runs once per playMusic request, restarting the background loop after stopping any running
    // player.
    if(SoundOn && playMusic) {
      playMusic =false;
      stopSound(6);
      playSound(0);
    }
    int offset = 0;

    // Each item's picture is row n of TextImg, cut at n * m_menuTextHeight.
    drawImageClipped(g, m_menuItempos_x, m_menuItempos_y,
    		TextImg, offset, 0, m_menuTextWidth, m_menuTextHeight);
    drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+m_menuInc,
		TextImg, offset, m_menuTextHeight, m_menuTextWidth  , m_menuTextHeight);
    drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+(m_menuInc * 2),
		TextImg, offset, m_menuTextHeight * 2, m_menuTextWidth, m_menuTextHeight);
    drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+(m_menuInc * 3),
		TextImg, offset, m_menuTextHeight * 3, m_menuTextWidth, m_menuTextHeight);
  
	drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+(m_menuInc * 4),
		TextImg, offset, m_menuTextHeight * 4, m_menuTextWidth, m_menuTextHeight);
  
    // The highlighted picture for item n is row n + 5.
    switch(menuIndex) {
      case 0:
		drawImageClipped(g,m_menuItempos_x, m_menuItempos_y,TextImg,
				offset, m_menuTextHeight * 5, m_menuTextWidth,  m_menuTextHeight);
        break;
      case 1:
        drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+m_menuInc,
		TextImg, offset, 	m_menuTextHeight * 6, m_menuTextWidth, m_menuTextHeight);
        break;
      case 2:
		drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+(m_menuInc * 2),
		TextImg, offset, m_menuTextHeight * 7, m_menuTextWidth , m_menuTextHeight);
        break;
      case 3:
		drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+(m_menuInc * 3),
		TextImg, offset,m_menuTextHeight* 8, m_menuTextWidth , m_menuTextHeight);
        break;
      case 4:
        drawImageClipped(g, m_menuItempos_x, m_menuItempos_y+(m_menuInc * 4),
		TextImg, offset, m_menuTextHeight * 9, m_menuTextWidth , m_menuTextHeight);
        break;
    }
    drawMenuButton(11,g);
  }
  
  /**
   * Draws buttons.
   */
  private void drawMenuButton(int buttonId, Graphics g) {
    // Each id is a 48 by 13 band of btnImgs; the bands start at y 0, 13, 26 and so on up to 91.
    // Ids 12 and 16 use the same band, 12 at the left and 16 at the right.
    switch(buttonId) {
    case 8:
      drawImageClipped(g,m_soundButtonPos , 195, btnImgs, 0, 39, 48,13);
      break;
    case 9:
      drawImageClipped(g,m_soundButtonPos , 195, btnImgs, 0, 52, 48,13);
      break;
    case 10:
      drawImageClipped(g, 176-m_buttonWidth, 195, btnImgs, 0, 0, 48,13);
      break;
    case 11:
      drawImageClipped(g,  m_soundButtonPos, 195, btnImgs, 0, 13, 48,13);
      break;
    case 12:
      drawImageClipped(g, m_soundButtonPos, 195, btnImgs, 0, 65, 48,13);
      break;
    case 13:
      drawImageClipped(g, 176-m_buttonWidth, 195, btnImgs, 0, 26, 48,13);
      break;
    case 14:
      drawImageClipped(g,  m_soundButtonPos, 195, btnImgs, 0, 78, 48,13);
      break;
    case 15:
      drawImageClipped(g, 176-m_buttonWidth, 195, btnImgs, 0, 91, 48,13);
      break;
    case 16:
      drawImageClipped(g, 176-m_buttonWidth, 195, btnImgs, 0, 65, 48,13);
      break;
    }
  }
  
  /**
   * The unsigned shift clears the sign bit, so the remainder lies in 0 to range - 1. A nextInt of
   * -5 becomes 2147483645, and % 8 gives 5.
   */
  private int nextRandom(int range)
  {
    int res = m_rand.nextInt();
    res = (res>>>1)%range;
    return res;
  }

  /**
   * Returns null instead of throwing when the image cannot be created.
   */
  private static Image loadImage(String path) {
    Image img= null;
    try {
      img = Image.createImage(path);
    }
    catch (Exception e) {
    }
    return img;
  }

  /**
   * Draws an Image portion into the specified graphics object at the given co-ordinates.
   * @param g       the graphics object to paint on to.
   * @param xPos    a int, the x co-ordinate on screen.
   * @param yPos    a int, the y co-ordinate on screen.
   * @param img     a Image, the image to copy from.
   * @param xSource a int, the x start co-ordinate into the source Image.
   * @param ySource a int, the y start co-ordinate into the source Image.
   * @param width   a int, the width from the start co-ordinate.
   * @param height  a int, the height from the start co-ordinate.
   */
  private static void drawImageClipped(Graphics g, int xPos, int yPos,
                                       Image img, int xSource, int ySource, int width,
                                       int height) {
    // The clip limits drawing to the target box while the whole image is placed so that (xSource,
    // ySource) lands on (xPos, yPos). A 6-wide glyph at source x 40 drawn at x 100 places the
    // image at x 60 and shows its columns 40 to 45. The clip is then reset to the full screen.
    try {
      g.setClip(xPos, yPos, width, height);
      g.drawImage(img, xPos - xSource, yPos - ySource, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, 176, 208);
    }
    catch (Exception e) {
    }
  }

/**
 * Loads the bitmap font table: characters, their widths and their start
 * positions in the font image.
 */
private boolean loadDatas(String path) throws IOException {
	// The table is an int count, then for each glyph a char and a width byte, then an int length
	// followed by that many bytes that are read and discarded.
	boolean ok = false;
	InputStream stream = null;
	try {
	    // path.getClass() is the String class; a name beginning with '/' is looked up from the
	    // resource root.
	    stream = path.getClass().getResourceAsStream(path);
	    DataInputStream character = new DataInputStream(stream);
	    int tablelength=character.readInt();
	    
	    chars = new char[tablelength];
	    charwidths = new byte[tablelength];
	    startchar = new int[tablelength];
	    for (int i = 0; i < tablelength; i++) {
	        chars[i] = character.readChar();
	        charwidths[i]=character.readByte();
	    }
	    int mapLength = character.readInt();
	    character.read(new byte[mapLength], 0, mapLength);
		try {
		  if(fontsImage == null) {
		      fontsImage = Image.createImage("/f.png");
		  }
		} catch(Exception e) {
		}
	    if(fontsImage!=null){
	        fontHeight=fontsImage.getHeight();
	
	        // Glyphs sit side by side in the image, so each start is the sum of the earlier
	        // widths: widths 5, 3 and 6 give starts 0, 5 and 8.
	        int x = 0;
	        for (int k = 0; k < tablelength; k++) {
	            startchar[k] = x;
	            x = x + charwidths[k];
	        }
	    }
	    ok = true;
	} catch (Exception e) {
	} finally {
	    // The finally closes the stream even when parsing fails; a failure there is the
	    // IOException this method declares.
	    if (stream != null) stream.close();
	}
  return ok;
}

/**
 * Draws a string with the bitmap font at (xstr, ystr).
 */
private boolean drawBitmapText(String str, Graphics g, int xstr, int ystr) {
    // Characters missing from the table are skipped without moving the pen. The others are cut
    // from fontsImage at their start and width and placed one after another.
    boolean ok = false;
    try {
        int len = str.length();

        int[] idChar = new int[len];
        for (int i = 0; i < len; i++) {
        	idChar[i] = charId(str.charAt(i));
        }
        int px = 0;
        for (int i = 0; i < idChar.length; i++) {
        if (idChar[i] != -1) {
			drawImageClipped(g, xstr+px, ystr,fontsImage,startchar[idChar[i]],0,  charwidths[idChar[i]], fontHeight);
                px += charwidths[idChar[i]];
            }
        }

        ok = true;
    } catch (Exception e) {
    }
    return ok;
}

/**
 * Linear search that returns the first index holding c, or -1 when c is not in the table.
 */
private int charId(char c) {
  int i = 0;
  boolean found = false;
  int id = -1;
  while (!found && i < this.chars.length) {
      if (this.chars[i] == c) {
          id = i;
          found = true;
      }
      i++;
  }
  if (found) {
      return id;
  } else {
      return -1;
  }
}

/**
 * Splits the text into lines of up to 26 characters and draws them.
 * Type 0 draws the visible lines centered, type 1 draws the visible lines
 * at x, type 2 draws every line at (x, y).
 */
private boolean drawWrapedText(String text, Graphics g, int type, int x, int y) {
  char c[] = text.toCharArray();
  int spacePos = 0;      // position of the last space in the line buffer
  int spaceIdx = 0;      // index of that space in the text
  int STRINGS_POSN = 0;  // length of the last line
  boolean WAITLINE = false;   // end of text reached
  boolean SPACELINE = true;   // the line buffer contains a space
  int idx=0;
  m_linenum=0;
  int ty = y;
  int tx = x;
  final int LINELEG = 26;
  
  char STRING[] = new char[LINELEG];
  char STRING1[] = new char[LINELEG];
  try {
      while (true) {
          int p = 0;
          while (p < LINELEG) {
              // Reaching the end of the text marks this line as the last and keeps its length.
              if (idx > c.length - 1) {
                  STRINGS_POSN = p;
                  WAITLINE = true;
                  break;
              }
              STRING[p] = c[idx];
              if (STRING[p] == ' ') {
                  spacePos = p;
                  spaceIdx = idx;
                  SPACELINE = true;
              }
              p++;
              idx++;
          }
          if (WAITLINE) {
              for (p = 0; p < STRINGS_POSN; p++) {
                STRING1[p] = STRING[p];
              }
          } else if (SPACELINE) {
              for (p = 0; p < spacePos; p++) {
                STRING1[p] = STRING[p];
              }
              // The next line resumes just after the space.
              idx = spaceIdx + 1;
          } else {
              for (p = 0; p < LINELEG - 1; p++) {
                STRING1[p] = STRING[p];
              }
              STRING1[p] = '-';
              // The 26th character is given back so it starts the next line.
              idx--;
          }
          String str1 = new String(STRING1);

          for (p = 0; p < LINELEG; p++) {
              STRING1[p] = ' ';
          }
          m_linenum++;
          String str = str1.trim();
          // Raises MAX_TEXT_LINE as lines are counted, so scrolling knows how long the text is.
          if(m_linenum>MAX_TEXT_LINE)MAX_TEXT_LINE=m_linenum;
          switch (type) {
              case 0:
              // Type 0 centers the line assuming 8 pixels per character, then adds 28.
              if(m_linenum>lx && m_linenum<ly){
               drawBitmapText(str, g, (176 - str.length() * 8) / 2 + 28, ty); //centered
               ty += 13;
			   }
                  break;
              case 1:
              if(m_linenum>lx && m_linenum<ly){
              drawBitmapText(str, g, tx, ty); //left
              ty += 13;
			  }
                  break;
              case 2:
                  drawBitmapText(str, g, tx, ty);
                  break;
              default:
                  break;
          }
          // Returns false on every path, after the last line or on an exception; callers ignore
          // the result.
          if (WAITLINE) {
              return false;
          }
          SPACELINE = false;
      }
  } catch (Exception e) {
  }
  return false;
}

/**
 * Resets the scrolling text window.
 */
private boolean resetText() {
	boolean ok = false;
	try {
		lx  = 0;
		ly  = 10;
		step = ly - 1;
		m_linenum=0;
		MAX_TEXT_LINE = 0;
		m_scrollOffset = 0;
		m_scrollDown = false;
		m_scrollUp = false;

		ok     = true;
	} catch (Exception e) {
	}
	return ok;
}

}
