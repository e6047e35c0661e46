/*
 * Holds the game's on-screen text in five languages and hands out one string for each numeric id.
 * The id constants are numbered from a running counter while the class initialises. Each language
 * builder fills a fresh array of NUM_IDS slots at those ids. The constructor runs all five
 * builders and stores the results in shared static tables. The static getString then picks a table
 * by GameThread.language and indexes it, so a Locale must be built before the first lookup,
 * because until then every table is null.
 */
package Rabbit;

public class Locale {
	/**
	 * Running counter used only while the class initialises. It must stay declared above the ids,
	 * because Java runs static initialisers in textual order and each id takes the counter's
	 * current value and then advances it. Inserting or removing an id renumbers every id below it.
	 * The builders index only by these constants, so they follow such a shift without further
	 * edits.
	 */
	private static short index = 0;
	/**
	 * Ids 0 to 4 are the language names, in the order ENGLISH=0, FRENCH=1, GERMAN=2, SPANISH=3,
	 * ITALIAN=4. Every table stores each name in that language's own spelling, so these five
	 * entries read the same whichever language is selected.
	 */
	public static final short TEXT_ENGLISH              = index++;
	public static final short TEXT_FRENCH               = index++;
	public static final short TEXT_GERMAN               = index++;
	public static final short TEXT_SPANISH              = index++;
	public static final short TEXT_ITALIAN              = index++;
	/**
	 * Id 5; every table stores a single space here.
	 */
	public static final short TEXT_DUMMY                = index++;
	
	//Buttons
	public static final short TEXT_OK                   = index++;
	/**
	 * The button labels take consecutive ids from 6 (TEXT_OK, declared just above) to 18
	 * (TEXT_CREDITS).
	 */
	public static final short TEXT_PAUSE                = index++;
	public static final short TEXT_BACK                 = index++;
	public static final short TEXT_EXIT                 = index++;
	public static final short TEXT_SKIP                 = index++;
	public static final short TEXT_ABANDON              = index++;
	public static final short TEXT_PLAY                 = index++;
	public static final short TEXT_RETRY                = index++;
	public static final short TEXT_CONTINUE             = index++;
	public static final short TEXT_RESUME               = index++;
	public static final short TEXT_INSTRUCTIONS         = index++;
	public static final short TEXT_SETTINGS             = index++;
	public static final short TEXT_CREDITS              = index++;
	
	//Components
	public static final short TEXT_LEVEL                = index++;
	/**
	 * The component labels run from 19 (TEXT_LEVEL, declared just above) to 30 (TEXT_ON).
	 */
	public static final short TEXT_RECORD               = index++;
	public static final short TEXT_PAUSED               = index++;
	public static final short TEXT_TIME                 = index++;
	public static final short TEXT_GAMECOMP             = index++;
	public static final short TEXT_COMPLETE             = index++;
	public static final short TEXT_GAMEOVER             = index++;
	public static final short TEXT_TURNSOUNDOFF         = index++;
	public static final short TEXT_TURNSOUNDON          = index++;
	public static final short TEXT_SOUND                = index++;
	public static final short TEXT_OFF                  = index++;
	public static final short TEXT_ON                   = index++;
	
	/**
	 * First instruction page, id 31. Here the counter moves only to 32, and the other pages are
	 * reached as offsets +1 to +5 from this id, that is, slots 32 to 36.
	 */
	public static final short TEXT_INSTRUCTIONS_LIST    = index++;
	/**
	 * A fixed page count that is not taken from the counter. It matches the six entries each
	 * builder writes at TEXT_INSTRUCTIONS_LIST+0 to +5. Changing it alone does not move the block
	 * reserved on the next line.
	 */
	public static final short TEXT_INSTRUCTIONS_COUNT   = 6;
	
	/**
	 * The compound assignment moves the counter from 32 to 38 and yields 38, so the credits pages
	 * start at 38. No builder writes slot 37, which lies between the last instruction page (36)
	 * and this id, so that slot stays null.
	 */
	public static final short TEXT_CREDITS_LIST   = index+=6;
	/**
	 * 38 + 4 = 42, so the credits pages fill 38 to 41 (offsets +0 to +3) and the exit confirmation
	 * takes id 42.
	 */
	public static final short TEXT_CONFIRM_EXIT   = index+=4;
	
