/*
 * Checks the enemies' moves from two sides. Direction ratings and wall-following are checked on
 * objects built by hand, and smashing and squashing are checked in level 2 stepped frame by frame.
 * A follower rates a direction by its block and by whether it leads toward the player. Only
 * hedgehogs may go through boulders and crates, a harmadillo keeps to its wall, and a crate
 * sliding onto an enemy kills it.
 */
package Rabbit.Entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

import Rabbit.MidletTest;
import Rabbit.Playing;

/** The enemies' moves: followers head for the player, hedgehogs smash through, harmadillos follow walls. */
public class EnemyTest extends MidletTest
{
    /**
     * Scans the play objects for a follower standing on the given cell, and returns null if none
     * is there.
     */
    private static Follower followerAt( Playing playing, int x, int y )
    {
        for ( Enumeration e = playing.getObjects(); e.hasMoreElements(); )
        {
            Object o = e.nextElement();
            if ( o instanceof Follower && ( (Follower) o ).ix == x && ( (Follower) o ).iy == y )
            {
                return (Follower) o;
            }
        }
        return null;
    }

    @Test
    public void followersRateMovesTowardThePlayerAndOnlyHedgehogsSmash()
    {
        Follower hedgehog = new Follower( 5, 5, Background.IMG_HEDGEHOG );
        Follower penguin = new Follower( 5, 5, Background.IMG_PENGUIN );
        // With the last two arguments as (0,5), on the follower's row to its left, moving left
        // onto ground rates 1, moving right rates 0 and a boulder in the way rates -1.
        assertEquals( 1, penguin.evaluateDir( GameObject.MOVING_LEFT, Background.GROUND, 0, 5 ) );
        assertEquals( 0, penguin.evaluateDir( GameObject.MOVING_RIGHT, Background.GROUND, 0, 5 ) );
        assertEquals( -1, penguin.evaluateDir( GameObject.MOVING_LEFT, Background.BOULDER, 0, 5 ) );
        // A hedgehog rates boulders and crates like open ground, because it can smash them. A wall
        // still rates -1.
        assertEquals( 1, hedgehog.evaluateDir( GameObject.MOVING_LEFT, Background.BOULDER, 0, 5 ) );
        assertEquals( 1, hedgehog.evaluateDir( GameObject.MOVING_LEFT, Background.CRATE, 0, 5 ) );
        assertEquals( -1, hedgehog.evaluateDir( GameObject.MOVING_LEFT, Background.WALL, 0, 5 ) );
    }

    @Test
    public void aHedgehogBreaksTheBoulderOnItsWay()
    {
        Playing playing = holdLoopAndStart( 2 );
        Background level = playing.getBackground();
        assertEquals( Background.BOULDER, level.getBlockAt( 5, 5 ) );
        // Steps up to four seconds in 20 ms frames and stops as soon as the boulder at (5,5) is
        // gone.
        for ( int t = 0; t < 4000 && level.getBlockAt( 5, 5 ) != Background.GROUND; t += 20 )
        {
            step( 20 );
        }
        assertEquals( Background.GROUND, level.getBlockAt( 5, 5 ) );
    }

    @Test
    public void aSlidingCrateSquashesAnEnemy()
    {
        Playing playing = holdLoopAndStart( 2 );
        // After the three seconds of start-up the penguin may already have moved one cell down, so
        // both cells are tried.
        Follower penguin = followerAt( playing, 2, 6 );
        if ( penguin == null )
        {
            penguin = followerAt( playing, 2, 7 );
        }
        Background level = playing.getBackground();
        // A crate is put in the player's way down, in the penguin's column, so that the push sends
        // it sliding onto the penguin.
        level.setBlockAt( 2, 3, Background.CRATE );
        push( DOWN, () -> level.getBlockAt( 2, 3 ) != Background.CRATE );
        step( 1500 );
        assertTrue( penguin.dead );
        assertFalse( playing.isLevelComplete() );
    }

    @Test
    public void aHarmadilloKeepsToItsWallAndTurnsBackInADeadEnd()
    {
        launch();
        Playing playing = game.cWallaceAndGromit.cPlaying;
        // A 3 by 4 level set straight on the play state, which evaluate reads. Walls on both sides
        // of column 1 at rows 1 and 2, and on (1,0), make a corridor closed at the top.
        playing.theBackground = new Background( 3, 4 );
        playing.theBackground.setBlockAt( 0, 1, Background.WALL );
        playing.theBackground.setBlockAt( 0, 2, Background.WALL );
        playing.theBackground.setBlockAt( 2, 1, Background.WALL );
        playing.theBackground.setBlockAt( 2, 2, Background.WALL );
        playing.theBackground.setBlockAt( 1, 0, Background.WALL );
        Harmadillo harmadillo = new Harmadillo( 1, 2 );
        harmadillo.dir = GameObject.MOVING_UP;
        // From (1,2) heading up, the cell ahead is open and both sides are wall, so the harmadillo
        // keeps going up.
        assertEquals( GameObject.MOVING_UP, harmadillo.evaluate( 20, playing ) );
        harmadillo = new Harmadillo( 1, 1 );
        harmadillo.dir = GameObject.MOVING_UP;
        // From (1,1) the cell ahead, (1,0), is wall as well as both sides, so the only way left is
        // back down.
        assertEquals( GameObject.MOVING_DOWN, harmadillo.evaluate( 20, playing ) );
    }
}
