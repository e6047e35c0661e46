/*
 * Base for game objects. Each object's flag bits decide what activation registers it for: RENDER
 * puts it on the game's render list and COLLIDE on its collide list. Subclasses must supply
 * advance and may override render and collide, which do nothing here. Shared direction constants
 * index the offset tables, and rotDir turns a direction clockwise.
 */
package Rabbit.Entities;

import Rabbit.Playing;
import Rabbit.RenderLayer;

import javax.microedition.lcdui.Graphics;

////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * GameObject.java
 *
 */

public abstract class GameObject
{
	// Direction constants (goes clockwise).
	public static final int MOVING_NONE  = 0;
	/**
	 * Directions 1 to 4 index MOVE_X and MOVE_Y, and MOVING_NONE (0) maps to a zero offset.
	 */
	public static final int MOVING_UP    = 1;
	public static final int MOVING_RIGHT = 2;
	public static final int MOVING_DOWN  = 3;
	public static final int MOVING_LEFT  = 4;

	// Direction lookup tables.
	protected static final int[] MOVE_X  = new int[]{ 0,  0,  1, 0, -1 };
	protected static final int[] MOVE_Y  = new int[]{ 0, -1,  0, 1,  0 };
	/**
	 * For each direction, the offset of the cell diagonally ahead and to the left, e.g.
	 * MOVING_RIGHT gives (1,-1).
	 */
	protected static final int[] AHEADL_X = new int[]{ 0, -1, 1,  1, -1 };
	protected static final int[] AHEADL_Y = new int[]{ 0, -1, -1, 1,  1 };

	protected static final int ANG_PLUS90  = 1;
	protected static final int ANG_PLUS180 = 2;
	protected static final int ANG_MINUS90 = 3;

	// Helper method.
	protected static final int rotDir(int dir, int angle)
	{
		// Needs dir 1 to 4, e.g. rotDir(MOVING_LEFT, ANG_PLUS90) = ((4-1+1)%4)+1 = 1, MOVING_UP.
		return ((dir - 1 + angle) % 4) + 1;
	}

	// Flag constants.
	public static final int ADVANCE = 0x01;
	public static final int RENDER  = 0x02;
	public static final int COLLIDE = 0x04;
	public static final int DEAD    = 0x08;

	// Damage system
	public static final byte DAMAGE_SQUASH  = (1 << 0);
	public static final byte DAMAGE_EXPLODE = (1 << 1);
	public static final byte DAMAGE_ENEMY   = (1 << 2);
	public static final byte DAMAGE_GROMIT  = (1 << 3);

	// Logical flags describing object's functionality.
	private int objectFlags         = ADVANCE; // Default to advance only
	private int objectDisplayColour = 0x888888;

	public void activation(Playing currentGame)
	{
		// Flags are read only here, so RENDER or COLLIDE set after activation never adds the
		// object to those lists.
		if ((objectFlags & RENDER) != 0)
			currentGame.addObjToRenderList(this);
		if ((objectFlags & COLLIDE) != 0)
			currentGame.addObjToCollideList(this);
	}

	public abstract void advance(int timeStep, Playing currentGame);
	public void render(RenderLayer renderlayer)
	{
	}
	public void collide(Playing currentGame)
	{
	}

	// Paint a blob icon in the paused game to show objects.
	public void paintPausedImage(Graphics g, int x, int y)
	{
		//Blob for Entities
		g.setColor(0);
		// Black 5x6 backing with a 4x4 coloured square inset one pixel down.
		g.fillRect(x, y, 5, 6);
		g.setColor(objectDisplayColour);
		g.fillRect(x, y + 1, 4, 4);
	}

	public int getFlags()
	{
		return objectFlags;
	}

	public void setFlags(int flags)
	{
		// ORs the bits in and keeps any set already; only clearFlags removes them.
		objectFlags |= flags;
	}

	public void clearFlags(int flags)
	{
		objectFlags &= ~flags;
	}

	public void setDisplayColour(int displayColour) {
		this.objectDisplayColour = displayColour;
	}
}

////////////////////////////////////////////////////////////////////////////////////////////////////