	/**
	 * The pre-increment makes this 43, one past the last id (42), which is the array length each
	 * table needs. A post-increment would yield 42, and writing TEXT_CONFIRM_EXIT would then throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final short	NUM_IDS						= ++index;
	
	/**
	 * One table per language, shared by the class rather than held per instance. Only the
	 * constructor assigns them, so they are null until a Locale is built, and each later
	 * construction replaces all five.
	 */
	private static String[] strings_en;
	private static String[] strings_fr;
	private static String[] strings_de;
	private static String[] strings_es;
	private static String[] strings_it;
	
	/**
	 * Builds all five tables up front, whatever language is selected, so a later change to
	 * GameThread.language needs no rebuild. The results go into static fields, so the most
	 * recently constructed Locale decides what getString returns.
	 */
	Locale(String name, String region, String base){
		strings_en = stringsEnglish(base);
		strings_fr = stringsFrench(base);
		strings_de = stringsGerman(base);
		strings_es = stringsSpanish(base);
		strings_it = stringsItalian(base);
	}

	/**
	 * Each builder allocates a new array of NUM_IDS slots and assigns entries by id constant, so
	 * the order of the assignments does not matter. Any id a builder does not assign stays null
	 * and comes back as null from getString.
	 */
	private String[] stringsEnglish(String base) {
		// The length comes from NUM_IDS (43), so every id from 0 to 42 is a valid index. An id
		// added after TEXT_CONFIRM_EXIT fits only if NUM_IDS is still computed after it.
		String[] strings = new String[NUM_IDS];
		
		// These assignments run in a different order from the declarations, which is harmless
		// because each uses its constant, not a literal index.
		strings[TEXT_ENGLISH]             = "English";
		strings[TEXT_GERMAN]              = "Deutsch";
		strings[TEXT_ITALIAN]             = "Italiano";
		strings[TEXT_SPANISH]             = "Español";
		strings[TEXT_FRENCH]              = "Français";
		// A space rather than an empty string, the same in all five tables.
		strings[TEXT_DUMMY]               = " ";
		
		//Buttons
		strings[TEXT_OK]                  = "Ok";
		strings[TEXT_PAUSE]               = "Pause";
		strings[TEXT_BACK]                = "Back";
		strings[TEXT_EXIT]                = "Exit";
		strings[TEXT_SKIP]                = "Skip";
		strings[TEXT_ABANDON]             = "Abandon";
		strings[TEXT_PLAY]                = "Play";
		strings[TEXT_RETRY]               = "Retry";
		strings[TEXT_CONTINUE]            = "Continue";
		strings[TEXT_RESUME]              = "Resume";
		strings[TEXT_INSTRUCTIONS]        = "Instructions";
		strings[TEXT_SETTINGS]            = "Settings";
		strings[TEXT_CREDITS]             = "Credits";
		
		//Components
		strings[TEXT_LEVEL]               = "Level ";
		// The level label just above ends with a trailing space in all five tables.
		strings[TEXT_RECORD]              = "Record Time";
		strings[TEXT_PAUSED]              = "Paused";
		strings[TEXT_TIME]                = "Time";
		strings[TEXT_GAMECOMP]            = "Game Completed";
		strings[TEXT_COMPLETE]            = "Level Completed";
		strings[TEXT_GAMEOVER]            = "Game Over";
		strings[TEXT_TURNSOUNDOFF]        = "Sound effects off";
		strings[TEXT_TURNSOUNDON]         = "Sound effects on";
		strings[TEXT_SOUND]               = "Sound";
		strings[TEXT_OFF]                 = "Off";
		strings[TEXT_ON]                  = "On";
		
		//Tutorial list
		strings[TEXT_INSTRUCTIONS_LIST]   = "Rabbits are over-running the gardens! Help Anti-pesto to capture them.";
		// The later instruction pages are addressed as offsets from TEXT_INSTRUCTIONS_LIST, up to
		// +5, the sixth page given by TEXT_INSTRUCTIONS_COUNT. An offset of +6 would land on slot
		// 37, which no builder fills.
		strings[TEXT_INSTRUCTIONS_LIST+1] = "Use the directional buttons to move Gromit around and push things out of the way.";
		strings[TEXT_INSTRUCTIONS_LIST+2] = "To win, collect all the rabbits and then take them to the Vac-drain.";
		strings[TEXT_INSTRUCTIONS_LIST+3] = "Dynamite explodes when hit by a crate. Use it to blast away walls and thickets that block your way.";
		strings[TEXT_INSTRUCTIONS_LIST+4] = "Avoid Gromit's enemies - hit them with an object or blow them up.";
		strings[TEXT_INSTRUCTIONS_LIST+5] = "Collect coins to get bonus time.";
		
		//Credits text
		strings[TEXT_CREDITS_LIST]   = "Wallace & Gromit: the Curse of the Wererabbit characters © and ™ Placeholder Pictures Ltd 2005; Game © 2005 Example Soft Ltd. All Rights Reserved.";
		// The credits pages are offsets +1 to +3 from TEXT_CREDITS_LIST (38), so this entry is
		// slot 39. Each page is one string whose lines are separated by embedded \n characters.
		strings[TEXT_CREDITS_LIST+1] = "Published by Example Soft Ltd.  All trademarks are the property of their respective owners.";
		strings[TEXT_CREDITS_LIST+2] = "Thanks to:\nTom Archer,\nSam Fletcher,\nBen Mercer,\nLuke Harper,\nMark Reeve,\nIvan and Otto at Sample Tech\n";
		strings[TEXT_CREDITS_LIST+3] = "Produced by:\nOwen Marsh\nGame design:\nCarl Brook,\nGary Stone\nProgramming:\nRay Hollis,\nDean Walker\nArtwork:\nRoss Keller,\nIan Lowe-Field,\nPhil Norton";
		
		//Messages
		strings[TEXT_CONFIRM_EXIT]        = "Quit Game?";
		
		// The constructor stores this array as strings_en.
		return strings;
	}

