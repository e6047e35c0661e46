/*
 * Plays short sound effects and jingles through the Mobile Media API, using one instance that Get
 * creates on first use. Effects send a single note from GetNoteID to PlayTone, and jingles build a
 * ToneControl byte sequence for PlayJingle, which starts a tone Player and returns at once. The
 * same instance listens to each Player it creates and closes it at end of media. Both paths check
 * GameThread.isSoundEnabled first, so turning sound off silences every effect and jingle.
 */
package Rabbit;

import java.io.IOException;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

public class GameMusic implements PlayerListener
{
	private static final int NOTE_A	 = 0;
	private static final int NOTE_Bb = 1;
	private static final int NOTE_B	 = 2;
	private static final int NOTE_C	 = 3;
	private static final int NOTE_Db = 4;
	private static final int NOTE_D	 = 5;
	private static final int NOTE_Eb = 6;
	private static final int NOTE_E	 = 7;
	private static final int NOTE_F	 = 8;
	private static final int NOTE_Gb = 9;
	private static final int NOTE_G	 = 10;
	private static final int NOTE_Ab = 11;

	private static GameMusic	s_singleton = null;
	/**
	 * Seeded from the clock, so the random choices in EntityDeathTone and Explosion differ between
	 * runs.
	 */
	private Random				m_rng		= new Random( System.currentTimeMillis() );

	public static GameMusic Get()
	{
		if ( s_singleton == null )
		{
			s_singleton = new GameMusic();
		}
		return s_singleton;
	}

	public int GetNoteID( int note, int octave )
	{
		// Maps a note and an octave to a ToneControl pitch, counted from C4. Because NOTE_A,
		// NOTE_Bb and NOTE_B are numbered below NOTE_C, they land below the C of the same octave
		// number. For example, C5 gives 0 + C4 + 12, and A4 gives C4 − 3.
		return note - NOTE_C + ToneControl.C4 + ((octave - 4) * 12);
	}

	/**
	 * Play sound.
	 * 
	 * @param note
	 *            Note.
	 * @param duration
	 *            Duration in ms.
	 * @param volume
	 *            Volume
	 * 
	 * @return True - success.
	 */
	private boolean PlayTone( int note, int duration, int volume )
	{
	    // With sound off this reports success without touching the media API, so callers cannot
	    // tell a skipped tone from one that played.
	    if (GameThread.isSoundEnabled == false)
	    {
	        return true;
	    }
		try
		{
			Manager.playTone( (byte) note, duration, volume );
			return true;
		}
		catch ( MediaException e )
		{
			return false;
		}
	}

	/**
	 * Play tone on entity death.
	 */
	public void EntityDeathTone()
	{
		// nextInt can be negative, so the remainder runs from −2 to 2. The values −1 and −2 fall
		// to the default branch, which therefore plays C5 more often than E5 or G5.
		switch ( m_rng.nextInt() % 3 )
		{
			case 0:
			default:
				PlayTone( GetNoteID( NOTE_C, 5 ), 200, 100 );
				break;

			case 1:
				PlayTone( GetNoteID( NOTE_E, 5 ), 200, 100 );
				break;

			case 2:
				PlayTone( GetNoteID( NOTE_G, 5 ), 200, 100 );
				break;
		}
	}

	public void CrateSlide()
	{
		PlayTone( GetNoteID( NOTE_G, 3 ), 100, 100 );
	}

	public void Crumble()
	{
		PlayTone( GetNoteID( NOTE_G, 4 ), 200, 100 );
	}

	
	public void PickupWrench()
	{
		PlayTone( GetNoteID( NOTE_C, 6 ), 50, 100 );
	}
	
	public void PickupCrystal()
	{
		PlayTone( GetNoteID( NOTE_D, 6 ), 50, 100 );
	}
	
