/*
 * Supplies the English strings for MessageResourceMgr as a ListResourceBundle, keyed by the table
 * ids inherited from MessageResource.
 */
package jeus.tool.resource;

public class MessageResource_english extends MessageResource {

	/**
	 * Row and column order is the contract with MessageResourceID: each row's first entry is the
	 * menu title, and every position must stay aligned with its constant.
	 */
	public static final String[][] menu_string_table = {
		{"File", "New Module", "Application...", "Enterprise Javabean...", "Web Application...", "Connector Resource Adaptor...", "Application Client...", "Add to Appliation", "Enterprise JavaBean JAR...", "Web Application WAR...", "Application Client JAR...", "Connector Resource Adaptor RAR...", "Open...", "Close", "Save", "Save As...",  "Save All", "Connect Server...", "Disconnect Server...", "Recent", "Exit"},
		{"Edit", "Copy", "Cut", "Paste", "Delete", "Refresh", "Preference..."},
		{"View", "View XML Descriptor...", "Error Message Window", "Log Message Window"},
		{"Tool", "JEUS Deploy Descriptor Editor...", "JEUS Deploy Descriptor Generator...", "JEUS Auto Convertor..."},
		{"Help", "Help...", "About JEUS 5...", "Acme Software..."},
	};

	public static final String[] tooltip_string_table = {
	};

	public static final String[][] mainframe_string_table = {
		{"MainFrame", "JEUS Deploy Tool"},
		{"LogMessagePane", "Log", "Error", "Clear"},
	};

	public static final String[][] dialog_string_table = {
	};

	public static final String[] message_string_table = {
	};

	public static final String[] status_string_table = {
	};

	/**
	 * Pairs each key with its table. ListResourceBundle reads this array through getContents to
	 * answer getObject, so every key MessageResourceMgr asks for must appear here, even for empty
	 * tables.
	 */
	static final Object[][] contents = {
		{MessageResource_english.ID_MENU_STRING_TABLE, menu_string_table},
		{MessageResource_english.ID_TOOLTIP_STRING_TABLE, tooltip_string_table},		
		{MessageResource_english.ID_MAINFRAME_STRING_TABLE, mainframe_string_table},
		{MessageResource_english.ID_DIALOG_STRING_TABLE, dialog_string_table},
		{MessageResource_english.ID_MESSAGE_STRING_TABLE, message_string_table},
		{MessageResource_english.ID_STATUS_STRING_TABLE, status_string_table}
	};

	public Object[][] getContents() {
		return contents;
	}
}
