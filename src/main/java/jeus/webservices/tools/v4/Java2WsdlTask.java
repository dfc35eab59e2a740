/*
 * Ant task that generates WSDL from Java service classes. Nested wsService and mapping elements
 * collect into lists, and a classpath is gathered from attributes and nested elements. execute
 * passes only the destination directory, services, mappings and a class loader to Java2WsdlImpl,
 * then always cleans up the loader.
 */
package jeus.webservices.tools.v4;

import java.util.ArrayList;
import java.util.List;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.tools.java2wsdl.impl.Java2WsdlImpl;
import jeus.webservices.ext.tool.impl.java2ws.Service;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class Java2WsdlTask extends Task {

	private String destDir;
	private List services;
	private Path classpath;
	private AntClassLoader antClassLoader;
    private ArrayList mappings = new ArrayList();
	
	public Java2WsdlTask() {
		services = new ArrayList();
	}
	
	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	/**
	 * Ant calls this once per nested wsService element; each call adds a fresh Service to the
	 * list.
	 */
	public Service createWsService() {
		Service service = new Service();
		services.add(service);		
		return service;
	}

	public void execute() throws BuildException {
		// Without a classpath the loader uses this task's own loader as parent, searched first.
		if (classpath != null) {
			antClassLoader = this.getProject().createClassLoader(classpath);
		} else {
			antClassLoader = new AntClassLoader(this.getClass().getClassLoader(), true);
		}		

		try {
			Java2WsdlImpl java2wsdl = new Java2WsdlImpl();		
			java2wsdl.setDestDir(destDir);
			java2wsdl.setServices(services);
			java2wsdl.setMappings(mappings);
			java2wsdl.setClassLoader(antClassLoader);
			java2wsdl.execute();
		} catch (BuildException e) {
			throw e;
		} catch (Exception e) {
		     throw new BuildException(e);
		} finally {
			// Released even when generation fails.
			antClassLoader.cleanup();
		}
	}

	/**
	 * The first Path is kept as is; later ones are appended to it.
	 */
	public void setClasspath(Path cpath) {
		if (classpath == null) {
			this.classpath = cpath;
		} else {
			classpath.append(cpath);
		}				
  }

	public Path createClasspath() {
		if (classpath == null) {
			// The root Path is tied to the task's project and created only once.
			classpath = new Path(project);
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
}
