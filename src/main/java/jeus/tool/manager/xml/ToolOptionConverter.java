/*
 * The tool options are converted in both directions: getUserObject turns a parsed tool-option tree
 * into a ToolOptionConfig, and constructXMLTree builds that tree from a config. The names below
 * are the element names used both ways, so changing one changes the file format that is read and
 * written. The static saveToolOption and readToolOption tie the conversion to the file under
 * WIOParameters.TOOL_PROPERTY_PATH, and both report failures on standard output instead of
 * throwing.
 */
package jeus.tool.manager.xml;

import java.io.File;

import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.ToolOptionConfig;
import jeus.tool.manager.WIOParameters;

/**
 * Converts the tool options (tool-option.xml in the configuration directory) and the
 * ToolOptionConfig view of them. Reading a document sets the options it holds; saveToolOption
 * writes the current options to the file, readToolOption reads them back when it exists.
 */
public class ToolOptionConverter extends XMLConverter {
	/**
	 * Each name is used by getUserObject when reading and by constructXMLTree when writing, so one
	 * change here affects both directions.
	 */
	public static final String TOOL_OPTION = "tool-option";
	public static final String LANGUAGE = "language";
	public static final String XML_VALIDATION = "xml-validation";
	public static final String LOCAL_DTD_VALIDATION = "local-dtd-validation";
	public static final String IGNORE_ORDER = "ignore-order";
	public static final String SHOW_DEFAULT = "show-default";
	public static final String FORCE_DEFAULT_DTD = "force-default-dtd";
	public static final String GENERATE_SAVE_BACKUP = "generate-save-backup";
	public static final String DTD_DIR = "dtd-dir";
	public static final String DYNAMIC_BOOT = "dynamic-boot";
	public static final String XML_BOOT = "xml-boot";
	public static final String EJB_FAST_RELOAD = "ejb-fast-reload";

	/**
	 * The type and both DTD identifiers use the same key, -10, so the three methods must stay in
	 * step.
	 */
	public int getType() {
		return -10;
	}

	public String getSystemID() {
		return WIOParameters.getSystemID(-10);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(-10);
	}

	/** Sets the options the tree holds and answers the ToolOptionConfig over them. */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		ToolOptionConfig config = new ToolOptionConfig();
		String language = XMLUtil.getSubtreeValue(xmlTree, LANGUAGE);
		// A missing language element keeps the language already set. Every other value is given to
		// its setter as read, null included when the element is absent.
		if (language != null)
			config.setLanguage(language);
		config.setValidation(XMLUtil.getSubtreeValue(xmlTree, XML_VALIDATION));
		config.setLocalDTDValidation(XMLUtil.getSubtreeValue(xmlTree, LOCAL_DTD_VALIDATION));
		config.setIgnoreOrder(XMLUtil.getSubtreeValue(xmlTree, IGNORE_ORDER));
		config.setShowDefault(XMLUtil.getSubtreeValue(xmlTree, SHOW_DEFAULT));
		config.setForceDefaultDTD(XMLUtil.getSubtreeValue(xmlTree, FORCE_DEFAULT_DTD));
		config.setGenerateSaveBackup(XMLUtil.getSubtreeValue(xmlTree, GENERATE_SAVE_BACKUP));
		config.setDTDDIR(XMLUtil.getSubtreeValue(xmlTree, DTD_DIR));
		config.setDynamic(XMLUtil.getSubtreeValue(xmlTree, DYNAMIC_BOOT));
		config.setXMLBoot(XMLUtil.getSubtreeValue(xmlTree, XML_BOOT));
		config.setEJBFastReload(XMLUtil.getSubtreeValue(xmlTree, EJB_FAST_RELOAD));
		return config;
	}

	public XMLTree constructXMLTree(Object object) {
		ToolOptionConfig config = (ToolOptionConfig) object;
		XMLTree tree = new XMLTree(TOOL_OPTION);
		// Every option is written each time; boolean options are written as "true" or "false",
		// while the language and the DTD directory are written as their strings.
		XMLUtil.constructStrictSubtree(tree, LANGUAGE, config.getLanguage());
		XMLUtil.constructStrictSubtree(tree, XML_VALIDATION, String.valueOf(config.isValidation()));
		XMLUtil.constructStrictSubtree(tree, LOCAL_DTD_VALIDATION, String.valueOf(config.isLocalDTDValidation()));
		XMLUtil.constructStrictSubtree(tree, IGNORE_ORDER, String.valueOf(config.isIgnoreOrder()));
		XMLUtil.constructStrictSubtree(tree, SHOW_DEFAULT, String.valueOf(config.showDefault()));
		XMLUtil.constructStrictSubtree(tree, FORCE_DEFAULT_DTD, String.valueOf(config.isForceDefaultDTD()));
		XMLUtil.constructStrictSubtree(tree, GENERATE_SAVE_BACKUP, String.valueOf(config.isGenerateSaveBackup()));
		XMLUtil.constructStrictSubtree(tree, DTD_DIR, config.getDTDDIR());
		XMLUtil.constructStrictSubtree(tree, DYNAMIC_BOOT, String.valueOf(config.isDynamic()));
		XMLUtil.constructStrictSubtree(tree, XML_BOOT, String.valueOf(config.isXMLBoot()));
		XMLUtil.constructStrictSubtree(tree, EJB_FAST_RELOAD, String.valueOf(config.isEJBFastReload()));
		return tree;
	}

	/** Writes the current options to WIOParameters.TOOL_PROPERTY_PATH. */
	public static void saveToolOption() {
		try {
			// A fresh ToolOptionConfig is what gets saved.
			new ToolOptionConverter().save(new File(WIOParameters.TOOL_PROPERTY_PATH), new ToolOptionConfig(), true);
		} catch (Exception e) {
			// A failed save is only printed, and the caller carries on.
			System.out.println("cannot save the tool options to " + WIOParameters.TOOL_PROPERTY_PATH + ": " + e);
		}
	}

	/** Reads the options of WIOParameters.TOOL_PROPERTY_PATH, if the file exists. */
	public static void readToolOption() {
		File file = new File(WIOParameters.TOOL_PROPERTY_PATH);
		// With no file, or a directory at that path, nothing is read and the options keep their
		// current values.
		if (!file.isFile())
			return;
		try {
			new ToolOptionConverter().load(file);
		} catch (Exception e) {
			// A failed read is only printed and is not passed to the caller.
			System.out.println("cannot read the tool options of " + file + ": " + e);
		}
	}
}
