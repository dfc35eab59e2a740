/*
 * Batch compile target for a context root that is a directory. initTarget sets any unset work and
 * output directory to the default WEB-INF/.warjspwork path and rejects a root that is a plain
 * file. start and finish do nothing.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.File;
import java.io.IOException;

import jeus.servlet.deployment.StartingException;

class NormalCompileTarget extends CompileTarget {
	NormalCompileTarget(String ctxroot, String srcroot, String jspworkdir,
			String compileoutdir) throws StartingException {
		super (ctxroot, srcroot, jspworkdir, compileoutdir);
	}

	public void initTarget() throws StartingException {
		if (jspworkdir == null) 
			jspworkdir = getDefaultJspWorkDir();
		if (compileoutdir == null) 
			compileoutdir = getDefaultJspWorkDir();

		if (new File(ctxroot).isFile()) {							
			throw new StartingException("ctxroot is not a directory");
		}
	}

	public void start() throws IOException {
	}

	public void finish() throws IOException {
	}

	public boolean isSameName() {
		return false;
	}

	/**
	 * A separator is added only when the root lacks one, accepting either '/' or the platform
	 * separator, e.g. "/app" yields "/app/WEB-INF/.warjspwork/" with a trailing separator.
	 */
	public String getDefaultJspWorkDir() {
		String defaultDir = ctxroot;

		if (!ctxroot.endsWith(File.separator) && !ctxroot.endsWith("/"))
			defaultDir += File.separator;

		defaultDir += "WEB-INF" + File.separator + ".warjspwork"
				+ File.separator;

		return defaultDir;
	}
}
