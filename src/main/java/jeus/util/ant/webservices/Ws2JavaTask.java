/*
 * Ant task that runs Ws2JavaImpl with the settings gathered from its attributes and nested
 * elements. Ant fills the fields through the setters and gathers nested mapping and classpath
 * elements through createMapping and createClasspath; execute is then called. execute builds a
 * fresh AntClassLoader, copies the settings into a new Ws2JavaImpl, runs it and turns any failure
 * into a BuildException. The loader is cleaned up after every run, whether it succeeds or fails.
 */
package jeus.util.ant.webservices;

import java.util.ArrayList;
import java.util.HashMap;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.tool.impl.ws2java.Ws2JavaImpl;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class Ws2JavaTask extends Task {
	private String wsdl;
	private String destDir;
	private String srcDestDir;
	private boolean serverSide = false;

	private boolean noimports = false;

	private String username;
	private String password;
	private HashMap namespaceMap = new HashMap();
	private String implType;

	/**
	 * Filled by createMapping in the order the nested elements appear; execute hands this same
	 * list to the implementation.
	 */
	private ArrayList mappings = new ArrayList();
	private String defPackage;
	private boolean portableOnly = false;

	// classpath to use
	private Path classpath;
	// classLoader to load classes
	private AntClassLoader antClassLoader;
	/**
	 * By default the generated sources are kept and compiled; verbose output is off.
	 */
	private boolean keepGenerated = true;
	private boolean doCompile = true;
	private boolean verbose = false;

	public Ws2JavaTask() {
	}

	public String getDestDir() {
		return destDir;
	}

	public String getImplType() {
		return implType;
	}

	/**
	 * Returns the live map, so changes by the caller show up in this task.
	 */
	public HashMap getNamespaceMap() {
		return namespaceMap;
	}

	public boolean isNoimports() {
		return noimports;
	}

	public String getPassword() {
		return password;
	}

	public boolean isServerSide() {
		return serverSide;
	}

	public String getUsername() {
		return username;
	}

	public String getWsdl() {
		return wsdl;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public void setImplType(String implType) {
		this.implType = implType;
	}

	public void setNamespaceMap(HashMap namespaceMap) {
		this.namespaceMap = namespaceMap;
	}

	public void setNoimports(boolean noimports) {
		this.noimports = noimports;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServerSide(boolean serverSide) {
		this.serverSide = serverSide;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWsdl(String wsdl) {
		this.wsdl = wsdl;
	}

	/**
	 * Ant exposes this as the package attribute; the value is kept in defPackage and passed on
	 * unchanged.
	 */
	public void setPackage(String pkg) {
		defPackage = pkg;
	}

	/**
	 * Without a classpath, the loader only delegates to this class's own loader. Both branches
	 * pass true as the last argument, so the parent loader is asked before the given path.
	 */
	public void execute() throws BuildException {
		// create a classloader to use
		if (classpath != null) {
			ClassLoader parent = getClass().getClassLoader();
			antClassLoader = new AntClassLoader(parent, getProject(),
					classpath, true);
		} else {
			antClassLoader = new AntClassLoader(getClass().getClassLoader(),
					true);
		}

		// Every exception is wrapped in a new BuildException, including a BuildException thrown by
		// the implementation.
		try {
			Ws2JavaImpl wsdl2java = new Ws2JavaImpl();
			wsdl2java.setSrcDestDir(srcDestDir);
			wsdl2java.setDestDir(destDir);
			wsdl2java.setImplType(implType);
			wsdl2java.setMappings(mappings);
			wsdl2java.setNoimports(noimports);
			wsdl2java.setServerSide(serverSide);
			wsdl2java.setWsdl(wsdl);
			wsdl2java.setUsername(username);
			wsdl2java.setPassword(password);
			wsdl2java.setPortableOnly(portableOnly);
			wsdl2java.setPackage(defPackage);
			// The compile classpath comes from the loader, so compiling sees the same entries the
			// loader searches.
			wsdl2java.setCompileClasspath(antClassLoader.getClasspath());
			wsdl2java.setKeepGenerated(keepGenerated);
			wsdl2java.setDoCompile(doCompile);
			wsdl2java.setClassLoader(antClassLoader);
			wsdl2java.setVerbose(verbose);
			
			wsdl2java.execute();
		} catch (Exception ex) {
			throw new BuildException(ex);
		} finally {
			// Runs on success and on failure; the antClassLoader field still refers to the
			// cleaned-up loader afterwards.
			antClassLoader.cleanup();
		}
	}

	/**
	 * The mapping is added before Ant sets its attributes, so values set later are seen through
	 * the list.
	 */
	public Mapping createMapping() {
		Mapping mapping = new Mapping();
		mappings.add(mapping);
		return mapping;
	}

	/**
	 * @return Returns the mappings.
	 */
	public ArrayList getMappings() {
		return mappings;
	}

	/**
	 * @return Returns the portableOnly.
	 */
	public boolean isPortableOnly() {
		return portableOnly;
	}

	/**
	 * @param portableOnly
	 *            The portableOnly to set.
	 */
	public void setPortableOnly(boolean portableOnly) {
		this.portableOnly = portableOnly;
	}

	/**
	 * The first call keeps the given Path object itself; later calls append to it, so repeated
	 * settings add up.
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
	 * Creates the root path on first use and returns a new child element for each nested
	 * classpath.
	 */
	public Path createClasspath() {
		if (classpath == null) {
			classpath = new Path(getProject());
		}
		return classpath.createPath();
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

	/**
	 * @return Returns the doCompile.
	 */
	public boolean isDoCompile() {
		return doCompile;
	}

	/**
	 * @param doCompile
	 *            The doCompile to set.
	 */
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
	 * @return Returns the srcDestDir.
	 */
	public String getSrcDestDir() {
		return srcDestDir;
	}

	/**
	 * @param srcDestDir
	 *            The srcDestDir to set.
	 */
	public void setSrcDestDir(String srcDestDir) {
		this.srcDestDir = srcDestDir;
	}
}
