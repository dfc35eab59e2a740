package jeus.util.logging;

import java.util.logging.Level;

/**
 * The levels of the older JEUS logger (FATAL, NOTICE, INFORMATION, DEBUG) and the developer trace
 * level DEV, placed among the java.util.logging levels so that both kinds of names can be mixed on
 * one logger: FATAL = SEVERE, NOTICE = WARNING, INFORMATION = INFO, DEBUG = FINE, DEV = FINEST.
 */
public class JeusLevel extends Level {

	public static final Level FATAL = new JeusLevel("FATAL", Level.SEVERE.intValue());
	public static final Level NOTICE = new JeusLevel("NOTICE", Level.WARNING.intValue());
	public static final Level INFORMATION = new JeusLevel("INFORMATION", Level.INFO.intValue());
	public static final Level DEBUG = new JeusLevel("DEBUG", Level.FINE.intValue());
	public static final Level DEV = new JeusLevel("DEV", Level.FINEST.intValue());

	protected JeusLevel(String name, int value) {
		super(name, value);
	}

	/**
	 * Parses a level name of either kind, or a number, ignoring case and surrounding blanks. An
	 * unknown name throws IllegalArgumentException, as Level.parse does.
	 */
	public static Level parse(String name) throws IllegalArgumentException {
		String n = name.trim().toUpperCase();
		if (n.equals(FATAL.getName())) return FATAL;
		if (n.equals(NOTICE.getName())) return NOTICE;
		if (n.equals(INFORMATION.getName())) return INFORMATION;
		if (n.equals(DEBUG.getName())) return DEBUG;
		if (n.equals(DEV.getName())) return DEV;
		return Level.parse(n);
	}
}
