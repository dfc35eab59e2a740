/*
 * Reads and writes the XML configuration of a host and of the engines under it. Every public load
 * or save first calls setSystemPath, which fixes HOST_NAME and the shared IS_LOCAL flag in
 * WIOParameters. When IS_LOCAL is set, files are read or written directly under CONFIG_DIR.
 * Otherwise the data goes through DistributeHandler: retrieve returns a file path to parse, and
 * distribute sends a tree to the nodes named as keys of a Hashtable. getConfig and saveConfig
 * route the system type to the JEUSMain.xml methods and every other type to the engine methods.
 */
package jeus.tool.manager.admindb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import jeus.tool.common.xml.XMLDocTypeHolder;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.common.DistributeHandler;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.VirtualDNS;

public class WIOConfigManager {
	/**
	 * Overwritten on every setSystemPath call, so the initial CONFIG_DIR value only lasts until
	 * the first load or save.
	 */
	String systemConfigPath = WIOParameters.CONFIG_DIR;
	String FS = WIOParameters.FS;


	/**
	 * A null or "localhost" (any case) HOST_NAME is replaced by the local node's name (its name
	 * in the virtual node table, else the machine's short host name), whose directory holds its
	 * JEUSMain.xml, and IS_LOCAL is set. IS_LOCAL is never cleared here, so once set it stays set
	 * for later calls.
	 */
	public void setSystemPath() throws WIOToolException {
		if(WIOParameters.HOST_NAME == null || WIOParameters.HOST_NAME.equalsIgnoreCase("localhost")) {
			try {
				WIOParameters.HOST_NAME = VirtualDNS.LOCAL_VIRTUALNAME;
				// Keeps only the part before the first dot, so "node1.lab" becomes "node1"; a
				// leading dot (index 0) is left in place.
				int index = WIOParameters.HOST_NAME.indexOf('.');
				if(index > 0)
					WIOParameters.HOST_NAME = WIOParameters.HOST_NAME.substring(0, index);
			} catch(Exception ex) { 
				throw new WIOToolException("can't find Host Name of the local machine");
			}
			WIOParameters.IS_LOCAL = true;
		}

		// Remote hosts are looked up under WORKING_DIR and local ones under CONFIG_DIR, each as
		// <dir>/<host>/JEUSMain.xml.
		if(!WIOParameters.IS_LOCAL)
			systemConfigPath = new StringBuffer().append(WIOParameters.WORKING_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JEUSMain.xml").toString();
		else
			systemConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JEUSMain.xml").toString();
	}


	public void saveSystemConfig(XMLTree configTree) throws WIOToolException, JeusException {
		setSystemPath();
		
		if(WIOParameters.IS_LOCAL) {
			try {
				File configFile = new File(systemConfigPath);
				XMLUtil xmlUtil = new XMLUtil();
				// Type code 1 is the same code loadSystemConfig parses with, so the system file is
				// written and read as one type.
				xmlUtil.saveWIO(configTree, 1, configFile);
			} catch(JeusException je) {
				// JeusException is rethrown unchanged so its own message reaches the caller; only
				// other failures are wrapped in WIOToolException.
				throw je;
			} catch(FileNotFoundException fnfe) {
				throw new WIOToolException("Save Error : File Not Found Error", fnfe);
			} catch(IOException ie) {
				throw new WIOToolException("Save Error : IO Exception" + ie);
			} catch(Exception ee) {
				throw new WIOToolException("Save Error ", ee);			
			}
		} else {
			try {
				Hashtable distNodeList = new Hashtable();
				// The map key names the target node; for the system file the value is the host
				// name again, while engine saves put a Vector of engine names there.
				distNodeList.put(WIOParameters.HOST_NAME, WIOParameters.HOST_NAME);
	
				DistributeHandler.distribute(distNodeList, configTree, 1);
			} catch(JeusException je) {
				throw je;
			} catch(Exception e) {
				throw new WIOToolException("Config Distribute Error ", e);
			}
		}
	}


	public XMLTree loadSystemConfig() throws WIOToolException, JeusException {
		XMLTree systemConfigTree = null;
		setSystemPath();
		
		InputStream in = null;
		XMLUtil xmlUtil = new XMLUtil();
		if(WIOParameters.IS_LOCAL) {
			File configFile = new File(systemConfigPath);
			try {
				in = new FileInputStream(configFile);
			} catch (FileNotFoundException e) {
				throw new WIOToolException("JEUSMain.xml is not reachable, can not load SystemConfig");
			}
	
			try {
				// Validation follows the global XML_VALIDATION flag, so the same file can pass or
				// fail depending on that setting.
				systemConfigTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, 1);
				// Records the file's DOCTYPE public and system IDs under its path, so other code
				// can look them up by that path.
				XMLDocTypeHolder.putPublicID(configFile.getPath(), systemConfigTree.getPublicID());
				XMLDocTypeHolder.putSystemID(configFile.getPath(), systemConfigTree.getSystemID());
			} catch(JeusException je) {
				throw je;
			} catch(Exception e) {
				throw new WIOToolException("XML Loading error for JEUSMain.xml :" + ErrorMsgManager.getLocalizedString(e));
			} finally {
				// in is never null here, because opening the file either succeeded or threw before
				// this try.
				try { in.close(); } catch(IOException ioe) {}
			}
		} else {
			try {
				Hashtable nodeList = new Hashtable();
				nodeList.put(WIOParameters.HOST_NAME, WIOParameters.HOST_NAME);
	
				// DistributeHandler hands back a path to a file holding the node's copy, which is
				// then parsed like a local file.
				String readingPath = DistributeHandler.retrieve(nodeList, 1);
				File configFile = new File(readingPath);
				in = new FileInputStream(configFile);
				systemConfigTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, 1);
			} catch(JeusException je) {
				throw je;
			} catch(Exception e) {
				// The cause is not attached here, so only the host name tells the caller what
				// failed.
				throw new WIOToolException("XML Loading error for " + WIOParameters.HOST_NAME + ":JEUSMain.xml");
			} finally {
				if(in != null) try { in.close(); } catch(IOException ioe) {}
			}
		}
		return systemConfigTree;
	}


	/**
	 * Saves one engine's tree on an explicitly named machine through DistributeHandler, regardless
	 * of IS_LOCAL.
	 */
	public void saveConfig(String machineName, int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
		// The system type is ignored without saving or raising an error; system saves go through
		// saveSystemConfig instead.
		if(type == WIOParameters.CONTEXT_TYPE_SYSTEM)
			return;
		try {
			Hashtable distNodeList = new Hashtable();
			Vector engineTmpVector = new Vector();
			engineTmpVector.add(name);
			distNodeList.put(machineName, engineTmpVector);
			DistributeHandler.distribute(distNodeList, configTree, type);
		} catch(JeusException je) {
			throw je;
		} catch(Exception e) {
			throw new WIOToolException("Config Distribute Error", e);
		}
	}


	/**
	 * Always reads through DistributeHandler from the given machine, never calls setSystemPath and
	 * ignores IS_LOCAL; unlike the save path, the map value is the plain engine name, not a
	 * Vector.
	 */
	public XMLTree loadEngineConfig(String machineName, int type, String name) throws WIOToolException, JeusException {
		InputStream in = null;
		XMLUtil xmlUtil = new XMLUtil();
		XMLTree engineTree = null;
		try {
			Hashtable nodeList = new Hashtable();
			nodeList.put(machineName, name);

			String readingPath = DistributeHandler.retrieve(nodeList, type);
			File configFile = new File(readingPath);
			in = new FileInputStream(configFile);
			engineTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, type);
			
		} catch(JeusException je) {
			throw je;
		} catch(Exception e) {
			// The error names the machine and the type's main file name, and drops the cause.
			throw new WIOToolException("XML Loading error for " + machineName + " : " + WIOParameters.getMainFileName(type));
		} finally {
			if(in != null) try { in.close(); } catch(IOException ioe) {}
		}
		return engineTree;
	}

	
	/**
	 * Reads a type's main file for the current host, locally from a path built from type and name,
	 * or remotely through DistributeHandler.
	 */
	public XMLTree loadEngineConfig(int type, String name) throws WIOToolException, JeusException {
		setSystemPath();

		XMLTree engineTree = null;		
		InputStream in = null;
		XMLUtil xmlUtil = new XMLUtil();

		if(WIOParameters.IS_LOCAL) {
			String engineConfigPath = null;
			String engineConfigName = WIOParameters.getMainFileName(type);
			
			// these types live directly in the host's config directory
			if(type == WIOParameters.CONTEXT_TYPE_SYSTEM || type == WIOParameters.CONTEXT_TYPE_SECURITY_REALM 
					|| type == WIOParameters.CONTEXT_TYPE_SECURITY || type == WIOParameters.CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) {
				// For these types name is not used locally: the file is CONFIG_DIR/<host>/<main
				// file>.
				engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append(engineConfigName).toString();
			} else if(type == WIOParameters.CONTEXT_TYPE_JNLP_RESOURCE) {
				// JNLP resources sit one level deeper, in CONFIG_DIR/<host>/JNLPServer/<main
				// file>.
				engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JNLPServer").append(FS).append(engineConfigName).toString();
			} else {
				String GROUP_NAME = DistributeHandler.getGroupName(name);
				// Engine files are found by group, not host: with group "g" and name "e1" the path
				// is CONFIG_DIR/g/e1/<main file>.
				engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(GROUP_NAME).append(FS).append(name).append(FS).append(engineConfigName).toString();
			}
			File configFile = new File(engineConfigPath);
			try {
				in = new FileInputStream(configFile);
			} catch (FileNotFoundException e) {
				// A missing engine file is reported with both the engine name and the full path
				// that was tried.
				throw new WIOToolException("Engine Config XML not reachable (" + name + "):" + engineConfigPath);
			}
	
			try {
				engineTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, type);
			} catch(JeusException je) {
				throw je;
			} catch(Exception e) {
				throw new WIOToolException("Configuration XML Loading error for " + name);
			} finally {
				try { in.close(); } catch(IOException ioe) {}
			}
		} else {
			try {
				Hashtable nodeList = new Hashtable();
				nodeList.put(WIOParameters.HOST_NAME, name);
	
				String readingPath = DistributeHandler.retrieve(nodeList, type);
				File configFile = new File(readingPath);
				in = new FileInputStream(configFile);
				engineTree = xmlUtil.process(in, WIOParameters.XML_VALIDATION, type);
			} catch(JeusException je) {
				throw je;
			} catch(Exception e) {
				throw new WIOToolException("XML Loading error for " + WIOParameters.HOST_NAME + " : " + WIOParameters.getMainFileName(type));
			} finally {
				if(in != null) try { in.close(); } catch(IOException ioe) {}
			}
		}
		return engineTree;
	}


	/**
	 * Chooses the loader by type; name is passed on only for non-system types.
	 */
	public XMLTree getConfig(int type, String name) throws WIOToolException, JeusException {
		if (type == WIOParameters.CONTEXT_TYPE_SYSTEM) {
			return loadSystemConfig();
		}
		return loadEngineConfig(type, name);
	}

	
	/**
	 * Mirrors getConfig: the system type goes to saveSystemConfig, every other type to
	 * saveEngineConfig.
	 */
	public void saveConfig(int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
		if (type == WIOParameters.CONTEXT_TYPE_SYSTEM) {
			saveSystemConfig(configTree);
		} else {
			saveEngineConfig(type, name, configTree);
		}
	}


	/**
	 * Writes a type's main file for the current host, using the same path layout as
	 * loadEngineConfig when local, or DistributeHandler with a one-engine Vector when remote.
	 */
	public void saveEngineConfig(int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
		setSystemPath();

		XMLUtil xmlUtil = new XMLUtil();

		if(WIOParameters.IS_LOCAL) {
			String engineConfigName = WIOParameters.getMainFileName(type);
			String engineConfigPath = null;
			
			// these types live directly in the host's config directory
			if(type == WIOParameters.CONTEXT_TYPE_SYSTEM || type == WIOParameters.CONTEXT_TYPE_SECURITY_REALM || type == WIOParameters.CONTEXT_TYPE_SECURITY 
					|| type == WIOParameters.CONTEXT_TYPE_JPS_RESOURCE_SCHEMA) {
				engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append(engineConfigName).toString();
			} else if(type == WIOParameters.CONTEXT_TYPE_JNLP_RESOURCE) {
				engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(WIOParameters.HOST_NAME).append(FS).append("JNLPServer").append(FS).append(engineConfigName).toString();
			} else {
				String GROUP_NAME = DistributeHandler.getGroupName(name);
				engineConfigPath = new StringBuffer().append(WIOParameters.CONFIG_DIR).append(FS).append(GROUP_NAME).append(FS).append(name).append(FS).append(engineConfigName).toString();
			}
			File configFile = new File(engineConfigPath);
			try {
				xmlUtil.saveWIO(configTree, type, configFile);
			} catch(JeusException je) {
				throw je;
			} catch(Exception e) {
				// The stack trace is printed before wrapping, so the failure shows in the console
				// as well as in the thrown exception.
				e.printStackTrace();
				throw new WIOToolException("Config Save Error", e);
			}
		} else {
			try {
				Hashtable distNodeList = new Hashtable();
				Vector engineTmpVector = new Vector();
				engineTmpVector.add(name);
				// The engine name is wrapped in a Vector as the value for the host key, matching
				// how saveConfig addresses a machine.
				distNodeList.put(WIOParameters.HOST_NAME, engineTmpVector);
				DistributeHandler.distribute(distNodeList, configTree, type);
			} catch(JeusException je) {
				throw je;
			} catch(Exception e) {
				throw new WIOToolException("Config Distribute Error", e);
			}
		}
	}


}
