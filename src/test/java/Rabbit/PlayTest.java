/*
 * Starts level 0 with sound on and holds right until the player's tool count falls from 2 to 0,
 * then checks how far the player went and that Archie can now be rescued.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Rabbit.Entities.Gromit;

import org.junit.Test;

/** With sound on, level 1 starts, its intro ends and the player walks, collecting tools. */
public class PlayTest extends MidletTest
{
    @Test
    public void levelOneWithSoundOnLandsAndThePlayerWalksAndCollects()
    {
        launch();
        toMainMenu();
        assertTrue( GameThread.isSoundEnabled );
        startLevel( 0 );
        Gromit player = game.cWallaceAndGromit.cPlaying.thePlayer;
        assertEquals( 2, player.getTools() );

        hold( RIGHT );
        // The wait ends when both tools are collected, not after a fixed distance.
        waitFor( "both tools", () -> player.getTools() == 0, 3000 );
        release( RIGHT );
        // 4 << 16 = 262144, four whole units in 16.16 fixed point.
        assertTrue( player.getPosX() > ( 4 << 16 ) );
        assertTrue( player.canRescueArchie() );
    }
}
