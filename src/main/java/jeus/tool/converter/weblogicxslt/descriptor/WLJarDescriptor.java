/*
 * Holds the list of beans for one archive; the setter replaces the whole list.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Vector;

public class WLJarDescriptor {
	Vector beans = new Vector();

	public void setBeans(Vector val){ beans = val; }
	public Vector getBeans(){ return beans; }
  
}
