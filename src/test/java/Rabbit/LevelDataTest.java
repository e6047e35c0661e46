/*
 * Reads every level through the frontend and counts its block values. Each level must have the
 * width the frontend reports, exactly one start, exactly one exit and at least one tool.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** levels.dat as getLevel reads it: every level has one start, one exit and its tools. */
public class LevelDataTest extends MidletTest
{
    @Test
    public void everyLevelHoldsOneStartOneExitAndATool()
    {
        launch();
        for ( int i = 0; i < WallaceAndGromit.LEVEL_COUNT; i++ )
        {
            GameLevel level = frontend.getLevel( i );
            assertEquals( frontend.getLevelWidth( i ), level.getWidth() );
            // Blocks are 4-bit values, so 16 counters cover every possible block.
            int[] count = new int[16];
            for ( int y = 0; y < level.getHeight(); y++ )
            {
                for ( int x = 0; x < level.getWidth(); x++ )
                {
                    count[level.getBlock( x, y )]++;
                }
            }
            assertEquals( "starts in level " + i, 1, count[GameLevel.GROMIT] );
            assertEquals( "exits in level " + i, 1, count[GameLevel.ARCHIE] );
            assertTrue( "tools in level " + i, count[GameLevel.TOOL] > 0 );
        }
    }
}
