/*
 * Index constants into the string tables. The ID_ constants pick a row and the rest pick a column
 * within that row, so getMenuString(ID_MENU_EDIT, MENU_EDIT_PASTE) reads row 1, column 3. Column 0
 * of each menu row holds the menu's own title, which is why every group starts at 0.
 */
package jeus.tool.resource;

public interface MessageResourceID {

	// Menu
	public static final int ID_MENU_FILE = 0x0;
	/**
	 * Row numbers follow the order of rows in each language's menu table: File, Edit, View, Tool,
	 * Help.
	 */
	public static final int ID_MENU_EDIT = 0x1;
	public static final int ID_MENU_VIEW = 0x2;
	public static final int ID_MENU_TOOL = 0x3;
	public static final int ID_MENU_HELP = 0x4;

	// [MENU_FILE] ID 
	public static final int MENU_FILE = 0;
	/**
	 * Column numbers must match the English File row position by position. MENU_FILE_EXIT at 20 is
	 * the last of its 21 entries, so inserting an item means renumbering everything after it.
	 */
	public static final int MENU_FILE_NEW = 1;
	public static final int MENU_FILE_NEW_APPLICATION = 2;
	public static final int MENU_FILE_NEW_EJB = 3;
	public static final int MENU_FILE_NEW_WEB = 4;
	public static final int MENU_FILE_NEW_CONNECTOR = 5;
	public static final int MENU_FILE_NEW_APPCLIENT = 6;
	public static final int MENU_FILE_ADDTOAPP = 7;
	public static final int MENU_FILE_ADDTOAPP_EJB = 8;
	public static final int MENU_FILE_ADDTOAPP_WEB = 9;
	public static final int MENU_FILE_ADDTOAPP_CLIENT = 10;
	public static final int MENU_FILE_ADDTOAPP_CONNECTOR = 11;
	public static final int MENU_FILE_OPEN = 12;
	public static final int MENU_FILE_CLOSE = 13;
	public static final int MENU_FILE_SAVE = 14;
	public static final int MENU_FILE_SAVEAS = 15;
	public static final int MENU_FILE_SAVEALL = 16;
	public static final int MENU_FILE_CONNECTSERVER = 17;
	public static final int MENU_FILE_DISCONNECTSERVER = 18;
	public static final int MENU_FILE_RECENT = 19;
	public static final int MENU_FILE_EXIT = 20;

	// [MENU_EDIT] ID
	public static final int MENU_EDIT = 0;
	/**
	 * Valid only with row ID_MENU_EDIT; the same number means a different item in another row.
	 */
	public static final int MENU_EDIT_COPY = 1;
	public static final int MENU_EDIT_CUT = 2;
	public static final int MENU_EDIT_PASTE = 3;
	public static final int MENU_EDIT_DELETE = 4;
	public static final int MENU_EDIT_REFRESH = 5;
	public static final int MENU_EDIT_PREFERENCE = 6;

	// [MENU_VIEW] ID
	public static final int MENU_VIEW = 0;
	public static final int MENU_VIEW_XML = 1;
	public static final int MENU_VIEW_ERROR = 2;
	public static final int MENU_VIEW_LOG = 3;

	// [MENU_TOOL] ID
	public static final int MENU_TOOL = 0;
	public static final int MENU_TOOL_DDEDITOR = 1;
	public static final int MENU_TOOL_DDGENERATOR = 2;
	public static final int MENU_TOOL_AUTOCONVERT = 3;

	// [MENU_HELP] ID
	public static final int MENU_HELP = 0;
	public static final int MENU_HELP_HELP = 1;
	public static final int MENU_HELP_ABOUT = 2;	
	public static final int MENU_HELP_TMAXSOFT_WEB = 3;	

	// [MAINFRAME] ID
	public static final int ID_MAINFRAME = 0x0;
	/**
	 * Rows of the main-frame table: row 0 holds the frame strings and row 1 holds the log pane
	 * strings.
	 */
	public static final int ID_MAINFRAME_LOG = 0x1;
	
	/**
	 * Column 1 of row ID_MAINFRAME, since column 0 of each row holds the row's name rather than
	 * display text.
	 */
	public static final int MAINFRAME_TITLE = 1;
	
	// [MAINFRAME_LogMessagePane] ID
	public static final int MAINFRAME_LOG_TITLE_LOG = 1;
	/**
	 * Used with row ID_MAINFRAME_LOG: column 2 gives the error tab label and column 3 the clear
	 * menu label.
	 */
	public static final int MAINFRAME_LOG_TITLE_ERROR = 2;	
	public static final int MAINFRAME_LOG_MENU_CLEAR = 3;
}
