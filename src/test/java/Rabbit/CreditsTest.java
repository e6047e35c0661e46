/*
 * Checks that the credits screen scrolls line by line between its first and last screenful, with
 * the scroll bar's thumb moving from the top to the bottom. Down on the last line must not go
 * further, and Back returns to the main menu on the item that opened the credits.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The credits scroll between their first and last screenful, with the bar's thumb following. */
public class CreditsTest extends MidletTest
{
    /**
     * Reads the colour of one pixel of a freshly drawn frontend frame, two columns in from the
     * right edge where the scroll bar lies, with the alpha byte masked off.
     */
    private int scrollBarAt( int y )
    {
        return frontendScreen()[y * game.screenWidth + game.screenWidth - 2] & 0xFFFFFF;
    }

    @Test
    public void upAndDownScrollWithinTheTextAndBackReturns()
    {
        launch();
        toMainMenu();
        // From Play (item 1), three Downs step over items 2, 3 and 4, so the credits are opened
        // from item 4.
        for ( int item = 2; item <= 4; item++ )
        {
            int next = item;
            press( DOWN, () -> frontend.iFrontendMenuItem == next );
        }
        press( OK, () -> atMenu( Frontend.MENU_CREDITS ) );
        // The highest first line the list can show: for example 20 lines with 8 rows a screen give
        // 12, so the loop below needs 12 Downs.
        int last = frontend.iTextListTotalLines - frontend.numrowsPerScreen;
        assertTrue( "more lines than a screen", last > 0 );
        int thumb = 0x0040A0;
        assertEquals( thumb, scrollBarAt( 1 ) );

        for ( int line = 1; line <= last; line++ )
        {
            int next = line;
            press( DOWN, () -> frontend.iTextListCurrentLine == next );
        }
        // One extra Down on the last screenful must leave the first line where it was.
        tap( DOWN );
        assertEquals( last, frontend.iTextListCurrentLine );
        assertEquals( thumb, scrollBarAt( game.screenHeightUsable - 1 ) );
        assertTrue( thumb != scrollBarAt( 1 ) );
        press( UP, () -> frontend.iTextListCurrentLine == last - 1 );

        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        assertEquals( 4, frontend.iFrontendMenuItem );
    }
}
