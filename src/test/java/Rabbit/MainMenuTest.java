/*
 * Moves over the main menu with Up and Down and then tries Back. Up from Play wraps to the last
 * item and Down from it wraps back to Play, skipping the hidden rows. Back opens the quit
 * question, and Back again returns with Play selected.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Up and down move over the hidden Resume and Abandon rows; Back asks to quit. */
public class MainMenuTest extends MidletTest
{
    @Test
    public void movesSkipTheHiddenResumeAndWrapAndBackAsksToQuit()
    {
        launch();
        toMainMenu();
        // The menu opens on item 1, Play.
        assertEquals( 1, frontend.iFrontendMenuItem );
        press( UP, () -> frontend.iFrontendMenuItem != 1 );
        // Up from Play lands on 5 and not on a hidden row.
        assertEquals( 5, frontend.iFrontendMenuItem );
        press( DOWN, () -> frontend.iFrontendMenuItem != 5 );
        assertEquals( 1, frontend.iFrontendMenuItem );
        // Down from Play reaches items 2 to 5 one by one, in order.
        for ( int item = 2; item <= 5; item++ )
        {
            int next = item;
            press( DOWN, () -> frontend.iFrontendMenuItem == next );
        }

        press( BACK, () -> atMenu( Frontend.MENU_EXIT ) );
        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        assertEquals( 1, frontend.iFrontendMenuItem );
    }
}
