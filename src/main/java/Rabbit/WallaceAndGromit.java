package Rabbit;

import Rabbit.Entities.GameObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Owns one Playing and one RabbitEndScreen for the whole session; gameState picks which one is
 * advanced and drawn.
 */
public class WallaceAndGromit
{
	public final GameThread cGameThread;
	public final Playing cPlaying;
	public final RabbitEndScreen cRabbit;
	
	public static final int LEVEL_COUNT = 30;
	
	// used to control Gromit from outside (ie, not as AI)
	// possible directions are 0, up, right, down, left
	public volatile int currentDirection = 0;
	
	// game state: playing
	public static final int GAMESTATE_PLAY = 0;
	// post-level screen for Wallace & Rabbit
	public static final int GAMESTATE_RABBIT_ENDSCREEN = 1;
	// what state the game is currently in
	public int gameState;
	
	// number of levels currently unlocked
	public int levelsUnlocked = 0;
	// result of the most recently finished level
	public boolean levelComplete = false;
	// time that the player took to complete the last level
	public int levelTime = 0;
	
	
	// set once the language has been read from the settings
	public boolean readLanguage = false;
	
	
	public WallaceAndGromit(final GameThread gt)
	{
		cGameThread = gt;
		
		cPlaying = new Playing(cGameThread);
		cRabbit = new RabbitEndScreen(this, cGameThread);
    }
	
	/**
	 * Write out or read in data from the streams
	 * 
	 * @param dis	The stream to read from, or null to write only
	 * @param dos	The stream to write to, or null to read only
	 * @param isSettings Set this to true when reading/writing the settings file
	 * @throws IOException	thrown for any issues with reading or writing
	 */
	public void processData(DataInputStream dis, DataOutputStream dos, boolean isSettings) throws IOException
	{
		// Writing runs before reading, so if both streams are given, the written values are the
		// state from before the read.
		if (dos != null)
		{
			// Field order here must match the read branch exactly (settings: levelsUnlocked,
			// language; game: gameState, levelComplete, levelTime), or existing files will load
			// into the wrong fields.
			if (isSettings)
			{
				// number of levels currently unlocked
				dos.writeInt(levelsUnlocked);
				// currently selected language
				dos.writeInt(GameThread.language);
			}
			else
			{
				// what state the game is currently in
				dos.writeInt(gameState);
				// result of the most recently finished level
				dos.writeBoolean(levelComplete);
				// time that the player took to complete the last level
				dos.writeInt(levelTime);
			}
		}
		// Reads mirror the write order above; a file written with a different order or field count
		// loads garbage or throws.
		if (dis != null)
		{
			if (isSettings)
			{
				// number of levels currently unlocked
				levelsUnlocked = dis.readInt();
				// currently selected language
				GameThread.language = dis.readInt();
				// set this so that the game can adapt accordingly
				readLanguage = true;
			}
			else
			{
				// what state the game is currently in
				gameState = dis.readInt();
				// result of the most recently finished level
				levelComplete = dis.readBoolean();
				// time that the player took to complete the last level
				levelTime = dis.readInt();
			}
		}
	}
		
	
	public void loadGraphics()
	{
	}
	
	public void newGame()
	{
		// allow drawing and keys
		cGameThread.isGameActive = true;
		
		gameState = GAMESTATE_PLAY;
		
		// close down any previous game if still active
		cRabbit.closeDown();
		// Both parts are closed before init, so a level or end screen left running is torn down
		// first.
		cPlaying.closeDown();
		
		// ...and (re)initialise
		cPlaying.init();
		// then switch to the current level
		cPlaying.changeState(cGameThread.cFrontend.currentLevel);
	}


	public void continueGame()
	{
	}
	
	
	/** has a game been started, which may or may not be currently active */
	public boolean isGamePausable()
	{
		return (gameState == GAMESTATE_PLAY);
	}

