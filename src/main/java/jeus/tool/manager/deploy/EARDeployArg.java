/*
 * Carries the source path and engine-container table for an EAR deployment; its description shows
 * only the source path, and it always reports one step.
 */
package jeus.tool.manager.deploy;

import java.util.Hashtable;

public class EARDeployArg implements DeployArg {

	private String sourcePath;
	private Hashtable engineContainerTable;

	public EARDeployArg() {
	}

	public Hashtable getEngineContainerTable() {
		return engineContainerTable;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setEngineContainerTable(final Hashtable val) {
		engineContainerTable = val;
	}

	public void setSourcePath(final String val) {
		sourcePath = val;
	}

	public String getDescription() {

		StringBuffer str = new StringBuffer();

		str.append("SOURCE PATH : " + sourcePath);
		str.append("\n");

		return str.toString();

	}

	public int stepCount() {
		return 1;
	}

}
