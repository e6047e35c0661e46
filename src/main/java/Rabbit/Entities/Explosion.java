package Rabbit.Entities;

import Rabbit.GameMusic;
import Rabbit.Playing;
import Rabbit.RenderLayer;

////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Explosion.java
 *
 *
 */
class Explosion extends GameObject
{
	/**
	 * Each frame lasts 75 ms. The frame counter runs to 10, so an explosion lives about 750 ms
	 * before it is marked DEAD.
	 */
	private static final int ANIM_SPEED  = 75;  // Milliseconds per frame.
	private static final int ANIM_FRAMES = 5;   // Number of animation frames.

	private byte frame = 0;						// Animation frame index.

	private int ix, iy;             			// Block this explosion is currently on.
	private int ixIgnore, iyIgnore;				// Block this explosion was started from.
	private int timer            = 0;           // Time since start.
	private Background background = null;
	/**
	 * Bits run row by row from the top-left: 0x01 (ix-1,iy-1), 0x02 (ix,iy-1), 0x04 (ix+1,iy-1),
	 * 0x08 (ix-1,iy), 0x10 centre, 0x20 (ix+1,iy), 0x40 (ix-1,iy+1), 0x80 (ix,iy+1), 0x100
	 * (ix+1,iy+1). A block whose bit is clear never gets an image set or cleared.
	 */
	private int renderFlags      = 0;			// One bit per block of the 3x3 area showing the explosion image.

	public Explosion(int ix, int iy, int ixIgnore, int iyIgnore)
	{
		this.ix       = ix;
		this.iy       = iy;
		this.ixIgnore = ixIgnore;
		this.iyIgnore = iyIgnore;
		setDisplayColour(0xff5500);
	}

	// Set block to empty and show the first frame of the explosion image.
	public void activation(Playing currentGame)
	{
		// The sound plays only when the centre block passes the on-screen test.
		if (currentGame.getRender().IsOnScreenSoundTest(ix, iy))
			GameMusic.Get().Explosion();

		Background background = currentGame.getBackground();
		// The centre is emptied first, so the allowsExplosion check below sees the emptied block,
		// not the original one.
		background.setBlockAt(ix, iy, Background.GROUND);
		background.updateShadowReceiver(ix, iy);
		background.updateShadowCaster(ix, iy);
		RenderLayer render = currentGame.getRender();
		render.invalidateBlock(ix,     iy);
		render.invalidateBlock(ix + 1, iy);
		render.invalidateBlock(ix,     iy + 1);
		render.invalidateBlock(ix + 1, iy + 1);

		// Only show the explosion on a square that is not ignored and has no active layer 2.
		if (Background.allowsExplosion(background.getBlockAt(ix, iy)) &&
			!background.isLayerActiveAt(ix, iy, 2) &&
			(ixIgnore != ix || iyIgnore != iy))
			renderFlags |= 0x10;

		// Step 0 shows the first image only if the centre bit was set above.
		advanceExplosionImage(background, ix, iy, 0x10, 0);

		super.activation(currentGame);
	}

	// Explode square at (x,y).
	private void explodeBlockAt(Playing currentGame, int x, int y, int flag)
	{
		// Don't explode square ignored...
		if (x == ixIgnore && y == iyIgnore)
			return;

		// The render bit is decided from the block as it is before this explosion changes it.
		Background background = currentGame.getBackground();

		// Don't render if layer 2 is active on the square.
		if (Background.allowsExplosion(background.getBlockAt(x, y)) && !background.isLayerActiveAt(x, y, 2))
			renderFlags |= flag;

		// BOULDER and CRATE start a block transition and TNT chains a new explosion. The chained
		// explosion inherits the same ignored block, so the starting block stays untouched
		// throughout the chain.
		switch (background.getBlockAt(x, y))
		{
		case Background.BOULDER:
			currentGame.addObject(
				new BlockTransition(x, y, Background.IMG_CRUMBLE),
				true);
			break;
		case Background.TNT:
			// Chain reaction A-OK!
			currentGame.addObject(
				new Explosion(x, y, ixIgnore, iyIgnore),
				true);
			break;

		case Background.CRATE:
			currentGame.addObject(
				new BlockTransition(x, y, Background.IMG_CRATESMASH),
				true);
			break;
		}
	}

