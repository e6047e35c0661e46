package Rabbit.Entities;

import Rabbit.Playing;
import Rabbit.RenderLayer;

/**
 * The level blocks, their images and the damage overlay
 */
public class Background extends GameObject
{
	/** Block and image constants */
	public static final int GROUND =	0 << 3;
	/** diamond: virual block */
	public static final int VIRTUAL_DIAMOND =	1;
	/** tool: virual block */
	public static final int VIRTUAL_TOOL =	1 | (2 << 3);
	/** crate: virual block */
	public static final int VIRTUAL_CRATE =	2;
	/** boulder: virual block */
	public static final int VIRTUAL_BOULDER =	4;
	/** human: virual block */
	public static final int VIRTUAL_ARCHIE = 	4 | (2 << 3);

	/** wall block */
	public static final int WALL =	1 << 3;
	/** boulder block */
	public static final int BOULDER =	3 << 3;
	/** explosion! */
	public static final int TNT =	5 << 3;
	/** strong crate */
	public static final int CRATE =	7 << 3;
	/** box: to score points */
	public static final int BOX =	9 << 3;

	/** Image definitions */
	public static final int IMG_GROUND = 0;
	/** TNT image */
	public static final int IMG_TNT = 5;
	/** Crate image */
	public static final int IMG_CRATE = 6;
	/** Box image */
	public static final int IMG_BOX = 7;
	/** Depth-1 wall */
	public static final int IMG_WALL = 8;
	/** Depth-2 wall */
	public static final int IMG_WALLCAP = 9;
	/** Bouldering */
	public static final int IMG_BOULDER = 10;
	/** Path which falls away */
	public static final int IMG_CRUMBLE = 11;
	/** Archie is typing */
	public static final int IMG_ARCHIE = 15;
	
	/** Base of Gromit's in-game images */
	public static final int IMG_GROMIT = 8 << 3;
	/** Base of the hedgehog's in-game images */
	public static final int IMG_HEDGEHOG = 10 << 3;
	/** Base of Penguin's in-game images */
	public static final int IMG_PENGUIN = 11 << 3;
	/** Base of Harmadillo's in-game images */
	public static final int IMG_HARMADILLO = 12 << 3;
	/** Tool: collectable/active */
	public static final int IMG_TOOL = 117;
	/** Diamond */
	public static final int IMG_DIAMOND = 13 << 3;
	/** Explosion from crates */
	public static final int IMG_CRATESMASH = 109;
	/** Base explosion animation */
	public static final int IMG_EXPLOSION = 14 << 3;
	
	/** underneath shadows */
	public static final int SHADOW_CORNER = 1;
	/**
	 * Shadow image offsets added to the ground image: 1 corner, 2 left edge, 3 top edge, 4 both
	 * edges.
	 */
	public static final int SHADOW_LEFT = 2;
	public static final int SHADOW_TOP = 3;
	public static final int SHADOW_BOTH = 4;
	
	/** target size for the bottom and right borders */
	private int desiredHudBorder;
	/** current size for the individual borders (fixed-point) */
	private int hudBorder;
	/**
	 * Border change per timeStep unit in 16.16 fixed point; going from 0 to 9<<16 takes about 563
	 * units.
	 */
	private static final int HUD_ANIM_SPEED = 1048;
	
	/** structures used to hold the level itself and its relationship to the on-screen objects */
	private int[] level;
	/** part of the level structure */
	private int levelArraySize, levelWidth, levelHeight;
	/** damage overlay, 4 bits for each half block */
	private int[] damage;
	/** part of the damage structure */
	private int damageArraySize, damageWidth, damageHeight;
	
	/** where is the player on the map */
	private int lastPlayerX = -1, lastPlayerY = -1;
	/** how this layer is positioned against the background layer */
	private int offX, offY;
	

	// set block options
	public static final boolean needsGround(final int block) { return !((block & 12) != 0); }
	/**
	 * Real blocks (WALL, BOULDER, TNT, CRATE, BOX) all have bit 8 set, so they need no ground and
	 * cast shadows. Virtual blocks never cast shadows. Only VIRTUAL_DIAMOND and VIRTUAL_TOOL are
	 * odd, so only they can be walked over besides GROUND.
	 */
	public static final boolean hasShadow(final int block) { return ((block & 8) != 0); }
	public static final boolean allowsExplosion(final int block) { return (block == GROUND) || (block == VIRTUAL_CRATE); }
	public static final boolean isSolid(final int block) { return block != GROUND; }
	public static final boolean canWalkOver(final int block) { return ((block == GROUND) || ((block & 1) != 0)); }
	public static final boolean canEntityWalkOver(final int block) { return (block == GROUND); }

	/** retrieve Level width & height */
	public final int getLevelWidth() { return levelWidth; }
	public final int getLevelHeight() { return levelHeight; }
	
