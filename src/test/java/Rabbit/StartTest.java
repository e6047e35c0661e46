package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The first start. */
public class StartTest extends MidletTest
{
    @Test
    public void firstStartGoesFromLanguageThroughCopyrightAndSplashToMainMenu()
    {
        launch();
        assertSame( game, Display.getDisplay( midlet ).getCurrent() );
        assertTrue( atMenu( Frontend.MENU_LANGUAGE ) );
        // Offsetting TEXT_ENGLISH by the default language index must give the string "English".
        assertEquals( "English", Locale.getString( Locale.TEXT_ENGLISH + GameThread.language ) );

        press( OK, () -> atMenu( Frontend.MENU_COPYRIGHT_SCREEN ) );
        long start = System.currentTimeMillis();
        waitFor( "the splash", () -> game.gameState == GameThread.GAMESTATE_SPLASHSCREENS, 10000 );
        // The splash must come more than 3500 ms after OK: two 2 s pages make 4000 ms, with 500 ms
        // of slack.
        assertTrue( "two pages of 2 s", System.currentTimeMillis() - start > 3500 );
        waitFor( "the main menu", () -> atMenu( Frontend.MENU_MAIN ), 15000 );
        assertEquals( 1, game.cWallaceAndGromit.levelsUnlocked );
        assertEquals( 1, frontend.highestLevel );
    }
}
