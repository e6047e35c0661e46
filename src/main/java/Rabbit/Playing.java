/*
 * Runs one level of the game. changeState reads the level grid cell by cell, puts static blocks
 * into a Background and creates the player and the other objects, then activates them all and
 * marks the level initialised. Each process call with a long enough step advances, collides, draws
 * and culls, in that order, between render.beginFrame and render.endFrame. Progress timers use a
 * fixed-point scale where 65536 means finished. The intro climbs over INTRO_TIME while the opening
 * wipe falls to 0; after levelComplete the closing wipe climbs back to 65536 and sets exiting.
 * Every object sits in theObjects, and may also be registered in collideList and renderList;
 * cullAll takes dead ones out of all three.
 */
package Rabbit;

import Rabbit.Entities.Background;
import Rabbit.Entities.Collectable;
import Rabbit.Entities.Follower;
import Rabbit.Entities.GameObject;
import Rabbit.Entities.Gromit;
import Rabbit.Entities.Harmadillo;
import Rabbit.Entities.VortexExit;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

// The main game (ie once level is chosen).

public class Playing
{

	public static final int		MAXIMUM_FRAME_TIME		= 100;				// To prevent anything getting too excited.
	public static final int		MINIMUM_FRAME_TIME		= 20;				// Also prevents physics going rampant with
																			// very small timesteps.

	private static final int	FLASH_TIME				= 150;				// duration of a flash.

	/**
	 * Milliseconds for introTime to climb from 0 to 65536; isIntroOver turns true at about 2600 ms
	 * of it.
	 */
	private static final int	INTRO_TIME				= 3000;

	/**
	 * Milliseconds for wipeProp to cross its whole 0..65536 range in either direction.
	 */
	private static final int	WIPE_TIME				= 1500;

	/**
	 * Values for completeReason: levelComplete stores END_COMPLETE for a win and END_DEAD
	 * otherwise.
	 */
	public static final int		END_COMPLETE			= 1;

	public static final int		END_DEAD				= 2;

	public static final int		END_RETRY				= 3;

	public static final int		END_ABANDON				= 4;

	/**
	 * Set true only at the very end of changeState, inside synchronized(this), after every object
	 * is built and activated.
	 */
	private volatile boolean	initialised				= false;
	private volatile boolean	running					= false;		// it's alive!!!
	private volatile boolean	dead					= false;		// no it's dead! put it in the oven.
	/**
	 * Set by advanceAll once the closing wipe is full; the next process call then clears running
	 * and sets dead.
	 */
	public volatile boolean		exiting					= false;		// let's get outta' here.
	private volatile boolean	paused					= false;
	private volatile boolean	pauseWanted				= false;
	private boolean				useKeyPress				= false;		// flag for key press to start.
	private boolean				exitGame				= true;
	private boolean				debugMode				= false;
	private boolean				timingMode				= false;
	private int					timingZoom				= 0;
	private int					timingSel				= 0;
	private boolean				timingKeyDown			= false;

	private long				lastTime;

	private boolean				lastTimeValid			= false;
	private boolean				forceRepaintThisFrame	= false;		// set this to force repaint next frame.

	public RenderLayer			render;

	private GameMIDlet			theMidlet;

	public GameThread			cGameThread;

	private Random				randGen;

	private int					flashTimer				= 0;
	private boolean				flashOnOff				= false;

	/**
	 * Owns every level object except the player and the background; the two lists below are
	 * subsets, and cullAll reads each object's COLLIDE and RENDER flags to know which lists to
	 * remove it from.
	 */
	private Vector				theObjects				= new Vector();
	private Vector				collideList				= new Vector();
	private Vector				renderList				= new Vector();

	public Background			theBackground			= null;
	public Gromit				thePlayer				= null;

	private int					totalTools				= 0;

	public volatile boolean		complete				= false;
	/**
	 * changeState starts it at 65536, the opening wipe runs it down to 0, and after completion it
	 * climbs back to 65536.
	 */
	private int					wipeProp				= 0;				// between 0 and 65536

	public int					completeReason			= 0;
	public int					completeTime			= 0;

	/**
	 * Intro progress on the 0..65536 scale, reset by changeState; it is held at 65536 once
	 * reached.
	 */
	private int					introTime				= 0;


