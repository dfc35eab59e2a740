/*
 * Holds the inputs for deploying an EJB module: paths, module name, client jar details, three
 * lookup tables and three option flags. setDeployUnit fills the root and descriptor paths from the
 * module. The runtime-update and module-registration flags shape both the description text and the
 * step count.
 */
package jeus.tool.manager.deploy;

import java.util.Hashtable;
import java.util.Vector;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.deployment.EJBModule;

public class EJBDeployArg implements DeployArg {

	/**
	 * These flags default to false; ddXMLSave is only stored and read back here.
	 */
	boolean runtimeUpdate = false;
	boolean moduleRegist = false;
	boolean ddXMLSave = false;

	private String ejbDDPath;
	private String jeusDDPath;
	private String moduleName;
	private Hashtable engineTable;
	private Hashtable moduleRegistTable;
	private Hashtable runtimeTable;

	private String sourcePath;
	private String clientJarName;
	private String clientJarPath;
	private Vector clientJarFileList;

	/**
	 * Set only through setDeployUnit, together with moduleRoot.
	 */
	EJBModule ejbModule;
	String moduleRoot;
	XMLTree jeusDDXML;

	public EJBDeployArg() {
	}

	/**
	 * The client jar file list is stored as given, with no copy made.
	 */
	public Vector getClientJarFileList() {
	    return clientJarFileList;
    }

	public void setClientJarFileList( Vector clientJarFileList ) {
	    this.clientJarFileList = clientJarFileList;
    }

	public void setJeusDDXML(final XMLTree descTree) {
		jeusDDXML = descTree;
	}

	public XMLTree getJeusDDXML() {
		return jeusDDXML;
	}

	public boolean isModuleRegist() {
		return moduleRegist;
	}

	public boolean isDDXMLSave() {
		return ddXMLSave;
	}

	public boolean isRuntimeUpdate() {
		return runtimeUpdate;
	}

	public void setRuntimeUpdate(final boolean val) {
		runtimeUpdate = val;
	}

	public void setModuleRegist(final boolean val) {
		moduleRegist = val;
	}

	public void setDDXMLSave(final boolean val) {
		ddXMLSave = val;
	}

	public String getEJBDDPath() {
		return ejbDDPath;
	}

	public String getJeusDDPath() {
		return jeusDDPath;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getClientJarName() {
		return clientJarName;
	}

	public String getClientJarPath() {
		return clientJarPath;
	}

	public String getModuleRoot() {
		return moduleRoot;
	}

	public void setDeployUnit(final EJBModule unit) {
		ejbModule = unit;
		// The values are copied at call time, so calling this after setJeusDDPath overwrites that
		// path.
		moduleRoot = ejbModule.getRoot();
		ejbDDPath = ejbModule.getDescriptorPath();
		jeusDDPath = ejbModule.getJeusDescriptorPath();
	}

	public EJBModule getDeployUnit() {
		return ejbModule;
	}

	/**
	 * Overrides the descriptor path taken from the deploy unit.
	 */
	public void setJeusDDPath(final String val) {
		jeusDDPath = val;
	}

	public void setModuleName(final String val) {
		moduleName = val;
	}

	public void setSourcePath(final String val) {
		sourcePath = val;
	}

	public void setClientJarName(final String val) {
		clientJarName = val;
	}

	public void setClientJarPath(final String val) {
		clientJarPath = val;
	}

	public void setModuleRegistTable(final Hashtable val) {
		moduleRegistTable = val;
	}

	public void setEngineTable(final Hashtable val) {
		engineTable = val;
	}

	public void setRuntimeTable(final Hashtable val) {
		runtimeTable = val;
	}

	public Hashtable getModuleRegistTable() {
		return moduleRegistTable;
	}

	public Hashtable getEngineTable() {
		return engineTable;
	}

	public Hashtable getRuntimeTable() {
		return runtimeTable;
	}

	/**
	 * Returns display text, not a flag; use isModuleRegist() for the boolean.
	 */
	public String getModuleRegist() {
		if (moduleRegist)
			return "MODULE REGISTRATION : Yes";
		else
			return "MODULE REGISTRATION : No";
	}

	public String getDeployMode() {
		if (runtimeUpdate)
			return "RUNTIME UPDATE : Yes";
		else
			return "RUNTIME UPDATE : No ";
	}

	public String getDescription() {

		StringBuffer str = new StringBuffer();

		// Lines end with a newline, and null fields print as null.
		str.append("SOURCE PATH : " + sourcePath);
		str.append("\n");
		str.append("MODULE NAME : " + getModuleName());
		str.append("\n");
		str.append(getDeployMode());
		str.append("\n");
		str.append(getModuleRegist());
		str.append("\n");

		return str.toString();

	}

	public int stepCount() {
		// Two base steps plus one each for runtime update and module registration: both gives 4,
		// either alone 3, neither 2.
		if (runtimeUpdate && moduleRegist)
			return 4;
		else if (runtimeUpdate)
			return 3;
		else if (moduleRegist)
			return 3;
		else
			return 2;
	}

}
