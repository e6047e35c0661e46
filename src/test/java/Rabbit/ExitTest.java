package Rabbit;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Back on the main menu asks to quit; Back stays, Ok saves and ends the MIDlet. */
public class ExitTest extends MidletTest
{
    @Test
    public void quitAsksThenSavesAndEndsTheMidlet()
    {
        launch();
        toMainMenu();
        press( BACK, () -> atMenu( Frontend.MENU_EXIT ) );
        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        press( BACK, () -> atMenu( Frontend.MENU_EXIT ) );
        press( OK, () -> !game.isThreadActive );
        assertNotSame( midlet, MIDletBridge.getCurrentMIDlet() );
        assertTrue( Arrays.asList( MIDletBridge.getRecordStoreManager().listRecordStores() ).contains( GameThread.SETTINGS_STORE_NAME ) );
    }
}
