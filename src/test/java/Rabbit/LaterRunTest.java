/*
 * Picks French on a first start and exits through the quit menu, which saves the settings. Then it
 * starts the MIDlet again on the same record store and checks that the start goes straight to the
 * splash screen in French.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A later start reads the settings back and skips the language screen. */
public class LaterRunTest extends MidletTest
{
    @Test
    public void laterStartShowsSplashInTheSavedLanguageAndFireSkipsIt()
    {
        launch();
        press( RIGHT, () -> GameThread.language == GameThread.LANGUAGE_FR );
        sleep( 600 );
        toMainMenu();
        press( BACK, () -> atMenu( Frontend.MENU_EXIT ) );
        // Ok on the quit screen saves the settings and ends the MIDlet; the loop flag going false
        // shows the exit has finished.
        press( OK, () -> !game.isThreadActive );

        // The same host and record store, so the settings saved above are read at start-up.
        relaunch();
        assertEquals( GameThread.GAMESTATE_SPLASHSCREENS, game.gameState );
        assertEquals( GameThread.LANGUAGE_FR, GameThread.language );
        sleep( 100 );
        press( OK, () -> atMenu( Frontend.MENU_MAIN ) );
        assertEquals( "Jouer", Locale.getString( Frontend.Menus[Frontend.MENU_MAIN][Frontend.MENUITEM_MAIN_GAME + 1] ) );
    }
}
