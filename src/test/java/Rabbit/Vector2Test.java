package Rabbit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 16.16 fixed point: conversions keep the sign and truncate toward zero; products keep the sign. */
public class Vector2Test
{
    @Test
    public void conversionsAndProductsKeepTheSign()
    {
        assertEquals( -3 << 16, Vector2.inttofp( -3 ) );
        assertEquals( 1, Vector2.fptoint( 98304 ) );
        assertEquals( -1, Vector2.fptoint( -98304 ) );
        assertEquals( -3 << 16, Vector2.fpmul( 3 << 15, -2 << 16 ) );
        assertEquals( 3 << 16, Vector2.fpmul( -3 << 15, -2 << 16 ) );
        assertEquals( 1 << 14, Vector2.fpmul( 1 << 15, 1 << 15 ) );
    }
}
