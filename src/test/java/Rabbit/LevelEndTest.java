/*
 * Plays the last level with the loop held, walking an L-shaped path to its exit. The end screen
 * shows the completion background, and after it the frontend returns with the level select back on
 * the first level.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Winning the last level shows Game Completed, then the level select starts again at level 1. */
public class LevelEndTest extends MidletTest
{
    @Test
    public void theLastLevelWonShowsGameCompletedAndWrapsToTheFirst()
    {
        // Level index 29 is the last of the thirty.
        Playing playing = holdLoopAndStart( 29 );
        game.cWallaceAndGromit.unlockLevels( 30 );
        walkTo( RIGHT, 10 );
        walkTo( DOWN, 10 );
        walkTo( RIGHT, 17 );
        walkTo( DOWN, 17 );
        step( 2000 );
        WallaceAndGromit wg = game.cWallaceAndGromit;
        assertEquals( WallaceAndGromit.GAMESTATE_RABBIT_ENDSCREEN, wg.gameState );

        Image screen = Image.createImage( game.screenWidth, game.screenHeight );
        wg.cRabbit.render( screen.getGraphics() );
        // The end screen is drawn into an image. A pixel near the left edge, halfway down, must be
        // the completion background colour.
        assertEquals( "the completion background", 0x88AADD, pixel( screen, 2, game.screenHeight / 2 ) );

        step( 7000 );
        assertEquals( GameThread.GAMESTATE_FRONTEND, game.gameState );
        assertEquals( 0, frontend.currentLevel );
        // After the last level is won, highestLevel reads 31.
        assertEquals( 31, frontend.highestLevel );
    }
}
