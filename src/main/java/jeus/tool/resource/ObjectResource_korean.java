package jeus.tool.resource;

/**
 * Korean resource bundle with the string tables for the menus, popups,
 * tooltips and main frame.
 */
public class ObjectResource_korean extends MessageResource
{

	/**
	 *  Return Contents
	 **/
	@Override
	public Object[][] getContents() {
        // Returns the Contents array reference itself, so every caller gets the same array.
        return Contents;
    }

	/**
	 * Each row is one menu: its first entry is the menu title and the rest are that menu's item
	 * labels in display order, as the Edit, Tool and Help rows show.
	 */
	public static final String[][] menu_string_table = new String[][]
	{
	{  "\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\u00f8\ufffd\ufffd\ufffd\ufffd\u033c\ufffd...",
		"\ufffd\ufffd\ufffd\ufffd\ufffdv\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u06b9\u067a\ufffd\ufffd\ufffd...",
		"% \ufffd\ufffd\ufffd\u00f8\ufffd\ufffd\ufffd\ufffd\u033c\ufffd...",
		"\u013f\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u04bd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd...",
		"\ufffd\ufffd\ufffd\u00f8\ufffd\ufffd\ufffd\ufffd\u033c\ufffd \u016c\ufffd\ufffd\ufffd\u033e\ufffd\u01ae...",
		"\ufffd\ufffd\ufffd\ufffd...",
		"\ufffd\u0771\ufffd",
		"\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\u0338\ufffd8\ufffd\ufffd...",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd \ufffd\u07f0\ufffd...",
		"\ufffd\ufffd\ufffd\ufffd f\ufffd\ufffd...",
		"~\ufffd\ufffd",
	},

	/*	Edit-----------------------------------*/
	{  "Edit",
		"Copy",
		"Cut",
		"Paste",
		"Delete",
		"Preference...",
	},

	{  "\ufffd\ufffd\ufffd\ufffd",
		"XML \ufffd\ufffd\u0169\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd...",
		"\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd",
		"\ufffd\u03b1\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd",
	},

	/*	Tool-----------------------------------*/
	{  "Tool",
		"JEUS Deploy Descriptor Editor...",
		"JEUS Deploy Descriptor Generator...",
		"JEUS Auto Convertor...",
	},

	/*	Help-----------------------------------*/
	{   "Help",
		"Help...",
		"About JEUS5...",
		},
	};

     /**
      * Both tables are empty, so any index into them throws ArrayIndexOutOfBoundsException until
      * entries are added.
      */
     public static final String[][] popup_string_table = new String[][]
     {
     };
     public static final String[] tooltip_string_table  = new String[]
     {
     };
     /**
      * The single row starts with "MessagePane", followed by three labels.
      */
     public static final String[][] mainframe_string_table = new String[][] {
          {  "MessagePane",
               "\ufffd\u03b1\u05f8\u07bd\ufffd\ufffd\ufffd",
               "\ufffd\ufffd\ufffd\ufffd\ufffd\u07bd\ufffd\ufffd\ufffd",
               "\ufffd\u02b1\ufffd\u022d",
          },
     };

}