	public void Explosion()
	{
		int id = GetNoteID( NOTE_Eb, 6 );
		
		// Only an even random value switches to G6. Odd values leave a remainder of 1 or −1, and
		// both keep E-flat 6.
		if ( m_rng.nextInt() % 2 == 0 )
		{
			id = GetNoteID( NOTE_G, 6 );
		}

		PlayTone( id, 200, 100 );
	}
	
	
	/**
	 * Each call builds a new tone Player, starts it and returns without waiting for it to finish.
	 * The player is closed at its end of media, or at once when it did not start. Failures are
	 * only logged, and sound off skips everything.
	 */
	private void PlayJingle( byte data[] )
	{
	    if (GameThread.isSoundEnabled == false)
	    {
	        return;
	    }
		Player player = null;
		try
		{

			player = Manager.createPlayer( "device://tone" );
			player.addPlayerListener( this );
			// The Player has to be realized before getControl can hand back its ToneControl, and
			// setLoopCount(1) makes the sequence play once.
			player.realize();
			player.setLoopCount( 1 );

			ToneControl control = (ToneControl) player
					.getControl( "javax.microedition.media.control.ToneControl" );

			control.setSequence( data );
			player.start();
		}
		catch ( IOException e )
		{
			System.err.println( "IO Exception in loss jingle" );
		}
		catch ( MediaException e )
		{
			System.err.println( "MM Exception in loss jingle" );
		}
		finally
		{
			// A player that reached STARTED is left running and is closed later by playerUpdate at
			// its end of media. Any other player, such as one that failed while being set up, is
			// closed here.
			if ( player != null && player.getState() != Player.STARTED )
			{
				player.close();
			}
		}
	}

	public void playerUpdate( Player player, String event, Object eventData )
	{
		// Closes each jingle player when it finishes, because this instance was added as a
		// listener to every player PlayJingle creates.
		if ( PlayerListener.END_OF_MEDIA.equals( event ) )
		{
			player.close();
		}
	}
	
	public void IntroJingle()
	{
	    final int speed = 8;

	    // With ToneControl's default resolution of 64 units per whole note, 16 units is a quarter
	    // note and 24 a dotted quarter. TEMPO 45 sets 45 × 4 = 180 beats per minute.
	    final int _4            = 2*speed; //  Quarter
	    final int D_4           = 3*speed; //  Dotted quarter

	    int noteC = GetNoteID( NOTE_C, 5 );
	    int noteE = GetNoteID( NOTE_E, 5 );
        
        // The sequence declares version 1 and tempo 45, defines block 0 between BLOCK_START and
        // BLOCK_END as note/duration byte pairs, then plays block 0 once.
        byte[] seq = new byte[]
		{
			ToneControl.VERSION,
			1,
			ToneControl.TEMPO,
			45,
			ToneControl.BLOCK_START,
			0,
			(byte) ( noteC ), _4,

			(byte) ( noteE ), D_4,

			ToneControl.BLOCK_END,
			0,

			ToneControl.PLAY_BLOCK,
			0,

		};		
	    
		PlayJingle( seq );
	}

	public void DefeatJingle()
	{
	    final int speed = 8;

	    final int _4            = 2*speed; //  Quarter
	    final int D_4           = 3*speed; //  Dotted quarter

	    int noteC  = GetNoteID( NOTE_C, 5 );
	    int noteEb = GetNoteID( NOTE_Eb, 5 );
	    int noteG  = GetNoteID( NOTE_G, 5 );
        
        // Uses the same layout as the intro: G5 and E-flat 5 as quarter notes, then C5 held as a
        // dotted quarter.
        byte[] seq = new byte[]
		{
			ToneControl.VERSION,
			1,
			ToneControl.TEMPO,
			45,
			ToneControl.BLOCK_START,
			0,
			(byte) ( noteG ), _4,
	        (byte) ( noteEb ), _4,
	        (byte) ( noteC ), D_4,

			ToneControl.BLOCK_END,
			0,

			ToneControl.PLAY_BLOCK,
			0,

		};		
	    
		PlayJingle( seq );		
	}
	

	
	public void VictoryJingle()
	{
	    final int speed = 8;

	    final int _4             = 2*speed; //  Quarter
	    // At the default resolution of 64, 32 units is a half note, so the final C6 lasts twice as
	    // long as each quarter note before it.
	    final int _2             = 4*speed; //  Half

	    int noteC  = GetNoteID( NOTE_C, 5 );
	    int noteE  = GetNoteID( NOTE_E, 5 );
	    int noteG  = GetNoteID( NOTE_G, 5 );
	    int noteC6 = GetNoteID( NOTE_C, 6 );
        
        //  The actual music data
        byte[] seq = new byte[]
		{
			ToneControl.VERSION,
			1,
			ToneControl.TEMPO,
			45,
			ToneControl.BLOCK_START,
			0,
			(byte) ( noteC ), _4,
			(byte) ( noteE ), _4,
			(byte) ( noteG ), _4,
			(byte) ( noteC6 ), _2,

			ToneControl.BLOCK_END,
			0,

			ToneControl.PLAY_BLOCK,
			0,

		};


		PlayJingle( seq );
	}
}
