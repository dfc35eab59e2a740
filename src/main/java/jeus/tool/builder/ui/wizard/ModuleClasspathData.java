/*
 * One table row; the no-argument constructor leaves both fields null, which ModuleClassPathDlg
 * treats like an empty classpath and skips.
 */
package jeus.tool.builder.ui.wizard;

/**
 * <p>
 * Description: an archive name and its manifest classpath
 * </p>
 * 
 */
class ModuleClasspathData {
	String archive;
	String classpath;

	public ModuleClasspathData() {
	}

	public ModuleClasspathData(String archive, String classpath) {
		this.archive = archive;
		this.classpath = classpath;
	}
	
	public String getArchive() {
		return this.archive;
	}
	public void setArchive(String archive) {
		this.archive = archive;
	}
	public String getClasspath() {
		return this.classpath;
	}
	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}	
}
