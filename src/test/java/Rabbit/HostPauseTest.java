/*
 * Drives the MIDlet's host notifications by hand. After pauseApp the frame counter stays still
 * until showNotify starts the loop again. A level that is hidden and shown again comes back on the
 * main menu with Continue selected and the game still active, and Ok resumes it.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The host's pause stops the loop; a level that lost the screen comes back to the menu. */
public class HostPauseTest extends MidletTest
{
    @Test
    public void pauseAppStopsTheLoopAndAHiddenLevelReturnsToResume()
    {
        launch();
        midlet.pauseApp();
        // The short sleep lets the frame in progress end, so that the count read next is the one
        // that must stay the same.
        sleep( 100 );
        int frames = GameThread.iFrameCount;
        sleep( 300 );
        assertEquals( frames, GameThread.iFrameCount );
        game.showNotify();
        // More than two frames past the paused count shows that the loop runs again and did not
        // just finish one frame.
        waitFor( "the loop again", () -> GameThread.iFrameCount > frames + 2, 2000 );

        toMainMenu();
        startLevel( 0 );
        game.hideNotify();
        game.showNotify();
        waitFor( "the main menu", () -> atMenu( Frontend.MENU_MAIN ), 2000 );
        assertEquals( Frontend.MENUITEM_GAME_CONTINUE, frontend.iFrontendMenuItem );
        assertTrue( game.isGameActive );
        press( OK, () -> game.gameState == GameThread.GAMESTATE_GAME );
    }
}
