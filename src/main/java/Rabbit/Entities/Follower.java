package Rabbit.Entities;

import Rabbit.Playing;

////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Follower.java
 *
 */
public class Follower extends Entity
{
	/**
	 * Any shape other than IMG_HEDGEHOG is treated as a penguin, even though the original shape is
	 * passed to the superclass.
	 */
	private static final int PENGUIN_SPEED        = 109;
	private static final int PENGUIN_WALK_SPEED   = 150;
	private static final int PENGUIN_DEATH_SPEED  = 75;
	private static final int HEDGEHOG_SPEED       = 65;
	private static final int HEDGEHOG_WALK_SPEED  = 200;
	private static final int HEDGEHOG_DEATH_SPEED = 75;

	private int walkCycleSpeed = PENGUIN_WALK_SPEED;   // Speed of walk cycle for bob animation.
	private int deathAnimSpeed = PENGUIN_DEATH_SPEED;   // Speed of death cycle for bob animation.
	private int walkTimer      = 0;			// Current walking animation time.
	private int faceDir        = MOVING_LEFT;			// Direction to face when breaking/resting.
	private int baseShape;
	private boolean breaking = false;   	// Breaking block?

	public Follower(int ix, int iy, int shape)
	{
		// X, Y, speed, shape
		super(ix, iy, (shape == Background.IMG_HEDGEHOG) ? HEDGEHOG_SPEED : PENGUIN_SPEED, shape);

		switch (shape)
		{
		case Background.IMG_HEDGEHOG:
			baseShape = Background.IMG_HEDGEHOG;
			walkCycleSpeed = HEDGEHOG_WALK_SPEED;
			deathAnimSpeed = HEDGEHOG_DEATH_SPEED;
			break;

		default:
			baseShape = Background.IMG_PENGUIN;
			walkCycleSpeed = PENGUIN_WALK_SPEED;
			deathAnimSpeed = PENGUIN_DEATH_SPEED;
			break;
		}
	}

	// Internal helper method non-negative difference.
	private static final int diff(int x, int y)
	{
		return (x < y) ? y - x : x - y;
	}

	// Give rating for direction to move in. (1 is towards the player, 0 is away, -1 means impossible)
	public int evaluateDir(int move_dir, int block, int player_x, int player_y)
	{
		// Is the direction blocked?
		if (!Background.canEntityWalkOver(block))
		{
			// Can we smash it and go this way?
			if (!(baseShape == Background.IMG_HEDGEHOG && (block == Background.BOULDER || block == Background.CRATE)))
				return -1;
		}

		// Is the direction towards or away from the player?
		if ((diff(ix + MOVE_X[move_dir], player_x) +
			 diff(iy + MOVE_Y[move_dir], player_y)) -
			(diff(ix, player_x) +
			 diff(iy, player_y)) > 0)
		{
			// Moving away, don't like this.
			return 0;
		}

		// Moving towards player.
		return 1;
	}

	// Find best direction to move and go for it.
	public int evaluate(int timeStep, Playing currentGame)
	{
		Background background = currentGame.getBackground();

		// Still breaking?
		if (breaking)
		{
			// Is the block ahead still there?
			int block = background.getBlockAt(ix + MOVE_X[faceDir], iy + MOVE_Y[faceDir]);
			// Waits while the block ahead is BOULDER, CRATE, VIRTUAL_BOULDER or VIRTUAL_CRATE. Any
			// other value ends breaking, and a new direction is chosen in this same call.
			if (block == Background.BOULDER || block == Background.CRATE
				|| block == Background.VIRTUAL_BOULDER || block == Background.VIRTUAL_CRATE)
				return MOVING_NONE; // Yes, keep waiting
			else
				breaking = false; // No, continue to find best way...
		}

		// Get player block location, and occasionally ignore the current direction bonus.
		int player_x = currentGame.getPlayer().getPosX() >> 16;
		int player_y = currentGame.getPlayer().getPosY() >> 16;
		// The current-direction bonus is dropped when the low random byte is 251..255, about 5
		// calls in 256.
		int offset   = (((currentGame.getRandom() & (256 - 1)) > 250) ? 1 : 0);

		// highest scoring:
		int best_score = 0;
		// Ratings of -1 never pass the >= 0 test, so if every direction is blocked, best_dir stays
		// 0 (MOVING_NONE). Ties go to the later direction; with all ratings 0, MOVING_LEFT wins.
		int best_dir   = 0;
		int best_tile  = Background.BOULDER;

		// Find best direction.
		for (int move_dir = MOVING_UP; move_dir <= MOVING_LEFT; move_dir++)
		{
			int block = background.getBlockAt(ix + MOVE_X[move_dir], iy + MOVE_Y[move_dir]);
			int rating = evaluateDir(move_dir, block, player_x, player_y);

			// If previous direction and head approximately in right direction then slightly favour it over other walkdirs.
			if (dir == move_dir && offset == 0 && rating > 0)
				rating++;

			// Local maximisation algorithm
			if (rating >= best_score)
			{
				// breaking is rewritten on every new best, so it only reflects the finally chosen
				// direction.
				breaking   = (block == Background.BOULDER || block == Background.CRATE);
				best_tile  = block;
				best_score = rating;
				best_dir   = move_dir;
			}
		}

		// If breaking then face the block, start breaking it and stay put.
		if (breaking)
		{
			faceDir = best_dir;
			int transitionType = Background.IMG_CRUMBLE;
			if (best_tile == Background.CRATE)
				transitionType = Background.IMG_CRATESMASH;
			currentGame.addObject(
				new BlockTransition(ix + MOVE_X[faceDir], iy + MOVE_Y[faceDir], transitionType),
				true);
			// The follower stays put while the transition runs. Later calls wait in the breaking
			// check above.
			best_dir = MOVING_NONE;
		}

		return best_dir;
	}

	public int animate(int timeStep, Playing currentGame)
	{
		// While alive the shape is base + (faceDir-1)*2 + walk frame 0/1. Penguins keep cycling
		// when stopped; hedgehogs freeze. Breaking cycles at double speed.
		int animation = baseShape;

		if (dead)
		{
			// Dying.
			walkTimer = (walkTimer + timeStep) % (deathAnimSpeed * 4);
			// Death uses every second shape: base, +2, +4, +6. E.g. timer 160 with speed 75 gives
			// 160/75 = 2, so base+4.
			animation += (walkTimer / deathAnimSpeed) * 2;
		}
		else
		{
			// Moving?
			if (breaking)
			{
				// Breaking, run on the spot.
				walkTimer = (walkTimer + timeStep * 2) % (walkCycleSpeed * 2);
			}
			else
			{
				// Walking or stopped?
				if (dir != MOVING_NONE || baseShape == Background.IMG_PENGUIN)
				{
					// Walking.
					walkTimer = (walkTimer + timeStep) % (walkCycleSpeed * 2);

					// Moving?
					if (dir != MOVING_NONE)
					{
						// Face the direction of travel.
						faceDir = dir;
					}
				}
			}

			// Convert direction to walkcycle offset.
			animation += (faceDir - MOVING_UP) * 2 + (walkTimer / walkCycleSpeed);
		}

		return animation;
	}
}

////////////////////////////////////////////////////////////////////////////////////////////////////
