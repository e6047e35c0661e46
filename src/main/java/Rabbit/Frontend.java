package Rabbit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Frontend menu functionality
 */
public class Frontend {
	private boolean doneOnce;
	/** Reference to the pixel images*/
	private Image blockBits;
	/** Reference to the pixel images*/
	private Image charBits;
	/** Reference to the pointer image*/
	private Image pointerBits;
	/** Reference to the dog head image*/
	private Image dog;
	/** Reference to the dog left eye*/
	private Image dogLookLeft;
	/** Reference to the dog right eye*/
	private Image dogLookRight;
	/** Reference to the lock image*/
	private Image lockBits;
	/** Reference to the level loaded images*/
	private Image levelImage;
	/** Reference to the level loaded images */
	private Graphics levelImageG;
	/** Dog look timer*/
	private int lookTime = 0;
	/** Centre location*/
	private int floatInCentre = 0;
	/** Current level ID when navigating the level select screen*/
	public int currentLevel = 0;
	/** Highest level unlocked*/
	public int highestLevel = 0;
	private int levelWidth = 0;
	private int levelHeight = 0;
	/** Timer used for showing the current high score for the level*/
	private int hiscoreTimer = 0;
	/** Level high score string*/
	private String[] hiscoreText = null;
	/** Timer for the level switch animation */
	private int timer = 300;
	private int nextStartPos = 0;
	/** Length of time each copyright screen stays on screen*/
	private static final int COPYRIGHT_TIMEOUT = 2000;
	/** Current copyright screen*/
	private int currentTextPage;
	/** Counter for COPYRIGHT screen*/
	private int copyrightTimeout;
	/** Reference to the main thread*/
	private final GameThread cGameThread;
	/** Flag to show if a low spec device is being used*/
	public boolean isVerySmallScreen;
	public int iLineSpacing;
	/** Time spent on the splash screen*/
	private int iSplashTimer = 0;
	/** Spring logic*/
	private SpringyMotion[] splashAnims = null;
	private boolean gameImageScrolling = false;
	private int[] gameImageNum = {0,0};
	private int[] gameImageX = {0,0};
	private int[] gameImageTargetX = {0,0};
	private int[] gameImageFade = {0,0};
	/** Text info  */
	private StringBuffer[] textList = null;
	public int iTextListCurrentLine;
	public int iTextListTotalLines;
	public int iMenuCurrentLine;
	public final int numrowsPerScreen;
	private final int flagScale;
	private final int flagWidth;
	private final int flagHeight;
	private boolean languageAndSplashDone = false;
	private int[][] flagData = 
	{
			{
				// UK
				-100,-75,200,150,	0xff, 0,0,
				-24,-75,48,150,		0xffffff, 0,0,
				-100,-24,200,48,	-1, 0,0,
				-12,-75,24,150,		0xff0000, 0,0,
				-100,-12,200,24,	-1, 0,0,
				-114,-75,-64,-24,	0xffffff, 1,41,
				74,-75,24,-24,		-1, 1,41,
				-66,24,-116,75,		-1, 1,41,
				24,24,74,75,		-1, 1,41,
				-106,-77,-56,-26,	0xff0000, 1,10,
				86,-77,36,-26,		-1, 1,10,
				-46,24,-96,75,		-1, 1,10,
				44,24,94,75,		-1, 1,10,
			},
			{
				// France 
				-36,-75,72,150,	0xffffff, 0,0,
				-100,-75,67,150,	0xff, 0,0,
				33,-75,67,150,	0xff0000, 0,0,
			},
			{
				// Germany 
				-100,-27,200,54,	0xff0000, 0,0,
				-100,-75,200,50,	0x0, 0,0,
				-100,25,200,50,	0xffff00, 0,0,
			},
			{
				// Spain 
				-100,-36,200,72,	0xffff00, 0,0,
				-100,-74,200,40,	0xff0000, 0,0,
				-100,35,200,40,	0xff0000, 0,0,
			},
			{
				// Italy 
				-36,-75,72,150,	0xffffff, 0,0,
				-100,-75,67,150,	0xaa00, 0,0,
				33,-75,67,150,	0xff0000, 0,0,
			},
	};

	private static final int HISCORE_DELAY = 1200;

	//---------------------------------------------------------------------------
	//
	// Splash Screen
	//
	private static final int SPLASH_ENTER_AARDMAN = 0;
	private static final int SPLASH_LEAVE_AARDMAN = 1;
	private static final int SPLASH_ENTER_FRONTIER = 2;
	private static final int SPLASH_LEAVE_FRONTIER = 3;
	private static final int SPLASH_ENTER_LOGO = 4;
	private static final int SPLASH_LEAVE_LOGO = 5;
	private static final int SPLASH_ENTER_TITLE = 6;
	private static final int SPLASH_ENTER_PLAYERX = 7;
	private static final int SPLASH_LEAVE_PLAYERX = 8;
	
	private int iSplashScreen = -1;
	private Image splashImage = null;
	private static final int[] iSplashFillCol = {0x88AADD, 0x88AADD, 0x88AADD, 0x88AADD};	
    
	private static final int PAUSE_DELAY = 3000;

	private static final char[][] instructionPics =
	{
		{'v', 'u', 'w'},
		{'K'},
		{'\u000f'},
		{'\u0005'},
		{'f', '_', 'S'},
		{'h'},
	};
	
 	public Frontend (GameThread cGameThread) {
 		this.cGameThread = cGameThread;
 		currentLevel = lastLevel;
 		if ( currentLevel > highestLevel ) {
 			currentLevel = highestLevel;
 		}
 		blockBits = ImageBank.Get().GetImage("/gfx/blocks.png");
 		charBits = ImageBank.Get().GetImage("/gfx/chars.png");
 		pointerBits = ImageBank.Get().GetImage("/gfx/Pointer.png");
  		lockBits = ImageBank.Get().GetImage("/gfx/Lock.png");
 		levelImage = ImageBank.Get().GetLevelImage();
 		levelImageG = levelImage.getGraphics();

 		floatInCentre = (this.cGameThread.screenWidth*2/7) - (this.cGameThread.screenWidth/2);
 		
 		levelXOff = (this.cGameThread.screenWidth - levelWidth*3 - 12)/2;
 		if((this.cGameThread.screenHeight - 15) > 12+(levelHeight*3)){
 			levelYOff = 105-(levelHeight*3);
 		}
 		else {
 			levelYOff = 15;
 		}
 		
 		isVerySmallScreen = false;
		if(this.cGameThread.screenHeightUsable/this.cGameThread.fontHeight < 8){
			isVerySmallScreen = true;
			iLineSpacing = 17;
		}
		else if(this.cGameThread.screenHeightUsable/this.cGameThread.fontHeight < 10){
			iLineSpacing = 17;
		}
		else{
			iLineSpacing = 17;
		}
		
		flagScale = 100/(200/(this.cGameThread.screenWidth>>1));
		flagWidth = 200*flagScale/100;
		flagHeight = 150*flagScale/100;
		
		numrowsPerScreen = this.cGameThread.screenHeightUsable/iLineSpacing;
		
		Menus[MENU_OPTIONS][0]&=~MENUITEM_IGNORE;
		Menus[MENU_OPTIONS][1]&=~MENUITEM_IGNORE;
		Menus[MENU_MAIN][2]&=~MENUITEM_IGNORE;
 	}
 	

	private final void initSplashSpringyMotion(){
		splashAnims = new SpringyMotion[3];
		splashAnims[0] = new SpringyMotion(-this.cGameThread.screenHeight, this.cGameThread.screenHeight/2 - 39, 7 * 65536, 3 * 65536);
		splashAnims[1] = new SpringyMotion(this.cGameThread.screenHeight*2, this.cGameThread.screenHeight/2 - 3, 6 * 65536, 4 * 65536);
		splashAnims[2] = new SpringyMotion(this.cGameThread.screenWidth, 0, 8 * 65536, 3 * 65536);
	}

