/*
 * Exercises the level grid directly and through a real render. Cells outside the grid read as
 * wall, and a cell's block type is kept apart from its image layers. The damage overlay marks
 * half-block positions by damage type. A boulder's shadows on its neighbours come and go with it.
 */
package Rabbit.Entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import Rabbit.MidletTest;
import Rabbit.RenderLayer;

/** The level's blocks, their image layers, the damage overlay and the shadows. */
public class BackgroundTest extends MidletTest
{
    @Test
    public void outsideIsWallAndTheBlockTypeAndImageLayersAreIndependent()
    {
        // A 4 by 3 grid: x -1 and 4 and y 3 are each one step outside, and all must read as wall.
        Background level = new Background( 4, 3 );
        assertEquals( Background.WALL, level.getBlockAt( -1, 0 ) );
        assertEquals( Background.WALL, level.getBlockAt( 4, 0 ) );
        assertEquals( Background.WALL, level.getBlockAt( 0, 3 ) );

        // Only an image is put on layer 2, and the block type is set after it, so the asserts show
        // that neither write touches the other.
        level.setBlockImageAt( 1, 1, 2, 0x70 );
        level.setBlockAt( 1, 1, Background.CRATE );
        assertEquals( Background.CRATE, level.getBlockAt( 1, 1 ) );
        assertTrue( level.isLayerActiveAt( 1, 1, 2 ) );
        assertFalse( level.isLayerActiveAt( 1, 1, 1 ) );
        level.clearBlockImageAt( 1, 1, 2 );
        assertFalse( level.isLayerActiveAt( 1, 1, 2 ) );
        assertEquals( Background.CRATE, level.getBlockAt( 1, 1 ) );
    }

    @Test
    public void damageMarksTheNearestHalfBlocksByTypeAndClears()
    {
        Background level = new Background( 4, 4 );
        // Positions are 16.16 fixed point: 0x18000 is 1.5 blocks and 0x10000 is 1.0, so the mark
        // lies half a block right of the probe used below.
        level.setDamageSquare( 0x18000, 0x10000, GameObject.DAMAGE_ENEMY );
        assertTrue( level.testDamageSquare( 0x18000, 0x10000, GameObject.DAMAGE_ENEMY, false ) );
        assertFalse( level.testDamageSquare( 0x10000, 0x10000, GameObject.DAMAGE_ENEMY, false ) );
        // With the last argument true the probe also reaches the neighbouring half block, so 1.0
        // now finds the mark set at 1.5 that the false form missed.
        assertTrue( level.testDamageSquare( 0x10000, 0x10000, GameObject.DAMAGE_ENEMY, true ) );
        // The mark is per damage type: an explosion probe does not see enemy damage at the same
        // spot.
        assertFalse( level.testDamageSquare( 0x18000, 0x10000, GameObject.DAMAGE_EXPLODE, true ) );

        // In a 4-wide level with two damage cells a block, x 7 is the last column of row 0.
        level.setDamageAt( 7, 0, GameObject.DAMAGE_GROMIT );
        assertTrue( level.getDamageAt( 7, 0, GameObject.DAMAGE_GROMIT ) );
        assertFalse( level.getDamageAt( 0, 1, GameObject.DAMAGE_GROMIT ) );
        // Column 8, one past the last, must not spill into the start of row 1 as a flat row-by-row
        // index would.
        level.setDamageAt( 8, 0, GameObject.DAMAGE_GROMIT );
        assertFalse( level.getDamageAt( 0, 1, GameObject.DAMAGE_GROMIT ) );

        level.clearDamage();
        assertFalse( level.testDamageSquare( 0x18000, 0x10000, GameObject.DAMAGE_ENEMY, true ) );
    }

    /** The layer 0 image of every cell, as the level draws it. */
    private int[][] groundImages( Background level )
    {
        // Renders the level through a layer that reports every block of every row as needing a
        // redraw, so that each cell is painted, and keeps the first image painted on each cell.
        int w = level.getLevelWidth();
        int h = level.getLevelHeight();
        int[][] images = new int[h][w];
        for ( int[] row : images )
        {
            Arrays.fill( row, -1 );
        }
        level.render( new RenderLayer( game, game.cWallaceAndGromit.cPlaying )
        {
            public long[] getInvalidBlocks()
            {
                // A row mask of -1L has every bit set, so every block of the row counts as
                // invalid.
                long[] all = new long[h];
                Arrays.fill( all, -1L );
                return all;
            }

            public void paintImage( int image, int x, int y )
            {
                // Painting is in fixed point, so shifting by 16 gives the cell. Only the first
                // image is kept, and images painted over it later are ignored.
                if ( images[y >> 16][x >> 16] < 0 )
                {
                    images[y >> 16][x >> 16] = image;
                }
            }
        }, false );
        return images;
    }

    @Test
    public void aBlockShadesItsRightLowerAndDiagonalNeighboursUntilItGoes()
    {
        // The game is launched because activation and the render layer both take the running
        // game's play state.
        launch();
        Background level = new Background( 4, 4 );
        level.setBlockAt( 1, 1, Background.BOULDER );
        // Activation is what works out the shadows here; without it the render below would show
        // the boulder's neighbours as plain ground.
        level.activation( game.cWallaceAndGromit.cPlaying );
        int[][] images = groundImages( level );
        assertEquals( Background.IMG_BOULDER, images[1][1] );
        // The boulder at (1,1) shades its right neighbour (2,1), the cell below (1,2) and the
        // diagonal (2,2). The cell above-right (2,0) and the far corner (3,3) stay plain ground.
        assertEquals( Background.SHADOW_LEFT, images[1][2] );
        assertEquals( Background.SHADOW_TOP, images[2][1] );
        assertEquals( Background.SHADOW_CORNER, images[2][2] );
        assertEquals( Background.IMG_GROUND, images[0][2] );
        assertEquals( Background.IMG_GROUND, images[3][3] );

        // After the block is removed, both shadow updates are called on the changed cell before
        // rendering again. After that the whole 4 by 4 grid must be plain ground.
        level.setBlockAt( 1, 1, Background.GROUND );
        level.updateShadowReceiver( 1, 1 );
        level.updateShadowCaster( 1, 1 );
        images = groundImages( level );
        for ( int y = 0; y < 4; y++ )
        {
            for ( int x = 0; x < 4; x++ )
            {
                assertEquals( "cell " + x + "," + y, Background.IMG_GROUND, images[y][x] );
            }
        }
    }
}
