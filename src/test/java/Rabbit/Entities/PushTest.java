/*
 * Pushes blocks from level 0's open floor with the loop held, one block kind per test. A crate
 * placed next to the player slides until something stops it. A box moves a single cell. A crate
 * pushed against a wall breaks while the wall stays.
 */
package Rabbit.Entities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import Rabbit.MidletTest;
import Rabbit.Playing;

/** Pushing: crates slide until blocked, boxes move one cell, a crate pushed against a block breaks. */
public class PushTest extends MidletTest
{
    /**
     * The level of the current test, set by openFloor before any block is placed.
     */
    private Background level;

    /**
     * Starts level 0, where the player stands at (2,4), so blocks placed next to that cell are in
     * his path.
     */
    private void openFloor()
    {
        Playing playing = holdLoopAndStart( 0 );
        level = playing.getBackground();
    }

    @Test
    public void aCrateSlidesUntilBlocked()
    {
        openFloor();
        level.setBlockAt( 2, 5, Background.CRATE );
        push( DOWN, () -> level.getBlockAt( 2, 5 ) != Background.CRATE );
        step( 2000 );
        // The crate left (2,5) and slid down through rows 5 to 8 until it stopped in row 9.
        for ( int y = 5; y < 9; y++ )
        {
            assertEquals( "row " + y, Background.GROUND, level.getBlockAt( 2, y ) );
        }
        assertEquals( Background.CRATE, level.getBlockAt( 2, 9 ) );
    }

    @Test
    public void aBoxMovesOneCell()
    {
        openFloor();
        level.setBlockAt( 2, 3, Background.BOX );
        push( UP, () -> level.getBlockAt( 2, 3 ) != Background.BOX );
        step( 2000 );
        // The box moved from (2,3) to (2,2) and stopped, leaving (2,1) free.
        assertEquals( Background.BOX, level.getBlockAt( 2, 2 ) );
        assertEquals( Background.GROUND, level.getBlockAt( 2, 1 ) );
        assertEquals( Background.GROUND, level.getBlockAt( 2, 3 ) );
    }

    @Test
    public void aCratePushedAgainstAWallBreaks()
    {
        openFloor();
        level.setBlockAt( 1, 4, Background.CRATE );
        level.setBlockAt( 0, 4, Background.WALL );
        push( LEFT, () -> level.getBlockAt( 1, 4 ) != Background.CRATE );
        step( 1000 );
        assertEquals( Background.GROUND, level.getBlockAt( 1, 4 ) );
        assertEquals( Background.WALL, level.getBlockAt( 0, 4 ) );
        // The broken crate does not move the player: shifting his fixed-point x by 16 still gives
        // column 2.
        assertEquals( 2, game.cWallaceAndGromit.cPlaying.thePlayer.getPosX() >> 16 );
    }
}
