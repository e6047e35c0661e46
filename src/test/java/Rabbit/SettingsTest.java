/*
 * Opens the options menu from main menu row 2 and toggles the Sound row with OK. After each press
 * it checks that both the row's label and GameThread.isSoundEnabled have changed. Back then
 * returns to the main menu with row 2 still selected.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Sound row under its header toggles On and Off; Back returns to Settings. */
public class SettingsTest extends MidletTest
{
    private short soundRow()
    {
        // Returns the text id shown in the Sound row, TEXT_ON or TEXT_OFF.
        return Frontend.Menus[Frontend.MENU_OPTIONS][Frontend.MENUITEM_SETTINGS_SOUND];
    }

    @Test
    public void okTogglesSoundAndBackReturns()
    {
        launch();
        toMainMenu();
        press( DOWN, () -> frontend.iFrontendMenuItem == 2 );
        press( OK, () -> atMenu( Frontend.MENU_OPTIONS ) );
        assertEquals( Frontend.MENUITEM_SETTINGS_SOUND, frontend.iFrontendMenuItem );
        // Row 0 carries the header flag, and the cursor starts on the Sound row below it.
        assertTrue( ( Frontend.Menus[Frontend.MENU_OPTIONS][0] & Frontend.MENUITEM_HEADER ) != 0 );
        assertEquals( Locale.TEXT_ON, soundRow() );

        press( OK, () -> soundRow() == Locale.TEXT_OFF );
        assertFalse( GameThread.isSoundEnabled );
        // The condition is always true, so the press returns at once; the next line checks that UP
        // did not move the cursor onto the header.
        press( UP, () -> true );
        assertEquals( Frontend.MENUITEM_SETTINGS_SOUND, frontend.iFrontendMenuItem );
        press( OK, () -> soundRow() == Locale.TEXT_ON );
        assertTrue( GameThread.isSoundEnabled );

        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        assertEquals( 2, frontend.iFrontendMenuItem );
    }
}
