/*
 * Static helpers that register or unregister EJB and web modules and look up a data source
 * binding. Each call chooses between editing configuration XML directly and delegating to
 * XMLControlUtil, based on Version.getMainVersionNum. At main version 3, EJB module changes parse
 * EJBMain.xml under CONFIG_DIR/group/engine, edit its ModuleList entries and overwrite the file.
 * Web module calls do nothing at version 3 or lower. The group directory is taken from the engine
 * name prefix before a marker substring.
 */
package jeus.tool.common.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.manager.Version;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.XMLControlUtil;
import jeus.util.JeusException;

public class XMLConfigUtil {
	/**
	 * Platform path separator used to build every configuration path in this class.
	 */
	public static String FS = System.getProperty("file.separator");
	
	public static void unregisterEJBModule(String engineName, String module) {
		if (Version.getMainVersionNum() == 3) {
			// The group is the engine name up to "_ejb_"; for example, "g1_ejb_e1" gives
			// CONFIG_DIR/g1/g1_ejb_e1/EJBMain.xml. A name without the marker makes substring throw
			// StringIndexOutOfBoundsException.
			String groupName = engineName.substring(0, engineName
					.indexOf("_ejb_"));
			String src = WIOParameters.CONFIG_DIR + FS + groupName + FS
					+ engineName + FS + "EJBMain.xml";
			
			InputStream in;
	
			try {
				in = new FileInputStream(src);
				XMLUtil xmlUtil = new XMLUtil();
				boolean validate=false;
				XMLTree mainTree = xmlUtil.process(in, validate, 2);
	
				XMLTree mTree;
				String val;
				boolean alreadyThere = false;
	
				for (Enumeration enumeration = mainTree.elements("ModuleList"); enumeration
						.hasMoreElements();) {
					mTree = (XMLTree) enumeration.nextElement();
					val = mTree.getValue();
	
					// Every ModuleList element whose text equals the module name is targeted for
					// removal, not only the first.
					if (module.equals(val)) {
						mainTree.removeElement(mTree);
						alreadyThere = true;
					}
				}
	
				// The file is rewritten in place. Any failure is rethrown to the caller.
				xmlUtil.generate(mainTree,
						"-//Tmax Soft, Inc.//DTD EJB Main Config 1.0//EN",
						"http://www.vendor.example/forum/DTD/3.1/ejb-main-config.dtd");
	
				File xmlFile = new File(src);
				File parentFile = xmlFile.getParentFile();
				if (parentFile != null) {
					parentFile.mkdirs();
				}
				// Parent directories and the file are created first; the FileOutputStream then
				// replaces any existing content, and the finally block closes it even if writing
				// fails.
				xmlFile.createNewFile();
				OutputStream os = new FileOutputStream(xmlFile);
				try {
					xmlUtil.write(os);
					os.flush();
				} finally {
					os.close();
				}
			} catch (JeusException je) {
				// Both branches wrap the cause in an unchecked RuntimeException, so callers see no
				// checked exception from this method.
				throw new RuntimeException(je);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			XMLControlUtil.unregistEJBModule(engineName, module);
		}
	}

	public static void registerWEBModule(String engineName, String ctxGroupName,
			String context, String ctxPath) {
		// At main version 3 or lower this returns without touching any configuration.
		if (Version.getMainVersionNum() <= 3) {
			return;
		}
		XMLControlUtil.registNewContext(engineName, ctxGroupName, context, ctxPath);
	}

	public static void unregisterWEBModule(String engineName, String ctxGroupName,
			String context) {
		if (Version.getMainVersionNum() <= 3) {
			return;
		}
		XMLControlUtil.unregistWEBContext(engineName, ctxGroupName, context);
	}

	public static void registerEJBModule(String engineName, String module) {
		if (Version.getMainVersionNum() == 3) {
			String groupName = engineName.substring(0, engineName.indexOf("_ejb_"));
			String src = WIOParameters.CONFIG_DIR + FS + groupName + FS
					+ engineName + FS + "EJBMain.xml";
			
			InputStream in;
	
			try {
				in = new FileInputStream(src);
				XMLUtil xmlUtil = new XMLUtil();
				boolean validate=false;
				XMLTree mainTree = xmlUtil.process(in, validate, 2);
	
				XMLTree mTree;
				String val;
				boolean alreadyThere = false;
	
				for (Enumeration enumeration = mainTree.elements("ModuleList"); enumeration
						.hasMoreElements();) {
					mTree = (XMLTree) enumeration.nextElement();
					val = mTree.getValue();
	
					if (module.equals(val)) {
						alreadyThere = true;
					}
				}
	
				// A module name is added only when no ModuleList entry already has it, so repeated
				// registration adds no duplicates; the file is rewritten even when nothing
				// changed.
				if (!alreadyThere) {
					XMLUtil.constructSubtree(mainTree, "ModuleList", module);
				}
	
				xmlUtil.generate(mainTree,
						"-//Tmax Soft, Inc.//DTD EJB Main Config 1.0//EN",
						"http://www.vendor.example/forum/DTD/3.1/ejb-main-config.dtd");
	
				File xmlFile = new File(src);
				File parentFile = xmlFile.getParentFile();
				if (parentFile != null) {
					parentFile.mkdirs();
				}
				xmlFile.createNewFile();
				OutputStream os = new FileOutputStream(xmlFile);
				try {
					xmlUtil.write(os);
					os.flush();
				} finally {
					os.close();
				}
			} catch (JeusException je) {
				throw new RuntimeException(je);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			XMLControlUtil.registEJBModule(engineName, module);
		}

	}

	/**
	 * The group is the engine name prefix before "_jms_", and JEUSMain.xml is loaded from it.
	 * JeusException 5500 is thrown only when there is no data source list; when the list exists
	 * but no entry's export name matches, null is returned instead.
	 */
	public static DBDSBindInfo getDBDSInfo(String engineName, String dbExportName) throws Exception {
		String groupName = engineName.substring(0, engineName.indexOf("_jms_"));
		String jeusMainPath = 
			WIOParameters.CONFIG_DIR + FS + groupName + FS + "JEUSMain.xml";
		JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
		JeusSystemConfig systemConfig =(JeusSystemConfig) converter.load(jeusMainPath); 
		Vector dbSources = systemConfig.getDataSources();
		if (dbSources == null) {
			throw new JeusException(5500,
            "can't find datasource info for " + dbExportName);
		}
		DBDSBindInfo bindInfo;
		for (Enumeration dbEnum = dbSources.elements(); dbEnum.hasMoreElements();) {
			bindInfo = (DBDSBindInfo) dbEnum.nextElement();
			if (bindInfo.getExportName() != null && bindInfo.getExportName().equals(dbExportName)) {
				return bindInfo;
			}
		}
		return null;
	}
}
