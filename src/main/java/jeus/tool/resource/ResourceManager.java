package jeus.tool.resource;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The Class ResourceManager.
 */
public final class ResourceManager
{

	/** The Constant LANG_KOREAN. */
	public static final String LANG_KOREAN = "korea";

	/** The Constant LANG_ENGLISH. */
	public static final String LANG_ENGLISH = "english";

	/** The m_language. */
	public static String m_language = LANG_ENGLISH;

	/** The menu string table. */
	public static String[][] menuStringTable = null;

	/** The tooltip string table. */
	public static String[] tooltipStringTable = null;

	/** The mainframe string table. */
	public static String[][] mainframeStringTable = null;

	/** The dialog string table. */
	public static String[][] dialogStringTable = null;

	/** The message string table. */
	public static String[] messageStringTable = null;

	/** The status string table. */
	public static String[] statusStringTable = null;

	/** The m_locale. */
	public static Locale m_locale;

	/** The resource. */
	public static ResourceBundle resource;	
	
	/**
	 * Inits the resource manager.
	 */
	public static void initResourceManager()
	{
		// Uses the stored language, so call setLanguage first to load another language.
		initResourceManager(m_language);
	}

	/**
	 * Inits the resource manager.
	 *
	 * @param language the language
	 */
	public static void initResourceManager(String language)
	{
		// Null or empty falls back to English for this load only; m_language is left unchanged.
		if(language == null || language.equalsIgnoreCase(""))
		{
			language = LANG_ENGLISH;
		}
		
		// Tables are assigned one by one. If a key is missing or a cast fails, the tables set
		// before it hold new values and the rest keep their old ones. The failure is only printed,
		// never thrown.
		try
		{
			m_locale = new Locale(language);
			// The bundle class is picked by ResourceBundle's locale-suffix search on this base
			// name, falling back to the base class.
			resource = ResourceBundle.getBundle("jeus.tool.resource.MessageResource", m_locale);
			menuStringTable = (String[][]) resource.getObject("MENU_STRING_TABLE");
			tooltipStringTable = (String[]) resource.getObject("TOOLTIP_STRING_TABLE");
			mainframeStringTable = (String[][]) resource.getObject("MAINFRAME_STRING_TABLE");
			dialogStringTable = (String[][]) resource.getObject("DIALOG_STRING_TABLE");
			messageStringTable = (String[]) resource.getObject("MESSAGE_STRING_TABLE");
			statusStringTable = (String[]) resource.getObject("STATUS_STRING_TABLE");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the language.
	 *
	 * @param language the new language
	 */
	public static void setLanguage(String language)
	{
		// Only stores the name; the tables change at the next initResourceManager() call.
		if(language == null || language.equalsIgnoreCase(""))
		{
			m_language = LANG_ENGLISH;
		}
		else
		{
			m_language = language;
		}
	}
	
	/**
	 * Gets the language.
	 *
	 * @return the language
	 */
	public static String getLanguage()
	{
		return m_language;
	}

	/**
	 * Gets the menu string.
	 *
	 * @param id the id
	 * @param index the index
	 * @return the menu string
	 */
	public static String getMenuString(int id, int index)
	{
		// Only the upper bound is checked, so callers must pass non-negative id and index. An
		// out-of-range value, or a table not yet loaded, gives an empty string rather than an
		// exception.
		if(menuStringTable != null && id < menuStringTable.length)
		{
			if(index < menuStringTable[id].length)
			{
				return menuStringTable[id][index];
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Gets the tooltip string.
	 *
	 * @param index the index
	 * @return the tooltip string
	 */
	public static String getTooltipString(int index)
	{
		// Same rule for single-index tables: a null table or an index past the end returns an
		// empty string.
		if(tooltipStringTable != null)
		{
			if(index < tooltipStringTable.length)
			{
				return tooltipStringTable[index];
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Gets the mainframe string.
	 *
	 * @param id the id
	 * @param index the index
	 * @return the mainframe string
	 */
	public static String getMainframeString(int id, int index)
	{
		if(mainframeStringTable != null && id < mainframeStringTable.length)
		{
			if(index < mainframeStringTable[id].length)
			{
				return mainframeStringTable[id][index];
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Gets the dialog string.
	 *
	 * @param id the id
	 * @param index the index
	 * @return the dialog string
	 */
	public static String getDialogString(int id, int index)
	{
		if(dialogStringTable != null && id < dialogStringTable.length)
		{
			if(index < dialogStringTable[id].length)
			{
				return dialogStringTable[id][index];
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Gets the message string.
	 *
	 * @param index the index
	 * @return the message string
	 */
	public static String getMessageString(int index)
	{
		if(messageStringTable != null)
		{
			if(index < messageStringTable.length)
			{
				return messageStringTable[index];
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Gets the status string.
	 *
	 * @param index the index
	 * @return the status string
	 */
	public static String getStatusString(int index)
	{
		if(statusStringTable != null)
		{
			if(index < statusStringTable.length)
			{
				return statusStringTable[index];
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}
}
