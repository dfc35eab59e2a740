/*
 * Ant task that generates Java code from a WSDL document. Ant sets the WSDL location, output
 * directories, credentials, package, flags and nested mappings and classpath; execute builds a
 * class loader, copies these settings into a new Ws2JavaImpl and runs it. Every exception, a
 * BuildException included, leaves execute wrapped in a new BuildException, and the loader is
 * cleaned up in any case.
 */
package jeus.webservices.tools.v4;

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
	/**
	 * serverSide, noimports and portableOnly default to false and are passed through to the
	 * generator unchanged.
	 */
	private boolean serverSide = false;
	private boolean noimports = false;
	private String username;
	private String password;
	private HashMap namespaceMap = new HashMap();
	private String implType;    
    private ArrayList mappings = new ArrayList();
    /**
     * Filled by setPackage, so in the build file this value is given as the package attribute.
     */
    private String defPackage;
    private boolean portableOnly = false;
	private Path classpath;
	private AntClassLoader antClassLoader;
	/**
	 * Generated sources are kept and compiled unless the build file turns these off.
	 */
	private boolean keepGenerated = true;
	private boolean doCompile = true;
	private boolean verbose = false;
	
	public String getDestDir() {
		return destDir;
	}
	public String getImplType() {
		return implType;
	}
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
	 * Named setPackage rather than after the field, so Ant maps it to a package attribute.
	 */
	public void setPackage(String pkg) {
	   defPackage = pkg;	
	}
	
	public void execute() throws BuildException {
		if (classpath != null) {
			// With a classpath the loader covers exactly those entries; otherwise it has this
			// task's loader as parent and searches the parent first.
			antClassLoader = project.createClassLoader(classpath);
		} else {
			antClassLoader = new AntClassLoader(this.getClass().getClassLoader(), true);
		}		
		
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
			// Compiling uses the classpath of the same loader that loads classes, so both see the
			// same types.
			wsdl2java.setCompileClasspath(antClassLoader.getClasspath());
			wsdl2java.setKeepGenerated(keepGenerated);
			wsdl2java.setDoCompile(doCompile);
			wsdl2java.setClassLoader(antClassLoader);
			wsdl2java.setVerbose(verbose);
			wsdl2java.execute();
		} catch(Exception e) {
		   throw new BuildException(e);	
		} finally {
			// Runs whether or not generation succeeded.
			antClassLoader.cleanup();
		}
	}
	
	/**
	 * Ant calls this once per nested mapping element and configures the returned Mapping
	 * afterwards.
	 */
	public Mapping createMapping() {
		Mapping mapping = new Mapping();
		mappings.add(mapping);		
		return mapping;
	}
	/**
	 * Returns the live list that execute hands to the generator, so entries added through it are
	 * used too.
	 */
	public ArrayList getMappings() {
		return mappings;
	}
	
	public boolean isPortableOnly() {
		return portableOnly;
	}
	public void setPortableOnly(boolean portable) {
		this.portableOnly = portable;
	}
	
	/**
	 * A first call stores the given Path itself; any later call, or a call after createClasspath,
	 * appends to that Path.
	 */
	public void setClasspath(Path cpath) {
		if (classpath == null) {
			this.classpath = cpath;
		} else {
			classpath.append(cpath);
		}				
    }

	/**
	 * Creates the project-bound root Path on first use, then returns a new child path element for
	 * Ant to fill.
	 */
	public Path createClasspath() {
		if (classpath == null) {
			classpath = new Path(this.getProject());
		}
		
		return classpath.createPath();
	}

	public boolean isKeepGenerated() {
		return keepGenerated;
	}

	public void setKeepGenerated(boolean keepGenerated) {
		this.keepGenerated = keepGenerated;
	}

	public boolean isDoCompile() {
		return doCompile;
	}

	public void setDoCompile(boolean doCompile) {
		this.doCompile = doCompile;
	}
	
	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public String getSrcDestDir() {
		return srcDestDir;
	}

	public void setSrcDestDir(String srcDestDir) {
		this.srcDestDir = srcDestDir;
	}
}
