/*
 * Holds the user interface settings: a language name with its locale, and a look-and-feel mode.
 * The mode is an index into lafClassNames, and getLookAndFeelClassName turns it into a class name.
 */
package jeus.tool.builder;

import java.util.Locale;

import javax.swing.UIManager;

public class WIOConfig {

	public final static String FS = WIOParameters.FS;
	public final static char FS_CHAR = WIOParameters.FS_CHAR;

	/**
	 * Resolved once, when the class loads, to the platform's own look and feel, so entry 0 differs
	 * from one operating system to another.
	 */
	private static final String CLASS_LOOKANDFEEL_SYSTEM = UIManager.getSystemLookAndFeelClassName();
	private static final String CLASS_LOOKANDFEEL_MOTIF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	private static final String CLASS_LOOKANDFEEL_METAL = "javax.swing.plaf.metal.MetalLookAndFeel";
	private static final String CLASS_LOOKANDFEEL_WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

	private static String[] lafClassNames =
	{
		CLASS_LOOKANDFEEL_SYSTEM,
		CLASS_LOOKANDFEEL_MOTIF,
		CLASS_LOOKANDFEEL_METAL,
		CLASS_LOOKANDFEEL_WINDOWS };

	/**
	 * These mode values are indexes into lafClassNames and must stay in step with its order.
	 */
	public final static int LOOKANDFEEL_SYSTEM = 0;
	public final static int LOOKANDFEEL_MOTIF = 1;
	public final static int LOOKANDFEEL_METAL = 2;
	public final static int LOOKANDFEEL_WINDOWS = 3;

	private String language = "english";
	private Locale locale = new Locale(language);
	private int lafMode = LOOKANDFEEL_SYSTEM;

	public WIOConfig() {

	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String ln) {
		language = ln;
		locale = new Locale(language);
	}

	public Locale getLocale() {
		if(locale == null)
			locale = new Locale(language);
		return locale;
	}

	/**
	 * Changes the locale without changing the language, so the two can disagree. A null locale is
	 * rebuilt from the language on the next getLocale call.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public int getLookAndFeelMode() {
		return lafMode;
	}

	/**
	 * There is no range check: a mode outside 0 to 3 is stored as given and fails with
	 * ArrayIndexOutOfBoundsException only when getLookAndFeelClassName is called.
	 */
	public void setLookAndFeelMode(int il) {
		this.lafMode = il;
	}

	public String getLookAndFeelClassName() {
		return lafClassNames[lafMode];
	}
}
