package Rabbit.Entities;

import Rabbit.GameMusic;
import Rabbit.Playing;
import Rabbit.RenderLayer;

////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Gromit.java
 *
 */
public class Gromit extends GameObject
{
	/**
	 * Speed is in 1/65536 block per ms: 65536 / 218 ≈ 300 ms per block.
	 */
	private static final int SPEED       = 218;
	/**
	 * walkTimer wraps at 600 ms, giving walk frames 0..3 at 150 ms each.
	 */
	private static final int WALK_SPEED  = 150;   // Speed of walk cycle for bob animation.
	private static final int DEATH_SPEED = 75;
	private static final int STICKY_TIME = 150;
	private static final int INVULN_TIME = 2000;

	private static final int FLASH_PERIOD    = 150;  // Amount of time for each draw state.
	private static final int COLLECT_TIME    = 1000; // How long an item collection is reported.
	private static final int DIAMOND_BONUS   = 10000;

	/**
	 * One block is 65536 units, so block (3,2) is posX 0x30000, posY 0x20000.
	 */
	private int posX;		// "Exact" position, using 16.16 fixed point.
	private int posY;
	private int velX;
	private int velY;
	private int ix;        // Current position in blocks.
	private int iy;
	private int ixTo;      // Position when motion is complete.
	private int iyTo;
	private int walkTimer = 0;			// Current walking animation time.
	private int faceDir   = MOVING_DOWN;	// Which way Gromit's facing.
	private int state     = MOVING_NONE;	// Current direction of motion.
	private boolean wasMoving = false;
	private boolean justPushed = false;  // Cannot move directly after pushing.
	private int stickyTimer    = 0;      // Time left after moving continuously to simulate glue.
	private int invulnTimer    = 0;      // Time left being invulnerable after activation.
	private boolean invisible  = false;  // Not drawn when invisible.
	private boolean dead       = false;
	private boolean landed     = false;  // Touched down onto level?
	private int deathTimer;
	private int diamonds       = 0;      // Number of gems collected
	private int tools          = 0;      // Number of shinies still to be collected.
	private int diamondTimer   = 0;      // Time left reporting a diamond collection.
	private int toolTimer      = 0;      // Time left reporting a tool collection.
	private int levelTime      = 0;

	public Gromit(int ix, int iy)
	{
		// Misc.
		this.ix = ix;
		this.iy = iy;
		// The target is -1 until the first move starts.
		this.ixTo = -1;
		this.iyTo = -1;
		// Initialise actual position.
		posX = ix << 16;
		posY = iy << 16;
		velX = 0;
		velY = 0;
		setDisplayColour(0xdddddd);
	}

	// Test if walkable block (otherwise we try to push it).
	private boolean canWalkIntoBlock(Playing currentGame, int ix, int iy)
	{
		Background background = currentGame.getBackground();
		int block             = background.getBlockAt(ix, iy);

		return Background.canWalkOver(block);
	}

	// Push moving blocks around.
	private void tryPushBlock(Playing currentGame, int ix, int iy, int moveDir)
	{
		Background background = currentGame.getBackground();
		int block  = background.getBlockAt(ix, iy);
		
		// Push pushable blocks.
		if (block == Background.CRATE || block == Background.BOX)
		{
			int ixTo   = ix + MOVE_X[moveDir];
			int iyTo   = iy + MOVE_Y[moveDir];
			int aTo    = background.getBlockAt(ixTo, iyTo);
			MovingBlock mb = null;

			if (!Background.isSolid(aTo))
			{
				// Create displaced block and add to game list.
				switch (block)
				{
				case Background.CRATE:
					// Cannot move directly after pushing.
					mb = new MovingBlock(ix, iy, moveDir, false);
					justPushed = true;
					stickyTimer = STICKY_TIME;
					break;

				case Background.BOX:
					mb = new MovingBlock(ix, iy, moveDir, true);
					justPushed = true;
					stickyTimer = STICKY_TIME;
					break;
				}

				currentGame.addObject(mb, true);
				GameMusic.Get().CrateSlide();
			}
			else if (aTo == Background.TNT)
			{
				// Pushing into an explosive block sets it off.
				switch (block)
				{
				case Background.CRATE:
					currentGame.addObject(
						new BlockTransition(ix, iy, Background.IMG_CRATESMASH),
						true);
					// Cannot move directly after pushing.
					justPushed = true;
					stickyTimer = STICKY_TIME;
					break;

				case Background.BOX:
					currentGame.addObject(
						new MovingBlock(ix, iy, moveDir, true),
						true);
					justPushed = true;
					stickyTimer = STICKY_TIME;
					break;
				}

				// The pushed block's cell is passed as the ignored block, so the explosion neither
				// images nor damages it.
				currentGame.addObject(
					new Explosion(ixTo, iyTo, ix, iy),
					true);
			}
			else if (block == Background.CRATE)
			{
				// Pushing a crate against any other solid block only starts its crate smash.
				currentGame.addObject(
					new BlockTransition(ix, iy, Background.IMG_CRATESMASH),
					true);
			}
		}
	}

