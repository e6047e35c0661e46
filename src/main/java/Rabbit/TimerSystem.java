/*
 * Frame-timing state behind one lazily created instance shared through getInstance. beginFrame
 * increments the counter read by getFrameNumber, while setZoom, setSelection and setActive only
 * store their argument.
 */
package Rabbit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class TimerSystem
{
	/**
	 * Length of the breakdownTimings and breakdownTimingMisc arrays.
	 */
	private static final int TIMING_LIMIT = 100;

	private static TimerSystem theInstance = null;

	// *********************************************************
	//
	// Timings for the last 20 frames

	private long[] frameRateTimings = new long[20];

	private int frameRateIndex = 0;

	private int frameRate = 0;

	private int frameRateSamples = 0;

	/**
	 * An int, so after 2^31 - 1 frames the increment in beginFrame wraps to a negative value.
	 */
	private int frameNumber = 0;

	// *********************************************************
	//
	// timings for the different bits of the last 100 samples

	private long[] breakdownTimings = new long[TIMING_LIMIT];

	private boolean[] breakdownTimingMisc = new boolean[TIMING_LIMIT];

	private int breakdownCount = 0;

	private int currentSection = 0;

	private boolean currentSectionActive = false;

	private int currentSubSection = 0;

	private boolean currentSubSectionActive = false;

	// *********************************************************
	//
	private int breakdownZoom = 0;

	private int highlightSelection = 0;

	private String highlightName = null;

	private int maxScale = 0;

	private boolean active = false;

	// *********************************************************
	private TimerSystem()
	{
	}

	public final static TimerSystem getInstance()
	{
		// The instance is created on the first call, and every later call returns that same
		// instance.
		if (theInstance == null)
		{
			theInstance = new TimerSystem();
		}

		return theInstance;
	}

	// *********************************************************
	private final void AddTiming(long timeStep, boolean active)
	{
	}

	// *****************************************************
	public final void resetAverages()
	{
	}

	public final void beginFrame()
	{
		frameNumber++;
	}

	public final void beginSection(String name)
	{
	}

	public final void endSection()
	{
	}

	public final void beginSubSection(String name)
	{
	}

	public final void endSubSection()
	{
	}

	public final void endFrame()
	{
	}

	public final int getFrameRate()
	{
		return frameRate;
	}

	public final int getFrameNumber()
	{
		return frameNumber;
	}

	public final void setZoom(int zoom)
	{
		breakdownZoom = zoom;
	}

	public final void setSelection(int selection)
	{
		highlightSelection = selection;
	}

	// *********************************************************

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final void render(Canvas screen, Graphics g)
	{
	}
}