	/**
	 * Uses the same id layout as the English builder. The credits pages hold the same text as in
	 * English, and only the labels and instruction pages differ.
	 */
	private String[] stringsFrench(String base) {
		String[] strings = new String[NUM_IDS];
		
		strings[TEXT_ENGLISH]             = "English";
		strings[TEXT_GERMAN]              = "Deutsch";
		strings[TEXT_ITALIAN]             = "Italiano";
		strings[TEXT_SPANISH]             = "Español";
		strings[TEXT_FRENCH]              = "Français";
		strings[TEXT_DUMMY]               = " ";
		
		//Buttons
		strings[TEXT_OK]                  = "Ok";
		strings[TEXT_PAUSE]               = "Pause";
		strings[TEXT_BACK]                = "Retour";
		strings[TEXT_EXIT]                = "Quitter";
		strings[TEXT_SKIP]                = "Passer";
		strings[TEXT_ABANDON]             = "Abandonner";
		strings[TEXT_PLAY]                = "Jouer";
		strings[TEXT_RETRY]               = "Réessayer";
		strings[TEXT_CONTINUE]            = "Continuer";
		strings[TEXT_RESUME]              = "Reprendre";
		strings[TEXT_INSTRUCTIONS]        = "Instructions";
		strings[TEXT_SETTINGS]            = "Settings";
		strings[TEXT_CREDITS]             = "Crédits";
		
		//Components
		strings[TEXT_LEVEL]               = "Niveau ";
		strings[TEXT_RECORD]              = "Temps record";
		strings[TEXT_PAUSED]              = "En pause";
		strings[TEXT_TIME]                = "Temps";
		strings[TEXT_GAMECOMP]            = "Partie terminée";
		strings[TEXT_COMPLETE]            = "Niveau terminé";
		strings[TEXT_GAMEOVER]            = "Fin de partie";
		strings[TEXT_TURNSOUNDOFF]        = "Effets sonores désactivés";
		strings[TEXT_TURNSOUNDON]         = "Effets sonores activés";
		strings[TEXT_SOUND]               = "Son";
		strings[TEXT_OFF]                 = "Non";
		strings[TEXT_ON]                  = "Oui";
		
		//Tutorial list
		strings[TEXT_INSTRUCTIONS_LIST]   = "Les lapins ont envahi les jardins ! Aide Anti-pesto à les capturer.";
		strings[TEXT_INSTRUCTIONS_LIST+1] = "Aide Gromit à attraper les lapins ou à pousser les objets avec les touches directionnelles.";
		strings[TEXT_INSTRUCTIONS_LIST+2] = "Pour gagner, il faut capturer tous les lapins et les placer dans le Vac-drain.";
		strings[TEXT_INSTRUCTIONS_LIST+3] = "Fais exploser la dynamite en la frappant avec un objet. La dynamite permet de casser les murs ou tout autre obstacle.";
		strings[TEXT_INSTRUCTIONS_LIST+4] = "Elimine les ennemis de Gromit en les frappant avec un objet ou en les explosant.";
		strings[TEXT_INSTRUCTIONS_LIST+5] = "Ramasse les pièces pour obtenir un bonus de temps.";
		
		//Credits text
		strings[TEXT_CREDITS_LIST]   = "Wallace & Gromit: the Curse of the Wererabbit characters © and ™ Placeholder Pictures Ltd 2005; Game © 2005 Example Soft Ltd. All Rights Reserved.";
		strings[TEXT_CREDITS_LIST+1] = "Published by Example Soft Ltd.  All trademarks are the property of their respective owners.";
		strings[TEXT_CREDITS_LIST+2] = "Thanks to:\nTom Archer,\nSam Fletcher,\nBen Mercer,\nLuke Harper,\nMark Reeve,\nIvan and Otto at Sample Tech\n";
		strings[TEXT_CREDITS_LIST+3] = "Produced by:\nOwen Marsh\nGame design:\nCarl Brook,\nGary Stone\nProgramming:\nRay Hollis,\nDean Walker\nArtwork:\nRoss Keller,\nIan Lowe-Field,\nPhil Norton";
		
		//Messages
		strings[TEXT_CONFIRM_EXIT]        = "Quitter la partie?";
		
		return strings;
	}