	// Reset level state when Gromit is activated.
	public void activation(Playing currentGame)
	{
		// super.activation is not called, so no render or collide list registration happens here.
		tools     = currentGame.getTotalTools();
		landed    = false;
		// Stays hidden until landing starts the invulnerability flashing.
		invisible = true;
		invulnTimer    = INVULN_TIME;
		levelTime      = 0;
	}

	public void advance(int timeStep, Playing currentGame)
	{
		// Decrement item timer...
		if (toolTimer > 0)
		{
			toolTimer -= timeStep;
			if (toolTimer < 0)
				toolTimer = 0;
		}
		// ...for both types.
		if (diamondTimer > 0)
		{
			diamondTimer -= timeStep;
			if (diamondTimer < 0)
				diamondTimer = 0;
		}

		if (dead)
		{
			// Spins, then dies.
			deathTimer -= timeStep;
			if (deathTimer > 0)
			{
				// The spin cycles the facing every 75 ms as deathTimer falls from 1000, e.g.
				// 900/75 = 12, 12%4 = 0, so MOVING_UP.
				int ang = ((deathTimer / DEATH_SPEED) % 4) + 1;
				if (ang != faceDir)
				{
					currentGame.getRender().invalidateBlock(ix, iy);
					currentGame.getRender().invalidateBlock(ixTo, iyTo);
				}
				faceDir = ang;
			}
			else
			{
				// Dead.
				setFlags(DEAD);
				clearFlags(RENDER);
				currentGame.getRender().invalidateBlock(ix, iy);
				currentGame.getRender().invalidateBlock(ixTo, iyTo);
			}
		}
		else
		{
			// Time the level while playing.
			if (landed && !currentGame.isLevelComplete())
				levelTime += timeStep;

			// Invulnerable for a while after landing.
			if (landed)
			{
				if (invulnTimer > 0)
				{
					invulnTimer -= timeStep;
					// Test flash
					boolean hidden = ((invulnTimer / FLASH_PERIOD) & 1) == 0;
					if (hidden != invisible)
					{
						// Force update
						currentGame.getRender().invalidateBlock(ix, iy);
						currentGame.getRender().invalidateBlock(ixTo, iyTo);
						invisible = hidden;
					}
				}
				else if (invisible)
				{
					// Flashing has finished - ensure visible.
					currentGame.getRender().invalidateBlock(ix, iy);
					currentGame.getRender().invalidateBlock(ixTo, iyTo);
					invisible = false;
				}
			}

			int newDir = MOVING_NONE;
			// Gromit can only walk when landed and not in timing mode or after the level is complete.
			if (landed && !currentGame.isInTimingMode() && !currentGame.isLevelComplete())
				newDir = currentGame.cGameThread.cWallaceAndGromit.currentDirection;

			// walkTimer is 0 when stationary, so standing always shows walk frame 0.
			if (state == MOVING_NONE)
			{
				// Stationary.
				walkTimer = 0;

				// Decrement sticky timer after stopping...
				if (stickyTimer > 0)
				{
					stickyTimer -= timeStep;
					if (stickyTimer <= 0)
					{
						// It can now be pushed again.
						wasMoving = false;
						justPushed = false;
					}
				}

				// Wants to move?
				if (newDir != MOVING_NONE)
				{
					// Turn to face the new direction.
					if (faceDir != newDir)
					{
						currentGame.getRender().invalidateBlock(ix, iy);
						faceDir = newDir;
					}

					// After a push, walking stays blocked until the sticky timer runs out or the
					// direction is released.
					if (canWalkIntoBlock(currentGame, ix + MOVE_X[newDir], iy + MOVE_Y[newDir]) && !justPushed)
					{
						// Can walk.
						state   = newDir;
						velX    = SPEED * MOVE_X[state];
						velY    = SPEED * MOVE_Y[state];
						ixTo = ix + MOVE_X[state];
						iyTo = iy + MOVE_Y[state];
					}
					else
					{
						// Cannot walk, push only if not just moving.
						if (!wasMoving)
							tryPushBlock(currentGame, ix + MOVE_X[newDir], iy + MOVE_Y[newDir], faceDir);
					}
				}
				else
				{
					// At rest and therefore can push again.
					wasMoving = false;
					justPushed = false;
				}
			}
			else
			{
				// Move towards dest.
				posX       += velX * timeStep;
				posY       += velY * timeStep;

				// Invalidate.
				currentGame.getRender().invalidateBlock(ix, iy);
				currentGame.getRender().invalidateBlock(ixTo, iyTo);

				// Walk animation cycle.
				walkTimer  += timeStep;
				walkTimer = (walkTimer) % (WALK_SPEED * 4);
				wasMoving  = true;
				// This is reset on every moving call, so 150 ms must pass after stopping.
				stickyTimer = STICKY_TIME;  // Matching above in tryPushBlock().

				// Reached or passed destination?
				if (((ixTo << 16) - posX) * MOVE_X[state] + ((iyTo << 16) - posY) * MOVE_Y[state] <= 0)
				{
					// New base.
					ix = ixTo;
					iy = iyTo;

					// Continue in the same direction?
					if (newDir == state && canWalkIntoBlock(currentGame, ix + MOVE_X[state], iy + MOVE_Y[state]))
					{
						// posX is kept, so any overshoot carries into the next block without
						// slowing.
						ixTo = ix + MOVE_X[state];
						iyTo = iy + MOVE_Y[state];
					}
					else
					{
						// Exact placement, keeps things tidy.
						posX = ix << 16;
						posY = iy << 16;
						velX = 0;
						velY = 0;
						// Stop.
						state = MOVING_NONE;
					}
				}
				else
				{
					// Reverse direction mid-move, heading back to the previous cell.
					if (newDir == rotDir(state, ANG_PLUS180) && canWalkIntoBlock(currentGame, ix, iy))
					{
						// The former target becomes the base and the old base the new target, so
						// the reached test works on the reversed pair.
						faceDir = rotDir(state, ANG_PLUS180);
						state   = faceDir;
						velX    = SPEED * MOVE_X[state];
						velY    = SPEED * MOVE_Y[state];
						// New base.
						ix = ixTo;
						iy = iyTo;
						// New cell to move towards.
						ixTo = ix + MOVE_X[state];
						iyTo = iy + MOVE_Y[state];
					}
				}
			}

			// Marks Gromit's own damage bit at the exact position on every live call.
			currentGame.getBackground().setDamageSquare(posX, posY, DAMAGE_GROMIT);
		}
	}

