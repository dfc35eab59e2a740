/*
 * Holds the inputs for deploying an application client module: source path, module name, node
 * list, descriptor trees and whether to export JNLP. getDescription() formats them for display,
 * and stepCount() reports how many steps the deployment takes.
 */
package jeus.tool.manager.deploy;

import java.util.Vector;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.deployment.ApplicationClientModule;

public class AppCliDeployArg implements DeployArg {

	private String moduleName;
	private String sourcePath;
	private Vector nodeList;

	XMLTree cliDDXML;
	XMLTree jnlpXML;
	ApplicationClientModule cliModule;
	String moduleRoot;
	
	boolean jnlpExport = false;

	public AppCliDeployArg() {
	}

	public void setDeployUnit(final ApplicationClientModule unit) {
		cliModule = unit;
		// The module root is read once here; the unit must not be null, as it is dereferenced.
		moduleRoot = cliModule.getRoot();
	}

	public ApplicationClientModule getDeployUnit() {
		return cliModule;
	}

	public void setJeusDDXML(final XMLTree descTree) {
		cliDDXML = descTree;
	}

	public void setJNLPXML(final XMLTree jnlpTree) {
		jnlpXML = jnlpTree;
	}

	public XMLTree getJeusDDXML() {
		return cliDDXML;
	}

	public XMLTree getJNLPXML() {
		return jnlpXML;
	}

	public void setNodeList(final Vector list) {
		nodeList = list;
	}

	public Vector getNodeList() {
		return nodeList;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setModuleName(final String val) {
		moduleName = val;
	}

	public void setSourcePath(final String val) {
		sourcePath = val;
	}

	public boolean isJNLPExport() {
		return jnlpExport;
	}

	public void setJNLPExport(final boolean value) {
		jnlpExport = value;
	}

	public String getDescription() {

		StringBuffer str = new StringBuffer();

		// Unset fields print as the word null through string concatenation.
		str.append("SOURCE PATH : " + sourcePath);
		str.append("\n");
		str.append("MODULE NAME : " + getModuleName());
		str.append("\n");
		str.append("JNLP Export : " + isJNLPExport());
		str.append("\n");

		return str.toString();

	}

	/**
	 * JNLP export adds one step to the base two.
	 */
	public int stepCount() {
		if (jnlpExport)
			return 3;
		return 2;
	}

}