	/**
	 * Fills the German table under the same ids and layout. The credits pages are the same text as
	 * in the English table.
	 */
	private String[] stringsGerman(String base) {
		String[] strings = new String[NUM_IDS];
		
		strings[TEXT_ENGLISH]             = "English";
		strings[TEXT_GERMAN]              = "Deutsch";
		strings[TEXT_ITALIAN]             = "Italiano";
		strings[TEXT_SPANISH]             = "Español";
		strings[TEXT_FRENCH]              = "Français";
		strings[TEXT_DUMMY]               = " ";
		
		//Buttons
		strings[TEXT_OK]                  = "Ok";
		strings[TEXT_PAUSE]               = "Pause";
		strings[TEXT_BACK]                = "Zurück";
		strings[TEXT_EXIT]                = "Beenden";
		strings[TEXT_SKIP]                = "Überspringen";
		strings[TEXT_ABANDON]             = "Abbrechen";
		strings[TEXT_PLAY]                = "Spielen";
		strings[TEXT_RETRY]               = "Erneut versuchen";
		strings[TEXT_CONTINUE]            = "Weiter";
		strings[TEXT_RESUME]              = "Fortsetzen";
		strings[TEXT_INSTRUCTIONS]        = "Anweisungen";
		strings[TEXT_SETTINGS]            = "Settings";
		strings[TEXT_CREDITS]             = "Credits";
		
		//Components
		strings[TEXT_LEVEL]               = "Level ";
		strings[TEXT_RECORD]              = "Rekordzeit";
		strings[TEXT_PAUSED]              = "Pause";
		strings[TEXT_TIME]                = "Zeit";
		strings[TEXT_GAMECOMP]            = "Spiel geschafft";
		strings[TEXT_COMPLETE]            = "Level geschafft";
		strings[TEXT_GAMEOVER]            = "Game Over";
		strings[TEXT_TURNSOUNDOFF]        = "Soundeffekte aus";
		strings[TEXT_TURNSOUNDON]         = "Soundeffekte ein";
		strings[TEXT_SOUND]               = "Musik";
		strings[TEXT_OFF]                 = "Aus";
		strings[TEXT_ON]                  = "Ein";
		
		//Tutorial list
		strings[TEXT_INSTRUCTIONS_LIST]   = "Es wimmelt nur so vor Kaninchen im Garten. Hilf Anti-pesto, die Kaninchen einzufangen!";
		strings[TEXT_INSTRUCTIONS_LIST+1] = "Steuere Gromit mit den Richtungstasten, um Gegenstände aus dem Weg zu räumen.";
		strings[TEXT_INSTRUCTIONS_LIST+2] = "Sammle alle Kaninchen und bring sie zum Vac-drain, um zu gewinnen.";
		strings[TEXT_INSTRUCTIONS_LIST+3] = "Dynamit explodiert, wenn es von einer Kiste getroffen wird. Verwende es, um Wände und Sträucher zu sprengen, die im Weg sind.";
		strings[TEXT_INSTRUCTIONS_LIST+4] = "Gib auf die Feinde von Gromit Acht - schlag sie mit einem Gegenstand oder jag sie in die Luft.";
		strings[TEXT_INSTRUCTIONS_LIST+5] = "Sammle Münzen, um zusätzliche Zeit zu bekommen.";
		
		//Credits text
		strings[TEXT_CREDITS_LIST]   = "Wallace & Gromit: the Curse of the Wererabbit characters © and ™ Placeholder Pictures Ltd 2005; Game © 2005 Example Soft Ltd. All Rights Reserved.";
		strings[TEXT_CREDITS_LIST+1] = "Published by Example Soft Ltd.  All trademarks are the property of their respective owners.";
		strings[TEXT_CREDITS_LIST+2] = "Thanks to:\nTom Archer,\nSam Fletcher,\nBen Mercer,\nLuke Harper,\nMark Reeve,\nIvan and Otto at Sample Tech\n";
		strings[TEXT_CREDITS_LIST+3] = "Produced by:\nOwen Marsh\nGame design:\nCarl Brook,\nGary Stone\nProgramming:\nRay Hollis,\nDean Walker\nArtwork:\nRoss Keller,\nIan Lowe-Field,\nPhil Norton";
		
		//Messages
		strings[TEXT_CONFIRM_EXIT]        = "Spiel beenden?";
		
		return strings;
	}