	/** retrieve damage at a position */
	public boolean getDamageAt(final int ix, final int iy, final byte type)
	{
		// The damage grid has half-block resolution (2x2 cells per block); reads outside it report
		// no damage.
		if ((ix < 0) || (iy < 0) || (ix >= damageWidth) || (iy >= damageHeight))
		{
			return false;
		}
		// Each cell uses 4 bits, 8 cells per int. Example: damageWidth 20, cell (3,1) is cell 23,
		// bit 92, word 2, shift 28.
		int b = (iy * (damageWidth)) + ix;
		b <<= 2;
		// type is a bit mask; true if any of its bits are set in the cell.
		return (((damage[b >> 5] >> (b & 31)) & type) != 0);
	}
	
	/** add damage at a position */
	public void setDamageAt(final int ix, final int iy, final byte type)
	{
		if ((ix < 0) || (iy < 0) || (ix >= damageWidth) || (iy >= damageHeight))
		{
			return;
		}
		int b = (iy * (damageWidth)) + ix;
		b <<= 2;
		// Damage only accumulates; only clearDamage removes it. type must fit in 4 bits, or it
		// spills into the next cell.
		damage[b >> 5] |= (type << (b & 31));
	}
	
	/** add damage within a 2x2 sized area */
	public final void setDamageSquare(final int ix, final int iy, final byte type)
	{
		// Converts a 16.16 block position into half-block cells, rounding to the nearest cell.
		// Example: 2.5 blocks = 163840, plus 16384 is 180224, shifted right 15 gives cells 5 and
		// 6.
		int ix2 = (ix + (1 << 14)) >> 15;
		int iy2 = (iy + (1 << 14)) >> 15;

		setDamageAt(ix2, iy2, type);
		setDamageAt(ix2 + 1, iy2, type);
		setDamageAt(ix2, iy2 + 1, type);
		setDamageAt(ix2 + 1, iy2 + 1, type);
	}
	
	/** test for damage within a 2x2 sized area, where ix and iy are already-scaled */
	public boolean testDamageSquareQuick(final int ix, final int iy, final byte type, final boolean anyCheck)
	{
		// anyCheck true means any of the four cells matches; false means all four must match.
		if (anyCheck)
		{
			return (getDamageAt(ix, iy, type)
				|| getDamageAt(ix + 1, iy, type)
				|| getDamageAt(ix, iy + 1, type)
				|| getDamageAt(ix + 1, iy + 1, type));
		}
		else
		{
			return (getDamageAt(ix, iy, type)
				&& getDamageAt(ix + 1, iy, type)
				&& getDamageAt(ix, iy + 1, type)
				&& getDamageAt(ix + 1, iy + 1, type));
		}
	}
	public boolean testDamageSquare(final int ix, final int iy, final byte type, final boolean anyCheck)
	{
		int ix2 = (ix + (1 << 14)) >> 15;
		int iy2 = (iy + (1 << 14)) >> 15;

		return testDamageSquareQuick(ix2, iy2, type, anyCheck);
	}
	
	/** clear damage overlay */
	public void clearDamage()
	{
		for (int i = 0; i < damageArraySize; i++)
		{
			damage[i] = 0;
		}
	}

	/** pull out raw block data, which is an array index representing the image data to use */
	public final int getBlockAt(final int ix, final int iy)
	{
		// Positions outside the map read as WALL, so the edges behave as solid.
		if ((ix < 0) || (iy < 0) || (ix >= levelWidth) || (iy >= levelHeight))
		{
			// use out-of-area blocks
			return WALL;
		}
		
		// read base block
		int b = (iy * (levelWidth)) + ix;
		// Layout of each level int: bits 0-6 block type. Layer n image sits at bits 7+8n to 13+8n,
		// with its active flag at bit 14+8n. Layers 0, 1 and 2 use bits 7-14, 15-22 and 23-30.
		return (level[b] & 0x7F);
	}
	
	/** set blocktype */
	public final void setBlockAt(final int ix, final int iy, final int newBlock)
	{
		// read base block
		int b = (iy * (levelWidth)) + ix;
		
		// change it
		level[b] = ((level[b] & ~0x7F) | (newBlock));
	}
	
	/** Set the image of a block layer */
	public final void setBlockImageAt(final int ix, final int iy, final int layer, final int newImage)
	{
		// No bounds check: coordinates must be inside the map and layer 0..2. Clears the 7 image
		// bits and sets the active flag; for layer 1 the image goes in bits 15-21 and the flag in
		// bit 22.
		int b = (iy * (levelWidth)) + ix;
		
		// each layer takes 8 bits above the 7-bit block type
		final int shift = 7 + (layer * 8);
		
		// change it
		level[b] = ((level[b] & ~(0x7F << shift)) | ((0x80 | newImage) << shift));
	}
	
