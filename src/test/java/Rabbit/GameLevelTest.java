package Rabbit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level data: blocks packed two a byte, row by row, read as unsigned nibbles. */
public class GameLevelTest
{
    @Test
    public void evenIndexIsTheHighNibbleRowByRowWithoutSign()
    {
        GameLevel level = new GameLevel( new byte[] { (byte) 0x9C, 0x08, (byte) 0xB0 }, 3, 2 );
        int[][] expected = { { 9, 12, 0 }, { 8, 11, 0 } };
        for ( int y = 0; y < 2; y++ )
        {
            for ( int x = 0; x < 3; x++ )
            {
                assertEquals( "block " + x + "," + y, expected[y][x], level.getBlock( x, y ) );
            }
        }
    }
}