	public final boolean splashProcess(int iFrameTime) {
		if(iSplashScreen < 0) --iSplashTimer;
		else iSplashTimer += this.cGameThread.iFrameTime;
		
		if(this.cGameThread.firePressed) {
			doneLanguageAndSplash();
			this.cGameThread.cWallaceAndGromit.loadGraphics();
			return true;
		}

		// Advance the splash screen sequence
		switch (iSplashScreen) {

		// Init
		case -1:
			this.cGameThread.setKeysUp();
			splashImage = null;
			System.gc();
			iSplashTimer = 0;
			initSplashSpringyMotion();
			try{
				splashImage = ImageBank.Get().GetImage("/gfx/Logos.png");
				dog = ImageBank.Get().GetImage("/gfx/gromithead.png");
				dogLookLeft = ImageBank.Get().GetImage("/gfx/gromeyesleft.png");
				dogLookRight = ImageBank.Get().GetImage("/gfx/gromeyesright.png");
	    	}
	    	catch(Exception e){
	    		splashImage = null;
				System.gc();
	    	}
			iSplashScreen = SPLASH_ENTER_AARDMAN;
			break;

		case SPLASH_ENTER_AARDMAN:
			splashAnims[2].advance(iFrameTime);
			if (iSplashTimer > 1000) {
				splashAnims[2].setCenter(-(this.cGameThread.screenWidth));
				iSplashTimer -= 1000;
				iSplashScreen = SPLASH_LEAVE_AARDMAN;
			}
			break;

		case SPLASH_LEAVE_AARDMAN:
			splashAnims[2].advance(iFrameTime);
			if (iSplashTimer > PAUSE_DELAY/10) {
				splashAnims[2].setPos(this.cGameThread.screenWidth);
				splashAnims[2].setCenter(0);
				iSplashTimer -= PAUSE_DELAY/10;
				iSplashScreen = SPLASH_ENTER_PLAYERX;
			}
			break;

		case SPLASH_ENTER_PLAYERX:
			splashAnims[2].advance(iFrameTime);
			if (iSplashTimer > 1000) {
				splashAnims[2].setCenter(-(this.cGameThread.screenWidth));
				iSplashTimer -= 1000;
				iSplashScreen = SPLASH_LEAVE_PLAYERX;
			}
			break;

		case SPLASH_LEAVE_PLAYERX:
			splashAnims[2].advance(iFrameTime);
			if (iSplashTimer > PAUSE_DELAY/10) {
				splashAnims[2].setPos(this.cGameThread.screenWidth);
				splashAnims[2].setCenter(0);
				iSplashTimer -= PAUSE_DELAY/10;
				iSplashScreen = SPLASH_ENTER_FRONTIER;
			}
			break;

		case SPLASH_ENTER_FRONTIER:
			splashAnims[2].advance(iFrameTime);
			if (iSplashTimer > 1000) {
				splashAnims[2].setCenter(-(this.cGameThread.screenWidth));
				iSplashTimer -= 1000;
				iSplashScreen = SPLASH_LEAVE_FRONTIER;
			}
			break;

		case SPLASH_LEAVE_FRONTIER:
			splashAnims[2].advance(iFrameTime);
			if (iSplashTimer > PAUSE_DELAY/10) {
				iSplashTimer -= PAUSE_DELAY/10;
				try{
					splashImage = ImageBank.Get().GetImage("/gfx/Splash.png");
					ImageBank.Get().GetImage("/gfx/Complete.png");
					ImageBank.Get().GetImage("/gfx/CompleteGrom.png");
					ImageBank.Get().GetImage("/gfx/CompleteWal.png");
		    	}
		    	catch(Exception e){
		    		splashImage = null;
					System.gc();
		    	}
				iSplashScreen = SPLASH_ENTER_LOGO;
			}
			break;

		case SPLASH_ENTER_LOGO:
			splashAnims[0].advance(iFrameTime);
			splashAnims[1].advance(iFrameTime);
			if (iSplashTimer > PAUSE_DELAY /2) {
				splashAnims[0].setCenter(-(this.cGameThread.screenHeight));
				splashAnims[1].setCenter(this.cGameThread.screenHeight*2);
				iSplashTimer -= PAUSE_DELAY /2;
				iSplashScreen = SPLASH_LEAVE_LOGO;
			}
			break;

		case SPLASH_LEAVE_LOGO:
			splashAnims[0].advance(iFrameTime);
			splashAnims[1].advance(iFrameTime);
			if (iSplashTimer > PAUSE_DELAY/20) {
				splashAnims[2].setPos(-(this.cGameThread.screenHeight*2));
				splashAnims[2].setCenter(0);
				iSplashTimer -= PAUSE_DELAY/20;
				try{
					splashImage = ImageBank.Get().GetImage("/gfx/title.png");
		    	}
		    	catch(Exception e){
		    		splashImage = null;
					System.gc();
		    	}
				iSplashScreen = SPLASH_ENTER_TITLE;
			}
			break;

		case SPLASH_ENTER_TITLE:
			splashAnims[2].advance(iFrameTime);
			if (iSplashTimer > PAUSE_DELAY) {
				doneLanguageAndSplash();
				this.cGameThread.cWallaceAndGromit.loadGraphics();

				return true;
			}
			break;

		default:
			break;
		}

	    if(splashAnims[0].getPos() != splashAnims[0].getLastPos() || splashAnims[1].getPos() != splashAnims[1].getLastPos() || splashAnims[2].getPos() != splashAnims[2].getLastPos()) return true;

		return false;
	}

	void splashDraw(Graphics g){
		
		g.setColor(0x88AADD);
		g.fillRect(0,0,this.cGameThread.screenWidth,this.cGameThread.screenHeight);
		
		switch(iSplashScreen){
		case SPLASH_ENTER_AARDMAN:
		case SPLASH_LEAVE_AARDMAN:
			if(splashImage != null){
				g.setClip(this.cGameThread.screenWidth/2 - 46 + splashAnims[2].getPos(), this.cGameThread.screenHeight/2 - 17, 93, 34);
				g.drawImage(splashImage, this.cGameThread.screenWidth/2 - 46 + splashAnims[2].getPos(), this.cGameThread.screenHeight/2 - 17, Graphics.TOP|Graphics.LEFT);
			}
			break;
		case SPLASH_ENTER_PLAYERX:
		case SPLASH_LEAVE_PLAYERX:
			if(splashImage != null){
				g.setClip(this.cGameThread.screenWidth/2 - 46 + splashAnims[2].getPos(), this.cGameThread.screenHeight/2 - 25, 93, 50);
				g.drawImage(splashImage, this.cGameThread.screenWidth/2 - 46 + splashAnims[2].getPos(), this.cGameThread.screenHeight/2 - 25 - 74, Graphics.TOP|Graphics.LEFT);
			}
			break;
		case SPLASH_ENTER_FRONTIER:
		case SPLASH_LEAVE_FRONTIER:
			if(splashImage != null){
				g.setClip(this.cGameThread.screenWidth/2 - 46 + splashAnims[2].getPos(), this.cGameThread.screenHeight/2 - 19, 93, 39);
				g.drawImage(splashImage, this.cGameThread.screenWidth/2 - 46 + splashAnims[2].getPos(), this.cGameThread.screenHeight/2 - 19 - 34, Graphics.TOP|Graphics.LEFT);
			}
			break;
		case SPLASH_ENTER_LOGO:
		case SPLASH_LEAVE_LOGO:
			if(splashImage != null){
				g.setClip(this.cGameThread.screenWidth/2 - 66, splashAnims[0].getPos(), 133, 42);
				g.drawImage(splashImage, this.cGameThread.screenWidth/2 - 66, splashAnims[0].getPos(), Graphics.TOP|Graphics.LEFT);
				g.setClip(this.cGameThread.screenWidth/2 - 49, splashAnims[1].getPos(), 112, 42);				
				g.drawImage(splashImage, this.cGameThread.screenWidth/2 - 49, splashAnims[1].getPos() - 42, Graphics.TOP|Graphics.LEFT);
			}
			break;
		case SPLASH_ENTER_TITLE:
			if(splashImage != null){
				g.setClip(this.cGameThread.screenWidth/2 - 53, this.cGameThread.screenHeight/2 - 37 + splashAnims[2].getPos(), 106, 73);
				g.drawImage(splashImage, this.cGameThread.screenWidth/2 - 53, this.cGameThread.screenHeight/2 - 37 + splashAnims[2].getPos(), Graphics.TOP|Graphics.LEFT);
			}
			break;
		default:
			break;
		}		
		this.cGameThread.setSoftkeyCommands(-1, -1);
	}
	
 	public void frontendInit () {
 		cGameThread.doRedraw = true;	
 		this.cGameThread.gameState = GameThread.GAMESTATE_FRONTEND;
 		iFrontendMenu = MENU_LANGUAGE;
 		iFrontendMenuItem = 0;
 		
 		if(this.cGameThread.cWallaceAndGromit.readLanguage){
 			Menus[MENU_MAIN][MENUITEM_MAIN_GAME+MENUITEM_GAME_LANGSELECT] = (short)GameThread.language;
 	 		if(this.cGameThread.cWallaceAndGromit.levelsUnlocked == 0){
 	 			setNewMenu(MENU_COPYRIGHT_SCREEN, 0);
 	 			currentTextPage = -1;
 	 			copyrightTimeout = 0;
 	 		}
 	 		else {
 	 			this.cGameThread.gameState = GameThread.GAMESTATE_SPLASHSCREENS;
 	 			initSplashSpringyMotion();
 	 		}
 		}	
 	}

 	public void frontendFree () {
 		blockBits = null;
 		charBits = null;
 		pointerBits = null;
 		lockBits = null;
 		DeleteLevelImage();
 		splashImage = null;
 		System.gc();
 	}
 	
 	private void DeleteLevelImage(){
 		levelImage = null;
 		levelImageG = null;
 		System.gc();
 		Thread.yield();
 	}
 	
 	private void RecreateLevelImage(){
 		DeleteLevelImage();
 		levelImage = ImageBank.Get().GetLevelImage();
 		levelImageG = levelImage.getGraphics();
 	}
 	
