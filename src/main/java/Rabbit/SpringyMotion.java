/*
 * Moves one value as a damped spring in Vector2's 16.16 fixed point. pos is pulled towards center
 * by lambda and slowed by damp, both 16.16. advance takes one step and first saves lastPos, so
 * getMinPos and getMaxPos give the range swept in the last step.
 */
package Rabbit;

class SpringyMotion
{

	private int	pos			= 0;

	private int	lastPos		= 0;

	private int	center		= 0;

	private int	vel			= 0;

	private int	acc			= 0;

	private int	lambda		= (1 << 16);							// acceleration...

	private int	damp		= (1 << 16);							// damping...


	// *********************************************************
	/** pass pos and centre as integers */
	public SpringyMotion(int p, int c, int l, int d)
	{
		pos = lastPos = Vector2.inttofp(p);
		center = Vector2.inttofp(c);

		lambda = l;
		damp = d;
	}

	public int getPos()
	{
		return Vector2.fptoint(pos);
	}

	public int getLastPos()
	{
		return Vector2.fptoint(lastPos);
	}

	public int getMinPos()
	{
		return Math.min(Vector2.fptoint(lastPos), Vector2.fptoint(pos));
	}

	public int getMaxPos()
	{
		return Math.max(Vector2.fptoint(pos), Vector2.fptoint(lastPos));
	}

	public void setCenter(int c)
	{
		center = Vector2.inttofp(c);
	}

	public void setPos(int p)
	{
		pos = Vector2.inttofp(p);
	}

	public void advance(int timeStep)
	{
		lastPos = pos;

		// Seconds times 3 in fixed point: 50 ms gives 3276 * 3 = 9828, about 0.15.
		int t = (Vector2.inttofp(timeStep) / 1000) * 3;

		int x = (center - pos);

		acc = Vector2.fpmul(lambda, x) - Vector2.fpmul(damp, vel);

		pos = pos + Vector2.fpmul(vel, t) + Vector2.fpmul((Vector2.fpmul((acc / 2), t)), t);

		vel += Vector2.fpmul(acc, t);

	}

}
