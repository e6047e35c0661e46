/*
 * Opens the level select and reads its preview image pixel by pixel. The selection wraps both ways
 * over the thirty levels. A locked level shows a black preview and Ok does nothing on it, while
 * level 0 starts with the player at (2,4) and two tools to collect.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Previews from levels.dat, all 30 levels in a cycle, Play only on an unlocked level. */
public class LevelSelectTest extends MidletTest
{
    /** The preview's colour of a level cell. */
    private static int cell( int x, int y )
    {
        // The preview draws each level cell 3 pixels wide after a 6-pixel margin, so cell (4,4) is
        // read at pixel (18,18).
        return pixel( ImageBank.Get().GetLevelImage(), x * 3 + 6, y * 3 + 6 );
    }

    @Test
    public void previewsCycleAndPlayStartsOnlyAnUnlockedLevel()
    {
        launch();
        toMainMenu();
        press( OK, () -> atMenu( Frontend.MENU_SELECT_LEVEL ) );
        // Back and Ok again check that the screen can be left and opened a second time.
        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        press( OK, () -> atMenu( Frontend.MENU_SELECT_LEVEL ) );
        assertEquals( 0, frontend.currentLevel );
        assertEquals( 0xFF9988, cell( 4, 4 ) );
        assertEquals( 0x222222, cell( 7, 4 ) );

        // Left from level 0 wraps to the last level, 29, which is still locked on a first start.
        press( LEFT, () -> frontend.currentLevel == 29 );
        sleep( 500 );
        assertEquals( "locked", 0x000000, cell( 0, 0 ) );
        // Ok on a locked level must leave the level select in place.
        tap( OK );
        sleep( 200 );
        assertTrue( atMenu( Frontend.MENU_SELECT_LEVEL ) );

        press( RIGHT, () -> frontend.currentLevel == 0 );
        press( OK, () -> game.gameState == GameThread.GAMESTATE_GAME );
        Playing playing = game.cWallaceAndGromit.cPlaying;
        waitFor( "the player", () -> playing.thePlayer != null, 2000 );
        assertEquals( 2, playing.thePlayer.getPosX() >> 16 );
        assertEquals( 4, playing.thePlayer.getPosY() >> 16 );
        assertEquals( 2, playing.getTotalTools() );
    }
}
