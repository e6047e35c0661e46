package Rabbit;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import Rabbit.Entities.Gromit;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, presses keys on its canvas and waits for
 * the state they lead to. Rule tests may instead hold the loop and step the game frame by frame.
 */
public abstract class MidletTest
{
    protected static final int OK    = GameThread.KEY_SOFTKEY1;
    protected static final int BACK  = GameThread.KEY_SOFTKEY2;
    protected static final int UP    = GameThread.REMAPKEY_UP;
    protected static final int DOWN  = GameThread.REMAPKEY_DOWN;
    protected static final int LEFT  = GameThread.REMAPKEY_LEFT;
    protected static final int RIGHT = GameThread.REMAPKEY_RIGHT;

    protected GameMIDlet midlet;
    protected GameThread game;
    protected Frontend frontend;

    /** A phone's first start: a new host with an empty record store. */
    protected void launch()
    {
        start( () -> Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "Rabbit.GameMIDlet" } ) );
    }

    /** A later start after an exit: the same host starts the MIDlet again on its record store. */
    protected void relaunch()
    {
        start( () -> ( (Common) MIDletBridge.getMicroEmulator() ).initMIDlet( true ) );
    }

    /** Starts the MIDlet with the language a new VM has, and waits for its loop. */
    private void start( Runnable host )
    {
        GameThread.language = GameThread.LANGUAGE_EN;
        host.run();
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.cGameThread;
        frontend = game.cFrontend;
        int frames = GameThread.iFrameCount;
        waitFor( "the game loop", () -> GameThread.iFrameCount > frames + 2, 5000 );
    }

    /** Ends the MIDlet as its own exit does, so that the host does not destroy it again later. */
    @After
    public void exitMidlet()
    {
        if ( game != null && game.isThreadActive )
        {
            midlet.mainMenuExit();
        }
    }

    protected static void sleep( long millis )
    {
        try
        {
            Thread.sleep( millis );
        }
        catch ( InterruptedException e )
        {
            throw new RuntimeException( e );
        }
    }

    protected static void waitFor( String what, BooleanSupplier condition, long millis )
    {
        long end = System.currentTimeMillis() + millis;
        while ( !condition.getAsBoolean() )
        {
            assertTrue( "waited for " + what, System.currentTimeMillis() < end );
            sleep( 10 );
        }
    }

    protected void hold( int key )
    {
        game.keyPressed( key );
    }

    protected void release( int key )
    {
        game.keyReleased( key );
    }

    /** Presses and releases a key as a user does, for about three ticks. */
    protected void tap( int key )
    {
        hold( key );
        sleep( 60 );
        release( key );
        sleep( 40 );
    }

    /** Taps a key until the state it leads to; a tap that lands between a read and a release is lost. */
    protected void press( int key, BooleanSupplier until )
    {
        for ( int i = 0; i < 5 && !until.getAsBoolean(); i++ )
        {
            tap( key );
            long end = System.currentTimeMillis() + 300;
            while ( !until.getAsBoolean() && System.currentTimeMillis() < end )
            {
                sleep( 10 );
            }
        }
        assertTrue( "state after key " + key, until.getAsBoolean() );
    }

    protected boolean atMenu( int menu )
    {
        return game.gameState == GameThread.GAMESTATE_FRONTEND && frontend.iFrontendMenu == menu;
    }

    /** From the language screen of a first start, Ok through the copyright pages, fire on the splash. */
    protected void toMainMenu()
    {
        press( OK, () -> atMenu( Frontend.MENU_COPYRIGHT_SCREEN ) );
        press( OK, () -> game.gameState == GameThread.GAMESTATE_SPLASHSCREENS );
        sleep( 100 );
        press( OK, () -> atMenu( Frontend.MENU_MAIN ) );
    }

    /** From the main menu on Play, to the level select and Play on the given level. */
    protected void startLevel( int level )
    {
        press( OK, () -> atMenu( Frontend.MENU_SELECT_LEVEL ) );
        while ( frontend.currentLevel != level )
        {
            int next = ( frontend.currentLevel + 1 ) % 30;
            press( RIGHT, () -> frontend.currentLevel == next );
        }
        press( OK, () -> game.gameState == GameThread.GAMESTATE_GAME );
        Playing playing = game.cWallaceAndGromit.cPlaying;
        waitFor( "the landing", () -> playing.thePlayer != null && playing.thePlayer.getLevelTime() > 0, 5000 );
    }

    /** Builds a level as Play does, with the loop held, so that the test steps its frames. */
    protected Playing holdLoopAndStart( int level )
    {
        launch();
        game.pause();
        sleep( 100 );
        // Sound is PlayTest's to check; here it would only fill the log where there is no sound line.
        GameThread.isSoundEnabled = false;
        frontend.currentLevel = level;
        game.startNewGame();
        game.iFrameTime = GameThread.MILLIS_PER_TICK;
        step( 3000 );
        return game.cWallaceAndGromit.cPlaying;
    }

    /** Runs the held game for the given time, one tick a frame. */
    protected void step( int millis )
    {
        for ( int t = 0; t < millis; t += GameThread.MILLIS_PER_TICK )
        {
            game.cWallaceAndGromit.process( GameThread.MILLIS_PER_TICK );
        }
    }

    /** Holds a direction on the held game until the player heads into the given cell, where he then stops. */
    protected void walkTo( int key, int cell )
    {
        Gromit player = game.cWallaceAndGromit.cPlaying.thePlayer;
        int sign = ( key == RIGHT || key == DOWN ) ? 1 : -1;
        hold( key );
        for ( int t = 0; t < 10000; t += GameThread.MILLIS_PER_TICK )
        {
            int pos = ( key == LEFT || key == RIGHT ) ? player.getPosX() : player.getPosY();
            if ( sign * ( pos - ( ( cell - sign ) << 16 ) ) > 0 )
            {
                break;
            }
            step( GameThread.MILLIS_PER_TICK );
        }
        release( key );
        step( 400 );
    }

    /** Holds a direction on the held game until the push it makes has started. */
    protected void push( int key, BooleanSupplier started )
    {
        hold( key );
        for ( int t = 0; t < 2000 && !started.getAsBoolean(); t += GameThread.MILLIS_PER_TICK )
        {
            step( GameThread.MILLIS_PER_TICK );
        }
        release( key );
        assertTrue( "pushed", started.getAsBoolean() );
    }

    /** The colour of one pixel of an image. */
    protected static int pixel( Image image, int x, int y )
    {
        int[] pixel = new int[1];
        image.getRGB( pixel, 0, 1, x, y, 1, 1 );
        return pixel[0] & 0xFFFFFF;
    }

    /** The pixels of the frontend screen as it draws now. */
    protected int[] frontendScreen()
    {
        int w = game.screenWidth;
        int h = game.screenHeight;
        Image image = Image.createImage( w, h );
        frontend.frontendDraw( image.getGraphics() );
        int[] pixels = new int[w * h];
        image.getRGB( pixels, 0, w, 0, 0, w, h );
        return pixels;
    }
}
