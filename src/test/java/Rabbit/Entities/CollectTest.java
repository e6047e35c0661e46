/*
 * Walks the player through level 0 and level 1 frame by frame. On level 0 the exit does not finish
 * the level while tools remain, and it does once they are all collected. On level 1 a coin takes
 * ten seconds off the level clock, clamped at zero.
 */
package Rabbit.Entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import Rabbit.MidletTest;
import Rabbit.Playing;

/** Collecting: the exit opens only once every tool is collected; a coin takes ten seconds off. */
public class CollectTest extends MidletTest
{
    @Test
    public void theExitStaysShutUntilEveryToolIsCollected()
    {
        // Level 0 starts the player at (2,4). Up to row 3, right to column 6 and down to row 4
        // brings him to the exit's side while two tools are still left.
        Playing playing = holdLoopAndStart( 0 );
        walkTo( UP, 3 );
        walkTo( RIGHT, 6 );
        walkTo( DOWN, 4 );
        assertFalse( "beside the exit with two tools left", playing.isLevelComplete() );
        // Walking left to column 4 picks up the remaining tools, so the tool count drops to zero.
        walkTo( LEFT, 4 );
        assertEquals( 0, playing.thePlayer.getTools() );
        walkTo( RIGHT, 6 );
        assertTrue( playing.isLevelComplete() );
        assertEquals( Playing.END_COMPLETE, playing.completeReason );
    }

    @Test
    public void aCoinTakesTenSecondsOffTheLevelTime()
    {
        Playing playing = holdLoopAndStart( 1 );
        walkTo( DOWN, 4 );
        assertEquals( 0, playing.thePlayer.getTools() );
        // A few seconds of play from the start, so the clock is above zero but below the ten
        // seconds that the coin takes off.
        int before = playing.thePlayer.getLevelTime();
        walkTo( RIGHT, 5 );
        assertEquals( 1, playing.thePlayer.getDiamonds() );
        assertTrue( before > 0 );
        // For example 3000 minus 10000 would be -7000, which the clock holds at 0.
        assertEquals( "clamped at zero", 0, playing.thePlayer.getLevelTime() );
        step( 9000 );
        // The clock goes on from the clamped zero and not from the earlier value.
        assertTrue( playing.thePlayer.getLevelTime() < 9000 );
    }
}
