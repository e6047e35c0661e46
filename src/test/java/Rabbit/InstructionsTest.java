/*
 * Opens the instructions from the main menu and counts the pages by comparing drawn frames. Left
 * does nothing on the first page, Right turns until the last page, and Back returns to the menu on
 * the instructions item.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Six pages of icons and wrapped text, turned with left and right. */
public class InstructionsTest extends MidletTest
{
    /** Taps the key up to three times; true once the drawn page differs. */
    private boolean turnsPage( int key )
    {
        // Up to three taps, because a tap can be lost. The page has turned if the drawn frame
        // differs from the one before the first tap.
        int[] before = frontendScreen();
        for ( int i = 0; i < 3; i++ )
        {
            tap( key );
            sleep( 100 );
            if ( !Arrays.equals( before, frontendScreen() ) )
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sixPagesTurnLeftAndRightAndBackReturns()
    {
        launch();
        toMainMenu();
        // Two Downs from Play reach item 3, which opens the instructions.
        press( DOWN, () -> frontend.iFrontendMenuItem == 2 );
        press( DOWN, () -> frontend.iFrontendMenuItem == 3 );
        press( OK, () -> atMenu( Frontend.MENU_INSTRUCTIONS ) );
        assertTrue( "wrapped", frontend.iTextListTotalLines > 1 );

        assertFalse( turnsPage( LEFT ) );
        int pages = 1;
        // Stops when Right no longer changes the page, or at ten as a limit. Six means the last
        // page does not wrap back to the first.
        while ( pages < 10 && turnsPage( RIGHT ) )
        {
            pages++;
        }
        assertEquals( 6, pages );
        assertTrue( turnsPage( LEFT ) );

        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        assertEquals( 3, frontend.iFrontendMenuItem );
    }
}