	// Advance explosion animation of block at (x,y).
	private final void advanceExplosionImage(Background background, int x, int y, int flag, int step)
	{
		// Only render explosion frame if not ignored.
		if ((renderFlags & flag) != 0)
		{
			// Steps 0 to 4 show images IMG_EXPLOSION to IMG_EXPLOSION + 4. Step 5 (ANIM_FRAMES)
			// clears the layer 2 image again.
			if (step >= ANIM_FRAMES)
				background.clearBlockImageAt(x, y, 2);
			else
				background.setBlockImageAt(x, y, 2, Background.IMG_EXPLOSION + step);
		}
	}

	// Apply explosion damage to the four damage cells of block at (x,y).
	private void setDamage(Background background, int x, int y)
	{
		// Each block covers 2x2 damage cells, e.g. block (3,4) marks cells (6,8), (7,8), (6,9) and
		// (7,9).
		if (x == ixIgnore && y == iyIgnore)
			return;

		background.setDamageAt(x * 2,     y * 2,     DAMAGE_EXPLODE);
		background.setDamageAt(x * 2 + 1, y * 2,     DAMAGE_EXPLODE);
		background.setDamageAt(x * 2,     y * 2 + 1, DAMAGE_EXPLODE);
		background.setDamageAt(x * 2 + 1, y * 2 + 1, DAMAGE_EXPLODE);
	}