	/**
	 * Fills the Spanish table. Note that TEXT_CONTINUE and TEXT_RESUME carry the same word here,
	 * so those two labels look alike on screen.
	 */
	private String[] stringsSpanish(String base) {
		String[] strings = new String[NUM_IDS];
		
		strings[TEXT_ENGLISH]             = "English";
		strings[TEXT_GERMAN]              = "Deutsch";
		strings[TEXT_ITALIAN]             = "Italiano";
		strings[TEXT_SPANISH]             = "Español";
		strings[TEXT_FRENCH]              = "Français";
		strings[TEXT_DUMMY]               = " ";
		
		//Buttons
		strings[TEXT_OK]                  = "Aceptar";
		strings[TEXT_PAUSE]               = "Pausa";
		strings[TEXT_BACK]                = "Atrás";
		strings[TEXT_EXIT]                = "Salir";
		strings[TEXT_SKIP]                = "Omitir";
		strings[TEXT_ABANDON]             = "Abandonar";
		strings[TEXT_PLAY]                = "Jugar";
		strings[TEXT_RETRY]               = "Reintentar";
		strings[TEXT_CONTINUE]            = "Continuar";
		strings[TEXT_RESUME]              = "Continuar";
		strings[TEXT_INSTRUCTIONS]        = "Instrucciones";
		strings[TEXT_SETTINGS]            = "Settings";
		strings[TEXT_CREDITS]             = "Créditos";
		
		//Components
		strings[TEXT_LEVEL]               = "Nivel ";
		strings[TEXT_RECORD]              = "Tiempo récord";
		strings[TEXT_PAUSED]              = "Pausa";
		strings[TEXT_TIME]                = "Tiempo";
		strings[TEXT_GAMECOMP]            = "Juego completado";
		strings[TEXT_COMPLETE]            = "Nivel completado";
		strings[TEXT_GAMEOVER]            = "Fin del juego";
		strings[TEXT_TURNSOUNDOFF]        = "Efectos de sonido no";
		strings[TEXT_TURNSOUNDON]         = "Efectos de sonido sí";
		strings[TEXT_SOUND]               = "Sonido";
		strings[TEXT_OFF]                 = "No";
		strings[TEXT_ON]                  = "Sí";
		
		//Tutorial list
		strings[TEXT_INSTRUCTIONS_LIST]   = "¡Ayuda a Anti-pesto a capturar a los conejos que atestan los jardines!";
		strings[TEXT_INSTRUCTIONS_LIST+1] = "Los botones de dirección permiten a Gromit recoger conejos y empujar objetos.";
		strings[TEXT_INSTRUCTIONS_LIST+2] = "Para ganar, coge a todos los conejos y llévalos al Vac-drain.";
		strings[TEXT_INSTRUCTIONS_LIST+3] = "La dinamita estalla cuando la golpea una caja. Úsala para destruir los muros y los matorrales que bloquean el camino.";
		strings[TEXT_INSTRUCTIONS_LIST+4] = "Evita a los enemigos de Gromit, golpéalos con un objeto o destrúyelos.";
		strings[TEXT_INSTRUCTIONS_LIST+5] = "Recoge monedas para conseguir más tiempo.";

		//Credits text
		strings[TEXT_CREDITS_LIST]   = "Wallace & Gromit: the Curse of the Wererabbit characters © and ™ Placeholder Pictures Ltd 2005; Game © 2005 Example Soft Ltd. All Rights Reserved.";
		strings[TEXT_CREDITS_LIST+1] = "Published by Example Soft Ltd.  All trademarks are the property of their respective owners.";
		strings[TEXT_CREDITS_LIST+2] = "Thanks to:\nTom Archer,\nSam Fletcher,\nBen Mercer,\nLuke Harper,\nMark Reeve,\nIvan and Otto at Sample Tech\n";
		strings[TEXT_CREDITS_LIST+3] = "Produced by:\nOwen Marsh\nGame design:\nCarl Brook,\nGary Stone\nProgramming:\nRay Hollis,\nDean Walker\nArtwork:\nRoss Keller,\nIan Lowe-Field,\nPhil Norton";
		
		//Messages
		strings[TEXT_CONFIRM_EXIT]        = "¿Abandonar la partida?";

		return strings;
	}

