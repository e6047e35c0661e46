/*
 * Static 16.16 fixed-point helpers that work on magnitudes and restore the sign afterwards.
 */
package Rabbit;

public class Vector2
{

	public static final int inttofp(int p)
	{
		int x = Math.abs(p);

		x = (x << 16);

		return (p < 0 ? -x : x);
	}
	
	public static final int fptoint(int p)
	{
		int x = Math.abs(p);

		x = (x >> 16);

		return (p < 0 ? -x : x);
	}
	
	public static final int fpmul(int a, int b)
	{
		// Each operand drops 8 fraction bits, so the product stays 16.16: 2.0 * 3.0 gives 512 *
		// 768 = 393216, which is 6.0.
		int x = ((Math.abs(a) >> 8) * (Math.abs(b) >> 8));
	
		return ((a ^ b) >= 0 ? x : -x);
	}

}
