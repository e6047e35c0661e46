package Rabbit.Entities;

import Rabbit.GameMusic;
import Rabbit.Playing;
import Rabbit.RenderLayer;

/**
 * A block that plays a one-off animation, then turns into ground
 */
class BlockTransition extends AnimatedBlock
{
	/** time per animation frame */
	private static final int ANIM_SPEED = 150;
	/** frames of animation to use */
	private int animFrames;
	
	/** base shape */
	private int baseShape;
	
	/** animation timer */
	private int timer;

	/**
	 * Create a new block transition
	 * 
	 * @param ix		X position of this block
	 * @param iy		Y position of this block
	 * @param shape		Shape to use to draw the block
	 */
	public BlockTransition(final int ix, final int iy, final int shape)
	{
		// Layer 0, so the base advance never clears this image on death.
		super(ix, iy, shape, 0);
		
		timer = 0;
		baseShape = shape;
		// Unknown shapes get 0 frames and finish on the first frame change, after 150 time units.
		switch (shape)
		{
			case Background.IMG_CRUMBLE:
			{
				animFrames = 4;
				break;
			}
			case Background.IMG_CRATESMASH:
			{
				animFrames = 3;
				break;
			}
			default:
			{
				animFrames = 0;
				break;
			}
		}

		setDisplayColour(0xEE4499);
	}
	
	
	/*
	 * @see Rabbit.Entities.GameObject#activation(Rabbit.Playing)
	 */
	public void activation(final Playing c)
	{
		// activation
		boolean sound = true;
		final Background blocks = c.getBackground();
		switch (baseShape)
		{
			case Background.IMG_CRUMBLE:
			{
				// make this a boulder in the background (does not need an instant redraw though)
				blocks.setBlockAt(ix, iy, Background.VIRTUAL_BOULDER);
				break;
			}
			case Background.IMG_CRATESMASH:
			{
				// set the block to the floor almost immediately, for rendering purposes
				layer = 1;
				blocks.setBlockImageAt(ix, iy, 0, Background.IMG_GROUND);
				blocks.setBlockAt(ix, iy, Background.VIRTUAL_CRATE);
				break;
			}
			default:
			{
				// in case the animation wasn't known (shouldn't happen)
				sound = false;
				break;
			}
		}
		// only make a tone if the user can actually see it
		if (sound && c.getRender().IsOnScreenSoundTest(ix, iy))
		{
			GameMusic.Get().Crumble();
		}
			
		// if the image changed
		blocks.updateShadowCaster(ix, iy);

		RenderLayer render = c.getRender();
		render.invalidateBlock(ix, iy);
		render.invalidateBlock(ix + 1, iy);
		render.invalidateBlock(ix, iy + 1);
		render.invalidateBlock(ix + 1, iy + 1);

		// call base operation
		super.activation(c);
	}
	
	/*
	 * @see Rabbit.Entities.GameObject#advance(int, Rabbit.Playing)
	 */
	public void advance(final int timeStep, final Playing c)
	{
		// check if we need to be destroyed
		timer += timeStep;
		// One frame per 150 units. Example: crumble with 4 frames shows frames at 0, 150, 300 and
		// 450, and returns to ground at 600.
		int newShape = baseShape + (timer / ANIM_SPEED);
		if (newShape != shape)
		{
			if (newShape >= (baseShape + animFrames))
			{
				// animation over. return to ground
				final Background blocks = c.getBackground();
				// Set back to GROUND before the shadow is recalculated, because
				// updateShadowReceiver only writes ground cells.
				blocks.setBlockAt(ix, iy, Background.GROUND);
				
				blocks.updateShadowReceiver(ix, iy);
				
				// With DEAD set, the base advance clears layer 1 (crate smash) but leaves layer
				// 0 (crumble).
				changed = true;
				// block is dead
				setFlags(DEAD);
			}
			else
			{
				// change image
				changed = true;
				shape = newShape;
			}
		}

		// call base operation
		super.advance(timeStep, c);
	}
}
