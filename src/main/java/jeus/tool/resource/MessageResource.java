/*
 * Base of the tool's localized string bundles. The constants are the keys that each language
 * subclass maps to its string tables, and MessageResourceMgr loads a subclass by this class's name
 * plus a language suffix.
 */
package jeus.tool.resource;

import java.util.ListResourceBundle;

public abstract class MessageResource extends ListResourceBundle {
	
	public static final String ID_MENU_STRING_TABLE = "MENU_STRING_TABLE";
	public static final String ID_TOOLTIP_STRING_TABLE = "TOOLTIP_STRING_TABLE";
	public static final String ID_MAINFRAME_STRING_TABLE = "MAINFRAME_STRING_TABLE";
	public static final String ID_DIALOG_STRING_TABLE = "DIALOG_STRING_TABLE";
	public static final String ID_MESSAGE_STRING_TABLE = "MESSAGE_STRING_TABLE";
	public static final String ID_STATUS_STRING_TABLE = "STATUS_STRING_TABLE";
}
