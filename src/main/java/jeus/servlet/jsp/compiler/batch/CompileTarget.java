/*
 * Base class for a precompile job. It holds the context root, source root, JSP work directory and
 * compile output directory given at construction. CompileContextGroup.preCompile(CompileTarget)
 * fills in the compiled context and its success and fail lists. The group and context names it
 * returns decide which entries CompileManager and CompileContextGroup look up, and subclasses
 * supply the lifecycle steps.
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.IOException;
import java.util.Vector;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.Context;

public abstract class CompileTarget {
	/**
	 * These names are the lookup keys for the group in contextGroups and the context in
	 * contextNames.
	 */
	private static final String CONTEXT_GROUP_NAME = "PreCompileContextGroup";
	private static final String CONTEXT_NAME = "PreCompileContext";
	protected String ctxroot;
	protected String srcroot;
	protected String jspworkdir;
	protected String compileoutdir;
	protected Context context;
	protected Vector successList;
	protected Vector failList;
	protected BatchCompiler2 batchCompiler2;

	CompileTarget(String ctxroot, String srcroot, String jspworkdir, String compileoutdir) {
		this.ctxroot = ctxroot;
		this.srcroot = srcroot;
		this.jspworkdir = jspworkdir;
		this.compileoutdir = compileoutdir;
	}

	public String getContextName() {

		return CONTEXT_NAME;
	}

	public String getContextGroupName(){ return CONTEXT_GROUP_NAME;}

	public void setContext(Context c){
		context = c;
	}
	public void setSuccessList(Vector v){ successList = v;}
	public void setFailList(Vector v) { failList = v;}

	public String getContextRoot(){ return ctxroot;}
	/**
	 * Used as the root that prepareCompile counts files from.
	 */
	public String getCompileRoot(){ return srcroot;}
	public String getCompileOutputDir(){ return compileoutdir;}
	public String getJspWorkDir(){ return jspworkdir;}


	public abstract void initTarget() throws StartingException;
	public abstract void start() throws IOException;
	public abstract void finish() throws IOException;

	public abstract String getDefaultJspWorkDir();
	/**
	 * Passed as the samename flag to CompileContext.preCompile.
	 */
	public abstract boolean isSameName();
}
