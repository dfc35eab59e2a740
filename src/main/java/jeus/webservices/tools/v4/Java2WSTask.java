/*
 * Ant task that turns Java service classes into web service artifacts. Ant fills the attribute
 * fields through the setters, and nested service, mapping and classpath elements through the
 * create methods, before it calls execute. execute builds a class loader from the collected
 * classpath, copies every setting into a new Java2WSImpl, runs it, and always releases the loader
 * afterwards.
 */
package jeus.webservices.tools.v4;

import java.util.ArrayList;
import java.util.List;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.tool.impl.java2ws.Java2WSImpl;
import jeus.webservices.ext.tool.impl.java2ws.Service;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class Java2WSTask extends Task {
	private String destDir;
	private String srcDestDir;
	
	private boolean keepGenerated = true;
	private boolean doCompile = true;
	/**
	 * Filled only by createService; the list itself is handed to Java2WSImpl, so services Ant
	 * configures after creation are what the generator sees.
	 */
	private List services;
	private Path classpath;
	private AntClassLoader antClassLoader;
	private ArrayList mappings = new ArrayList();
	private boolean generateWsdlOnly = false;
	private boolean verbose = false;
	
	public Java2WSTask() {
		services = new ArrayList();
	}
	
	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public Service createService() {
		Service service = new Service();
		services.add(service);		
		return service;
	}

	public void execute() throws BuildException {
		// An explicit classpath gives a project loader over exactly those entries; otherwise the
		// loader has this task's own loader as parent and the flag true makes it search the parent
		// first.
		if (classpath != null) {
			antClassLoader = this.getProject().createClassLoader(classpath);
		} else {
			antClassLoader =  new AntClassLoader(this.getClass().getClassLoader(), true);
		}		

		try {
			Java2WSImpl java2ws = new Java2WSImpl();		
			java2ws.setDestDir(destDir);
			java2ws.setSrcDestDir(srcDestDir);
			java2ws.setServices(services);
			java2ws.setMappings(mappings);
			java2ws.setClassLoader(antClassLoader);
			// The compile classpath comes from the same loader, so compiling generated sources
			// sees the same classes that were loaded.
			java2ws.setCompileClasspath(antClassLoader.getClasspath());
			java2ws.setKeepGenerated(keepGenerated);
			java2ws.setDoCompile(doCompile);
			java2ws.setGenWsdlOnly(generateWsdlOnly);
			java2ws.setVerbose(verbose);
			java2ws.execute();
		} catch (BuildException e) {
			throw e;
		} catch (Exception e) {
		     throw new BuildException(e);
		} finally {
			// Runs on success and failure alike, so getAntClassLoader afterwards returns a loader
			// that is already cleaned up.
			antClassLoader.cleanup();
		}
	}

	/**
	 * The first call keeps the given Path object itself; later calls, or a call after
	 * createClasspath, append to it.
	 */
	public void setClasspath(Path cpath) {
		if (classpath == null) {
			this.classpath = cpath;
		} else {
			classpath.append(cpath);
		}				
  }

	/**
	 * Creates the root Path bound to the project when none exists yet, then returns a new nested
	 * path element that Ant fills.
	 */
	public Path createClasspath() {
		if (classpath == null) {
			classpath = new Path(this.getProject());
		}
		
		return classpath.createPath();
	}
	
	public AntClassLoader getAntClassLoader() {
		return antClassLoader;
	}

	public Mapping createMapping() {
		Mapping mapping = new Mapping();
		mappings.add(mapping);		
		return mapping;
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

    public boolean isGenerateWsdlOnly() {
        return generateWsdlOnly;
    }

    public void setGenerateWsdlOnly(boolean generateWsdlOnly) {
        this.generateWsdlOnly = generateWsdlOnly;
    }
	
    public void setSrcDestDir(String srcDestDir) {
    	this.srcDestDir = srcDestDir;
    }
    
    public String getSrcDestDir() {
    	return srcDestDir;
    }
}