	/** Clear the image of a block layer */
	public final void clearBlockImageAt(final int ix, final int iy, final int layer)
	{
		// Only the active flag is cleared; the stale image bits stay but render skips them.
		int b = (iy * (levelWidth)) + ix;
		
		// each layer takes 8 bits above the 7-bit block type
		final int shift = 7 + (layer * 8);
		
		// change it
		level[b] = (level[b] & ~(0x80 << shift));
	}
	
	/** test whether an animation layer is active */
	public final boolean isLayerActiveAt(final int ix, final int iy, final int layer)
	{
		// 14 + 8 * layer is the same bit that setBlockImageAt sets with 0x80 << shift.
		int b = (iy * (levelWidth)) + ix;
		
		// active flag of the layer
		final int shift = 14 + (layer * 8);
		
		// test it
		return ((level[b] & 1 << shift) != 0);
	}
	
	/** used to update shadows after a block has disappeared */
	public void updateShadowCaster(final int ix, final int iy)
	{
		// A block shades the cells to its right, below, and diagonally below-right, so only those
		// are recalculated.
		boolean okRight = (ix < (levelWidth - 1));
		boolean okDown = (iy < (levelHeight - 1));
		if (okRight)
		{
			updateShadowReceiver(ix + 1, iy);
		}
		if (okDown)
		{
			updateShadowReceiver(ix, iy + 1);
		}
		if (okRight && okDown)
		{
			updateShadowReceiver(ix + 1, iy + 1);
		}
	}
	
	/** update the image state of a shadow receiver */
	public final void updateShadowReceiver(final int ix, final int iy)
	{
		// only update the image if there is a ground-only block at this position
		final int blk = getBlockAt(ix, iy);
		// Only cells that need ground carry a shadow image in layer 0.
		if (needsGround(blk))
		{
				setBlockImageAt(ix, iy, 0, calculateShadowImage(ix, iy));
		}
	}
	private int calculateShadowImage(final int ix, final int iy)
	{
		// direction bits: 1 = left casts, 2 = up-left casts, 4 = up casts. With no casters it
		// stays plain ground.
		int newImage = IMG_GROUND;
		
		// check for shadows to this point
		byte direction = 0;
		final int b = (((iy) * (levelWidth)) + ix);
		if (ix != (0))
		{
			// Masked to the block type because neighbours may already hold image bits, e.g. cells
			// earlier in the activation pass.
			if (hasShadow(level[b - 1] & 0x7F))
			{
				direction |= 1;
			}
		}
		if ((ix != (0)) && (iy > (0)))
		{
			if (hasShadow(level[b - 1 - levelWidth] & 0x7F))
			{
				direction |= 2;
			}
		}
		if (iy > (0))
		{
			if (hasShadow(level[b - levelWidth] & 0x7F))
			{
				direction |= 4;
			}
		}
			
		// select shadow to draw
		switch (direction)
		{
			case 1:
			case 3:
			{
				newImage += SHADOW_LEFT;
				break;
			}
			case 2:
			{
				newImage += SHADOW_CORNER;
				break;
			}
			case 4:
			case 6:
			{
				newImage += SHADOW_TOP;
				break;
			}
			case 5:
			case 7:
			{
				newImage += SHADOW_BOTH;
				break;
			}
		}
		
		// return it to the user
		return newImage;			
	}

