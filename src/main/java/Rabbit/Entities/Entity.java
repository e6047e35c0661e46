package Rabbit.Entities;

import Rabbit.GameMusic;
import Rabbit.Playing;
import Rabbit.RenderLayer;

/**
 * Base class for a creature that moves around the map block by block
 */
abstract class Entity extends GameObject
{	
   /** active location in fixed-point */
	protected int posX, posY;
	
	/** direction to go to. zero means standing still */
	protected int dir;

	/** speed in fixed-point pixels per millisecond */
	protected int speed;

	/** image to use */
	protected int shape;

	
	/** coordinates of the currently "active" position */
	protected int ix, iy;
	/** currently-alloted block for destination */
	protected int ixTo, iyTo;
	
	/** whether the entity is knocked-down */
	protected boolean dead;
	/**
	 * Remaining death animation time; once it reaches zero the entity is flagged DEAD.
	 */
	protected int deathTimer;
	
	/** time until the next movement direction check */
	protected int evaluateTimer;
	
	/** navigate to the next move for this entity */
	public abstract int evaluate(int timeStep, final Playing c);
	
	/** animate the object */
	public abstract int animate(int timeStep, final Playing c);
	

	/**
	 * Create a new entity
	 * 
	 * @param ix		X position of this entity
	 * @param iy		Y position of this entity
	 * @param speed		Speed traveling across the map in fixed point pixels per millisecond
	 * @param shape		Shape to use to draw the entity
	 */
	public Entity(final int ix, final int iy, final int speed, final int shape)
	{
		super();

		// MOVING_NONE means standing still.
		dir = MOVING_NONE;
		
		// Positions are 16.16 fixed point in block units; ix/iy is the last block reached and
		// ixTo/iyTo is the block being moved to.
		posX = (ix << 16);
		posY = (iy << 16);
		this.ixTo = ix;
		this.ix = ix;
		this.iyTo = iy;
		this.iy = iy;
		
		dead = false;
		deathTimer = 0;
		
		this.speed = speed;
		this.shape = shape;
		
		setDisplayColour(0xFF0000);
	}
	
	/*
	 * @see Rabbit.Entities.GameObject#activation(Rabbit.Playing)
	 */
	public void activation(final Playing c)
	{
		setFlags(COLLIDE);
		
		// stagger the first direction check
		evaluateTimer = (c.getRandom() % 500);

		// flag
		setFlags(RENDER);
		
		// call base operation
		super.activation(c);
	}
	
	/*
	 * @see Rabbit.Entities.GameObject#advance(int, Rabbit.Playing)
	 */
	public void advance(final int timeStep, final Playing c)
	{
		// die off once the level is complete
		if (c.isLevelComplete() && (!dead))
		{
			dead = true;
			// Completing the level kills every entity with a 500-unit death animation.
			deathTimer = 500;
		}


		// act as an individual mover
		if (dead)
		{
			deathTimer -= timeStep;
			if (deathTimer > 0)
			{
				// still dying, setup the animation
				int frame = animate(timeStep, c);
				if (frame != shape)
				{
					c.getRender().invalidatePos(posX, posY);
				}
				// live animation
				shape = frame;
			}
			else
			{
				// DEAD DEAD DEAD!!
				setFlags(DEAD);
				c.getRender().invalidatePos(posX, posY);
			}
		}
		else
		{
			// move along the current direction
			boolean switchPosition = false;
			
			int newPosX = posX;
			int newPosY = posY;
			int newDir = dir;
			if (dir == MOVING_NONE)
			{
				// don't move, always check for options
				if (evaluateTimer <= 0)
				{
					// A standing entity re-runs evaluate every 500 units.
					evaluateTimer = 500;
					switchPosition = true;
				}
				else
				{
					evaluateTimer -= timeStep;
				}
			}
			else
			{
				// shift the direction that the mob is going in
				newPosX += ((MOVE_X[dir]) * (speed * timeStep));
				newPosY += ((MOVE_Y[dir]) * (speed * timeStep));

				// got there yet?
				final int xd = ((ixTo << 16) - newPosX);
				final int yd = ((iyTo << 16) - newPosY);
				// The dot product of the move direction with the remaining distance is zero or
				// negative once the target is reached or passed. The overshoot is kept unless the
				// direction changes.
				if (((MOVE_X[dir] * xd) + (MOVE_Y[dir] * yd)) <= 0)
				{
					// reached the target block
					ix = ixTo;
					iy = iyTo;
					switchPosition = true;
				}
			}
			
			if (switchPosition)
			{
				// attempt to move from this position
				newDir = evaluate(timeStep, c);
				if ((dir != MOVING_NONE) && (newDir != dir))
				{
					// direction changed: snap to the block
					newPosX = (ix << 16);
					newPosY = (iy << 16);
				}
				
				// With newDir 0, the target is the current block.
				ixTo = ix + (MOVE_X[newDir]);
				iyTo = iy + (MOVE_Y[newDir]);
			}
			if ((newDir == MOVING_NONE) && (dir != MOVING_NONE))
			{
				// ensure that the entity checks whether there are any exits out of here
				evaluateTimer = 500;
			}
			
			// move the entity somewhere else if necessary
			int newShape = animate(timeStep, c);
			// Both the old and the new area are invalidated so the sprite's previous spot is
			// repainted too.
			if ((dir != MOVING_NONE) || (newShape != shape))
			{
				c.getRender().invalidatePos(posX, posY);
				posX = newPosX;
				posY = newPosY;
				c.getRender().invalidatePos(posX, posY);
			}
			
			final Background level = c.getBackground();
		
			// Marks DAMAGE_ENEMY under itself every frame. collide only tests DAMAGE_SQUASH and
			// DAMAGE_EXPLODE, so an entity's own marks never kill it.
			level.setDamageSquare(posX, posY, DAMAGE_ENEMY);
					
			// instantly change direction
			dir = newDir;
			
			shape = newShape;
		}
	}

	/*
	 * @see Rabbit.Entities.GameObject#render(Rabbit.RenderLayer)
	 */
	public void render(final RenderLayer render)
	{
		// base sprite is the animation
		if (render.isPosInvalid(posX, posY) && ((getFlags() & DEAD) == 0))
		{
			render.paintImage(shape, posX, posY);
		}
	}
	
	/*
	 * @see Rabbit.Entities.GameObject#collide(Rabbit.Playing)
	 */
	public void collide(final Playing c)
	{
		if (!dead)
		{
			// Dies on DAMAGE_SQUASH or DAMAGE_EXPLODE in any of its four cells, or when its current
			// or target block has turned solid.
			final Background level = c.getBackground();
			// die if hit by damage or standing in a solid block
			if ((level.testDamageSquare(posX, posY, (byte) (DAMAGE_SQUASH | DAMAGE_EXPLODE), true))
				|| (Background.isSolid(level.getBlockAt(ix, iy)))
				|| Background.isSolid(level.getBlockAt(ixTo, iyTo)))
			{
				dead = true;
				deathTimer = 500;
				if (c.getRender().IsOnScreenSoundTest(ix, iy))
				{
					GameMusic.Get().EntityDeathTone();
				}
			}
		}
	}
}