	// ******************************
	public Playing(GameThread cGameThread)
	{
		super();

		this.cGameThread = cGameThread;
		this.theMidlet = cGameThread.cMidlet;

		render = new RenderLayer(cGameThread, this);
	}

	// ************************************************************************
	// ************************************************************************
	// ************************************************************************
	public final void closeDown()
	{
		// Drops the level references, closes the render layer and asks for a collection, then
		// waits up to MINIMUM_FRAME_TIME ms on the game thread's monitor; any exception,
		// interruption included, is ignored.
		theObjects = null;
		collideList = null;
		renderList = null;
		theBackground = null;
		thePlayer = null;

		render.closeDown();

		System.gc();

		try 
		{
			// wait must hold cGameThread's monitor or it throws, and a notify on that object ends
			// the wait early.
			synchronized(cGameThread)
			{
				Thread.yield();
				cGameThread.wait(Playing.MINIMUM_FRAME_TIME);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Resets every flag, timer and list so one instance can be reused for another level. randGen
	 * is created only here, so getRandom needs init to have run first.
	 */
	public final void init()
	{
		initialised = false;
		running = false;

		dead = false;
		exiting = false;
		paused = false;
		pauseWanted = false;
		useKeyPress = false;
		exitGame = true;
		debugMode = false;
		timingMode = false;
		timingZoom = 0;
		timingSel = 0;
		timingKeyDown = false;
		lastTimeValid = false;
		forceRepaintThisFrame = false;
		flashTimer = 0;
		flashOnOff = false;
		theObjects = new Vector();
		collideList = new Vector();
		renderList = new Vector();
		theBackground = null;
		thePlayer = null;
		totalTools = 0;
		complete = false;
		wipeProp = 0;
		completeReason = 0;
		completeTime = 0;
		introTime = 0;

		randGen = new Random();
	}

	/**
	 * Enumerations over a live Vector; removing elements while one is in use can make it skip
	 * entries.
	 */
	public Enumeration getObjects()
	{
		return theObjects.elements();
	}

	public Enumeration getRenderObjects()
	{
		return renderList.elements();
	}

	public RenderLayer getRender()
	{
		return render;
	}

	public Background getBackground()
	{
		return theBackground;
	}

	public Gromit getPlayer()
	{
		return thePlayer;
	}

	public GameMIDlet getMidlet()
	{
		return theMidlet;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public boolean isInDebugMode()
	{
		return debugMode;
	}

	public boolean isInTimingMode()
	{
		return timingMode;
	}

	public int getRandom()
	{
		return randGen.nextInt();
	}

	public boolean getFlash()
	{
		return flashOnOff;
	}

	public int getTotalTools()
	{
		return totalTools;
	}

	public boolean isLevelComplete()
	{
		return complete;
	}

	/**
	 * Ensures the next frame is refreshed regardless
	 */
	public void forceRepaintThisFrame()
	{
		forceRepaintThisFrame = true;
	}

	private final boolean isIntroOver()
	{
		// Threshold 65536 - 8739 = 56797, so with INTRO_TIME 3000 this is true after about 2600
		// ms. Advancing, colliding and culling all wait for it.
		return (introTime > (65536 - 8739));
	}

	public void addObject(GameObject o, boolean active)
	{
		// Objects added with active false are activated later by activateAll, as changeState does;
		// true activates at once.
		theObjects.addElement(o);

		if (active)
		{
			o.activation(this);
		}
	}

	public void addObjToCollideList(GameObject o)
	{
		collideList.addElement(o);
	}

	public void addObjToRenderList(GameObject o)
	{
		renderList.addElement(o);
	}

	public void changeState(int level)
	{
		int l = level;

		// A level index past the last one loads the last level, so LEVEL_COUNT + 2 loads
		// LEVEL_COUNT - 1.
		if (level >= WallaceAndGromit.LEVEL_COUNT)
		{
			// Pretend we're in level 29.
			l = WallaceAndGromit.LEVEL_COUNT - 1;
		}

		GameLevel cLvl = cGameThread.cFrontend.getLevel(l);

		int width = cLvl.getWidth();
		int height = cLvl.getHeight();

		totalTools = 0;

		theBackground = new Background(width, height);

		// Cleared before the scan because the scan fills them again.
		theObjects.removeAllElements();
		renderList.removeAllElements();
		collideList.removeAllElements();

		int value = 0;

		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				value = cLvl.getBlock(x, y);

				// TOOL, DIAMOND and ARCHIE cells get a virtual background block as well as an
				// object; the creature cells only get an object. Codes not listed leave the cell
				// as the new Background has it.
				switch (value)
				{
				case GameLevel.BOX:
				{
					theBackground.setBlockAt(x, y, Background.BOX);
				}
					break;
				case GameLevel.CRATE:
				{
					theBackground.setBlockAt(x, y, Background.CRATE);
				}
					break;
				case GameLevel.TNT:
				{
					theBackground.setBlockAt(x, y, Background.TNT);
				}
					break;
				case GameLevel.WALL:
				{
					theBackground.setBlockAt(x, y, Background.WALL);
				}
					break;
				case GameLevel.BOULDER:
				{
					theBackground.setBlockAt(x, y, Background.BOULDER);
				}
					break;
				case GameLevel.TOOL:
				{
					theBackground.setBlockAt(x, y, Background.VIRTUAL_TOOL);
					addObject(new Collectable(x, y, Background.IMG_TOOL), false);
					// Only TOOL collectables count towards totalTools.
					totalTools++;
				}
					break;
				case GameLevel.DIAMOND:
				{
					theBackground.setBlockAt(x, y, Background.VIRTUAL_DIAMOND);
					addObject(new Collectable(x, y, Background.IMG_DIAMOND), false);
				}
					break;
				case GameLevel.ARCHIE:
				{
					theBackground.setBlockAt(x, y, Background.VIRTUAL_ARCHIE);
					addObject(new VortexExit(x, y), false);
				}
					break;
				case GameLevel.GROMIT:
				{
					// The player is kept apart from theObjects; if several GROMIT cells exist, the
					// last one scanned wins.
					thePlayer = new Gromit(x, y);
				}
					break;
				case GameLevel.HARMADILLO:
				{
					addObject(new Harmadillo(x, y), false);
				}
					break;
				case GameLevel.PENGUIN:
				{
					addObject(new Follower(x, y, Background.IMG_PENGUIN), false);
				}
					break;
				case GameLevel.HEDGEHOG:
				{
					addObject(new Follower(x, y, Background.IMG_HEDGEHOG), false);
				}
					break;
				default:
				{
				}
				}
			}
		}

		if (thePlayer == null)
		{
			// An Error rather than an Exception, because the frame methods use thePlayer without a
			// null check.
			throw new Error("Error in level: no Gromit!");
		}

		render.initBackBuffer(width, height);

		complete = false;
		wipeProp = 65536;

		introTime = 0;

		GameMusic.Get().IntroJingle();

		activateAll();

		// Done last, under the lock, so anything checking initialised sees a fully built level.
		synchronized(this)
		{
			initialised = true;
		}
	}

	public void levelComplete(boolean won)
	{
		// Setting complete switches advanceAll to the closing wipe, which later sets exiting.
		// Saving happens only on a win.
		complete = true;
		completeReason = (won ? END_COMPLETE : END_DEAD);
		completeTime = thePlayer.getLevelTime();

		if (won)
		{
			// a successful, completed level. Save the game and hiscores.

			cGameThread.cFrontend.saveSettings();
			cGameThread.cFrontend.saveHiscores();
			cGameThread.cFrontend.saveGame();

			GameMusic.Get().VictoryJingle();
		}
		else
		{
			GameMusic.Get().DefeatJingle();
		}
	}

	/**
	 * timeStep is time since last dispatch, in milliseconds
	 */
	public void process(int timeStep)
	{
		// exiting is set inside advanceAll, so it takes effect on the following call; this call
		// still runs a full frame.
		if (exiting)
		{
			running = false;
			dead = true;
		}

		// A step shorter than MINIMUM_FRAME_TIME skips the whole frame, drawing included; a 15 ms
		// step does nothing.
		if (timeStep >= MINIMUM_FRAME_TIME)
		{
			render.beginFrame();

			advanceAll(timeStep);
			collideAll();
			render.doFrame();
			// Culling runs after drawing, so objects are removed only once this frame has been
			// drawn.
			cullAll();

			render.endFrame(forceRepaintThisFrame);
		}
	}

	private void activateAll()
	{
		// Background first, then the objects, and the player last.
		theBackground.activation(this);

		Enumeration e = theObjects.elements();

		while (e.hasMoreElements())
		{
			((GameObject) e.nextElement()).activation(this);
		}

		thePlayer.activation(this);
	}

	private void advanceAll(int timeStep)
	{
		theBackground.clearDamage();

		flashTimer += timeStep;

		// Toggles every 150 ms. Subtracting keeps the leftover, so a 170 ms total leaves
		// flashTimer at 20.
		if (flashTimer >= FLASH_TIME)
		{
			flashOnOff = !flashOnOff;
			flashTimer -= FLASH_TIME;

			forceRepaintThisFrame = true;
		}

		int pX = thePlayer.getPosX();
		int pY = thePlayer.getPosY();

		render.setCameraPosition(pX + (1 << 15), pY + (1 << 15));

		if (complete)
		{
			if (wipeProp < 65536)
			{
				// At 50 ms per frame this adds 2184, so the closing wipe takes about 30 frames.
				// timeStep must stay below 32768 or timeStep * 65536 overflows.
				wipeProp += ((timeStep * 65536) / WIPE_TIME);

				if (wipeProp >= 65536)
				{
					// The closing wipe is finished: clamp it and ask process to end the level.
					exiting = true;
					wipeProp = 65536;
				}

				render.setWipe(wipeProp);
			}
		}
		else
		{
			if (introTime < 65536)
			{
				// At 50 ms per frame this adds 50 * 65536 / 3000 = 1092, so the intro takes about
				// 60 frames.
				introTime += ((timeStep * 65536) / INTRO_TIME);

				if (introTime >= 65536)
				{
					// Called once, when the intro reaches full; the branch never runs again for
					// this level.
					thePlayer.landed();
					introTime = 65536;
				}

				render.updateIntroTime(introTime);

				// Should the opening wipe be finished?

				if (isIntroOver())
				{
					// The opening wipe starts during the last ~400 ms of the intro and carries on
					// in the else branch below. With WIPE_TIME 1500 it ends about 1100 ms after
					// the intro does.
					wipeProp -= ((timeStep * 65536) / WIPE_TIME);

					if (wipeProp < 0)
					{
						wipeProp = 0;
					}
				}

				render.setWipe(wipeProp);
			}
			else
			{
				// After the intro the wipe keeps falling to 0; once it is 0, setWipe is no longer
				// called.
				if (wipeProp > 0)
				{
					wipeProp -= ((timeStep * 65536) / WIPE_TIME);

					if (wipeProp < 0)
					{
						wipeProp = 0;
					}

					render.setWipe(wipeProp);
				}
			}
		}

		if (isIntroOver())
		{
			// Background first, then the player, then the other objects, so the objects see the
			// player's new state.
			theBackground.advance(timeStep, this);

			thePlayer.advance(timeStep, this);

			Enumeration e = theObjects.elements();

			while (e.hasMoreElements())
			{
				((GameObject) e.nextElement()).advance(timeStep, this);
			}
		}
	}

	private void collideAll()
	{
		if (isIntroOver())
		{
			// The player is checked first and separately, since changeState never puts it in
			// collideList.
			thePlayer.collide(this);

			Enumeration e = collideList.elements();

			while (e.hasMoreElements())
			{
				((GameObject) e.nextElement()).collide(this);
			}
		}
	}

	private void cullAll()
	{
		if (isIntroOver())
		{
			// Walked from the end, so a removal does not move the objects still to be seen.
			for (int i = theObjects.size() - 1; i >= 0; i--)
			{
				GameObject o = (GameObject) theObjects.elementAt(i);

				int flags = o.getFlags();

				// DEAD removes the object. COLLIDE and RENDER mark that it also sits in the collide
				// and render lists and must leave them too.
				if ((flags & GameObject.DEAD) != 0)
				{
					if ((flags & GameObject.COLLIDE) != 0)
					{
						// removeElement scans the list, so each death costs a linear search.
						collideList.removeElement(o);
					}

					if ((flags & GameObject.RENDER) != 0)
					{
						renderList.removeElement(o);
					}

					theObjects.removeElement(o);
				}
			}
		}
	}
}
