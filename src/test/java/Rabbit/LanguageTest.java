/*
 * Scrolls the flags on the first start's language screen in both directions and checks the main
 * menu in the chosen language. It then opens the language menu from the main menu and picks
 * another language. Ok there returns to the main menu with the texts in the new language.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The five flags cycle both ways, and Ok puts every menu text in the chosen language. */
public class LanguageTest extends MidletTest
{
    /**
     * Waits until the key has changed the language, then gives the screen 600 ms before the next
     * key.
     */
    private void scroll( int key, int language )
    {
        press( key, () -> GameThread.language == language );
        sleep( 600 );
    }

    private String mainMenuText( int item )
    {
        return Locale.getString( Frontend.Menus[Frontend.MENU_MAIN][item] );
    }

    @Test
    public void flagsCycleAndOkTakesTheLanguageFromBothLanguageScreens()
    {
        launch();
        // The start sets English. Left goes to Italian and Right comes back, so the flags wrap
        // around, and further Rights go through French and German.
        scroll( LEFT, GameThread.LANGUAGE_IT );
        scroll( RIGHT, GameThread.LANGUAGE_EN );
        scroll( RIGHT, GameThread.LANGUAGE_FR );
        scroll( RIGHT, GameThread.LANGUAGE_DE );
        toMainMenu();
        assertEquals( "Spielen", mainMenuText( 1 ) );
        assertEquals( "Deutsch", mainMenuText( 5 ) );

        // Up from Play wraps to item 5, the language row.
        press( UP, () -> frontend.iFrontendMenuItem == 5 );
        press( OK, () -> atMenu( Frontend.MENU_LANGUAGE ) );
        // Right from German goes to Spanish.
        scroll( RIGHT, GameThread.LANGUAGE_ES );
        press( OK, () -> atMenu( Frontend.MENU_MAIN ) );
        assertEquals( 5, frontend.iFrontendMenuItem );
        assertEquals( "Jugar", mainMenuText( 1 ) );
        assertEquals( "Instrucciones", mainMenuText( 3 ) );
        assertEquals( "Español", mainMenuText( 5 ) );
    }
}
