/*
 * Serves as both the full-screen canvas and the game-loop thread: it picks fonts, owns the softkey
 * commands and key flags, and routes each tick to the Frontend or the game object according to
 * gameState. The constructor must finish before start launches run. After that, run ticks roughly
 * every 20 ms: it clamps the frame time, counts down input suppression, processes the current
 * state, then repaints and waits for paint to finish. paint draws that state and applies the
 * softkey commands requested through setSoftkeyCommands, and the canProcess and canDraw flags keep
 * processing and drawing apart. pause, resume and stop steer the loop through isPaused, ourThread
 * and notify on this object.
 */
package Rabbit;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameThread extends FullCanvas implements Runnable, CommandListener
{
    /**
     * Command indexes requested by setSoftkeyCommands and applied on the next paint; −1 means no
     * command.
     */
    public volatile int requestPosCommand = -1;
    public volatile int requestNegCommand = -1;
    
    /** LANGUAGE DEFINES */
    
    public static final int LANGUAGE_EN = 0;
    public static final int LANGUAGE_FR = 1;
    public static final int LANGUAGE_DE = 2;
    public static final int LANGUAGE_ES = 3;
    public static final int LANGUAGE_IT = 4;
    
    public static int language = LANGUAGE_EN;
    
    /** KEY MAPPING DEFINES */
    
    public static final byte REMAPKEY_UP     = '2';
    /**
     * Each REMAPKEY_ value is the character code of a keypad digit, which is also that key's
     * Canvas KEY_NUM code, so handleKey compares raw key codes with them directly.
     */
    public static final byte REMAPKEY_DOWN   = '8';
    public static final byte REMAPKEY_LEFT   = '4';
    public static final byte REMAPKEY_RIGHT  = '6';        
    public static final byte REMAPKEY_FIRE   = '5';
    
    /** SOUND */
    
	public static final int	MUSIC_VOL			= 128;
	public static final int	SFX_VOL				= 128;    
    
    /** TEXTLISTS */
    
    public static final int MAX_TEXTLISTS = 90;
    
    /** COMMANDS */
    
    private static short ix = 0;

    /**
     * Static initializers run in textual order, so each constant takes the next value of ix: DUMMY
     * is 0 and PLAY is 5, leaving MAX_COMMANDS at 6.
     */
    public static final int COMMAND_DUMMY       = ix++;
    public static final int COMMAND_OK          = ix++;
    public static final int COMMAND_PAUSE       = ix++;
    public static final int COMMAND_BACK        = ix++;
    public static final int COMMAND_EXIT        = ix++;
    public static final int COMMAND_PLAY        = ix++;
    
    public static final int MAX_COMMANDS        = ix;

    /**
     * Both arrays are indexed by the COMMAND_ constants and must keep the same order. A positive
     * entry makes an OK-type command that sets selectPressed; the others make BACK-type commands
     * that set backPressed.
     */
    private static final int[]     commandsText       = new int[] { Locale.TEXT_DUMMY     , Locale.TEXT_OK    , Locale.TEXT_PAUSE , Locale.TEXT_BACK  , Locale.TEXT_EXIT, Locale.TEXT_PLAY   };
    private static final boolean[] commandsPositive   = new boolean[] { true                , true              , true              , false             , false           , true                 };    
  
    private Command[] commands = new Command[MAX_COMMANDS];
    /**
     * Records which commands applySoftkeyCommands last marked as requested; only these are removed
     * when a later request drops them.
     */
    private boolean[]   isCommandActive     = new boolean[MAX_COMMANDS];
    /**
     * Set by applySoftkeyCommands; handleKey reads them to decide whether softkeys act as select
     * and back or as fire.
     */
    private boolean     commandPositive     = false;
    private boolean     commandNegative     = false;

    /** SYSTEM */
	
	public static final int MILLIS_PER_TICK  	= 20;
    
    /**
     * run compares its own thread with this field each pass, so clearing or replacing it ends the
     * loop; volatile makes the change visible to the loop thread.
     */
    private volatile Thread ourThread = null;
    public volatile boolean isPaused  = false;
    
    /**
     * Processing sets doRedraw, and run repaints and clears it.
     */
    public volatile boolean doRedraw  = false;
    public int redrawCount            = 3;
    /**
     * Set by hideNotify so that showNotify can tell a return from being hidden apart from other
     * calls.
     */
    public volatile boolean lostFocus = false;
    /**
     * Checked by run, so mainMenuExit is called on the loop thread rather than the caller's
     * thread.
     */
    public boolean isQuitting         = false;
    
	public long iPreviousFrameTime = 0;
	/**
	 * Milliseconds passed to the current tick's processing, clamped by run to between 20 and 100.
	 */
	public long iFrameTime = 0;
	/**
	 * Number of ticks counted over the last second or so; iFrameCount counts every active tick and
	 * is never reset.
	 */
	public int iFrameRate;
	public static int iFrameCount = 0;
    
    /**
     * Milliseconds left during which keys and commands are ignored. It is reduced by iFrameTime
     * each tick and may end below zero.
     */
    private int iInputSuppressionTimeout = 0;
    /**
     * paint clears canProcess while it draws so that run skips processing. run clears canDraw
     * while it processes so that paint draws nothing half-updated.
     */
    private boolean canProcess = true;
    public boolean canDraw = false;
    
    public final GameMIDlet cMidlet;
    public final Locale cText;
    /**
     * Handles splash screens and menus, while cWallaceAndGromit runs the game proper; gameState
     * decides which of the two run and paint call.
     */
    public final Frontend cFrontend;
    public final WallaceAndGromit cWallaceAndGromit;
    public static final Random random = new Random();
    
    public final Font SMALL_FONT;
    public final Font MEDIUM_FONT;

    public int fontWidth;
    public int fontHeight;

    /** SAVEGAME */
    
    public static final String SAVEGAME_STORE_NAME = "SaveGame";
    public static final String SETTINGS_STORE_NAME = "Settings";
    public static final String HISCORES_STORE_NAME = "Hiscores";
    /**
     * Static so that GameMusic can read it without a reference to this object; the constructor
     * resets it before loading settings.
     */
    public static boolean isSoundEnabled           = false;
    public boolean isGameActive                    = false;
    
    /**
     * Builds one Command per COMMAND_ constant with its localized label and a priority of 1, using
     * the type taken from commandsPositive; the constructor calls it once the Locale exists.
     */
    public void initSoftkeyCommands()
    {
        for ( int i = 0; i < MAX_COMMANDS; i++ )
        {
            commands[i] = new Command( Locale.getString( commandsText[i] ), commandsPositive[i] ? Command.OK : Command.BACK, 1 );
        }
    }
    
    /** SCREEN */
    
    public boolean isThreadActive  = false;
    public final int screenWidth;
    public final int screenHeight;
    public final int screenCentreX;
    public final int screenCentreY;
    /**
     * The screen height minus one SMALL_FONT line, which applySoftkeyCommands keeps free at the
     * bottom for softkey labels; screenCentreY is the middle of this area.
     */
    public final int screenHeightUsable;
    
    /** GAMESTATES */

    public static final int GAMESTATE_SPLASHSCREENS  = 0;
    /**
     * run and paint both switch on gameState, choosing between splash screens, menus and the game.
     */
    public static final int GAMESTATE_FRONTEND       = 1;
    public static final int GAMESTATE_GAME           = 2;
    
    public int gameState;
    
    /** KEYS */
    
    public boolean selectPressed = false;
    /**
     * Set by handleKey and commandAction, and cleared together by setKeysUp.
     */
    public boolean backPressed = false;
    public boolean upPressed = false;
    public boolean downPressed = false;
    public boolean leftPressed = false;
    public boolean rightPressed = false;
    public boolean firePressed = false;
    
    public GameThread( GameMIDlet cMidlet )
    {
    	// Only the line heights of the medium and large system fonts are needed, to decide which
    	// size fits enough lines of text on this screen.
    	final Font baseFont   = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
    	final Font largeFont  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
    	
    	int baseHeight  = baseFont.getHeight();
    	int largeHeight = largeFont.getHeight();
    	
    			
        this.cMidlet = cMidlet;
        
        //  Screen size
        screenWidth = this.getWidth( );
        screenHeight = this.getHeight( );
    	    	
        //  Largest font that fits more than 14 lines
        if ( screenHeight/(largeHeight ) > 14 )
        {
	    	SMALL_FONT  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
        }
        else if ( screenHeight/(baseHeight ) > 14 )
        {
	    	SMALL_FONT  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
        }
        else
        	{
    	    	// Integer division decides the fallback. For example, on a 208-pixel screen with a
    	    	// 22-pixel large font and a 16-pixel medium font, the quotients are 9 and 13;
    	    	// neither exceeds 14, so the small font is chosen.
    	    	SMALL_FONT  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        	}
        
        //  Largest font that fits more than 7 lines
        if ( screenHeight/(largeHeight ) > 7 )
        {
	    	// On that same 208-pixel screen, 208 / 22 = 9 exceeds 7, so MEDIUM_FONT takes the
	    	// large size.
	    	MEDIUM_FONT  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
        }
        else if ( screenHeight/(baseHeight ) > 7 )
        {
	    	MEDIUM_FONT  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
        }
        else
        {
	    	MEDIUM_FONT  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        }
    	
    	
        fontHeight = 	SMALL_FONT.getHeight();
        
        screenHeightUsable = screenHeight - fontHeight;
        
        screenCentreX = screenWidth >> 1;
        screenCentreY = screenHeightUsable >> 1;
        
        // The Locale is built from the device's microedition.locale and microedition.encoding
        // properties and the MIDlet-Version attribute, before the command labels are created.
        cText = new Locale( System.getProperty("microedition.locale"), System.getProperty("microedition.encoding"), cMidlet.getAppProperty("MIDlet-Version") );
        initSoftkeyCommands();

        cFrontend  = new Frontend( this );
    	cWallaceAndGromit = new WallaceAndGromit( this );
    	
    	// Sound starts off, so only the settings loaded next can turn it on.
    	isSoundEnabled = false;

        cFrontend.loadSettings();
        cFrontend.loadHiscores();
        
        if( isSoundEnabled )
        {
        	// Both tables differ only in row 6, whose second item shows ON or OFF, so the settings
        	// menu opens with the sound state just loaded. Row 6's first item is TEXT_SOUND ORed
        	// with the MENUITEM_HEADER flag.
        	Frontend.Menus = new short[][] { 
        	  /* [0]                      */ { -1 },
        	  /* [1]                      */ { -1 },
        	  /* [2]                      */ { -1 },
        	  /* [3] MAIN MENU            */ { Locale.TEXT_RESUME, Locale.TEXT_PLAY, Locale.TEXT_SETTINGS, Locale.TEXT_INSTRUCTIONS, Locale.TEXT_CREDITS, Locale.TEXT_ENGLISH },
        	  /* [4]                      */ { -1 },
        	  /* [5]                      */ { -1 },
        	  /* [6]                      */ { (short) ( Locale.TEXT_SOUND | Frontend.MENUITEM_HEADER ), Locale.TEXT_ON },
        	  /* [7]                      */ { -1 },
            };
       }
        else if( isSoundEnabled == false )
        {
        	Frontend.Menus = new short[][] {
      	  /* [0]                      */ { -1 },
            	  /* [1]                      */ { -1 },
            	  /* [2]                      */ { -1 },
            	  /* [3] MAIN MENU            */ { Locale.TEXT_RESUME, Locale.TEXT_PLAY, Locale.TEXT_SETTINGS, Locale.TEXT_INSTRUCTIONS, Locale.TEXT_CREDITS, Locale.TEXT_ENGLISH },
            	  /* [4]                      */ { -1 },
            	  /* [5]                      */ { -1 },
            	  /* [6]                      */ { (short) ( Locale.TEXT_SOUND | Frontend.MENUITEM_HEADER ), Locale.TEXT_OFF },
            	  /* [7]                      */ { -1 },
             };
        }

        // isGameActive starts false, so a saved game loads only if a call earlier in this
        // constructor has set it.
        if (isGameActive)
        {
            cFrontend.loadGame();
        }        
        
        cFrontend.frontendInit();
    }

    protected void showNotify()
    {
        // Keys released while the canvas was hidden never reach keyReleased, so every key flag is
        // cleared before the loop resumes.
        doRedraw = true;
        setKeysUp();
        resume();
        if (lostFocus == false)
        {
            return;
        }
        lostFocus = false;
        
        // Only a real return from being hidden, during an active game, hands control to
        // frontendReturn(false).
        if ( gameState == GAMESTATE_GAME && isGameActive )
        {
            cFrontend.frontendReturn( false );
        }
    }
    
    protected void hideNotify()
    {
        lostFocus = true;
        pause();
    }        

    public void paint( Graphics graphics )
    {
        if (graphics == null) return;	
        
        if ( isThreadActive && canDraw )
        {
            // Blocks run from processing while drawing is under way; it is restored once drawing
            // and softkey handling are done.
            canProcess = false;
            
            switch ( gameState )
            {
                case GAMESTATE_SPLASHSCREENS:
                    cFrontend.splashDraw( graphics );
                    break;

                case GAMESTATE_FRONTEND:
                    cFrontend.frontendDraw( graphics );
                    break;
                    
                case GAMESTATE_GAME:
                    cWallaceAndGromit.draw( graphics );
                    if ( cWallaceAndGromit.isGamePausable() )
                    {
                        // The softkey request is renewed on every game frame, offering PAUSE only
                        // while the game allows it.
                        setSoftkeyCommands( COMMAND_PAUSE, -1 );
                    }
                    else
                    {
                        setSoftkeyCommands( -1, -1 );
                    }
                    break;            }
            
            // Softkey labels are drawn only in the frontend; in the game a null Graphics updates
            // the command state without drawing.
            applySoftkeyCommands( ( gameState == GAMESTATE_FRONTEND ) ? graphics : null, requestPosCommand, requestNegCommand );
            
            canProcess = true;
        }
    }

    /**
     * Negative durations are clamped to 0, and all key flags are cleared. For example, 50 ms spans
     * three ticks (50, 30, 10, then −10), so input is accepted again after the third tick.
     */
    public void suppressInput( int millisecs )
    {
        if ( millisecs < 0 )
        {
            millisecs = 0;
        }
        
        iInputSuppressionTimeout = millisecs;
        setKeysUp();
    }
    
    public void setKeysUp()
    {
        selectPressed   = false;
        backPressed     = false;
        upPressed       = false;
        downPressed     = false;
        leftPressed     = false;
        rightPressed    = false;
        firePressed     = false;
    }
    
    protected void keyPressed( int keyCode )
    {
        if ( iInputSuppressionTimeout > 0 )
        {
            return;
        }
        handleKey( keyCode, true );
    }

    protected void keyReleased( int keyCode )
    {
        if ( iInputSuppressionTimeout > 0 )
        {
            return;
        }
        handleKey( keyCode, false );
    }

    /**
     * Softkey mapping depends on the state. In the game, or when a softkey command is active,
     * softkeys and key code −5 become select or back according to the active commands; otherwise
     * they all set firePressed. The digit keys then set the direction and fire flags directly. Any
     * other code goes through getGameAction, where a thrown exception leaves gameAction at −99999,
     * which matches no case.
     */
    private void handleKey( int keyCode, boolean state )
    {
        int gameAction = -99999;
        if ( gameState == GAMESTATE_GAME || commandPositive || commandNegative )
        {
            switch ( keyCode )
            {
                case KEY_SOFTKEY2:
                    if ( gameState == GAMESTATE_GAME )
                    {
                        if ( commandPositive )
                        {
                            selectPressed = state;
                        }
                    }
                    else if ( commandNegative )
                    {
                        backPressed = state;
                    }
                    break;
                    
                case KEY_SOFTKEY1:
                    if ( commandPositive )
                    {
                        selectPressed = state;
                    }
                    break;
    
                case -5:
                    if ( gameState != GAMESTATE_GAME )
                    {
                        if ( commandPositive )
                        {
                            selectPressed = state;
                        }
                    }
                    break;
            }
        }
        else
        {
            switch ( keyCode )
            {
                case KEY_SOFTKEY1:
                case KEY_SOFTKEY2:
                case -5:
                    firePressed = state;
                    break;
            }
        }
        
        if ( keyCode == REMAPKEY_UP )
        {
            upPressed = state;
        }
        else if ( keyCode == REMAPKEY_DOWN )
        {
            downPressed = state;
        }
        else if ( keyCode == REMAPKEY_LEFT )
        {
            leftPressed = state;
        }
        else if ( keyCode == REMAPKEY_RIGHT )
        {
            rightPressed = state;
        }
        else if ( keyCode == REMAPKEY_FIRE )
        {
            firePressed = state;
            // Outside the game, the fire key doubles as select.
            if ( gameState != GAMESTATE_GAME )
            {
                selectPressed = firePressed;
            }
        }        
        
        // Keypad digit, star and pound codes stop here, so they never pass through getGameAction
        // as well.
        switch ( keyCode )
        {
            case KEY_NUM0:
            case KEY_NUM1:
            case REMAPKEY_UP:
            case KEY_NUM3:
            case REMAPKEY_LEFT:
            case REMAPKEY_FIRE:
            case REMAPKEY_RIGHT:
            case KEY_NUM7:
            case REMAPKEY_DOWN:
            case KEY_NUM9:
            case KEY_STAR:
            case KEY_POUND:
                break;

            default:
                try
                {
                    gameAction = getGameAction( keyCode );
                }
                catch (Exception exc) { }
                switch ( gameAction )
                {
                    case UP:
                        upPressed = state;
                        break;
                    case DOWN:
                        downPressed = state;
                        break;
                    case LEFT:
                        leftPressed = state;
                        break;
                    case RIGHT:
                        rightPressed = state;
                        break;
                    case FIRE:
                        // Key code −10 can still produce select outside the game below, but it
                        // never changes firePressed itself.
                        if ( keyCode != -10 )
                        {
                            firePressed = state;
                        }
                        if ( gameState != GAMESTATE_GAME )
                        {
                            selectPressed = firePressed;
                        }
                        break;
                }
                break;
        }
    }
    
    public void run()
    {
        long nextMillis = 0;
        int  frames = 0;
        nextMillis = System.currentTimeMillis() + 1000;
        // stop, which clears ourThread, or a later start, which replaces it, makes this loop exit
        // at its next check.
        Thread thread = Thread.currentThread();
        try
        {
        while ( thread == ourThread )
        {
            while ( isPaused && thread == ourThread )
            {
                try
                {
                    synchronized ( this )
                    {
                        // isPaused is tested again while holding the monitor, so a resume that
                        // lands between the outer check and wait cannot be missed; resume and stop
                        // both notify.
                        if ( isPaused && thread == ourThread )
                        {
                            wait();
                        }
                    }
                }
                catch ( Exception e ) { }
            }
            // Until start sets isThreadActive, the loop passes without doing any work.
            if ( isThreadActive && !isPaused )
            {
                long millis = System.currentTimeMillis();

                
                // On the first tick iPreviousFrameTime is 0, so the gap is the whole clock value:
                // it is cut to 1000, then to 100. A 7 ms gap becomes 20 and a 250 ms gap becomes
                // 100.
                iFrameTime = millis - iPreviousFrameTime;
                if ( iFrameTime > 1000 )
                {
                    iFrameTime = 1000;
                }
                iPreviousFrameTime = millis;
                if ( iFrameTime < MILLIS_PER_TICK )
                    iFrameTime = MILLIS_PER_TICK;
                if ( iFrameTime > 100 )
                    iFrameTime = 100;
                
                if ( isQuitting )
                {
                    // mainMenuExit reaches stop, which clears ourThread, so continue leads
                    // straight back to the loop test and the loop ends.
                    cMidlet.mainMenuExit();
                    isQuitting = false;
                    continue;
                    }
                
                
                 if ( iInputSuppressionTimeout > 0 )
                {
                    iInputSuppressionTimeout -= iFrameTime;                
                }
                iFrameCount++;
                
                // If paint is still drawing, processing is skipped for this tick, and canDraw is
                // left true so that the drawing is allowed to finish.
                if ( canProcess == false )
                {
                    canDraw = true;
                }

                if ( canProcess )
                {
                    canDraw = false;

                    switch ( gameState )
                    {
                    case GAMESTATE_SPLASHSCREENS:

                        if ( cFrontend.splashProcess( (int)iFrameTime ) )
                        {
                            doRedraw = true;
                        }
                        doRedraw = true; //  Paranoia.  
                        break;
                        

                    case GAMESTATE_FRONTEND:
                        cFrontend.frontendProcess( );
                        doRedraw = true;
                        break;
                        
                    case GAMESTATE_GAME:
                        // No redraw is forced here, so in the game a repaint happens only when
                        // something else has set doRedraw.
                        cWallaceAndGromit.process( (int)iFrameTime );
                        break;                
                        
                    default:
                        doRedraw = false;
                    break;
                    }
                    
                    
                    
                    canDraw = true;
                }
                
                if ( doRedraw )
                {
                    repaint();                
                    // serviceRepaints waits until paint has run, so drawing finishes before the
                    // next tick begins.
                    serviceRepaints();
                    doRedraw = false;
                }

                frames += 1;
                
                // iFrameRate becomes the number of ticks counted since the last update, which
                // comes roughly once per second.
                if ( nextMillis <= System.currentTimeMillis() )
                {
                    nextMillis 	= System.currentTimeMillis() + 1000;
    				iFrameRate 	= frames;                
                    frames 		= 0;
                }
                
                Thread.yield();
				synchronized( this )
				{
					// The wait can be cut short by resume or stop calling notify.
					wait( MILLIS_PER_TICK );
				}

                long elapsed = System.currentTimeMillis() - millis;
                // elapsed is measured from the start of the tick. For example, if a tick takes 8
                // ms in total, it is below 15, so the loop waits another 12 ms.
                if ( elapsed < ( MILLIS_PER_TICK - 5) )
                {
                    synchronized( this )
                    {
                        wait( MILLIS_PER_TICK - elapsed );
                    }
                }                
            }
        }
        }
        catch ( InterruptedException exc )
        { }
    }

    public synchronized void start()
    {
        this.ourThread = new Thread( this );
        this.ourThread.start();
        // isThreadActive is set after the thread starts, so its first passes may do no work.
        this.isThreadActive = true;
    }

    /**
     * Saves settings, hiscores and any active game, then clears ourThread and wakes a paused loop
     * so run exits. Reached from destroyApp.
     */
    public synchronized void stop()
    {
        cFrontend.saveSettings();
        cFrontend.saveHiscores();
        
        if ( isGameActive )
        {
            cFrontend.saveGame();
        }
        this.ourThread = null;
        this.isThreadActive = false;
        notify();
    }

    public void pause()
    {
        // The loop stops at its next isPaused check; the current tick is not interrupted.
        synchronized ( this )
        {
            this.isPaused = true;
        }
    }

    public void resume()
    {
        synchronized ( this )
        {
            this.isPaused = false;
        }
        
        synchronized ( this )
        {
            // Wakes the loop from either its pause wait or its tick wait.
            notify();
        }
    }
    
    public void startNewGame()
    {
        // selectPressed and backPressed are cleared so the press that chose the menu item does not
        // carry into the new game.
        cFrontend.frontendFree();

        selectPressed 	= false;
		backPressed 	= false;    
				
        gameState = GAMESTATE_GAME;
            
        cWallaceAndGromit.newGame();        
    }
    
    public void continueGame()
    {
        // Unlike startNewGame, this does not call newGame; it sets isGameActive and returns to the
        // game's existing state.
        cFrontend.frontendFree( );

        gameState = GAMESTATE_GAME;
        isGameActive = true;
        
        selectPressed 	= false;
		backPressed 	= false;
    }
    
    public static int rand ( int x )
    {
        // The shifts clear the sign bit, so for a positive x the result lies in 0..x−1, while an x
        // of 0 throws. For example, with x = 10, nextInt −7 becomes 2147483641, which gives 1.
        return ( random.nextInt() << 1 >>> 1 ) % x;
    }
    
    public void setSoftkeyCommands( int posCommand, int negCommand )
    {
        // This only records the request; paint applies it through applySoftkeyCommands.
        requestPosCommand = posCommand;             
        requestNegCommand = negCommand;
    }
    
    public void applySoftkeyCommands( Graphics graphics, int posCommand, int negCommand )
    {
        // 0 (COMMAND_DUMMY) and −1 both count as no command for these flags, which handleKey
        // relies on.
        if ( posCommand <= 0 )
        {
            commandPositive = false;
        }
        else
        {
            commandPositive = true;
        }

        if ( negCommand <= 0 )
        {
            commandNegative = false;
        }
        else
        {
            commandNegative = true;
        }
        
        for ( int i = 0; i < MAX_COMMANDS; ++i )
        {
            // Commands still marked active but no longer requested are removed, and their marks
            // are cleared.
            if ( i != posCommand && i != negCommand )
            {
                if ( isCommandActive[i] )
                {
                    removeCommand( commands[i] );
                    isCommandActive[i] = false;
                }
            }
        }
        
        // Mark the requested commands as active
        if ( posCommand != -1 && !isCommandActive[posCommand] )
        {
            isCommandActive[posCommand] = true;
        }
        
        if ( negCommand != -1 && !isCommandActive[negCommand] )
        {
            isCommandActive[negCommand] = true;
        }        
        
        if ( graphics != null )
        {
            // The clip is reset to the full screen so the labels on the reserved bottom line are
            // drawn even if earlier drawing narrowed it.
            graphics.setClip( 0, 0, screenWidth, screenHeight );
            graphics.setColor( 0x00FFFFFF );     

            // Both labels share the bottom line: the positive one is left-aligned at x = 2, the
            // negative one right-aligned 2 pixels from the right edge.
            int  y  = screenHeight - fontHeight;
            String  s;
            
            for ( int i = 0; i < MAX_COMMANDS; i++ )
            {
                if ( posCommand == i )
                {
                    s  = Locale.getString(commandsText[i]);
                    drawString( graphics, s, 2, y, Graphics.TOP|Graphics.LEFT, -1, false );
                }
                if ( negCommand == i )
                {
                    s = Locale.getString(commandsText[i]);
                    drawString( graphics, s, ( screenWidth - 2 ), y, Graphics.TOP|Graphics.RIGHT, -1, false );
                }
            }
        }               
    }
    
    //Listen for Command events (high level events from the GUI).
    public void commandAction( Command com, Displayable dis )
    {
        // Commands are ignored during input suppression, just as keys are.
        if ( iInputSuppressionTimeout > 0 )
        {
            return;
        }
        
        //Check which command has been fired
        for ( int i=1; i<MAX_COMMANDS; i++ )
        {
            if ( com == commands[i] )
            {
                if ( commandsPositive[i] )
                {
                    synchronized ( this )
                    {
                        selectPressed = true;
                    }
                }
                else
                {
                    synchronized ( this )
                    {
                        backPressed = true;
                    }
                }
            }
        }
    }
    
    public int stringWidth( String string )
    {
        return ( SMALL_FONT.stringWidth( string ) );
    }
    
    public int charWidth( char c )
    {
        return ( SMALL_FONT.charWidth( c ) );
    }
    
    /**
     * A colour of −1 keeps the Graphics' current colour. With shadow on, a black copy is drawn
     * offset by (1,2) first; the current colour is saved beforehand so the text is not left in
     * black.
     */
    public void drawString( Graphics graphics, String string, int x, int y, int align, int colour, boolean shadow )
    {
       	if ( shadow && ( colour == -1 ) )
        {
            colour = graphics.getColor( );
        }
        
        if ( shadow )
        {
            graphics.setColor( 0x00000000 );
            graphics.drawString( string, x + 1, y + 2, align );
        }

        if ( colour != -1 )
        {
            graphics.setColor( colour );
        }

        graphics.drawString( string, x, y, align );
    }
}
