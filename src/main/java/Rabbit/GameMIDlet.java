/*
 * Connects the platform's MIDlet lifecycle to the game's canvas and loop thread, which the
 * constructor builds once. startApp shows that canvas and starts its loop on first entry, and
 * restores the screen and resumes the loop on later entries. pauseApp and destroyApp pause or stop
 * the loop, and mainMenuExit lets the game end the MIDlet itself.
 */
package Rabbit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    public GameThread cGameThread = null;
    
    public GameMIDlet()
    {
        cGameThread = new GameThread( this );
    }

    public void startApp()
    {
        // getCurrent is null only before anything has been shown, which separates the first start
        // from a return after a pause.
        Displayable current = Display.getDisplay( this ).getCurrent();
        if ( current == null)
        {
            Display.getDisplay( this ).setCurrent( cGameThread );
            cGameThread.start();
        }
        else
        {
            Display.getDisplay( this ).setCurrent( current );
            if (cGameThread != null)
            {
                cGameThread.resume();
            }
        }
    }
    
    public void pauseApp()
    {
        if ( cGameThread != null)
        {
            cGameThread.pause();
        }
        notifyPaused();
    }
    
    public void destroyApp( boolean unconditional )
    {
        if ( cGameThread != null )
        {
            cGameThread.stop();
        }
    }

    void mainMenuExit()
    {
        // destroyApp(false) runs the loop's stop, which saves settings, hiscores and any active
        // game, before notifyDestroyed tells the platform the MIDlet has ended.
        destroyApp( false );
        notifyDestroyed();
    }
}
