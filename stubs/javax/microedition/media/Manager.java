package javax.microedition.media;

import java.io.IOException;

import javax.microedition.media.control.ToneControl;

import org.microemu.midp.media.audio.PCTone;
import org.microemu.midp.media.audio.PCTonePlayer;

/**
 * Stand-in for the phone's tone device, replacing MicroEmulator's Manager, whose
 * createPlayer(String) returns null for every locator. It holds only what GameMusic calls: the
 * tone device's player, whose ToneControl is also found by its full class name, and playTone,
 * handed on to MicroEmulator's PCTone.
 */
public final class Manager
{
    private static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static Player createPlayer( String locator ) throws IOException, MediaException
    {
        if ( !TONE_DEVICE_LOCATOR.equals( locator ) )
        {
            throw new MediaException( "Unsupported locator: " + locator );
        }
        return new PCTonePlayer()
        {
            public Control getControl( String controlType )
            {
                return super.getControl( ToneControl.class.getName().equals( controlType ) ? CONTROL_TYPE : controlType );
            }
        };
    }

    public static synchronized void playTone( int note, int duration, int volume ) throws MediaException
    {
        pcTone.play( note, duration, volume );
    }
}
