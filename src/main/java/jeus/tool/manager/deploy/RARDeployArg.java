/*
 * Holds the inputs for deploying a resource adapter module: module name, source path, node and FTP
 * lists, plus values copied from the module by setDeployUnit. Its description shows the source
 * path and module name, and it always reports one step.
 */
package jeus.tool.manager.deploy;

import java.util.ArrayList;
import java.util.Vector;

import jeus.tool.deployment.RARModule;

public class RARDeployArg implements DeployArg {

	private String moduleName;

	private String sourcePath;

	private Vector nodeList;
	private Vector ftpList;

	private String rarDDPath;

	RARModule rarModule;
	String moduleRoot;
	ArrayList adFiles;

	public RARDeployArg() {
	}

	public String getModuleName() {
		return this.moduleName;
	}

	public Vector getNodeList() {
		return nodeList;
	}

	public Vector getFTPList() {
		return ftpList;
	}

	public String getSourcePath() {
		return this.sourcePath;
	}

	public void setModuleName(final String val) {
		this.moduleName = val;
	}

	public void setNodeList(final Vector list) {
		nodeList = list;
	}

	public void setFTPList(final Vector list) {
		ftpList = list;
	}

	public void setSourcePath(final String val) {
		this.sourcePath = val;
	}

	public void setDeployUnit(final RARModule unit) {
		rarModule = unit;
		// Root, adaptor file list and descriptor path are read once here; the unit must be
		// non-null, as it is dereferenced.
		moduleRoot = rarModule.getRoot();
		adFiles = rarModule.getAdaptorFiles();
		rarDDPath = rarModule.getDescriptorPath();
	}

	public ArrayList getAdFiles() {
		return adFiles;
	}

	public String getRARDDPath() {
		return rarDDPath;
	}

	public String getDescription() {

		final StringBuffer str = new StringBuffer();

		str.append("SOURCE PATH : " + this.sourcePath);
		str.append("\n");
		str.append("MODULE NAME : " + this.getModuleName());
		str.append("\n");

		return str.toString();

	}

	public int stepCount() {
		return 1;
	}

}
