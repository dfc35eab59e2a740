/*
 * Holds the resource beans and relations of a descriptor together with version text, from which it
 * derives a major version of 6 or 7.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Vector;

public class WLResourceDescriptor{
	String versionString = "7";
	int version = 7;
	Vector resourceBeans = new Vector();
	Vector relations = new Vector();

	public void setRscBeans(Vector val){resourceBeans = val;}	//vector
	public void setRelations(Vector val){relations = val;}	//vector
	public Vector getRscBeans(){return resourceBeans;}
	public Vector getRelations(){return relations;}

	public void setVersionString(String val){versionString = val; }
	public String getVersionString(){ return versionString; }

	/**
	 * Any version text containing the character 6 gives 6 and everything else gives 7; for
	 * example, "6.1" gives 6 and "8.1" gives 7. A null versionString throws NullPointerException.
	 */
	public int getVersion(){ 
		if(versionString.indexOf("6") >= 0) return 6;
		return 7;
	}

}