 	public void frontendReturn (boolean bNextLevel) {
 		blockBits = ImageBank.Get().GetImage("/gfx/blocks.png");
 		charBits = ImageBank.Get().GetImage("/gfx/chars.png");
 		pointerBits = ImageBank.Get().GetImage("/gfx/Pointer.png");
 		lockBits = ImageBank.Get().GetImage("/gfx/Lock.png");
 		DeleteLevelImage();
 		cGameThread.doRedraw = true;	
 		cGameThread.gameState = GameThread.GAMESTATE_FRONTEND;
 		
 		if (bNextLevel) {
 			if (currentLevel >= WallaceAndGromit.LEVEL_COUNT) {
 				currentLevel = 0;
 			}
 			
 			Menus[MENU_MAIN][MENUITEM_MAIN_GAME] |= MENUITEM_IGNORE;
 			Menus[MENU_MAIN][MENUITEM_MAIN_GAME+1] = Locale.TEXT_PLAY;
 			RecreateLevelImage();
 			setNewMenu(MENU_SELECT_LEVEL, 0);
 			levelAnim = new SpringyMotion(cGameThread.screenWidth, floatInCentre, 8 * 65536, 3 * 65536);
 			doneOnce = false;
 			redrawLevel();
 		}
 		else {
 			iFrontendMenu = MENU_MAIN;
 			if (!cGameThread.isGameActive) {
 				Menus[MENU_MAIN][MENUITEM_MAIN_GAME] |= MENUITEM_IGNORE;
 				Menus[MENU_MAIN][MENUITEM_MAIN_GAME+1] = Locale.TEXT_PLAY;
 				iFrontendMenuItem = MENUITEM_MAIN_SETTINGS;
 	 		}
 			else {
 				Menus[MENU_MAIN][MENUITEM_MAIN_GAME] &= ~MENUITEM_IGNORE;
 				Menus[MENU_MAIN][MENUITEM_MAIN_GAME+1] = Locale.TEXT_ABANDON;
 				iFrontendMenuItem = MENUITEM_GAME_CONTINUE;
 			}
 			forceOptionOnscreen(iFrontendMenu,iFrontendMenuItem);
 		}
 	}
 	
 	/**
 	 * Quit the game
 	 */
 	private void quitMIDlet() {
 		cGameThread.isQuitting = true;
 	}
 	

    public boolean submitLevelTime(int iLevel, int iTime, boolean bSuccess) {
    	boolean bNewHiscore = false;
		if ((recordTime[iLevel] == 0 && !recordSuccess[iLevel]) || (recordTime[iLevel] > iTime)) {
			bNewHiscore = true;
			recordTime[iLevel]    = iTime;
			recordDate[iLevel]    = System.currentTimeMillis();
			recordSuccess[iLevel] = bSuccess;
		}
		return bNewHiscore;
    }
	
