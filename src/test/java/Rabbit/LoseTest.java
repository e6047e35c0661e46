package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** An enemy that reaches the player ends the level, back on the same level. */
public class LoseTest extends MidletTest
{
    /**
     * Starts level 2 with no keys held and lets an enemy reach the player. The level ends without
     * completion and without a record, and the level select returns on the same level.
     */
    @Test
    public void anEnemyKillsThePlayerAndTheSameLevelIsOffered()
    {
        launch();
        toMainMenu();
        // Unlocking three levels makes level 2 playable, so Play on it starts the level.
        game.cWallaceAndGromit.unlockLevels( 3 );
        startLevel( 2 );
        WallaceAndGromit wg = game.cWallaceAndGromit;
        // No key is pressed, so up to 15 s are allowed for an enemy to reach the player.
        waitFor( "the end screen", () -> wg.gameState == WallaceAndGromit.GAMESTATE_RABBIT_ENDSCREEN, 15000 );
        assertFalse( wg.levelComplete );
        assertFalse( frontend.getRecordSuccess( 2 ) );

        waitFor( "the level select", () -> atMenu( Frontend.MENU_SELECT_LEVEL ), 10000 );
        assertEquals( 2, frontend.currentLevel );
    }
}
