/*
 * Holds right through level 0 until the end screen appears, then checks the completion flag and
 * that the level time is kept as the record. It then waits for the level select, which should have
 * moved to level index 1 with two levels reached, and starts that level with OK.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Reaching the open exit ends the level with its time kept as the record. */
public class WinTest extends MidletTest
{
    @Test
    public void reachingTheExitShowsTheEndScreenThenTheNextUnlockedLevel()
    {
        launch();
        toMainMenu();
        startLevel( 0 );
        WallaceAndGromit wg = game.cWallaceAndGromit;
        hold( RIGHT );
        waitFor( "the end screen", () -> wg.gameState == WallaceAndGromit.GAMESTATE_RABBIT_ENDSCREEN, 8000 );
        release( RIGHT );
        // The record may be written after the end screen appears, so the test waits up to 1000 ms
        // for it.
        waitFor( "the record", () -> frontend.getRecordSuccess( 0 ), 1000 );
        assertTrue( wg.levelComplete );
        assertTrue( wg.levelTime > 0 );
        assertEquals( wg.levelTime, frontend.getRecordTime( 0 ) );

        waitFor( "the level select", () -> atMenu( Frontend.MENU_SELECT_LEVEL ), 10000 );
        // The level select moves onto the newly unlocked level, index 1.
        assertEquals( 1, frontend.currentLevel );
        assertEquals( 2, frontend.highestLevel );
        press( OK, () -> game.gameState == GameThread.GAMESTATE_GAME );
    }
}