	/**
	 * Process a frame for the game
	 * 
	 * @param timeStep	Time since the last frame, in milliseconds
	 */
	public void process(final int timeStep)
	{
		// check for the select button to exit level
		if ((gameState == GAMESTATE_PLAY) && cGameThread.selectPressed )
		{
			// only reset on back/select
			cGameThread.selectPressed = false;
			// Both flags are cleared so the same press is not acted on again on the next frame.
			cGameThread.backPressed = false;
			
			// return to the previous menu
			cGameThread.cFrontend.frontendReturn(false);
			return;
		}

		switch (gameState)
		{
			case GAMESTATE_PLAY:
			{
				// set current movement direction
				if (cGameThread.leftPressed)
				{
					// When several keys are held, left wins, then right, down, up.
					currentDirection = GameObject.MOVING_LEFT;
				}
				else if (cGameThread.rightPressed)
				{
					currentDirection = GameObject.MOVING_RIGHT;
				}
				else if (cGameThread.downPressed)
				{
					currentDirection = GameObject.MOVING_DOWN;
				}
				else if (cGameThread.upPressed)
				{
					currentDirection = GameObject.MOVING_UP;
				}
				else
				{
					currentDirection = GameObject.MOVING_NONE;
				}
				
				// process locally
				cPlaying.process((int)cGameThread.iFrameTime);
				
				// check if the level is complete
				if (cPlaying.exiting && cPlaying.complete)
				{
					// levelFinished moves gameState to the end screen, so the next frame takes the
					// other branch.
					levelFinished(cPlaying.completeReason, cPlaying.completeTime);
				}
				
				cGameThread.doRedraw = false;
				
				break;
			}
			case GAMESTATE_RABBIT_ENDSCREEN:
			{
				if (cRabbit.advance(timeStep))
				{
					cGameThread.doRedraw = true;
				}
				
				// The end screen runs until its timer reaches zero. Keys are released first so a
				// held key does not carry over into the frontend.
				if (cRabbit.timer <= 0)
				{
					cRabbit.closeDown();
					
					// pass back to the frontend
					cGameThread.setKeysUp();
					cGameThread.cFrontend.frontendReturn(true);
				}
				break;
			}
		}
		
	}


	/**
	 * Set levels to be unlocked
	 * 
	 * @param unlocks	number of levels that are unlocked
	 */
	public void unlockLevels(final int unlocks)
	{
		// Only ever raises the count; replaying an earlier level never locks levels again.
		if (unlocks > levelsUnlocked)
		{
			levelsUnlocked = unlocks;
			cGameThread.cFrontend.highestLevel = unlocks;
		}
	}
	
	
	/**
	 * 
	 * @param completeReason	Playing.END_COMPLETE or Playing.END_DEAD
	 * @param time				time taken to complete the level
	 */
	public void levelFinished(final int completeReason, final int time)
	{
		// only a live game can finish
    	switch(gameState)
    	{
    		// Any state other than play is ignored, so a second finish report during the end
    		// screen does not unlock or advance again.
    		case GAMESTATE_RABBIT_ENDSCREEN:
    		{
    			return;
    		}
    		case GAMESTATE_PLAY:
    		{
    			// live game
    			break;
    		}
    		default:
    		{
    			return;
    		}
    	}
    	
    	// what caused this gameover?
    	switch (completeReason)
    	{
    		case Playing.END_COMPLETE:
    		{
    			// allow the next level to be played!
    			unlockLevels(cGameThread.cFrontend.currentLevel+2);
    			
    			// end this level
    			levelComplete = true;
    			levelTime = time;
    			gameState = GAMESTATE_RABBIT_ENDSCREEN;
    			cGameThread.isGameActive = false;
    			
    			cPlaying.closeDown();
    			// start the end screen
    			cRabbit.init(this, levelComplete);
    			
    			// move on to the next level
    			cGameThread.cFrontend.currentLevel++;
    			
    			break;
    		}
    		case Playing.END_DEAD:
    		{
    			// end this level
    			levelComplete = false;
    			levelTime = 0;
    			gameState = GAMESTATE_RABBIT_ENDSCREEN;
    			cGameThread.isGameActive = false;
    			
    			// start the end screen
    			cRabbit.init(this, levelComplete);
    			break;
    		}
    	}
	}



	/**
	 * Render the game to the provided graphics
	 * 
	 * @param g the graphics object to render against
	 */
	public void draw(final Graphics g)
	{
		// The whole screen is cleared to black before the current state draws over it.
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, cGameThread.screenWidth, cGameThread.screenHeight);
		
    	switch(gameState)
    	{
    		case GAMESTATE_RABBIT_ENDSCREEN:
    		{
    			cRabbit.render(g);
    			break;
    		}
    		case GAMESTATE_PLAY:
    		{
    			cPlaying.render.paint(g);
    			break;
    		}
    	}
	}
}
