/*
 * Checks that progress and settings are read back at the next start. One test wins level 0, turns
 * sound off, exits through the exit menu and relaunches, then compares the unlocked levels, the
 * sound setting and the record with what was there before the exit. The other installs a record
 * store that can report no free space and checks that a save against it leaves the settings saved
 * before it readable.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** Progress, records and settings come back at the next start. */
public class ProgressTest extends MidletTest
{
    @Test
    public void aWonLevelAndSoundOffAreReadBackAfterAnExit()
    {
        launch();
        toMainMenu();
        startLevel( 0 );
        hold( RIGHT );
        // Holding right alone must finish level 0 within 20000 ms; reaching the level select marks
        // the win.
        waitFor( "the level select", () -> atMenu( Frontend.MENU_SELECT_LEVEL ), 20000 );
        release( RIGHT );
        // The record time is read before the exit so it can be compared after the relaunch.
        int record = frontend.getRecordTime( 0 );
        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        press( DOWN, () -> frontend.iFrontendMenuItem == 2 );
        press( OK, () -> atMenu( Frontend.MENU_OPTIONS ) );
        press( OK, () -> !GameThread.isSoundEnabled );
        press( BACK, () -> atMenu( Frontend.MENU_MAIN ) );
        press( BACK, () -> atMenu( Frontend.MENU_EXIT ) );
        // Waits until the game thread has stopped before relaunching.
        press( OK, () -> !game.isThreadActive );

        relaunch();
        assertFalse( GameThread.isSoundEnabled );
        assertEquals( Locale.TEXT_OFF, Frontend.Menus[Frontend.MENU_OPTIONS][Frontend.MENUITEM_SETTINGS_SOUND] );
        // A fresh start unlocks 1 level, so 2 means the win unlocked one more.
        assertEquals( 2, game.cWallaceAndGromit.levelsUnlocked );
        assertEquals( 2, frontend.highestLevel );
        assertEquals( "the last level started", 0, frontend.currentLevel );
        assertTrue( frontend.getRecordSuccess( 0 ) );
        assertEquals( record, frontend.getRecordTime( 0 ) );
    }

    /** A record store that takes no more bytes once it is full. */
    private static class FullableStore extends MemoryRecordStoreManager
    {
        /**
         * While set, the store reports no free bytes.
         */
        boolean full;

        public int getSizeAvailable( RecordStoreImpl store )
        {
            return full ? 0 : super.getSizeAvailable( store );
        }
    }

    @Test
    public void aSaveThatFailsOnAFullStoreKeepsTheSettingsSavedBefore()
    {
        launch();
        FullableStore store = new FullableStore();
        ( (Common) MIDletBridge.getMicroEmulator() ).setRecordStoreManager( store );
        GameThread.isSoundEnabled = false;
        // This save runs before the store is full, so it stores sound off.
        frontend.saveSettings();
        store.full = true;
        GameThread.isSoundEnabled = true;
        // This save runs with 0 bytes free, and the load below must still find sound off.
        frontend.saveSettings();
        frontend.loadSettings();
        assertFalse( GameThread.isSoundEnabled );
    }
}
