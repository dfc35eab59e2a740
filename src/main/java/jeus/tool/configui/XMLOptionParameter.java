package jeus.tool.configui;

/**
 * Options of the schema-built screens. SHOW_DEFAULT_XML: write elements whose value equals the
 * schema default as well (otherwise they are left out of the document).
 */
public class XMLOptionParameter {
	public static boolean SHOW_DEFAULT_XML = false;
}