	public void frontendProcess() {
		int iTemp = 1, i = 1;
		
		int iTempMenu = iFrontendMenu, iTempMenuItem = iFrontendMenuItem, iTempTextListCurrentLine = iTextListCurrentLine, iTempMenuCurrentLine = iMenuCurrentLine;
		
		if(iFrontendMenu == MENU_LANGUAGE && gameImageScrolling){
			for(i = 0; i < 2; ++i){
				iTemp = (gameImageTargetX[i] - gameImageX[i])/3;
				if(iTemp == 0) {
					if(gameImageTargetX[i] > gameImageX[i]) gameImageX[i] = gameImageX[i] + 1;
					else gameImageX[i] = gameImageX[i] - 1;
				}
				else gameImageX[i] += iTemp;				
			}
			if(gameImageX[0] == gameImageTargetX[0] || gameImageX[1] == gameImageTargetX[1]) gameImageScrolling = false;	
			cGameThread.doRedraw = true;
			gameImageFade[0] -= 24;
			if(gameImageFade[0] < 0) gameImageFade[0] = 0;
			gameImageFade[1] += 24;
			if(gameImageFade[1] > 256) gameImageFade[1] = 256;
		}

		if ((iFrontendMenu != MENU_LANGUAGE || !gameImageScrolling) && Menus[iFrontendMenu].length > 1) {
			if (cGameThread.upPressed) {
				iFrontendMenuItem = findNextOption(iFrontendMenu, iFrontendMenuItem, true);
			}
			else if (cGameThread.downPressed) {
				iFrontendMenuItem = findNextOption(iFrontendMenu, iFrontendMenuItem, false);
			}
		}

		switch ( iFrontendMenu ) {
			case MENU_LANGUAGE: {
				if(((GameThread.iFrameCount) & 3) == 0) cGameThread.doRedraw = true;
				if(!gameImageScrolling) {
		 			if (cGameThread.selectPressed) {
		 				if(languageAndSplashDone){
		 					setNewMenu(MENU_MAIN, MENUITEM_GAME_LANGSELECT);
		 					cGameThread.doRedraw = true;	
		 				}
		 				else {
			 		 		if(this.cGameThread.cWallaceAndGromit.levelsUnlocked == 0){
				 	 			setNewMenu(MENU_COPYRIGHT_SCREEN, 0);
				 	 			currentTextPage = -1;
				 	 			copyrightTimeout = 0;
			 		 		}
			 		 		else {
			 		 			this.cGameThread.gameState = GameThread.GAMESTATE_SPLASHSCREENS;
			 		 			initSplashSpringyMotion();
			 		 		}
		 				}
		 			}
		 			if(cGameThread.leftPressed) {
		 				gameImageScrolling = true;
						gameImageNum[0] = GameThread.language;
						gameImageX[0] = cGameThread.screenCentreX;
						gameImageTargetX[0] = cGameThread.screenWidth + (flagWidth>>1);
						gameImageFade[0] = 256;
						if(--GameThread.language < 0) GameThread.language = 4;	
						gameImageNum[1] = GameThread.language;
						gameImageX[1] = -(flagWidth>>1);
						gameImageTargetX[1] = cGameThread.screenCentreX;
						gameImageFade[1] = 0;	
		 			}
		 			else if(cGameThread.rightPressed) {
		 				gameImageScrolling = true;
						gameImageNum[0] = GameThread.language;
						gameImageX[0] = cGameThread.screenCentreX;
						gameImageTargetX[0] = -(flagWidth>>1);
						gameImageFade[0] = 256;
						if(++GameThread.language >= 5) GameThread.language = 0;	
						gameImageNum[1] = GameThread.language;
						gameImageX[1] = cGameThread.screenWidth + (flagWidth>>1);
						gameImageTargetX[1] = cGameThread.screenCentreX;	
						gameImageFade[1] = 0;
		 			}
		 			Menus[MENU_MAIN][MENUITEM_MAIN_GAME+MENUITEM_GAME_LANGSELECT] = (short)GameThread.language;
				}
			}
			break;
			case MENU_COPYRIGHT_SCREEN:
				copyrightTimeout -= this.cGameThread.iFrameTime;
				if (this.copyrightTimeout > 0 && !this.cGameThread.selectPressed) {
					break;
				}
				cGameThread.setKeysUp();
				currentTextPage++;
				if (currentTextPage < 2) {
					textListCreate(Locale.getString(Locale.TEXT_CREDITS_LIST+currentTextPage), this.cGameThread.screenWidth);
					this.copyrightTimeout = COPYRIGHT_TIMEOUT;
					cGameThread.doRedraw = true;
				} 
				else {
					this.cGameThread.cWallaceAndGromit.unlockLevels(1);
					textListFree();
					this.cGameThread.gameState = GameThread.GAMESTATE_SPLASHSCREENS;
					initSplashSpringyMotion();
				}
				break;
			case MENU_CREDITS:
				if (this.cGameThread.backPressed) {
 					if ( iFrontendMenu == MENU_CREDITS ) {
 						setNewMenu(MENU_MAIN, MENUITEM_MAIN_CREDITS);
 					}
 					textListFree();
 				} 
 				else if (cGameThread.upPressed) {
 					if ( iTextListCurrentLine > 0 ) {
						this.iTextListCurrentLine--;
					}
 				} 
 				else if (cGameThread.downPressed) {
 					if ( iTextListCurrentLine < iTextListTotalLines-numrowsPerScreen ) {
						this.iTextListCurrentLine++;
					}
				}
				break;
			case MENU_MAIN:
				if (cGameThread.selectPressed) {
 					switch ( iFrontendMenuItem ) {
 						case MENUITEM_MAIN_GAME+MENUITEM_GAME_CONTINUE: {
 							cGameThread.continueGame();
 						}
 						break;
 						case MENUITEM_MAIN_GAME+MENUITEM_GAME_SELECTLEVEL: {
 							this.cGameThread.cWallaceAndGromit.cRabbit.closeDown();
 							this.cGameThread.cWallaceAndGromit.cPlaying.closeDown();
 							Menus[MENU_MAIN][MENUITEM_MAIN_GAME] |= MENUITEM_IGNORE;
 							Menus[MENU_MAIN][MENUITEM_MAIN_GAME+1] = Locale.TEXT_PLAY;
 				 			RecreateLevelImage();
 				 			setNewMenu(MENU_SELECT_LEVEL, 0);
 				 			levelAnim = new SpringyMotion(cGameThread.screenWidth, floatInCentre, 8 * 65536, 3 * 65536);
 				 			doneOnce = false;
 				 			redrawLevel();
 						}
 						break;
 						case MENUITEM_MAIN_GAME+MENUITEM_GAME_OPTIONS: {
 							setNewMenu(MENU_OPTIONS,findNextOption(MENU_OPTIONS, 0, false));
 						}
 						break;
 						case MENUITEM_MAIN_GAME+MENUITEM_GAME_INSTRUCTIONS: {
 							setNewMenu(MENU_INSTRUCTIONS, 0);
 							currentTextPage=0;
 							int width = this.cGameThread.screenWidth > 128 ? 120 : this.cGameThread.screenWidth - 8;
							textListCreate(Locale.getString(Locale.TEXT_INSTRUCTIONS_LIST + currentTextPage), width);
							cGameThread.doRedraw = true;	
 						}
 						break;
 						case MENUITEM_MAIN_GAME+MENUITEM_GAME_CREDITS: {
 							setNewMenu(MENU_CREDITS, 0);
 							textListCreate(
									new StringBuffer().append(Locale.getString(Locale.TEXT_CREDITS_LIST	)).
									append("\n\n").append(Locale.getString(Locale.TEXT_CREDITS_LIST+1)).
									append("\n\n").append(Locale.getString(Locale.TEXT_CREDITS_LIST+2)).
									append("\n\n").append(Locale.getString(Locale.TEXT_CREDITS_LIST+3)).toString(), this.cGameThread.screenWidth);
 						}
 						break;
 						case MENUITEM_MAIN_GAME+MENUITEM_GAME_LANGSELECT: {
 							setNewMenu(MENU_LANGUAGE, 0);
 							cGameThread.doRedraw = true;	
 						}
 						break;
 						default:
 							break;
 					}					
 				} 
 				else if (this.cGameThread.backPressed) {
 					setNewMenu(MENU_EXIT, 0);
 					cGameThread.doRedraw = true;	
				}
				break;
			case MENU_INSTRUCTIONS: {
		 		int width = this.cGameThread.screenWidth > 128 ? 120 : this.cGameThread.screenWidth - 8;
				if (this.cGameThread.backPressed) {
					textListFree();
					setNewMenu(MENU_MAIN,MENUITEM_MAIN_GAME+MENUITEM_GAME_INSTRUCTIONS);
				} 
				else if (this.cGameThread.leftPressed) {
					cGameThread.leftPressed = false;
 					if ( currentTextPage > 0 ) {
						currentTextPage--;
						textListCreate(Locale.getString(Locale.TEXT_INSTRUCTIONS_LIST + currentTextPage), width);
						cGameThread.doRedraw = true;	
					}
				} 
				else if (this.cGameThread.rightPressed) {
					cGameThread.rightPressed = false;
 					if ( currentTextPage < 5 ) {
						currentTextPage++;
						textListCreate(Locale.getString(Locale.TEXT_INSTRUCTIONS_LIST + currentTextPage), width);
						cGameThread.doRedraw = true;	
					}
				}
			}
			break;
			case MENU_EXIT:
				if (cGameThread.selectPressed) {
		 			quitMIDlet();
				}
 				if (this.cGameThread.backPressed) {
 					setNewMenu(MENU_MAIN, findNextOption(MENU_MAIN, 0, false));
 					cGameThread.doRedraw = true;	
 				}
				break;
			case MENU_OPTIONS:
				if (cGameThread.selectPressed) {
 					switch ( iFrontendMenuItem ) {
 						case MENUITEM_SETTINGS_SOUND:
 							if ( Menus[iFrontendMenu][MENUITEM_SETTINGS_SOUND] == Locale.TEXT_ON ) {
 								GameThread.isSoundEnabled = false;
 								Menus[iFrontendMenu][MENUITEM_SETTINGS_SOUND] = Locale.TEXT_OFF;
 							} 
	 						else {
		 						GameThread.isSoundEnabled = true;
		 						Menus[iFrontendMenu][MENUITEM_SETTINGS_SOUND] = Locale.TEXT_ON;
		 					} 
 							break;
 						default:
 							break;
 					}
 					cGameThread.doRedraw = true;	
 				}
 				if (this.cGameThread.backPressed) {
 					setNewMenu(MENU_MAIN, MENUITEM_MAIN_GAME+MENUITEM_GAME_OPTIONS);
 					cGameThread.doRedraw = true;	
 				}
				break;
 			case MENU_SELECT_LEVEL:
 				if (this.cGameThread.backPressed) {
 					cGameThread.setKeysUp();
					DeleteLevelImage();
					setNewMenu(MENU_MAIN, MENUITEM_MAIN_GAME+MENUITEM_GAME_SELECTLEVEL);
 				} 
 				else {
 					if ( lookTime > 0 ) {
						lookTime -= this.cGameThread.iFrameTime;
						if ( lookTime < 0 ) {
							lookTime = 0;
						}
					} 
					else if ( lookTime < 0 ) {
						lookTime += this.cGameThread.iFrameTime;
						if ( lookTime > 0 ) {
							lookTime = 0;
						}
	 				}
 					
 					if (cGameThread.selectPressed) {
 						cGameThread.setKeysUp();
 						ImageBank.Get().freeImage("/gfx/Logos.png");
 						ImageBank.Get().freeImage("/gfx/Splash.png");
 						ImageBank.Get().freeImage("/gfx/title.png");
 						ImageBank.Get().freeImage("/gfx/thumsup.png");
 						ImageBank.Get().freeImage("/gfx/WinWandGVan.png");
 						ImageBank.Get().freeImage("/gfx/WinWallySlide.png");
 						ImageBank.Get().freeImage("/gfx/WinGromThumb.png");
 						ImageBank.Get().freeImage("/gfx/WinWandGSalute.png");
 						ImageBank.Get().freeImage("/gfx/ThumbDown.png");
 						ImageBank.Get().freeImage("/gfx/FailWallySlide.png");
 						ImageBank.Get().freeImage("/gfx/FailWallyFace.png");
 						ImageBank.Get().freeImage("/gfx/FailGromSat.png");
 						ImageBank.Get().freeImage("/gfx/blocks.png");
 						ImageBank.Get().freeImage("/gfx/chars.png");
 						ImageBank.Get().freeImage("/gfx/drop.png");
 						ImageBank.Get().freeImage("/gfx/hud.png");
 						if ( currentLevel < highestLevel ) {
 							lastLevel = currentLevel;
	 						cGameThread.startNewGame();
 						}
 						break;
 					} 	
 					else if (cGameThread.leftPressed) {
 						cGameThread.leftPressed = false;
 						currentLevel = (currentLevel-1+WallaceAndGromit.LEVEL_COUNT)%WallaceAndGromit.LEVEL_COUNT;					
						levelAnim.setCenter( cGameThread.screenWidth );
						nextStartPos = -cGameThread.screenWidth;
						timer = (int)this.cGameThread.iFrameTime;
						hiscoreText = null;
						lookTime = -500;
					} 
					else if (cGameThread.rightPressed) {
						cGameThread.rightPressed = false;
						currentLevel = (currentLevel+1+WallaceAndGromit.LEVEL_COUNT)%WallaceAndGromit.LEVEL_COUNT;
						levelAnim.setCenter( -cGameThread.screenWidth );
						nextStartPos = cGameThread.screenWidth;
						timer = (int)this.cGameThread.iFrameTime;	
						hiscoreText = null;
						lookTime = 500;
					}

					if ( !doneOnce ) {
						doneOnce = true;
					}

					if ( timer > 0 ) {
						int n = timer + (int)this.cGameThread.iFrameTime;
						if ( timer < 300 && n >= 300 ) {
							levelAnim.setPos(nextStartPos);
							levelAnim.setCenter(floatInCentre);
							redrawLevel();
						}
						timer = n;
					}

					if ( hiscoreTimer > 0 ) {
						hiscoreTimer -= this.cGameThread.iFrameTime;
						if ( hiscoreTimer <= 0 ) {
 							cGameThread.doRedraw = true;	
 							hiscoreTimer = 0;
 						}
					}

					levelAnim.advance((int)this.cGameThread.iFrameTime);
					if(levelAnim.getPos() != levelAnim.getLastPos()) cGameThread.doRedraw = true;	
				}
 				break;
 			default:
 				break;
		}
 		
 		this.cGameThread.setKeysUp();
		if ( iTempMenu != iFrontendMenu || iTempMenuItem != iFrontendMenuItem || iTempTextListCurrentLine != iTextListCurrentLine || iTempMenuCurrentLine != iMenuCurrentLine || this.cGameThread.gameState != GameThread.GAMESTATE_FRONTEND) {
			cGameThread.doRedraw = true;
		}
		
	}
	
	private void setNewMenu(int iFrontendMenu, int iFrontendMenuItem){
		this.iFrontendMenu = iFrontendMenu;
		this.iFrontendMenuItem = iFrontendMenuItem;
		forceOptionOnscreen(iFrontendMenu,iFrontendMenuItem);
	}
	
