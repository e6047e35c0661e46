package Rabbit.Entities;

import Rabbit.Playing;

/**
 * A type of object that will animate itself at random times
 */
public class Collectable extends AnimatedBlock
{
	/** image to use */
	private int baseShape;
	
	/** animation timer */
	private int timer;
	private int animFrames, animSpeed;
	
	/** whether an animation is running */
	private boolean animating;
	private boolean loop;
	private int timeToAnimate;
	

	/**
	 * Create a new collectable block object
	 * 
	 * @param ix		X position of this block
	 * @param iy		Y position of this block
	 * @param shape		Shape to use to draw the block
	 */
	public Collectable(final int ix, final int iy, final int shape)
	{
		// Drawn in layer 1, above the ground and shadow in layer 0.
		super(ix, iy, shape, 1);
		
		timer = 0;
		animFrames = 3;
		animSpeed = 600;
		animating = false;
		loop = false;
		timeToAnimate = 0;
		baseShape = shape;
		
		// determine animation to use
		switch (shape)
		{
			case Background.IMG_DIAMOND:
			{
				// diamonds animate continuously
				animFrames = 5;
				animating = true;
				// Speed of 100..119 by position, so neighbouring diamonds drift out of step.
				animSpeed = 100 + ((ix + iy) % 20);
				loop = true;
				break;
			}
			default:
			{
				break;
			}
		}
		
		
		setDisplayColour(0xFFFF00);
	}
	
	
	/*
	 * @see Rabbit.Entities.GameObject#activation(Rabbit.Playing)
	 */
	public void activation(final Playing c)
	{
		// set our next animation time
		// 750 + (0..4095)
		timeToAnimate = (750 + (c.getRandom() & 0xFFF));

		// flag
		setFlags(COLLIDE);
		
		// call base operation
		super.activation(c);
	}
	
	/*
	 * @see Rabbit.Entities.GameObject#advance(int, Rabbit.Playing)
	 */
	public void advance(final int timeStep, final Playing c)
	{
		// Non-looping shapes wait timeToAnimate, then play once. Diamonds start animating and loop
		// forever.
		if (!animating)
		{
			// check if an animation needs to occur
			timeToAnimate -= timeStep;
			if (timeToAnimate <= 0)
			{
				// set new animation time and launch an animation
				timeToAnimate = (750 + (c.getRandom() & 0xFFF));
				animating = true;
				timer = 0;
			}
		}
		else
		{
			// animating
			timer += timeStep;
			int newShape = baseShape + (timer / animSpeed);
			if (newShape != shape)
			{
				changed = true;
				if (newShape >= (baseShape + animFrames))
				{
					shape = baseShape;
					
					if (loop)
					{
						// Subtracting a whole cycle keeps the remainder, so timing does not drift.
						// Example: speed 100, 5 frames, timer 530 becomes 30.
						timer -= animSpeed * animFrames;
					}
					else
					{
						animating = false;
					}
				}
				else
				{
					// change image
					shape = newShape;
				}
			}
		}

		// call base operation
		super.advance(timeStep, c);
	}

	/*
	 * @see Rabbit.Entities.GameObject#collide(Rabbit.Playing)
	 */
	public void collide(Playing c)
	{
		// ix and iy are doubled into damage cells; all four cells under the block need
		// DAMAGE_GROMIT before it counts as collected.
		Background blocks = c.getBackground();

		// collected once Gromit's damage covers the whole block
		if ((blocks.testDamageSquareQuick(ix * 2, iy * 2, DAMAGE_GROMIT, false)))
		{
			Gromit player = c.getPlayer();
			if (baseShape == Background.IMG_DIAMOND)
			{
				player.collectDiamond();
			}
			else if (baseShape == Background.IMG_TOOL)
			{
				player.collectTool();
			}
			blocks.setBlockAt(ix, iy, Background.GROUND);
			// remove animation
			blocks.clearBlockImageAt(ix, iy, 1);
			c.getRender().invalidateBlock(ix, iy);
			
			// block is dead
			setFlags(DEAD);
		}
	}
}
