/*
 * Runs frontend rules through its own methods rather than the keys. Wrapped text is drawn on a
 * black image and every lit pixel is checked to lie within the given width. The record rule is
 * checked on a first time, a slower time and a faster time. Settings, records and a saved game are
 * written to the record store, overwritten in memory and read back.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Text wrapping, the record rule and the record-store round trips. */
public class FrontendRulesTest extends MidletTest
{
    /** Wraps the text and checks that no drawn pixel lies outside the given width. */
    private int wrap( String text, int width )
    {
        // Lays out the text for the width, then draws it white on a black screen, so any non-black
        // pixel is drawn text.
        frontend.textListCreate( text, width );
        Image image = Image.createImage( game.screenWidth, game.screenHeight );
        Graphics g = image.getGraphics();
        g.setColor( 0 );
        g.fillRect( 0, 0, game.screenWidth, game.screenHeight );
        frontend.textListDraw( g, 0, 0, 0xFFFFFF, false );
        int[] row = new int[game.screenWidth];
        // The text is centred, so the allowed band runs from left to left plus width. For example
        // a centre of 120 and a width of 160 give 38 to 198.
        int left = game.screenCentreX - 2 - width / 2;
        for ( int y = 0; y < game.screenHeight; y++ )
        {
            image.getRGB( row, 0, game.screenWidth, 0, y, game.screenWidth, 1 );
            // The last three columns are left out, where the scroll bar is drawn (the credits test
            // reads it at screenWidth - 2).
            for ( int x = 0; x < game.screenWidth - 3; x++ )
            {
                boolean inside = x >= left && x <= left + width;
                assertTrue( "pixel " + x + "," + y + " outside the width", inside || ( row[x] & 0xFFFFFF ) == 0 );
            }
        }
        return frontend.iTextListTotalLines;
    }

    @Test
    public void textWrapsWithinItsWidthBreaksAtNewlinesAndSplitsLongWords()
    {
        launch();
        // Each newline starts a line. A short line that fits stays one line, and a word longer
        // than the width is split across several lines.
        assertEquals( 3, wrap( "one\ntwo\nthree", 160 ) );
        assertEquals( 1, wrap( "Hello !", 160 ) );
        assertTrue( wrap( Locale.getString( Locale.TEXT_INSTRUCTIONS_LIST + 3 ), 100 ) >= 3 );
        assertTrue( wrap( "Mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm", 60 ) >= 3 );
    }

    @Test
    public void aRecordIsTheFirstCompletionOrAFasterOne()
    {
        launch();
        // The first time for a level is a record. A slower one (6000) is not, and a faster one
        // (4000) is and replaces the stored time.
        assertTrue( frontend.submitLevelTime( 3, 5000, true ) );
        assertFalse( frontend.submitLevelTime( 3, 6000, true ) );
        assertTrue( frontend.submitLevelTime( 3, 4000, true ) );
        assertEquals( 4000, frontend.getRecordTime( 3 ) );
        // A first time of 0 is still a record, and nothing can beat it afterwards.
        assertTrue( frontend.submitLevelTime( 4, 0, true ) );
        assertFalse( frontend.submitLevelTime( 4, 100, true ) );
    }

    @Test
    public void settingsRecordsAndTheSavedGameComeBackFromTheRecordStore()
    {
        launch();
        WallaceAndGromit wg = game.cWallaceAndGromit;
        // Every value saved below differs from its default, so that the reload can be told apart
        // from a reset.
        GameThread.isSoundEnabled = false;
        GameThread.language = GameThread.LANGUAGE_IT;
        wg.unlockLevels( 7 );
        game.isGameActive = true;
        frontend.saveSettings();
        frontend.submitLevelTime( 5, 61234, true );
        long date = frontend.getRecordDate( 5 );
        frontend.saveHiscores();
        wg.gameState = WallaceAndGromit.GAMESTATE_RABBIT_ENDSCREEN;
        wg.levelComplete = true;
        wg.levelTime = 4321;
        frontend.saveGame();

        GameThread.isSoundEnabled = true;
        GameThread.language = GameThread.LANGUAGE_EN;
        wg.levelsUnlocked = 0;
        frontend.highestLevel = 0;
        game.isGameActive = false;
        // A faster time stored after saving changes the record in memory; loading must bring back
        // the saved 61234 and its date.
        frontend.submitLevelTime( 5, 1000, true );
        wg.gameState = WallaceAndGromit.GAMESTATE_PLAY;
        wg.levelComplete = false;
        wg.levelTime = 0;

        frontend.loadSettings();
        frontend.loadHiscores();
        frontend.loadGame();
        assertFalse( GameThread.isSoundEnabled );
        assertEquals( GameThread.LANGUAGE_IT, GameThread.language );
        assertEquals( 7, wg.levelsUnlocked );
        assertEquals( 7, frontend.highestLevel );
        assertTrue( game.isGameActive );
        assertEquals( 61234, frontend.getRecordTime( 5 ) );
        assertEquals( date, frontend.getRecordDate( 5 ) );
        assertTrue( frontend.getRecordSuccess( 5 ) );
        assertEquals( WallaceAndGromit.GAMESTATE_RABBIT_ENDSCREEN, wg.gameState );
        assertTrue( wg.levelComplete );
        assertEquals( 4321, wg.levelTime );
    }
}