	private void forceOptionOnscreen(int iFrontendMenu, int iFrontendMenuItem){
		int i = 0, j = 0;
		for(i = 0; i < Menus[iFrontendMenu].length; ++i){
			if((Menus[iFrontendMenu][i] & MENUITEM_IGNORE) == 0) ++j;
		}
		if(j <= numrowsPerScreen){
			iMenuCurrentLine = 0;
			return;
		}
		if(iFrontendMenuItem <= iMenuCurrentLine){
			iMenuCurrentLine = iFrontendMenuItem;
			if(iFrontendMenuItem > 0 && (Menus[iFrontendMenu][iFrontendMenuItem-1] & MENUITEM_HEADER) != 0) --iMenuCurrentLine;
		}
		else if (iFrontendMenuItem >= iMenuCurrentLine+numrowsPerScreen) {
			iMenuCurrentLine = iFrontendMenuItem-numrowsPerScreen+1;
			for(i = iMenuCurrentLine; i < Menus[iFrontendMenu].length; ++i){
				if((Menus[iFrontendMenu][i] & MENUITEM_IGNORE) != 0) --iMenuCurrentLine;
			}
		}
	}
	
	private int findNextOption(int iFrontendMenu, int iFrontendMenuItem, boolean up) {
 		int n = Menus[iFrontendMenu].length;
 		int i = n;
 		while (true) {
			if ( up ) {
				iFrontendMenuItem = iFrontendMenuItem - 1;
				if ( iFrontendMenuItem < 0 ) {
					iFrontendMenuItem = n-1;
				}
			} 
			else {
				iFrontendMenuItem = iFrontendMenuItem + 1;
				if ( iFrontendMenuItem >= n ) {
					iFrontendMenuItem = 0;
				}
			}
			if ((Menus[iFrontendMenu][iFrontendMenuItem] & (MENUITEM_IGNORE|MENUITEM_HEADER)) == 0) {
				break;
			}
			// No selectable item in the whole menu
			if(--i == 0) {
				iFrontendMenuItem = -1;
				break;
			}
		}
 		if(iFrontendMenuItem != -1) forceOptionOnscreen(iFrontendMenu,iFrontendMenuItem);
 		return iFrontendMenuItem;
 	}
	
	private static final short MENUITEM_IGNORE = 0x2000;
	private void frontendDrawMenuItems(Graphics g) {
		int n = 0, i, j;
		int numLines = 0;
		
		for(i = 0; i < Menus[iFrontendMenu].length; ++i){
			if((Menus[iFrontendMenu][i] & MENUITEM_IGNORE) == 0){
				if(i < iMenuCurrentLine) ++numLines;
				++n;
			}
		}
	 	int rows = Math.min(n, numrowsPerScreen);
	 	
	 	int y = (this.cGameThread.screenHeightUsable-(iLineSpacing*rows))>>1;
	 	for(j = 0, i = iMenuCurrentLine; j < rows; ++i) {
	 		if((Menus[iFrontendMenu][i] & MENUITEM_IGNORE) == 0) 	/* draw only items without the ignore bit */{
				frontendDrawMenuItem(g, Menus[iFrontendMenu][i], y, iFrontendMenuItem == i);
				y += iLineSpacing;
				++j;
	 		}
	 	}
	 	
	 	frontendDrawScrollBar(g, n, numrowsPerScreen, numLines, this.cGameThread.screenWidth, 0, this.cGameThread.screenHeightUsable);
 	}
	
	public static final short MENUITEM_HEADER = 0x4000;
	void frontendDrawMenuItem(Graphics g, int iTextId, int y, boolean selected) {
		String string = Locale.getString(iTextId & ~(MENUITEM_IGNORE|MENUITEM_HEADER));
 		if (selected) {
 			g.setColor(0x40A0);
 			g.fillRect(0, y, this.cGameThread.screenWidth, this.cGameThread.fontHeight);
 		}
		this.cGameThread.drawString(g, string, this.cGameThread.screenCentreX, y, Graphics.HCENTER|Graphics.TOP, (iTextId&MENUITEM_HEADER)!=0?0xFFFF88:0xFFFFFF, (iTextId&MENUITEM_HEADER)!=0);
	}
	
	public static short[][] Menus = new short[8][6];
	
	public final static int MENU_LANGUAGE = 0;
	public final static int MENU_COPYRIGHT_SCREEN = MENU_LANGUAGE+1;
	public final static int MENU_CREDITS = MENU_COPYRIGHT_SCREEN+1;
	public final static int MENU_MAIN = MENU_CREDITS+1;
	public final static int MENU_INSTRUCTIONS = MENU_MAIN+1;
	public final static int MENU_EXIT = MENU_INSTRUCTIONS+1;
	public final static int MENU_OPTIONS = MENU_EXIT+1;	
	public final static int MENU_SELECT_LEVEL = MENU_OPTIONS+1;
	public int iFrontendMenu;
	
	// Language menu
	public final static byte MENUITEM_LANGUAGE_EN = 0;
	public final static byte MENUITEM_LANGUAGE_FR = MENUITEM_LANGUAGE_EN+1;
	public final static byte MENUITEM_LANGUAGE_DE = MENUITEM_LANGUAGE_FR+1;
	public final static byte MENUITEM_LANGUAGE_ES = MENUITEM_LANGUAGE_DE+1;
	public final static byte MENUITEM_LANGUAGE_IT = MENUITEM_LANGUAGE_ES+1;
	
	// Main menu
	public final static int MENUITEM_MAIN_GAME = 0;
	public final static int MENUITEM_MAIN_SETTINGS = 1;
	public final static int MENUITEM_MAIN_CREDITS = 4;
	public final static int MENUITEM_MAIN_LANGSELECT = 3;
	
	// Game submenu
	public final static int MENUITEM_GAME_CONTINUE = 0;
	public final static int MENUITEM_GAME_SELECTLEVEL = MENUITEM_GAME_CONTINUE+1;
	public final static int MENUITEM_GAME_OPTIONS = MENUITEM_GAME_SELECTLEVEL+1;
	public final static int MENUITEM_GAME_INSTRUCTIONS = MENUITEM_GAME_OPTIONS+1;
	public final static int MENUITEM_GAME_CREDITS = MENUITEM_GAME_INSTRUCTIONS+1;
	public final static int MENUITEM_GAME_LANGSELECT = MENUITEM_GAME_CREDITS+1;
	
	// Options submenu
	public final static int MENUITEM_SETTINGS_SOUND_HEADER = 0;
	public final static int MENUITEM_SETTINGS_SOUND = MENUITEM_SETTINGS_SOUND_HEADER+1;
	
	// Current selected menu item
	public int iFrontendMenuItem;
	
    /**
     * Best time for each level
     */
    private int[] recordTime = new int[WallaceAndGromit.LEVEL_COUNT];

    /**
     * Date of the record for each level
     */
    private long[] recordDate = new long[WallaceAndGromit.LEVEL_COUNT];

    /**
     * Level complete flag for each level
     */
	private boolean[] recordSuccess = new boolean[WallaceAndGromit.LEVEL_COUNT];	

	/** Animation values for the level select screen*/
	private SpringyMotion levelAnim;
	
	/** Last level started from the level select screen*/
	private int lastLevel;
	