	/**
	 * Create a new background of the given size
	 */
	public Background(final int width, final int height)
	{
		super();

		// allocate space for the current level
		levelArraySize = (width * height);
		// A zero entry is GROUND with no layer image active.
		level = new int[levelArraySize];
		
		// make sure that this isn't polluted with static from other levels
		for (int i = 0; i < levelArraySize; i++)
		{
			level[i] = 0;
		}
		
		// use this size from here on in
		levelWidth = width;
		levelHeight = height;
		
		// allocate space to hold damage settings
		damageWidth = (width * 2);
		damageHeight = (height * 2);
		// Rounded up at 8 cells per int. Example: a 10x8 level gives 20x16 = 320 cells, i.e. 40
		// ints.
		damageArraySize = (((damageWidth * damageHeight) + 7) / 8);
		damage = new int[damageArraySize];
		clearDamage();
		
		// defaults
		hudBorder = 0;
		// Target border of 9, in 16.16 fixed point.
		desiredHudBorder = 9 << 16;
		
		setDisplayColour(0xBB6611);
	}
	
	
	/*
	 * @see Rabbit.Entities.GameObject#activation(Rabbit.Playing)
	 */
	public void activation(final Playing c)
	{
		// fill in shadows as required
		int ix = 0;
		int iy = 0;
		
		// Must run once on plain block types: the switch compares whole values, so it fails once
		// image bits are set. ix and iy track i in row-major order.
		for (int i = 0; i < levelArraySize; i++)
		{
			int thisBlock = level[i];

			// add a ground block to every empty position
			if (needsGround(thisBlock))
			{
				int newImage = calculateShadowImage(ix, iy);
				newImage = (0x80 | newImage) << 7;
				level[i] |= newImage;
			}
			else
			{
				// set the background layer image for this block
				switch (thisBlock)
				{
					case WALL:
					{
						// wall, may or may not have a top block visible
						if (((i + levelWidth) < levelArraySize) && (level[i + levelWidth] == WALL))
						{
							// wall top
							level[i] |= ((0x80 | IMG_WALLCAP) << 7);
						}
						else
						{
							// cosmetic wall
							level[i] |= ((0x80 | IMG_WALL) << 7);
						}
						break;
					}
					case BOULDER:
					{
						level[i] |= ((0x80 | IMG_BOULDER) << 7);
						break;
					}
					case TNT:
					{
						level[i] |= ((0x80 | IMG_TNT) << 7);
						break;
					}
					case CRATE:
					{
						level[i] |= ((0x80 | IMG_CRATE) << 7);
						break;
					}
					case BOX:
					{
						level[i] |= ((0x80 | IMG_BOX) << 7);
						break;
					}
					default:
					{
						// other blocks get no image here
						break;
					}
				}
			}
			
			// next X and Y
			ix++;
			if (ix == (levelWidth))
			{
				ix = 0;
				iy++;
			}
		}
	}
	
	/*
	 * @see Rabbit.Entities.GameObject#advance(int, Rabbit.Playing)
	 */
	public void advance(final int timeStep, final Playing c)
	{
		RenderLayer render = c.getRender();
		
		// nudge the border into place
		int hudBorderToUse;
		// Once the level is complete, the border closes to 0.
		if (c.isLevelComplete())
		{
			desiredHudBorder = 0;
		}
		if (hudBorder == desiredHudBorder)
		{
			hudBorderToUse = hudBorder;
		}
		else if (desiredHudBorder > hudBorder)
		{
			// Moves toward the target by HUD_ANIM_SPEED per timeStep unit and clamps, so it never
			// overshoots.
			hudBorderToUse = hudBorder + (HUD_ANIM_SPEED * timeStep);
			if (hudBorderToUse >= desiredHudBorder)
			{
				hudBorderToUse = desiredHudBorder;
			}
		}
		else
		{
			hudBorderToUse = hudBorder - (HUD_ANIM_SPEED * timeStep);
			if (hudBorderToUse <= desiredHudBorder)
			{
				hudBorderToUse = desiredHudBorder;
			}
		}
		
		// The render layer is only updated when the whole-unit part changes, not on every sub-unit
		// step.
		if ((hudBorderToUse >> 16) != (hudBorder >> 16))
		{
			// force a redraw
			c.forceRepaintThisFrame();

			render.updateInnerBorders(hudBorderToUse);
		}
		hudBorder = hudBorderToUse;		
	}

	/**
	 * Render the background to the rendering context
	 * 
	 * @param render		the rendering context
	 * @param stage			which stage to draw: false=bottom, true=top
	 */
	public void render(final RenderLayer render, final boolean stage)
	{
		// one bit per block for each row
		final long[] worldInvalid = render.getInvalidBlocks();
		
		// Each row has one long with one bit per column, so only the first 64 columns can be
		// marked for drawing.
		for (int iy = 0; iy < (levelHeight); iy++)
		{
			if (worldInvalid[iy] != 0)
			{
				int y = (iy << 16);
				long mask = 1;
			
				int idx = (iy * (levelWidth));
				for (int ix = 0; ix < (levelWidth); ix++)
				{
					// check if this block needs to be drawn or not
					if ((worldInvalid[iy] & mask) != 0)
					{
						int mapIndex = level[(idx) + ix];
						
						// The top stage draws layer 2 (flag bit 30). The bottom stage draws layer
						// 0, then layer 1 over it.
						if (stage)
						{
							// top stage: layer 2 image
							if ((mapIndex & (1 << 30)) != 0)
							{
								render.paintImage((mapIndex >> (23)) & 0x7F, ix << (16), y);
							}
						}
						else
						{
							// background stage: layer 0 image
							if ((mapIndex & (1 << 14)) != 0)
							{
								render.paintImage((mapIndex >> (7)) & 0x7F, ix << (16), y);
							}

							// then the layer 1 image
							if ((mapIndex & (1 << 22)) != 0)
							{
								render.paintImage((mapIndex >> (15)) & 0x7F, ix << (16), y);
							}
						}
					}
					mask <<= 1;
				}
			}
		}

		
	}
}
