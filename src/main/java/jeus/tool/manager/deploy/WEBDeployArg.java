/*
 * Holds the inputs for deploying a web module: names, context path, lookup tables, option flags
 * and the module's descriptors. setDeployUnit extracts the root and WebAppDescriptor, and
 * setJeusDDXML converts the JEUS descriptor tree into a ContextDescriptor and keeps both.
 * getCtxGroupDocList reads context group documents from the admin database. The runtime-update and
 * module-registration flags shape the description text and the step count.
 */
package jeus.tool.manager.deploy;

import java.util.Hashtable;

import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.xml.WIOWEBContainerConfigConverter;
import jeus.tool.manager.xml.WIOWEBDescriptorConverter;
import jeus.util.JeusException;

public class WEBDeployArg implements DeployArg {

	private String moduleName;
	private String contextPath;
	private String sourcePath;
	private Hashtable engineTable;
	private Hashtable moduleRegistTable;
	private Hashtable runtimeTable;
	private Hashtable ctxGroupDocList;

	/**
	 * All three flags default to false; ddXMLSave does not affect the description or step count.
	 */
	boolean runtimeUpdate = false;
	boolean moduleRegist = false;
	boolean ddXMLSave = false;

	ContextDescriptor contextDesc;
	WEBModule webModule;
	XMLTree jeusDDXML;

	String moduleRoot;
	WebAppDescriptor appDesc;

	public WEBDeployArg() {
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getContextPath() {
		return contextPath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setModuleName(final String val) {
		moduleName = val;
	}

	public void setContextPath(final String val) {
		contextPath = val;
	}

	public void setSourcePath(final String val) {
		sourcePath = val;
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

	public void setDeployUnit(final WEBModule unit) {
		webModule = unit;
		moduleRoot = webModule.getRoot();
		// The module descriptor must be a WebAppDescriptor; any other type throws
		// ClassCastException here.
		appDesc = (WebAppDescriptor) webModule.getDescriptor();
	}

	public WEBModule getDeployUnit() {
		return webModule;
	}

	public String getModuleRoot() {
		return moduleRoot;
	}

	public WebAppDescriptor getAppDesc() {
		return appDesc;
	}

	/**
	 * The tree and contextDesc are stored only when conversion succeeds. On failure an
	 * IllegalArgumentException is thrown and both keep their previous values.
	 */
	public void setJeusDDXML(final XMLTree descTree) {

		final WIOWEBDescriptorConverter converter = new WIOWEBDescriptorConverter();

		try {

			// A result that is not a ContextDescriptor throws ClassCastException, which the catch
			// below also turns into IllegalArgumentException.
			final ContextDescriptor desc = (ContextDescriptor) converter.getUserObject(descTree);
			contextDesc = desc;
			jeusDDXML = descTree;

		} catch (final Exception e) {
			// The cause is kept so callers can see the converter's own error.
			throw new IllegalArgumentException("cannot convert JEUS web descriptor: " + e, e);
		}

	}

	public XMLTree getJeusDDXML() {
		return jeusDDXML;
	}

	/**
	 * Returns the stored field, whereas the overload below reads fresh data instead.
	 */
	public Hashtable getCtxGroupDocList() {
		return this.ctxGroupDocList;
	}

	public ContextDescriptor getContextDesc() {
		return contextDesc;
	}

	public void setModuleRegistTable(final Hashtable val) {
		moduleRegistTable = val;
	}

	public void setEngineTable(final Hashtable val) {
		engineTable = val;
	}

	public Hashtable getCtxGroupDocList(final String node, final String engineName) {

		// A new admin database object is made on each call, and nothing is cached.
		final WIOAdminDB adminDB = new WIOAdminDB();

		try {

			final XMLTree myConfig = adminDB.getConfig(node, 4, engineName);
			// The group document list is built from the engine's configuration tree on every call.
			return WIOWEBContainerConfigConverter.getGroupDocList(myConfig);

		} catch (final JeusException je) {
			// Both catch blocks print the stack trace and fall through to return null, so callers
			// must check for null.
			je.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return null;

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

	public String getDescription() {

		final StringBuffer str = new StringBuffer();

		// Builds five newline-ended lines; null fields print as the word null.
		str.append("SOURCE PATH : " + sourcePath);
		str.append("\n");
		str.append("MODULE NAME : " + getModuleName());
		str.append("\n");
		str.append("CONTEXT PATH : " + getContextPath());
		str.append("\n");
		str.append(getDeployMode());
		str.append("\n");
		str.append(getModuleRegist());
		str.append("\n");

		return str.toString();

	}

	public int stepCount() {
		// Two base steps plus one for runtime update and one for module registration, so 4, 3 or
		// 2.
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
