/*
 * Holds a level as a grid of tile codes packed two per byte, row by row, with the high nibble
 * holding the even cell. getBlock unpacks one cell, giving a value from 0 to 15, and the named
 * constants cover the codes 0 to 12.
 */
package Rabbit;

class GameLevel
{
    public static final int GROUND    = 0;
    public static final int BOX       = 1;
    public static final int CRATE     = 2;
    public static final int TNT       = 3;
    public static final int WALL      = 4;
    public static final int BOULDER   = 5;
    public static final int TOOL      = 6;
    public static final int DIAMOND   = 7;
    public static final int ARCHIE    = 8;
    public static final int GROMIT    = 9;
    public static final int HARMADILLO= 10;
    public static final int PENGUIN   = 11;
    public static final int HEDGEHOG  = 12;
    
    private byte[] levelData;
    private int width;
    private int height;
    
    public final int getWidth() { return width; }
    public final int getHeight() { return height; }
    
    public GameLevel( byte[] levelData, int width, int height )
    {
        this.width = width;
        this.height = height;
        this.levelData = levelData;
    }
    
    /**
     * The cells are numbered row-major, so index / 2 picks the byte and the index's low bit picks
     * the nibble. For example, with width 10, cell (3,1) has index 13, which is odd, so the result
     * is the low nibble of byte 6. Coordinates are not range-checked here.
     */
    public int getBlock( int x, int y )
    {
        int index = y*width+x;
        if ( (index & 1) == 0 )
        {
            return (levelData[index>>1]>>4)&0xf;
        }
        else
        {
            return levelData[index>>1]&0xf;
        }
    }
}