	/**
	 * Fills the Italian table with the same ids. Its credits page at offset +2 does not end with
	 * the trailing \n that the other four tables have.
	 */
	private String[] stringsItalian(String base) {
		String[] strings = new String[NUM_IDS];

		strings[TEXT_ENGLISH]             = "English";
		strings[TEXT_GERMAN]              = "Deutsch";
		strings[TEXT_ITALIAN]             = "Italiano";
		strings[TEXT_SPANISH]             = "Español";
		strings[TEXT_FRENCH]              = "Français";
		strings[TEXT_DUMMY]               = " ";
		
		//Buttons
		strings[TEXT_OK]                  = "Ok";
		strings[TEXT_PAUSE]               = "Pausa";
		strings[TEXT_BACK]                = "Indietro";
		strings[TEXT_EXIT]                = "Esci";
		strings[TEXT_SKIP]                = ("Salta livello");
		strings[TEXT_ABANDON]             = "Abbandona partita";
		strings[TEXT_PLAY]                = "Gioca";
		strings[TEXT_RETRY]               = "Riprova";
		strings[TEXT_CONTINUE]            = "Continua";
		strings[TEXT_RESUME]              = "Riprendi'";
		strings[TEXT_INSTRUCTIONS]        = "Istruzioni";
		strings[TEXT_SETTINGS]            = "Settings";
		strings[TEXT_CREDITS]             = "Riconoscimenti";
		
		//Components
		strings[TEXT_LEVEL]               = "Livello ";
		strings[TEXT_RECORD]              = "Tempo record";
		strings[TEXT_PAUSED]              = "In pausa";
		strings[TEXT_TIME]                = "Tempo";
		strings[TEXT_GAMECOMP]            = "Gioco completato";
		strings[TEXT_COMPLETE]            = "Livello completato";
		strings[TEXT_GAMEOVER]            = "Fine partita";
		strings[TEXT_TURNSOUNDOFF]        = "Effetti sonori off";
		strings[TEXT_TURNSOUNDON]         = "Effetti sonori on";
		strings[TEXT_SOUND]               = "Audio";
		strings[TEXT_OFF]                 = "No";
		strings[TEXT_ON]                  = "Sì";
		
		//Tutorial list
		strings[TEXT_INSTRUCTIONS_LIST]   = "I conigli stanno deturpando i giardini! Aiuta Anti-pesto a catturarli.";
		strings[TEXT_INSTRUCTIONS_LIST+1] = "Utilizzi i tasti direzionali per spostare Gromit e muovere gli oggetti.";
		strings[TEXT_INSTRUCTIONS_LIST+2] = "Per vincere, cattura tutti i conigli e conducili al Vac-drain.";
		strings[TEXT_INSTRUCTIONS_LIST+3] = "La dinamite esplode se colpita da una cassa. Usala per fare saltare le pareti o le siepi che ostruiscono il passaggio.";
		strings[TEXT_INSTRUCTIONS_LIST+4] = "Evita i nemici di Gromit: colpiscili con un oggetto o falli saltare per aria.";
		strings[TEXT_INSTRUCTIONS_LIST+5] = "Raccogli i gettoni per ottenere del tempo bonus.";
		
		//Credits text

		strings[TEXT_CREDITS_LIST]   = "Wallace & Gromit: the Curse of the Wererabbit characters © and ™ Placeholder Pictures Ltd 2005; Game © 2005 Example Soft Ltd. All Rights Reserved.";
		strings[TEXT_CREDITS_LIST+1] = "Published by Example Soft Ltd.  All trademarks are the property of their respective owners.";
		strings[TEXT_CREDITS_LIST+2] = "Thanks to:\nTom Archer,\nSam Fletcher,\nBen Mercer,\nLuke Harper,\nMark Reeve,\nIvan and Otto at Sample Tech";
		strings[TEXT_CREDITS_LIST+3] = "Produced by:\nOwen Marsh\nGame design:\nCarl Brook,\nGary Stone\nProgramming:\nRay Hollis,\nDean Walker\nArtwork:\nRoss Keller,\nIan Lowe-Field,\nPhil Norton";

		//Messages
		strings[TEXT_CONFIRM_EXIT]        = "Abbandonare partita?";

		return strings;
	}

	/**
	 * Picks the table for the current GameThread.language on every call, so a language switch
	 * takes effect at the next lookup without rebuilding anything. For example,
	 * getString(TEXT_CONFIRM_EXIT) asks for slot 42 of the chosen table.
	 */
	public static String getString(int id) {
		String[] strings;
		
		// Checks the English, Spanish, Italian and German codes in turn. Any other value of
		// GameThread.language falls through to the French table, so French is the default.
		if(GameThread.language == GameThread.LANGUAGE_EN) strings = strings_en;
		else if(GameThread.language == GameThread.LANGUAGE_ES) strings = strings_es;
		else if(GameThread.language == GameThread.LANGUAGE_IT) strings = strings_it;
		else if(GameThread.language == GameThread.LANGUAGE_DE) strings = strings_de;
		else strings = strings_fr;
		
		// Valid ids are 0 to 42, because every table has length NUM_IDS (43). If no Locale has
		// been constructed yet, strings is null and reading its length throws
		// NullPointerException.
		if (id >= 0 && id < strings.length) {
			return strings[id];
		}
		// Returned for negative ids and ids of 43 or more. A valid id can also yield null when the
		// chosen table never filled that slot, such as slot 37, so callers get null in both cases.
		return null;
	}
}