	// Advance explosion animation and propagate waves.
	public void advance(int timeStep, Playing currentGame)
	{
		// The damage below is reapplied on every call, not only on frame changes. Each outer block
		// is damaged for four frames starting when it explodes, and the centre for frames 0 to 7.
		timer += timeStep;

		RenderLayer render      = currentGame.getRender();
		Background  background = currentGame.getBackground();

		// Advance frame.
		if ((byte) (timer / ANIM_SPEED) > frame)
		{
			// Only one frame advances per call. After a long timeStep the animation lags the timer
			// and catches up one frame per call.
			frame++;

			// DEAD is set at frame 10, but the switch still runs case 10 in the same call, so the
			// last images are cleared.
			if (frame >= 10)
			{
				// Animation complete.
				setFlags(DEAD);
			}

			// The wave runs diagonally from bottom-left (frame 1) to top-right (frame 5). Each
			// outer block steps 0..5 on consecutive frames, e.g. (ix-1,iy+1) shows step 0 at frame
			// 1 and clears at frame 6. The centre steps only on even frames, finishing at 10.
			switch (frame)
			{
			case 1:
				explodeBlockAt(currentGame, ix - 1, iy + 1, 0x40);
				advanceExplosionImage(background, ix - 1, iy + 1, 0x40, 0);
				break;

			case 2:
				advanceExplosionImage(background, ix, iy, 0x10, 1);
				explodeBlockAt(currentGame, ix - 1, iy, 0x08);
				advanceExplosionImage(background, ix - 1, iy, 0x08, 0);
				explodeBlockAt(currentGame, ix, iy + 1, 0x80);
				advanceExplosionImage(background, ix, iy + 1, 0x80, 0);
				advanceExplosionImage(background, ix - 1, iy + 1, 0x40, 1);
				break;

			case 3:
				explodeBlockAt(currentGame, ix - 1, iy - 1, 0x01);
				advanceExplosionImage(background, ix - 1, iy - 1, 0x01, 0);
				explodeBlockAt(currentGame, ix + 1, iy + 1, 0x100);
				advanceExplosionImage(background, ix + 1, iy + 1, 0x100, 0);
				advanceExplosionImage(background, ix - 1, iy + 1, 0x40, 2);
				advanceExplosionImage(background, ix - 1, iy,     0x08, 1);
				advanceExplosionImage(background, ix,     iy + 1, 0x80, 1);
				break;

			case 4:
				advanceExplosionImage(background, ix, iy, 0x10, 2);
				explodeBlockAt(currentGame, ix, iy - 1, 0x02);
				advanceExplosionImage(background, ix, iy - 1, 0x02, 0);
				explodeBlockAt(currentGame, ix + 1, iy, 0x20);
				advanceExplosionImage(background, ix + 1, iy, 0x20, 0);
				advanceExplosionImage(background, ix - 1, iy + 1, 0x40, 3);
				advanceExplosionImage(background, ix - 1, iy,     0x08, 2);
				advanceExplosionImage(background, ix,     iy + 1, 0x80, 2);
				advanceExplosionImage(background, ix - 1, iy - 1, 0x01, 1);
				advanceExplosionImage(background, ix + 1, iy + 1, 0x100, 1);
				break;

			case 5:
				explodeBlockAt(currentGame, ix + 1, iy - 1, 0x04);
				advanceExplosionImage(background, ix + 1, iy - 1, 0x04, 0);
				advanceExplosionImage(background, ix - 1, iy + 1, 0x40, 4);
				advanceExplosionImage(background, ix - 1, iy,     0x08, 3);
				advanceExplosionImage(background, ix,     iy + 1, 0x80, 3);
				advanceExplosionImage(background, ix - 1, iy - 1, 0x01, 2);
				advanceExplosionImage(background, ix + 1, iy + 1, 0x100, 2);
				advanceExplosionImage(background, ix,     iy - 1, 0x02, 1);
				advanceExplosionImage(background, ix + 1, iy,     0x20, 1);
				break;

			case 6:
				advanceExplosionImage(background, ix, iy, 0x10, 3);
				advanceExplosionImage(background, ix - 1, iy + 1, 0x40, 5);
				advanceExplosionImage(background, ix - 1, iy,     0x08, 4);
				advanceExplosionImage(background, ix,     iy + 1, 0x80, 4);
				advanceExplosionImage(background, ix - 1, iy - 1, 0x01, 3);
				advanceExplosionImage(background, ix + 1, iy + 1, 0x100, 3);
				advanceExplosionImage(background, ix,     iy - 1, 0x02, 2);
				advanceExplosionImage(background, ix + 1, iy,     0x20, 2);
				advanceExplosionImage(background, ix + 1, iy - 1, 0x04, 1);
				break;

			case 7:
				advanceExplosionImage(background, ix - 1, iy,     0x08, 5);
				advanceExplosionImage(background, ix,     iy + 1, 0x80, 5);
				advanceExplosionImage(background, ix - 1, iy - 1, 0x01, 4);
				advanceExplosionImage(background, ix + 1, iy + 1, 0x100, 4);
				advanceExplosionImage(background, ix,     iy - 1, 0x02, 3);
				advanceExplosionImage(background, ix + 1, iy,     0x20, 3);
				advanceExplosionImage(background, ix + 1, iy - 1, 0x04, 2);
				break;

			case 8:
				advanceExplosionImage(background, ix, iy, 0x10, 4);
				advanceExplosionImage(background, ix - 1, iy - 1, 0x01, 5);
				advanceExplosionImage(background, ix + 1, iy + 1, 0x100, 5);
				advanceExplosionImage(background, ix,     iy - 1, 0x02, 4);
				advanceExplosionImage(background, ix + 1, iy,     0x20, 4);
				advanceExplosionImage(background, ix + 1, iy - 1, 0x04, 3);
				break;

			case 9:
				advanceExplosionImage(background, ix, iy - 1, 0x02, 5);
				advanceExplosionImage(background, ix + 1, iy,     0x20, 5);
				advanceExplosionImage(background, ix + 1, iy - 1, 0x04, 4);
				break;

			case 10:
				advanceExplosionImage(background, ix, iy, 0x10, 5);
				advanceExplosionImage(background, ix + 1, iy - 1, 0x04, 5);
				break;
			}

			// Invalidate region covered by bomb sprite.
			for (int x = -1; x <= 1; x++)
			{
				for (int y = -1; y <= 1; y++)
				{
					// The whole 3x3 area is redrawn on every frame change.
					render.invalidateBlock(ix + x, iy + y);
				}
			}
		}

		// Do main damage to floor.

		if (frame <= 7)
		{
			// Up to frame 7.
			setDamage(background, ix, iy);
		}

		if (frame >= 1 && frame <= 4)
		{
			// Frames 1 to 4.
			setDamage(background, ix - 1, iy + 1);
		}

		if (frame >= 2 && frame <= 5)
		{
			// Frames 2 to 5.
			setDamage(background, ix - 1, iy);
			setDamage(background, ix,     iy + 1);
		}

		if (frame >= 3 && frame <= 6)
		{
			// Frames 3 to 6.
			setDamage(background, ix - 1, iy - 1);
			setDamage(background, ix + 1, iy + 1);
		}

		if (frame >= 4 && frame <= 7)
		{
			// Frames 4 to 7.
			setDamage(background, ix,     iy - 1);
			setDamage(background, ix + 1, iy);
		}

		if (frame >= 5 && frame <= 8)
		{
			// Frames 5 to 8.
			setDamage(background, ix + 1, iy - 1);
		}

	}
}

////////////////////////////////////////////////////////////////////////////////////////////////////
