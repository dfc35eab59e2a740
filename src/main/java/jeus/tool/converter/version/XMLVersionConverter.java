package jeus.tool.converter.version;

/**
 * The document types of the version converter of this package, as the file name filter of the
 * converter tools (jeus.tool.converter.common.JeusFileNameFilter) selects them. Beside the types
 * of jeus.tool.xmlconverter.XMLVersionConverter it knows the JEUS web DD.
 */
public class XMLVersionConverter {
	public static final int JEUS_CONFIG = 0;
	public static final int EJB_MAIN = 1;
	public static final int WEB_MAIN = 2;
	public static final int JMS_MAIN = 3;
	public static final int REALM_MAIN = 4;
	public static final int JEUS_EJB_DD = 5;
	public static final int JEUS_WEB_DD = 6;
	public static final int JEUS_CLIENT_DD = 7;
	public static final int JNLP_RSC_CONFIG = 8;
}
