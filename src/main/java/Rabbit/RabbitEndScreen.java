/*
 * Shows the end-of-level screen inside a 176x208 area centred on the render surface. init must run
 * before advance or render: it picks the background, the sliding pictures and the text from
 * success and from whether the last level was finished, and submits the time. advance counts timer
 * down from MENU_TIMEOUT and drives the slide-in and the record flash. It returns true when the
 * timer runs out or when something visible changed. render then draws the background, the slid
 * pictures and the text with a 1-pixel shadow.
 */
package Rabbit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RabbitEndScreen
{

	/**
	 * Milliseconds for frontProp to climb from 0 to 65536.
	 */
	private static final int FRONT_TIME			= 1000;
	/**
	 * Total lifetime of the screen in ms; advance returns true once timer counts down to 0.
	 */
	private static final int MENU_TIMEOUT		= 6000;
	private static final int FLASH_PERIOD		= 600;
	/**
	 * The slide starts once timer falls below 6000 - 1300 = 4700, which is 1.3 s after init.
	 */
	private static final int BADGE_TIMEOUT		= 1300;

	private Image backBits;
	private Image frontBits;
	private Image middleBits;

	/** Main application controller */
	private GameThread cGameThread = null;

	RenderLayer render = null;

	/** Set when everything needs redrawing */
	private boolean redrawAll = true;

	/**
	 * Top-left of the 176x208 area on the surface; negative when the surface is smaller than the
	 * area.
	 */
	private int canvasXOff;
	private int canvasYOff;

	private volatile boolean dead = false;

	private boolean success;
	private boolean highScore = false;
	private boolean gameComplete = false;

	public int timer = MENU_TIMEOUT;
	/**
	 * Slide progress on the 0..65536 scale, eased into slideProp by render.
	 */
	private int frontProp;
	private int frontWidth;
	private int frontHeight;

	private int backOffsetX;
	private int backOffsetY;

	private String titleText;
	private String infoText;

	private int flashTimer = 0;

	private Command nextButton = null;

	private volatile boolean nextPressed = false;

	/**
	 * Static, so successive screens cycle the pictures in turn: 0, 1, 2, then back to 0.
	 */
	private static int m_currentFinalPic = 0;

	private String m_successNames[] = {
		"/gfx/WinWandGVan.png", 
		"/gfx/WinGromThumb.png", 
		"/gfx/WinWallySlide.png"
	};

	private String m_failureNames[] = {
		"/gfx/FailGromSat.png", 
		"/gfx/FailWallyFace.png", 
		"/gfx/FailWallySlide.png"
	};

	/**
	 * Sets up the screen.
	 * 
	 * @param game
	 * @param success
	 */
	public void init(WallaceAndGromit game, boolean success)
	{
		render = game.cPlaying.render;

		flashTimer = 0;
		timer = MENU_TIMEOUT;
		redrawAll = true;
		dead = false;
		highScore = false;
		gameComplete = false;
		nextPressed = false;

		this.success = success;

		if (this.success)
		{
			int time = game.levelTime;
			int level = game.cGameThread.cFrontend.currentLevel;

			// gameComplete holds only for a successful finish of the last level index.
			if (level == WallaceAndGromit.LEVEL_COUNT - 1)
			{
				gameComplete = true;
			}

			// Uses the gameThread given to the constructor, not game.cGameThread.
			highScore = cGameThread.cFrontend.submitLevelTime(level, time, this.success);
			// For example, time 83456 ms gives minutes 1, seconds tens 2, units 3 and tenths 4,
			// shown as "1:23:4".
			int timeMins = time / 60000;
			int timeSecsT = (time / 1000) % 60 / 10;
			int timeSecsU = (time / 1000) % 10;
			int timeFrac = (time / 100) % 10;

			infoText = new StringBuffer().append((highScore ? Locale.getString(Locale.TEXT_RECORD) : Locale
					.getString(Locale.TEXT_TIME))).append(" - ").append(timeMins).append(":").append(timeSecsT)
					.append(timeSecsU).append(":").append(timeFrac).toString();
		}

		backBits = ImageBank.Get().GetImage(
				gameComplete ? "/gfx/Complete.png" : (this.success ? "/gfx/WinBG.png" : "/gfx/FailedBG.png"));

		if (gameComplete)
		{
			frontBits = ImageBank.Get().GetImage("/gfx/CompleteGrom.png");
			middleBits = ImageBank.Get().GetImage("/gfx/CompleteWal.png");
		}
		else
		{
			// The post-increment advances the shared counter on every non-final screen; the modulo
			// keeps the index within each array.
			int choice = m_currentFinalPic++;

			if (this.success)
			{
				middleBits = ImageBank.Get().GetImage("/gfx/ThumbUp.png");
				frontBits = ImageBank.Get().GetImage(m_successNames[choice%m_successNames.length]);
			}
			else
			{
				frontBits = ImageBank.Get().GetImage(m_failureNames[choice%m_failureNames.length]);
			}
		}

		// A 240x320 surface gives offsets 32 and 56.
		canvasXOff = (render.getWidth() - 176) / 2;
		canvasYOff = (render.getHeight() - 208) / 2;

		if (frontBits != null)
		{
			frontWidth = frontBits.getWidth();
			frontHeight = frontBits.getHeight();
			frontProp = 0;
		}

		// Centres the background in the area; the offsets go negative if the image is larger than
		// the area.
		backOffsetX = (176 - backBits.getWidth()) / 2;
		backOffsetY = (208 - backBits.getHeight()) / 2;

		titleText = Locale.getString(this.success ? (gameComplete ? Locale.TEXT_GAMECOMP : Locale.TEXT_COMPLETE)
				: Locale.TEXT_GAMEOVER);
	}

	public RabbitEndScreen(WallaceAndGromit game, GameThread gameThread)
	{
		cGameThread = gameThread;
	}

	/**
	 * Deallocates resources
	 */
	public void closeDown()
	{
		render = null;
		frontBits = null;
		middleBits = null;
		backBits = null;

		infoText = null;

		dead = true;

		System.gc();

		try
		{
			synchronized (cGameThread)
			{
				Thread.yield();
				// MENU_TIMEOUT / 150 is a 40 ms wait; exceptions are ignored as in
				// Playing.closeDown.
				cGameThread.wait(RabbitEndScreen.MENU_TIMEOUT / 150);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Timer update (called every frame)
	 * 
	 * @param timeStep
	 *            time since last dispatch, in milliseconds.
	 */
	public boolean advance(int timeStep)
	{
		timer -= timeStep;

		// Once the timer is out, nothing else updates.
		if (timer <= 0)
		{
			return true;
		}

		boolean prop_changed = false;

		// slide the front picture in

		if (frontProp < 65536 && timer < MENU_TIMEOUT - BADGE_TIMEOUT)
		{
			// The redraw flag is raised only when the whole-pixel offset changes at either the
			// width or the height scale. For a front image 100 wide and a 50 ms step, the first
			// frame moves 0 to 4 pixels.
			int newFP = frontProp + ((timeStep * 65536) / FRONT_TIME);

			if ((frontProp * frontWidth) / 65536 != (newFP * frontWidth) / 65536
					|| (frontProp * frontHeight) / 65536 != (newFP * frontHeight) / 65536)
			{
				prop_changed = true;
			}

			frontProp = newFP;

			if (frontProp > 65536)
			{
				frontProp = 65536;
			}
		}

		if (highScore)
		{
			// Cycles over 0..599 and forces a redraw on every frame while a record is shown.
			flashTimer = (flashTimer + timeStep) % FLASH_PERIOD;
			prop_changed = true;
		}

		if (redrawAll)
		{
			// The first call after init always asks for a full redraw.
			redrawAll = false;
			prop_changed = true;
		}

		return prop_changed;
	}

	/**
	 * Renders current frame
	 */
	public void render(Graphics g)
	{
		if (dead)
		{
			return;
		}

		// Black fill only when there are margins around the area.
		if (canvasXOff > 0 || canvasYOff > 0)
		{
			g.setColor(0x000000);

			g.fillRect(0, 0, render.getWidth(), render.getHeight());
		}

		g.setClip(canvasXOff, canvasYOff, 176, 208);

		if (gameComplete)
		{
			g.setColor(0x88AADD);
			g.fillRect(canvasXOff, canvasYOff, 176, 208);
		}

		g.drawImage(backBits, canvasXOff + backOffsetX, canvasYOff + backOffsetY, Graphics.TOP | Graphics.LEFT);

		// Ease-out of 1 - (1 - p)^2 on the 65536 scale. At frontProp 32768: 128 * 128 = 16384, so
		// slideProp is 49152, three quarters of the way at half time.
		int slideProp = 65536 - ((65536 - frontProp) / 256) * ((65536 - frontProp) / 256);

		if (middleBits != null)
		{
			if (gameComplete)
			{
				// For the final screen the middle picture slides in from fully off the left edge.
				// Otherwise it starts at the left edge and slides left out of view as slideProp
				// grows.
				g.drawImage(middleBits, canvasXOff - (((65536 - slideProp) * middleBits.getWidth()) / 65536),
						canvasYOff + 208 - middleBits.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(middleBits, canvasXOff - (slideProp * middleBits.getWidth()) / 65536, canvasYOff + 40,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		if (frontBits != null)
		{
			// The front picture enters from the right edge and settles flush with the right and
			// bottom of the area.
			g.drawImage(frontBits, canvasXOff + 176 - (slideProp * frontWidth) / 65536, canvasYOff + 208
					- frontHeight, Graphics.TOP | Graphics.LEFT);
		}

		int centreX = canvasXOff + 88;

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

		g.setColor(0x224466);
		// Dark copy offset by one pixel first, so the white text on top reads as shadowed.
		g.drawString(titleText, centreX + 1, canvasYOff + 22 + 1, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString(titleText, centreX, canvasYOff + 22, Graphics.BOTTOM | Graphics.HCENTER);

		if (success)
		{
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

			g.setColor(0x000000);
			g.drawString(infoText, centreX + 1, canvasYOff + 25 + 1, Graphics.TOP | Graphics.HCENTER);

			if (highScore)
			{
				// flash red!

				g.setColor(0xFF, 0xBB + (((0x44) * flashTimer) / FLASH_PERIOD),
						0xBB + (((0x44) * flashTimer) / FLASH_PERIOD));
			}
			else
			{
				g.setColor(0xFFFFFF);
			}

			g.drawString(infoText, centreX, canvasYOff + 25, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
