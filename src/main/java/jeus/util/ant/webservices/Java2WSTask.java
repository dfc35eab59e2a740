package jeus.util.ant.webservices;

import java.util.ArrayList;
import java.util.List;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.tool.impl.java2ws.Java2WSImpl;
import jeus.webservices.ext.tool.impl.java2ws.Service;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * Ant task that copies its attributes and nested elements onto a Java2WSImpl and runs it. Nothing
 * is checked here; the checking is left to Java2WSImpl.
 */
public class Java2WSTask extends Task {
	// destination directory
	// the actual dest dir that the generated files are placed.
	private String destDir;
	// if true, do not delete generated java files.
	private boolean keepGenerated = true;
	// if true, compile generated java files
	private boolean doCompile = true;
	private List services;
	// classpath to use
	private Path classpath;
	// classLoader to load classes
	private AntClassLoader antClassLoader;
	private ArrayList mappings = new ArrayList();
	private boolean generateWsdlOnly = false;
	private boolean verbose = false;

	/**
	 * Constructor
	 */
	public Java2WSTask() {
		services = new ArrayList();
	}

	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	/**
	 * Ant calls this once per nested service element. The list keeps them in declaration order.
	 */
	public Service createService() {
		Service service = new Service();
		services.add(service);
		return service;
	}
	
	/**
	 * With no classpath set, the loader searches only its parent. In both branches, true makes it
	 * delegate to the parent first.
	 */
	public void execute() throws BuildException {
		// create a classloader to use
		if (classpath != null) {
			ClassLoader parent = getClass().getClassLoader();
			antClassLoader = new AntClassLoader(parent, getProject(), classpath,
					true);
		} else {
			ClassLoader parent = getClass().getClassLoader();
			antClassLoader = new AntClassLoader(parent, true);
		}

		try {
			Java2WSImpl java2ws = new Java2WSImpl();
			java2ws.setDestDir(destDir);
			java2ws.setSrcDestDir(srcDestDir);
			java2ws.setServices(services);
			java2ws.setMappings(mappings);
			java2ws.setClassLoader(antClassLoader);
			// The compile classpath comes from the same loader, so compiling sees the same classes
			// that were loaded.
			java2ws.setCompileClasspath(antClassLoader.getClasspath());

			java2ws.setKeepGenerated(keepGenerated);
			java2ws.setDoCompile(doCompile);
			java2ws.setGenWsdlOnly(generateWsdlOnly);
			java2ws.setVerbose(verbose);
			
			java2ws.execute();
		} catch (BuildException be) {
			throw be;
		} catch (Exception e) {
			throw new BuildException(e);
		} finally {
			antClassLoader.cleanup();
		}
	}

	/**
	 * A second classpath attribute is appended to the first rather than replacing it.
	 */
	public void setClasspath(Path cpath) {
		// check if in-classpath needs to be made a path
		if (classpath == null) {
			classpath = cpath;
		} else {
			classpath.append(cpath);
		}
	}

	/**
	 * Each nested classpath element becomes a child of one shared Path. The Path is created on
	 * first use.
	 */
	public Path createClasspath() {
		if (classpath == null) {
			classpath = new Path(getProject());
		}
		return classpath.createPath();
	}

	public AntClassLoader getAntClassLoader() {
		return antClassLoader;
	}

	public Mapping createMapping() {
		Mapping mapping =  new Mapping();
		mappings.add(mapping);
		return mapping;
	}

	/**
	 * @return Returns the keepGenerated.
	 */
	public boolean isKeepGenerated() {
		return keepGenerated;
	}

	/**
	 * @param keepGenerated
	 *            The keepGenerated to set.
	 */
	public void setKeepGenerated(boolean keepGenerated) {
		this.keepGenerated = keepGenerated;
	}

	public boolean isDoCompile() {
		return doCompile;
	}

	public void setDoCompile(boolean doCompile) {
		this.doCompile = doCompile;
	}
	
	public boolean isVerbose() 
	{
		return verbose;
	}
	
	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	/**
	 * @return Returns the generateWsdlOnly.
	 */
	public boolean isGenerateWsdlOnly() {
		return generateWsdlOnly;
	}

	/**
	 * @param generateWsdlOnly
	 *            The generateWsdlOnly to set.
	 */
	public void setGenerateWsdlOnly(boolean generateWsdlOnly) {
		this.generateWsdlOnly = generateWsdlOnly;
	}

	private String srcDestDir;

	/**
	 * @param srcDestDir
	 *            The srcDestDir to set.
	 */
	public void setSrcDestDir(String srcDestDir) {
		this.srcDestDir = srcDestDir;
	}

	/**
	 * @return Returns the srcDestDir.
	 */
	public String getSrcDestDir() {
		return srcDestDir;
	}
}
