package Rabbit.Entities;

import Rabbit.Playing;

/**
 * Base class for a special object that needs to redraw itself 
 */
abstract class AnimatedBlock extends GameObject
{
	/** block shape */
	protected int shape;
	
	/** block layer */
	protected int layer;
	
	/** block X position */
	protected int ix;
	/** block Y position */
	protected int iy;
	
	/** block shape has changed */
	protected boolean changed;


	/**
	 * Create a new animated block
	 * 
	 * @param ix		X position of this block
	 * @param iy		Y position of this block
	 * @param shape		Shape to use to draw the block
	 * @param layer		Layer to render block to
	 */
	public AnimatedBlock(final int ix, final int iy, final int shape, final int layer)
	{
		super();

		this.layer = layer;
		this.shape = shape;
		this.ix = ix;
		this.iy = iy;
		
		// Starts true so the first advance writes this shape into the background layer.
		changed = true;
	}

	/*
	 * @see Rabbit.Entities.GameObject#advance(int, Rabbit.Playing)
	 */
	@Override
	public void advance(final int timeStep, final Playing c)
	{
		// The background is only touched when the shape changed; invalidateBlock then makes the
		// renderer repaint that cell.
		if (changed)
		{
			// block is dead
			if ((getFlags() & DEAD) != 0)
			{
				// remove a block as far as the game is concerned
				if (layer > 0)
				{
					c.getBackground().clearBlockImageAt(ix, iy, layer);
				}
			}
			else
			{
				// change this block as far as the game is concerned
				c.getBackground().setBlockImageAt(ix, iy, layer, shape);
			}
			c.getRender().invalidateBlock(ix, iy);
			
			changed = false;
		}
	}
}
