/*
 * Plays level 1 frame by frame with the loop held. A crate is pushed into a row holding TNT, and
 * the blast chains along it. Explosions are also dropped straight onto an enemy and onto the
 * player's cell to see who dies and how the level ends.
 */
package Rabbit.Entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

import Rabbit.MidletTest;
import Rabbit.Playing;

/** Explosions: a crate pushed into TNT sets it off, the blast chains and breaks, and kills in reach. */
public class BlastTest extends MidletTest
{
    @Test
    public void aCratePushedIntoTntChainsThroughTntAndBreaksBouldersAndCrates()
    {
        Playing playing = holdLoopAndStart( 1 );
        Background level = playing.getBackground();
        // Level 1's data has TNT at (6,2), two cells beyond the crate that the push sends sliding.
        assertEquals( Background.TNT, level.getBlockAt( 6, 2 ) );
        walkTo( RIGHT, 3 );
        push( RIGHT, () -> level.getBlockAt( 4, 2 ) != Background.CRATE );
        // Three seconds leave time for the slide, the TNT blast and any blasts it chains into.
        step( 3000 );
        // Cells 4 to 8 of row 2 held the crate, the TNT and what the chain reached; all must be
        // plain ground now.
        for ( int x = 4; x <= 8; x++ )
        {
            assertEquals( "cell " + x + ",2", Background.GROUND, level.getBlockAt( x, 2 ) );
        }
        assertEquals( "crate in the chained blast", Background.GROUND, level.getBlockAt( 8, 3 ) );
        assertFalse( "the player stood outside", playing.isLevelComplete() );
    }

    @Test
    public void aBlastKillsThePlayerAndEnemiesInReach()
    {
        Playing playing = holdLoopAndStart( 1 );
        step( 2000 );
        // Keeps the last harmadillo found among the play objects after two seconds of play.
        Harmadillo enemy = null;
        for ( Enumeration e = playing.getObjects(); e.hasMoreElements(); )
        {
            Object o = e.nextElement();
            if ( o instanceof Harmadillo )
            {
                enemy = (Harmadillo) o;
            }
        }
        // Explosions are added with -1 for the last two arguments, one on the enemy's cell and one
        // on (3,2), where the end reason shows the player is hit.
        playing.addObject( new Explosion( enemy.ix, enemy.iy, -1, -1 ), true );
        playing.addObject( new Explosion( 3, 2, -1, -1 ), true );
        step( 800 );
        assertTrue( enemy.dead );
        assertTrue( playing.isLevelComplete() );
        assertEquals( Playing.END_DEAD, playing.completeReason );
    }
}
