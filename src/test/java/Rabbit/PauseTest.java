/*
 * Drives level 0 through the pause menu twice. The first pause checks the cursor position and the
 * Resume and Abandon rows, then resumes and checks that the same player object is back, still at
 * its position, and can still move. The second pause chooses the row below Resume, which leads to
 * the level select and clears the player. Each press waits on its condition before the test goes
 * on, so every step sees the state the one before it left.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Rabbit.Entities.Gromit;

import org.junit.Test;

/** Pause opens the main menu with Resume and Abandon; Resume goes on, Abandon ends the level. */
public class PauseTest extends MidletTest
{
    @Test
    public void pauseResumeAndAbandon()
    {
        launch();
        toMainMenu();
        startLevel( 0 );
        Playing playing = game.cWallaceAndGromit.cPlaying;
        Gromit player = playing.thePlayer;
        hold( RIGHT );
        // Positions are 16.16 fixed point, so 3 << 16 = 196608 is three whole units; the test
        // fails if it is not reached within 2000 ms.
        waitFor( "a step", () -> player.getPosX() >= ( 3 << 16 ), 2000 );
        release( RIGHT );
        // The pause lets the player stop after the release, so x read below should not change
        // while the menu is open.
        sleep( 400 );

        int x = player.getPosX();
        press( OK, () -> atMenu( Frontend.MENU_MAIN ) );
        assertEquals( Frontend.MENUITEM_GAME_CONTINUE, frontend.iFrontendMenuItem );
        assertEquals( Locale.TEXT_RESUME, Frontend.Menus[Frontend.MENU_MAIN][0] );
        assertEquals( Locale.TEXT_ABANDON, Frontend.Menus[Frontend.MENU_MAIN][1] );
        press( OK, () -> game.gameState == GameThread.GAMESTATE_GAME );
        assertSame( player, playing.thePlayer );
        // An unchanged position shows the level did not advance while the menu was up.
        assertEquals( x, player.getPosX() );
        hold( RIGHT );
        waitFor( "the next step", () -> player.getPosX() > x, 2000 );
        release( RIGHT );

        press( OK, () -> atMenu( Frontend.MENU_MAIN ) );
        press( DOWN, () -> frontend.iFrontendMenuItem == 1 );
        press( OK, () -> atMenu( Frontend.MENU_SELECT_LEVEL ) );
        // The Playing object read at the start is checked again: Abandon has set its player to
        // null.
        assertNull( playing.thePlayer );
        assertTrue( "Resume hidden (Frontend.MENUITEM_IGNORE)", ( Frontend.Menus[Frontend.MENU_MAIN][0] & 0x2000 ) != 0 );
    }
}
