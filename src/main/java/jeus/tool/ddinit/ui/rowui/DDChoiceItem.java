/*
 * Describes one token choice: a type code with a display string, an internal string and a value.
 * Types 1 to 4 stand for fixed <<...>> pattern strings; _ANY_STRING carries user text set through
 * setValue; _CLEAN empties the row; _START is given to the row's root. toString returns the
 * display string, which is what a JList shows.
 */
package jeus.tool.ddinit.ui.rowui;

public class DDChoiceItem {
	public static final int _CLEAN = -1;
	public static final int _START = 0;
	public static final int _HOME_INTF = 1;
	public static final int _REMOTE_INTF = 2;
	public static final int _EJB_NAME = 3;
	public static final int _EJB_CLASS = 4;

	public static final String _HOME_INTF_VAL = "<<home-intf>>";
	public static final String _REMOTE_INTF_VAL = "<<remote-intf>>";
	public static final String _EJB_NAME_VAL = "<<ejb-name>>";
	public static final String _EJB_CLASS_VAL = "<<ejb-class>>";

	public static final int _ANY_STRING = 100;
	
	private String displayString = null;
	private String internalString = null;
	private int itemType;
	private String javaType;
	private String value = "<<no value>>";

	/**
	 * Any code not listed, including _START, gives an empty string.
	 */
	public static String getDisplayString(int type) {
		if( type == _CLEAN)
			return "clean";
		else if( type == _HOME_INTF) {
			return _HOME_INTF_VAL;
		} else if( type == _REMOTE_INTF) {
			return _REMOTE_INTF_VAL;
		} else if( type == _EJB_NAME ){
			return _EJB_NAME_VAL;
		} else if(type == _EJB_CLASS) {
			return _EJB_CLASS_VAL;
		} else if(type == _ANY_STRING) {
			return "any string";
		}
		return "";
	}

	/**
	 * For the built-in types the internal string is the same as the display string.
	 */
	public static String getInternalString(int type) {
		return getDisplayString(type);
	}

	public DDChoiceItem(int itemType) {
		this.displayString = getDisplayString(itemType);
		this.internalString = getInternalString(itemType);
		this.itemType = itemType;
		// Items made from a type code always get the java type java.lang.String.
		this.javaType = "java.lang.String";
	}

	public DDChoiceItem(String ds, String is, int it, String jt) {
		displayString = ds;
		internalString = is;
		itemType = it;
		javaType = jt;
	}
	public String getJavaType() { return javaType; }
	public String getDisplayString() { return displayString; }
	public String getInternalString() { return internalString; }
	public int getItemType() { return itemType; }
	/**
	 * Sets both the internal string and the value but leaves the display string alone, so an
	 * _ANY_STRING item still shows "any string". Until this is called, the value is "<<no
	 * value>>".
	 */
	public void setValue(String val) { this.internalString = val; this.value= val; }
	public String getValue() { return value; }
	public String toString() { return this.getDisplayString(); }

}
