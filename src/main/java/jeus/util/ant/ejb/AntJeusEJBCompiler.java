/*
 * Ant task that compiles an EJB module by forking a JVM that runs EJBCompilerBootstrapper. It
 * passes the class loading mode and optional JEUS and EJB home directories as system properties,
 * and the engine, module, optional bean and -ser flag as arguments. A nonzero exit code fails the
 * build.
 */
package jeus.util.ant.ejb;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;

/**
 * AntJeusEJBCompiler invokes java task to compile ejb module
 * 
 */
public class AntJeusEJBCompiler extends Task {

	private String taskClassName = "jeus.ejb.manager.EJBCompilerBootstrapper";

	private Path classpath;
	private File jeusHome;
	private File ejbHome;
	private String ejbClassLoadingMode;
	private String ejbEngineName;
	private String moduleName;
	private String beanName;
	private boolean isXML;
	

	public void execute() {

		// The home directories are optional, but when one is given it must be an existing
		// directory.
		if (jeusHome != null && !jeusHome.isDirectory())
			throw new BuildException("Jeushome : " + jeusHome.getPath() + " is not valid directory.");

		if (ejbHome != null && !ejbHome.isDirectory())
			throw new BuildException("Ejhome : " + ejbHome.getPath() + " is not valid directory.");

		String jvmArgs = "";

		jvmArgs = jvmArgs + " -Djeus.ejb.classloadingmode=" + ejbClassLoadingMode;

		String taskArgs = "";

		// For example, engine "e1", module "m", bean "B" and isXML false give the argument line "
		// e1 m::B -ser".
		taskArgs = " " + ejbEngineName + " " + moduleName;

		// A bean is addressed as module::bean, so giving a bean name without a module is rejected.
		if (beanName != null) {
			if (moduleName == null)
				throw new BuildException("ejbcompiler : you missed module name.");
			else
				taskArgs = taskArgs + "::" + beanName;
		}

		if (!isXML)
			taskArgs = taskArgs + " -ser";

		Java task = (Java) super.project.createTask("java");
		task.setTaskName(getTaskName());
		// Forking is required for the jvmarg settings below to take effect, since Ant applies them
		// only to a separate JVM.
		task.setFork(true);
		task.setClassname(taskClassName);

		task.createJvmarg().setLine(jvmArgs);
		if (jeusHome != null)
			task.createJvmarg().setValue("-Djeus.home=" + jeusHome.getPath());
		if (ejbHome != null)
			task.createJvmarg().setValue("-Djeus.ejbhome=" + ejbHome.getPath());
		task.createArg().setLine(taskArgs);

		if (classpath != null)
			task.setClasspath(classpath);

		// executeJava returns the forked process's exit code, and any nonzero value is treated as
		// a compile failure.
		if (task.executeJava() != 0)
			throw new BuildException("Error Occured");

	}

	public void setClasspath(Path classpath) {
		this.classpath = classpath;
	}

	public void setJeusHome(File jeusHome) {
		this.jeusHome = jeusHome;
	}

	public void setEjbHome(File ejbHome) {
		this.ejbHome = ejbHome;
	}

	public void setEjbClassLoadingMode(String ejbClassLoadingMode) {
		this.ejbClassLoadingMode = ejbClassLoadingMode;
	}

	public void setEjbEngineName(String ejbEngineName) {
		this.ejbEngineName = ejbEngineName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setIsXML(boolean isXML) {
		this.isXML = isXML;
	}
}
