/*
 * Filters directory listings down to converter input files. The type given at construction picks
 * the name pattern: a node-name prefix for EJB, servlet and JMS files, and a fixed prefix plus a
 * ".xml" ending for the two descriptor kinds.
 */
package jeus.tool.xmlconverter;

import java.io.File;
import java.io.FilenameFilter;

public class JeusFileNameFilter implements FilenameFilter {
	public static int JEUS_CONFIG = 0;
	public static int EJB_MAIN = 1;
	public static int WEB_MAIN = 2;
	public static int JMS_MAIN = 3;
	public static int REALM_MAIN = 4;
	public static int JEUS_EJB_DD= 5;
	public static int JEUS_CLIENT_DD = 6;
	public static int JNLP_RSC_CONFIG = 7;
	
	String NODE_NAME;
	int type;

	public JeusFileNameFilter(int type, String nodename) {
		NODE_NAME = nodename;
		this.type = type;
	}

	public boolean accept(File dir, String name) {
		// The type is compared against XMLVersionConverter's constants, not against the fields
		// above; a type with no branch accepts nothing.
		if (type == XMLVersionConverter.EJB_MAIN) {
			// For example, node "n1" accepts "n1_ejb_main.xml" and rejects "n2_ejb_main.xml".
			if (name.startsWith(NODE_NAME + "_ejb_"))
				return true;
			else
				return false;
		} else if (type == XMLVersionConverter.WEB_MAIN) {
			if (name.startsWith(NODE_NAME + "_servlet_"))
				return true;
			else
				return false;
		} else if (type == XMLVersionConverter.JMS_MAIN) {
			if (name.startsWith(NODE_NAME + "_jms_"))
				return true;
			else
				return false;
		} else if (type == XMLVersionConverter.JEUS_EJB_DD) {
			if (name.startsWith("jeus-ejb-dd_") && name.endsWith(".xml"))
				return true;
			else
				return false;
		} else if (type == XMLVersionConverter.JEUS_CLIENT_DD) {
			// No underscore is required here, so any name that starts with "jeus-client" and ends
			// in ".xml" passes.
			if (name.startsWith("jeus-client") && name.endsWith(".xml"))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
}