	// Level select variables
	private int levelXOff = 64;
	private int levelYOff = 69;
    public int getRecordTime(int iLevel) {
    	return recordTime[iLevel];
    }
    public long getRecordDate(int iLevel) {
    	return recordDate[iLevel];
    }
    public boolean getRecordSuccess(int iLevel) {
    	return recordSuccess[iLevel];
    }
    public int getLevelWidth(int iLevel) {
    	if ( iLevel < 15 ) return 10;
    	switch ( iLevel ) {
    		case 15: return 11;
    		case 16: return 10;
    		case 17: return 13;
    		case 18: return 20;
    		case 19: return 15;
    		case 20: return 16;
    		case 21: return 15;
    		default: return 20;
    	}
    }
    public int getLevelHeight(int iLevel) {
    	if ( iLevel < 15 ) return 10;
    	switch ( iLevel ) {
    		case 15: return 11;
    		case 16: return 16;
    		case 17: return 13;
    		case 18: return 10;
    		case 19: return 15;
    		case 20: return 16;
    		case 21: return 19;
    		default: return 20;
    	}
    }    	       
	public final GameLevel getLevel (int iLevel) {
		byte[] buffer = null;
		if ( iLevel < 0 || iLevel >= WallaceAndGromit.LEVEL_COUNT ) {
			throw new Error("Invalid level requested");
		}
		try {
			InputStream in = this.cGameThread.cMidlet.getClass(). getResourceAsStream("/gfx/levels.dat");
			for ( int i = 0; i < iLevel; i++ ) {
				in.skip((getLevelWidth(i) * getLevelHeight(i) + 1) / 2);
			}
			int bytesLeft = (getLevelWidth(iLevel) * getLevelHeight(iLevel) + 1) / 2;
			buffer = new byte [bytesLeft];
			int byteOffset = 0;
			while ( bytesLeft > 0 ) {
				int n = in.read(buffer, byteOffset, buffer.length - byteOffset);
				if ( n == -1 ) {
					throw new Error("Error reading level data");
				}
				bytesLeft -= n;
				byteOffset += n;
			}
			in.close();
		}
		catch (IOException e) {
			throw new Error("Error reading level data");
		}
		return new GameLevel( buffer, getLevelWidth(iLevel), getLevelHeight(iLevel) );
	}	
	private void redrawLevel () {
		GameLevel level = getLevel(currentLevel);
		boolean isNew = currentLevel >= highestLevel;
		
		levelWidth = level.getWidth();
		levelHeight = level.getHeight();
		int w = levelWidth * 3 + 12;
		int h = levelHeight * 3 + 12;

		levelImageG.setColor(0xFFFFCC);
		levelImageG.fillRect( 0, 0, w, 2 );
		levelImageG.fillRect( 0, 0, 2, h );
		levelImageG.fillRect( w-6, 4, 2, h-8 );
		levelImageG.fillRect( 4, h-6, w-8, 2 );


		levelImageG.setColor(0xBB8833);
		levelImageG.fillRect( 2, 2, w-4, 2 );
		levelImageG.fillRect( 2, 4, 2, h-8 );
		levelImageG.fillRect( w-4, 4, 2, h-8 );
		levelImageG.fillRect( 2, h-4, w-4, 2 );

		levelImageG.setColor(0x440000);
		levelImageG.fillRect( 4, 4, w-10, 2 );
		levelImageG.fillRect( 4, 4, 2, h-10 );
		levelImageG.fillRect( w-2, 2, 2, h-2 );
		levelImageG.fillRect( 2, h-2, w-2, 2 );

		levelImageG.fillRect( 1, h-1, 1, 1 );
		levelImageG.fillRect( w-1, 1, 1, 1 );
		levelImageG.fillRect( w-6, 4, 1, 1 );
		levelImageG.fillRect( 4, h-6, 1, 1 );
		for ( int y = 0; y < levelHeight; y++ ) {
			for ( int x = 0; x < levelWidth; x++ ) {
				boolean border = (x == 0 || y == 0);				
				if ( border && isNew ) {
					levelImageG.setColor(0x000000);
				} 
				else {
					switch ( level.getBlock(x, y) ) {
						case GameLevel.BOX:
							levelImageG.setColor(border || isNew ? 0x444433 : 0x778855);
							break;
						case GameLevel.CRATE:
							levelImageG.setColor(border || isNew ? 0x664411 : 0xBB7722);
							break;
						case GameLevel.TNT:
							levelImageG.setColor(border || isNew ? 0x771111 : 0xDD2222);
							break;
						case GameLevel.WALL:
							levelImageG.setColor(border || isNew ? 0x337711 : 0x66DD22);
							break;
						case GameLevel.BOULDER:
							levelImageG.setColor(border || isNew ? 0x556600 : 0x99BB11);
							break;
						case GameLevel.TOOL:
							levelImageG.setColor(border || isNew ? 0x885544 : 0xFF9988);
							break;
						case GameLevel.DIAMOND:
							levelImageG.setColor(border || isNew ? 0x888833 : 0xFFEE55);
							break;
						case GameLevel.ARCHIE:
							levelImageG.setColor(border || isNew ? 0x111111 : 0x222222);
							break;
						default:
							levelImageG.setColor(border || isNew ? 0x443322 : 0x776644);
							break;
					}
				}
				levelImageG.fillRect( x*3+6, y*3+6, 3, 3 );
			}
		}
		if ( isNew ) {
			levelImageG.drawImage(lockBits, levelWidth*3/2+6-7, levelHeight*3/2+6-10, Graphics.TOP|Graphics.LEFT);
		}
		
 		levelXOff = (this.cGameThread.screenWidth - levelWidth*3 - 12)/2;
 		if((this.cGameThread.screenHeight - 15) > 12+(levelHeight*3)){
 			levelYOff = 105-(levelHeight*3);
 		}
 		else {
 			levelYOff = 15;
 		}
		
		int iLevel = currentLevel;
		int n = getRecordTime(iLevel);
		boolean s = getRecordSuccess(iLevel);
		if ( n < 0 || !s ) {
			hiscoreText = null;
		} else {
			hiscoreTimer = HISCORE_DELAY;
			hiscoreText = new String[3];
			hiscoreText[0] = Locale.getString(Locale.TEXT_RECORD)+":";
			int minutes = (n/(60*1000));
			int seconds = ((n/1000)%60)/10;
			int secTenths = (n/1000)%10;
			int tenths = (n/100)%10;
			hiscoreText[1] = minutes+":"+seconds+secTenths+":"+tenths;
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(getRecordDate(iLevel)));
			StringBuffer hs = new StringBuffer();
			hiscoreText[2] = hs.append(cal.get(Calendar.DATE)).append("/").append(cal.get(Calendar.MONTH)+1).append("/").append(cal.get(Calendar.YEAR)).append(", ").append(cal.get(Calendar.HOUR_OF_DAY)).append(cal.get(Calendar.MINUTE)<10?":0":":").append(cal.get(Calendar.MINUTE)).toString();
		}
		
		
	}	
	void frontendDraw(Graphics g) {
	 	int i = -1;
		g.setClip(0, 0, this.cGameThread.screenWidth, this.cGameThread.screenHeight);
		if(iFrontendMenu == MENU_LANGUAGE) g.setColor(0x88AADD);
		else if(iFrontendMenu == MENU_SELECT_LEVEL) g.setColor(0x3C658E);
		else g.setColor(0x442200);
		g.fillRect(0,0,this.cGameThread.screenWidth,this.cGameThread.screenHeight);
		if(iFrontendMenu != MENU_LANGUAGE && iFrontendMenu != MENU_CREDITS && iFrontendMenu != MENU_SELECT_LEVEL)
			g.drawImage(ImageBank.Get().GetImage("/gfx/WinBG.png"), this.cGameThread.screenWidth/2, this.cGameThread.screenHeight/2, Graphics.VCENTER|Graphics.HCENTER);		
		g.setColor(0xffffff);
		g.setFont(this.cGameThread.SMALL_FONT);
		switch ( iFrontendMenu ) {
			case MENU_LANGUAGE:
				if(!gameImageScrolling) {
		 			int flagY = (this.cGameThread.screenCentreY - ((flagHeight + (this.cGameThread.fontHeight<<1))>>1)) + (flagHeight>>1);
		 			flagDraw(g, GameThread.language, this.cGameThread.screenCentreX, flagY, 256);
		 			g.setFont(this.cGameThread.MEDIUM_FONT);
 					if((GameThread.iFrameCount & 4) == 0) {
 						this.cGameThread.drawString(g, "<", ((this.cGameThread.screenCentreX-(flagWidth>>1))>>1),flagY- (this.cGameThread.fontHeight>>1), Graphics.HCENTER|Graphics.TOP, 0, false);
 						this.cGameThread.drawString(g, ">", this.cGameThread.screenWidth - ((this.cGameThread.screenCentreX-(flagWidth>>1))>>1),flagY- (this.cGameThread.fontHeight>>1), Graphics.HCENTER|Graphics.TOP, 0, false);
		 			}
		 			int nameY = flagY + ((flagHeight>>1)+this.cGameThread.fontHeight);
		 			this.cGameThread.drawString(g, Locale.getString(Locale.TEXT_ENGLISH+GameThread.language), this.cGameThread.screenCentreX, nameY, Graphics.HCENTER|Graphics.TOP, 0, false);
					g.setFont(this.cGameThread.SMALL_FONT);	
				}
				else {
					int flagY = (this.cGameThread.screenCentreY - ((flagHeight + (this.cGameThread.fontHeight<<1))>>1)) + (flagHeight>>1);
					for (i = 0; i < 2; ++i) {
				 		flagDraw(g, gameImageNum[i], gameImageX[i], flagY, gameImageFade[i]);
					}
				}
				this.cGameThread.setSoftkeyCommands(GameThread.COMMAND_OK, -1);
				break;
			case MENU_COPYRIGHT_SCREEN:
				textListDraw(g, 0, -1, 0xffffff, true);
				this.cGameThread.setSoftkeyCommands(GameThread.COMMAND_OK, -1);
				break;
			case MENU_CREDITS:
				textListDraw(g, iTextListCurrentLine, -1, 0xffffff, false);
				this.cGameThread.setSoftkeyCommands(-1, GameThread.COMMAND_BACK);
				break;
			case MENU_MAIN:
				frontendDrawMenuItems(g);		
				this.cGameThread.setSoftkeyCommands(GameThread.COMMAND_OK, GameThread.COMMAND_EXIT);
				break;
			case MENU_INSTRUCTIONS: {
				int y = (this.cGameThread.screenHeight/2) - ((iLineSpacing*iTextListTotalLines+16+4)/2);				
				if(y < 0) y = 0;
				int n = 0;
				int m = 2;
				if ( currentTextPage > 0 ) {
					int x = this.cGameThread.screenWidth > 128 ? ((this.cGameThread.screenWidth-120)/2) : 4;
					g.setClip(x, y+m, 14, 12);
					g.drawImage(pointerBits, x-14 , y+m, Graphics.TOP|Graphics.LEFT);	
				}
	 			if ( currentTextPage < 5 ) {
	 				int x = this.cGameThread.screenWidth > 128 ? (((this.cGameThread.screenWidth-120)/2)+120) : this.cGameThread.screenWidth-4;
					g.setClip(x-14, y+m, 14, 12);
					g.drawImage(pointerBits, x-14 , y+m, Graphics.TOP|Graphics.LEFT);	
				}			
	 			int x = (this.cGameThread.screenWidth/2) - (24*(instructionPics[currentTextPage].length-1))/2;
	 			for (int p = 0; p < instructionPics[currentTextPage].length; p++) {
	 				char c = instructionPics[currentTextPage][p];
	 				// Low six bits pick the tile, bit 6 selects the character sheet
	 				n = c&63;
	 				int iw;
					Image image;
					if ( (c&64) == 0 ) {
						image = blockBits;
						iw=5;
					}
					else {
						image = charBits;
						iw=8;
					}
	 				int sx = -(n%iw)*16;
					int sy = -(n/iw)*16;
					g.setClip(x-8, y, 16, 16);
	 				g.drawImage(image, x - 8 + sx , y + sy, Graphics.TOP|Graphics.LEFT);
	 		 		x += 24;
	 		 	}
		 		y = y + 20;			
				g.setClip(0, 0, this.cGameThread.screenWidth, this.cGameThread.screenHeight);
				textListDraw(g, 0, y, 0xffffff, true); 		
				this.cGameThread.setSoftkeyCommands(-1, GameThread.COMMAND_BACK);
				break;
			}
			case MENU_EXIT:
				this.cGameThread.drawString(g, Locale.getString(Locale.TEXT_CONFIRM_EXIT), this.cGameThread.screenCentreX, this.cGameThread.screenCentreY, Graphics.HCENTER|Graphics.TOP, 0xffffff, false);
				this.cGameThread.setSoftkeyCommands(GameThread.COMMAND_OK, GameThread.COMMAND_BACK);
				break;
			case MENU_OPTIONS:
				frontendDrawMenuItems(g);		
				this.cGameThread.setSoftkeyCommands(GameThread.COMMAND_OK, GameThread.COMMAND_BACK);
				break;
			case MENU_SELECT_LEVEL: {
				this.cGameThread.drawString(g,  new StringBuffer().append(Locale.getString(Locale.TEXT_LEVEL)).append(currentLevel+1).toString(), this.cGameThread.screenCentreX, 4, Graphics.HCENTER|Graphics.TOP, 0xFFDD44, true);
				g.setClip(3, 3, 14, 12);
				g.drawImage(pointerBits, -11, 3, Graphics.TOP|Graphics.LEFT);	
				g.setClip(this.cGameThread.screenWidth-17, 3, 14, 12);
				g.drawImage(pointerBits, this.cGameThread.screenWidth-17, 3, Graphics.TOP|Graphics.LEFT);	
				g.setClip(levelXOff + levelAnim.getPos(), levelYOff, levelWidth*3+12, levelHeight*3+12);
				g.drawImage(levelImage, levelXOff + levelAnim.getPos(), levelYOff, Graphics.TOP|Graphics.LEFT);	
				if ( hiscoreText != null && hiscoreTimer == 0 ) {
					int y = -(iLineSpacing * hiscoreText.length)/2;
					g.setClip(0, 0, this.cGameThread.screenWidth, this.cGameThread.screenHeight);
					int x = (this.cGameThread.screenWidth/2)+floatInCentre;
					int s = this.cGameThread.screenHeight*3/4;
					for ( i = 0; i < hiscoreText.length; i++ ) {
						this.cGameThread.drawString(g, hiscoreText[i], x, s+y, Graphics.HCENTER|Graphics.TOP, 0xFFFFFF, true);
			 		 	y += iLineSpacing;
					}
				}

				int x = this.cGameThread.screenWidth-dog.getWidth();
				int y = this.cGameThread.screenHeight-dog.getHeight();
				g.setClip(x, y, dog.getWidth(), dog.getHeight());
				g.drawImage(dog, x, y, Graphics.TOP|Graphics.LEFT);	
				if ( lookTime < 0 ) {
					g.drawImage(dogLookRight, x+26, y+10, Graphics.TOP|Graphics.LEFT);	
				} 
				else if ( lookTime > 0 ) {
					g.drawImage(dogLookLeft, x+26, y+10, Graphics.TOP|Graphics.LEFT);	
				}	
				this.cGameThread.setSoftkeyCommands(GameThread.COMMAND_PLAY, GameThread.COMMAND_BACK);
				break;
			}
			default:
				break;
		}
	}	
	
	void doneLanguageAndSplash() {
		for (int i = 0; i < splashAnims.length; i++) {
			splashAnims[i] = null;
		}
		splashAnims = null;
		splashImage = null;
		iFrontendMenu = MENU_MAIN;
		Menus[MENU_MAIN][MENUITEM_MAIN_GAME] |= MENUITEM_IGNORE;
		iFrontendMenuItem = MENUITEM_MAIN_GAME+1;
		forceOptionOnscreen(iFrontendMenu,iFrontendMenuItem);
		cGameThread.gameState = GameThread.GAMESTATE_FRONTEND;
		languageAndSplashDone = true;
		cGameThread.setKeysUp();
	}

	void saveSettings() {
		RecordStore record = null;

		try {
			record = RecordStore.openRecordStore(GameThread.SETTINGS_STORE_NAME, true);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeByte(cGameThread.isGameActive ? 1 : 0);
			out.writeByte(GameThread.isSoundEnabled ? 1 : 0);
			out.writeInt(GameThread.language);
			out.writeInt(lastLevel);
			out.writeInt(highestLevel);
			this.cGameThread.cWallaceAndGromit.processData(null, out, true);
			out.close();
			out = null;
			byte[] buf = bout.toByteArray();
			if ( record.getNumRecords() == 0 ) {
				record.addRecord(buf, 0, buf.length);
			}
			else {
				record.setRecord(1, buf, 0, buf.length);
			}

		}
		catch (Exception ex) {
		}
		finally {
		    if (record != null) {
		    	try {
		    		record.closeRecordStore();
		    	} catch (Exception ex) {
		    		/* Closing an invalid recordstore causes no harm. */
		    	}
		    }
		}
	}
	void loadSettings() {
		RecordStore record = null;

	    try {
	    	record = RecordStore.openRecordStore(GameThread.SETTINGS_STORE_NAME, false);
	        byte[] buf = record.getRecord(1);
	        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
	        cGameThread.isGameActive = in.readByte() != 0;
	        GameThread.isSoundEnabled= in.readByte() != 0;
	        GameThread.language	= in.readInt();
			lastLevel = in.readInt();
			highestLevel = in.readInt();
			currentLevel = lastLevel;
			this.cGameThread.cWallaceAndGromit.processData(in, null, true);
		    in.close();
		    in = null;
	    } 
	    catch (Exception ex) {
			cGameThread.isGameActive = false;
			GameThread.isSoundEnabled = true;
			Menus[MENU_OPTIONS][MENUITEM_SETTINGS_SOUND] = Locale.TEXT_ON;
	    }
	    finally {
		    if (record != null) {
		    	try {
		    		record.closeRecordStore();
		    	} catch (Exception ex) {
		    		/* Closing an invalid recordstore causes no harm. */
		    	}
		    }
	    }
	}
	
    void saveHiscores() {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(GameThread.HISCORES_STORE_NAME, true);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			try {
				for ( int i = 0; i < recordTime.length; i++ ) {
					out.writeInt(recordTime[i]);
					out.writeLong(recordDate[i]);
			    	out.writeBoolean(recordSuccess[i]);
				}
			}
			catch (IOException ex) {
				/* Whatever was written before the error is still stored. */
			}
			out.close();
			out = null;
			byte[] buf = bout.toByteArray();
			bout = null;
			if ( r.getNumRecords() == 0 ) {
				r.addRecord(buf, 0, buf.length);
			}
			else {
				r.setRecord(1, buf, 0, buf.length);
			}

		}
		catch (Exception ex) {
		}
		finally {
		    if (r != null) {
		    	try {
		    		r.closeRecordStore();
		    	} catch (Exception ex) {
		    		/* Closing an invalid recordstore causes no harm. */
		    	}
		    }
		}
	}
    
	void loadHiscores() {
		RecordStore r = null;
	    try {
	    	r = RecordStore.openRecordStore(GameThread.HISCORES_STORE_NAME, false);
	        byte[] buf = r.getRecord(1);
	        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
	        for ( int i = 0; i < recordTime.length; i++ ) {
	        	recordTime[i] = in.readInt();
	        	recordDate[i] = in.readLong();
	        	recordSuccess[i] = in.readBoolean();
	        }
	        in.close();
	        in = null;
	        buf = null;
	    } 
	    catch (RecordStoreNotFoundException ex) {
	    	/* No hiscores found */
	    }
		catch (Exception ex) {
			/* Error loading hiscores */
		}
		finally {
		    if (r != null) {
		    	try {
		    		r.closeRecordStore();
		    	} catch (Exception ex) {
		    		/* Closing an invalid recordstore causes no harm. */
		    	}
		    }
		}
	}    
    void saveGame() {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(GameThread.SAVEGAME_STORE_NAME, true);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			this.cGameThread.cWallaceAndGromit.processData(null, out, false);
			out.close();
			out = null;
			byte[] buf = bout.toByteArray();
			bout = null;
			if ( r.getNumRecords() == 0 ) {
				r.addRecord(buf, 0, buf.length);
			}
			else {
				r.setRecord(1, buf, 0, buf.length);
			}

		}
		catch (Exception e) {
		}
		finally {
		    if (r != null) {
		    	try {
		    		r.closeRecordStore();
		    	} catch (Exception ex) {
		    		/* Closing an invalid recordstore causes no harm. */
		    	}
		    }
		}
	}
    
	void loadGame() { 
    	DataInputStream in = null;
        RecordStore r = null;

        try {
        	r = RecordStore.openRecordStore(GameThread.SAVEGAME_STORE_NAME, false);
			System.gc();
            byte[] buf = r.getRecord(1);
            int retry = 8;
            do {
	 			in = new DataInputStream(new ByteArrayInputStream(buf, 0, buf.length));
            } while (in == null && --retry > 0);
            
            if ( in != null ) {
            	this.cGameThread.cWallaceAndGromit.processData(in, null, false);
				in.close();
			    in = null;
            }
            else 
            	cGameThread.isGameActive = false;
        } 
        catch (Exception e) {
        	cGameThread.isGameActive = false;
        }
        finally {
		    if (r != null) {
		    	try {
		    		r.closeRecordStore();
		    	} catch (Exception ex) {
		    		/* Closing an invalid recordstore causes no harm. */
		    	}
		    }
        }	
	}
	void textListCreate(String s, int width) {
		int i = 0;
		StringBuffer string;
		
		iTextListCurrentLine = 0;
		iTextListTotalLines = 0;
		
		if (s == null || s.length() == 0) {
			return;
		}
		
		if ( textList == null ) {
			textList = new StringBuffer[GameThread.MAX_TEXTLISTS];
			for (i = 0; i < GameThread.MAX_TEXTLISTS; i++) {
				textList[i] = new StringBuffer();
			}
		}
		int iFrontendTextMargins = 6;
		i = 0;
		while (true) {
			string = new StringBuffer();
			char nextCh = s.charAt(i);
			// Skip the separator the previous line stopped on
			if(nextCh == ' ' || nextCh == '\n') ++i;
			int wordCount = 0;
			while (true) {
				StringBuffer word = new StringBuffer();
				int wordStart = i;
				nextCh = s.charAt(i);
				// Collect one word; a space followed by '!' stays inside the word
				do {
					if (nextCh != '\n') {
						word.append(nextCh);
						i++;
						try{
							nextCh = s.charAt(i);
						}
						catch(IndexOutOfBoundsException e){
							nextCh = 0;
						}
					}
				} while ((nextCh == ' ' && i + 1 < s.length() && s.charAt(i + 1) == '!')
						|| (nextCh != ' ' && nextCh != 0 && nextCh != '\n'));
				
				int stringWidth = this.cGameThread.stringWidth(string.toString() + word.toString());
				if (stringWidth < width-iFrontendTextMargins){
					string.append(word.toString());
					wordCount++;
				}
				else {
					i = wordStart;
					nextCh = s.charAt(i);
					if ( wordCount == 0 ) {
						// A single word too wide for the line is split by characters
						StringBuffer part = new StringBuffer();
						do{
							part.append(nextCh);
							i++;
							nextCh = s.charAt(i);
							stringWidth = this.cGameThread.stringWidth(string.toString()) + this.cGameThread.stringWidth(part.toString());
						} while (stringWidth < width-iFrontendTextMargins);
						part.deleteCharAt(part.length()-1);
						string.append(part.toString());
						i--;
						nextCh = s.charAt(i);
					}
				}
				if ((stringWidth >= width-iFrontendTextMargins) || nextCh == 0 || nextCh == '\n') {
					textList[iTextListTotalLines] = string; string = null;
					iTextListTotalLines++;
					if ((nextCh == '\n' && i + 1 >= s.length()) || iTextListTotalLines >= GameThread.MAX_TEXTLISTS || nextCh == 0) {
						return;
					}
					break;
				}
			}
		}
	}
	void textListDraw(Graphics g, int firstLine, int y, int color, boolean outlined) {
		int rows = Math.min(numrowsPerScreen, iTextListTotalLines);
		int lineY = y == -1 ? (this.cGameThread.screenHeightUsable - iLineSpacing*rows) >> 1 : y;
		if ( color != -1 ) {
			g.setColor(color);
		}
		if ( firstLine >= iTextListTotalLines ) {
			firstLine = iTextListTotalLines - 1;
		}
		if ( iTextListTotalLines > 0 ) {
			for ( int i = 0; i < Math.min(rows, iTextListTotalLines); i++ ) {
				this.cGameThread.drawString(g, textList[firstLine].toString(), this.cGameThread.screenCentreX - 2, lineY, Graphics.HCENTER|Graphics.TOP, -1, outlined);
				lineY += iLineSpacing;
				firstLine++;
			}
		}
		frontendDrawScrollBar(g, iTextListTotalLines, numrowsPerScreen, iTextListCurrentLine, this.cGameThread.screenWidth, 0, this.cGameThread.screenHeightUsable);
	}
	void textListFree() {
		if ( iTextListTotalLines > 0 ) {
			for (int i = 0; i < GameThread.MAX_TEXTLISTS; i++) {
				textList[i] = null;
			}
			textList = null;
			iTextListTotalLines = 0;
		}
	}
	void frontendDrawScrollBar(Graphics g, int iMaxLines,	int iLinesVisible, int iFirstLineVisible, int x, int y, int h) {
		int offset;
		int size;
		if ( iLinesVisible < iMaxLines ) {
 			g.setColor(0xc0c0c0);
 			g.fillRect(x-3, y, 3, h);
			if ( iFirstLineVisible <= 0 ) {
				offset = 0;
			}
			else {
				offset = (h<<4) / ((iMaxLines<<4) / iFirstLineVisible);
			}
			size = (h<<4) / ((iMaxLines<<4) / iLinesVisible);
			if ( y+offset+size > y+h ) {
				size = (y+h) - (y+offset);
			}
			if ( iFirstLineVisible+iLinesVisible >= iMaxLines ) {
				offset = h - size;
			}
	 			g.setColor(0x40A0);
	 			g.fillRect( x-3, y+offset, 3, size );
		}
	}
	
	void flagDraw(Graphics g, int c, int x, int y, int fade) {
		final int w = 200*flagScale/100;
		final int h = 150*flagScale/100;
		g.setClip(x - (w>>1),y - (h>>1),w,h);
		for ( int f = 0; f < flagData[c].length; f += 7 ) {
			if ( flagData[c][f+4] != -1 ) {
				if(fade == 256) g.setColor(flagData[c][f+4]);
				else g.setColor((((flagData[c][f+4]&0xff0000)>>16)*fade>>8)<<16|(((flagData[c][f+4]&0xff00)>>8)*fade>>8)<<8|((flagData[c][f+4]&0xff)*fade>>8));
			}
			if ( flagData[c][f+5] == 0 ) {
				g.fillRect(x+flagData[c][f+0]*flagScale/100,
						y+flagData[c][f+1]*flagScale/100,
						flagData[c][f+2]*flagScale/100,
						flagData[c][f+3]*flagScale/100);
			} 
			else {
				int s = 1;
				int p1ox = flagData[c][f+0]*flagScale/100,p1oy = flagData[c][f+1]*flagScale/100;
				int p2ox = flagData[c][f+2]*flagScale/100,p2oy = flagData[c][f+3]*flagScale/100;
				int p1x =  x + p1ox, p1y = y + p1oy;
				int p2x =  x + p2ox, p2y = y + p2oy;
				int dx = p1ox - p2ox;
				int dy = p1oy - p2oy;
				if (Math.abs(dx) != Math.abs(dy)) {
					if (Math.abs(dx) > Math.abs(dy)) {
						p1x += (dx < 0) ? 1 : -1;
					} 
					else {
						p1x += (dx < 0) ? -1 : 1;
					}
				}
				// Thick diagonal drawn as parallel lines shifted along x
				s = flagData[c][f+6]*flagScale/100;
				for ( int d = 0; d < s; d++ ) {
					g.drawLine(p1x, p1y, p2x, p2y);
					p1x++;
					p2x++;
				}
			}
		}
		g.setClip(0,0,this.cGameThread.screenWidth,this.cGameThread.screenHeight);
	}

}
