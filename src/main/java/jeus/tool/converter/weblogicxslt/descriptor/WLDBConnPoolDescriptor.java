/*
 * Reads one connection-pool element from a parsed XML tree into string fields: name, URL, driver,
 * property string, and initial and maximum capacity. The constructor is the only place that reads
 * the tree, and the setters can overwrite any field afterwards.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import jeus.tool.common.xml.XMLTree;

public class WLDBConnPoolDescriptor {
	
  /**
   * These are the element and attribute names looked up in the tree. They are public static but
   * not final, so changing one changes what every later constructor call reads.
   */
  public static String JDBC_CONNECTION_POOL = "JDBCConnectionPool";
  public static String DRIVER_NAME = "DriverName";
  public static String URL_STRING = "URL";
  public static String NAME = "Name";
  public static String INITIAL_CAPACITY = "InitialCapacity";
  public static String MAX_CAPACITY = "MaxCapacity";
  public static String PROPERTY_STRING = "Properties";
  
  String driverName;
  String urlString;
  String name;
  /**
   * min and max keep the raw InitialCapacity and MaxCapacity text; nothing here parses them as
   * numbers.
   */
  String min;
  String max;
  String propertyString;

  public WLDBConnPoolDescriptor(XMLTree poolTree){
	// A null tree, a nameless tree, or a tree whose element name is not JDBCConnectionPool leaves
	// every field null without raising an error.
	if(poolTree == null) return;
  	if(poolTree.getName() == null) return;
	if(poolTree.getName().equals(JDBC_CONNECTION_POOL)){
  		name = poolTree.getAttribute(NAME);
  		urlString = poolTree.getAttribute(URL_STRING);
  		driverName = poolTree.getAttribute(DRIVER_NAME);
		propertyString = poolTree.getAttribute(PROPERTY_STRING);
		min = poolTree.getAttribute(INITIAL_CAPACITY);
		max = poolTree.getAttribute(MAX_CAPACITY);
	}
	
  }

  public String getDriverName(){ return driverName; }
  public void setDriverName(String val){ driverName = val; }

  public String getURLString(){ return urlString; }
  public void setURLString(String val){ urlString = val; }

  public String getName(){ return name; }
  public void setName(String val){ name = val; }

  public String getMin(){ return min;}
  public void setMin(String val){ min = val;}

  public String getMax(){ return max;}
  public void setMax(String val){ max = val;}

  public String getPropertyString(){ return propertyString;}
  public void setPropertyString(String val){ propertyString = val;}
}
