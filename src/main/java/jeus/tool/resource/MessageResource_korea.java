/*
 * Korean-language UI string tables, loaded by ResourceManager when its language is "korea". Its
 * getBundle call uses base name jeus.tool.resource.MessageResource with Locale("korea"), whose
 * candidate name is this class. getContents returns the contents array, and each of its rows pairs
 * a key that ResourceManager reads with one table. The tooltip, dialog, message and status tables
 * are empty, so under this language their getters return "" for any non-negative index.
 */
package jeus.tool.resource;

/**
 * The Class MessageResource_korea.
 */
public class MessageResource_korea extends MessageResource
{
	
	/**
	 * Gets the contents.
	 *
	 * @return the contents
	 * 
	 * @see jeus.tool.resource.MessageResource#getContents()
	 */
	public Object[][] getContents()
	{
		// Returns the static array itself, not a copy, so a change made through it shows up in
		// every later lookup. The key strings must match those initResourceManager passes to
		// getObject. A missing key makes that call throw, and its catch leaves that table and the
		// ones read after it unchanged, which means null on first load.
		return contents;
	}

	/** The Constant menu_string_table. */
	public static final String[][] menu_string_table = {
		{"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd \ufffd\ufffd\ufffd",
			"\ufffd\ufffd\ufffd\u00f8\ufffd\ufffd\ufffd\ufffd\u033c\ufffd...",
			"\ufffd\ufffd\ufffd\ufffd\ufffdv\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u06b9\u067a\ufffd\ufffd\ufffd...",
			"% \ufffd\ufffd\ufffd\u00f8\ufffd\ufffd\ufffd\ufffd\u033c\ufffd...",
			"\u013f\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u04bd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd...",
			"\ufffd\ufffd\ufffd\u00f8\ufffd\ufffd\ufffd\ufffd\u033c\ufffd \u016c\ufffd\ufffd\ufffd\u033e\ufffd\u01ae...",
			"Add to Appliation", "Enterprise JavaBean JAR...", "Web Application WAR...", "Application Client JAR...",
			"Connector Resource Adaptor RAR...", "\ufffd\ufffd\ufffd\ufffd...", "\ufffd\u0771\ufffd",
			"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\u0338\ufffd8\ufffd\ufffd...",
			"\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd \ufffd\u07f0\ufffd...",
			"\ufffd\ufffd\ufffd\ufffd f\ufffd\ufffd...", "Recent", "Exit"},
		{"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd", "\ufffd\u07f6\udb8f\udef1\ufffd",
			"\ufffd\u067f\ufffd\ufffd\u05b1\ufffd", "\ufffd\ufffdf", "\ufffd\ufffd\u03b0\ufffd\u0127",
			"\u022f\ufffd\u6f33d..."},
		{"\ufffd\ufffd\ufffd\ufffd", "View XML Descriptor...", "Error Message Window", "Log Message Window"},
		{"\ufffd\ufffd\ufffd\ufffd", "JEUS Deploy Descriptor Editor...", "JEUS Deploy Descriptor Generator...",
			"JEUS Auto Convertor..."},
		{"\ufffd\ufffd\ufffd\ufffd", "Help...", "About JEUS 5...", "TmaxSoft..."}
		};


	/** The Constant tooltip_string_table. */
	public static final String[] tooltip_string_table = {};
	
	/** The Constant mainframe_string_table. */
	public static final String[][] mainframe_string_table = {
		{"MainFrame", "JEUS Deploy Tool"},
		{"MessagePane", "Log", "Error", "Clear"}
		};


	/** The Constant dialog_string_table. */
	public static final String[][] dialog_string_table = {
		};


	/** The Constant message_string_table. */
	public static final String[] message_string_table = {};


	/** The Constant status_string_table. */
	public static final String[] status_string_table = {};


	/** The Constant contents. */
	static final Object[][] contents =
	{
		{"MENU_STRING_TABLE", menu_string_table},
		{"TOOLTIP_STRING_TABLE", tooltip_string_table},
		{"MAINFRAME_STRING_TABLE", mainframe_string_table},
		{"DIALOG_STRING_TABLE", dialog_string_table},
		{"MESSAGE_STRING_TABLE", message_string_table},
		{"STATUS_STRING_TABLE", status_string_table}
	};

}