	public void render(RenderLayer renderLayer)
	{
		if (!invisible && renderLayer.isPosInvalid(posX, posY))
		{
			// The image index is IMG_GROMIT (64) + (faceDir-1)*4 + walk frame, e.g. facing left at
			// walkTimer 500 gives 64+12+3 = 79.
			renderLayer.paintImage(Background.IMG_GROMIT +
				(faceDir - MOVING_UP) * 4 + (walkTimer / WALK_SPEED),
				posX,
				posY);
		}
	}

	public void collide(Playing currentGame)
	{
		// Only enemy or explosion damage kills, and only after invulnerability ends.
		if (!dead && invulnTimer <= 0 && currentGame.getBackground().testDamageSquare(posX, posY, (byte) (DAMAGE_ENEMY | DAMAGE_EXPLODE), false))
		{
			// Dead
			dead = true;
			deathTimer = 2000 / 2;
			currentGame.levelComplete(false);
		}
	}

	// For enemies picking on Gromit.
	public int getPosX()
	{
		return posX;
	}
	public int getPosY()
	{
		return posY;
	}

	// Ensure Gromit is able to show and move.
	public void landed()
	{
		landed = true;
	}

	public void collectTool()
	{
		toolTimer     = COLLECT_TIME;
		tools--;
		GameMusic.Get().PickupWrench();
	}

	public void collectDiamond()
	{
		// Each diamond takes a bonus off the level time.
		levelTime -= DIAMOND_BONUS;
		diamondTimer  = COLLECT_TIME;
		diamonds++;
		GameMusic.Get().PickupCrystal();
	}

	public int getTools()
	{
		return tools;
	}
	public int getDiamonds()
	{
		return diamonds;
	}

	public boolean getToolCollected()
	{
		return toolTimer > 0;
	}
	public boolean getDiamondCollected()
	{
		return diamondTimer > 0;
	}

	public int getLevelTime()
	{
		// Diamond bonuses may push the time below zero; clamp to 0.
		return (levelTime < 0) ? 0 : levelTime;
	}

	public boolean canRescueArchie()
	{
		// Only once all tools are picked up.
		return tools <= 0;
	}
}

////////////////////////////////////////////////////////////////////////////////////////////////////
