/*
 * Holds process-wide string tables for the tool's UI in static fields and serves them by row and
 * column index. setLanguage only records a language; initResourceManager() then loads the bundle
 * for it and copies six tables out of it, so the calls must come in that order for a change to
 * take effect. Until loading succeeds the tables are null, and every getter returns an empty
 * string.
 */
package jeus.tool.resource;

import java.util.Locale;
import java.util.ResourceBundle;

public class MessageResourceMgr {

	public static final String LANG_ENGLISH = "english";
	public static final String LANG_KOREAN = "korea";
	
	public static String m_language = MessageResourceMgr.LANG_ENGLISH;

	public static String[][] menuStringTable;
	public static String[] tooltipStringTable;
	public static String[][] mainframeStringTable;
	public static String[][] dialogStringTable;
	public static String[] messageStringTable;
	public static String[] statusStringTable;
	
	public static Locale m_locale;
	public static ResourceBundle resource;
	
	public MessageResourceMgr() {

	}

	public static void initResourceManager() {
		initResourceManager(m_language);
	}

	public static void initResourceManager(String language) {
		try {
			if (language == null || language.equalsIgnoreCase(""))
				language = MessageResourceMgr.LANG_ENGLISH;

			// The language string is used as the locale's language code, so ResourceBundle looks
			// for a class named MessageResource_ plus that code, for example
			// MessageResource_english for the default.
			m_locale = new Locale(language);

			resource = ResourceBundle.getBundle("jeus.tool.resource.MessageResource", m_locale);

			// Tables are assigned one by one. A failure partway, such as a missing key or a wrong
			// type, prints the trace, leaving earlier tables updated and later ones unchanged.
			menuStringTable = (String[][])resource.getObject(MessageResource.ID_MENU_STRING_TABLE);
			tooltipStringTable = (String[])resource.getObject(MessageResource.ID_TOOLTIP_STRING_TABLE);
			mainframeStringTable = (String[][])resource.getObject(MessageResource.ID_MAINFRAME_STRING_TABLE);
			dialogStringTable = (String[][])resource.getObject(MessageResource.ID_DIALOG_STRING_TABLE);
			messageStringTable = (String[])resource.getObject(MessageResource.ID_MESSAGE_STRING_TABLE);
			statusStringTable = (String[])resource.getObject(MessageResource.ID_STATUS_STRING_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty falls back to English; the value is not checked against the available bundles
	 * here.
	 */
	public static void setLanguage(String language) {
		if (language == null || language.equalsIgnoreCase(""))
			m_language = MessageResourceMgr.LANG_ENGLISH;
		else
			m_language = language;
	}

	public static String getLanguage() {
		return m_language;
	}

	/**
	 * Guards only the upper bounds and a missing table, so a negative id or index throws
	 * ArrayIndexOutOfBoundsException. Example with the English bundle: id 1, index 3 returns
	 * Paste, while id 5 returns an empty string.
	 */
	public static String getMenuString(int id, int index) {
		if (menuStringTable == null || id >= menuStringTable.length || index >= menuStringTable[id].length)
			return "";

		return menuStringTable[id][index];
	}
	
	/**
	 * With the English bundle this table is empty, so every non-negative index returns an empty
	 * string.
	 */
	public static String getTooltipString(int index) {
		if (tooltipStringTable == null || index >= tooltipStringTable.length)
			return "";

		return tooltipStringTable[index];
	}
	
	public static String getMainframeString(int id, int index) {
		if (mainframeStringTable == null || id >= mainframeStringTable.length || index >= mainframeStringTable[id].length)
			return "";

		return mainframeStringTable[id][index];
	}

	public static String getDialogString(int id, int index) {
		if (dialogStringTable == null || id >= dialogStringTable.length || index >= dialogStringTable[id].length)
			return "";

		return dialogStringTable[id][index];
	}

	public static String getMessageString(int index) {
		if (messageStringTable == null || index >= messageStringTable.length)
			return "";	

		return messageStringTable[index];
	}

	public static String getStatusString(int index) {
		if (statusStringTable == null || index >= statusStringTable.length)
			return "";		

		return statusStringTable[index];
	}
}
