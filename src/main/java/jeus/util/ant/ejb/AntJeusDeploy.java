/*
 * Ant task that deploys an EJB module to a named EJB engine. The execute method copies four Ant
 * project properties into system properties. It then derives the node name from the engine name,
 * looks up the engine's EJBServerController in JNDI and calls deploy with the fastdeploy and
 * permanent flags. The descriptor comes from either a serialized .ser file or from XML
 * descriptors. Descriptor files found in the working directory are first uploaded to the node
 * through NodeControllerStub. Otherwise they must already exist under
 * JEUS_HOME/config/<node>/<engine>. execute must set node before either loader runs, because the
 * loaders connect to it.
 */
package jeus.util.ant.ejb;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.ejb.ejbserver.EJBServerController;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;
import jeus.util.JeusProperties;
import jeus.util.Serializer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * AntJeusDeploy deploys the compiled ejb module into the
 * server
 * 
 */
public class AntJeusDeploy extends Task {
	/**
	 * Separator used to build both local paths and the jeus:/ target paths for uploads.
	 */
	private String fs = File.separator;

	private String node;
	private String moduleName;
	private String engineName;
	private boolean isXml = true;
	private boolean fastDeploy = false;
	private boolean permanent = false;
	private EJBServerController controller;
	private Project project;
	private String classpath;

	public AntJeusDeploy() {
		super();
	}

	public void execute() throws BuildException {
		try {
			project = getProject();

			// Each of these four project properties must be defined, because System.setProperty
			// rejects a null value; a missing one surfaces as a BuildException.
			System.setProperty("jeus.ejb.classloadingmode", project.getProperty("jeus.classloadingmode"));
			System.setProperty("jeus.home", project.getProperty("jeus.jeushome"));
			System.setProperty("jeus.ejbhome", project.getProperty("jeus.ejbhome"));
			System.setProperty("classpath", project.getProperty("jeus.classpath"));
			
			// Fails early on a malformed engine name, and stores the node that the descriptor
			// loaders later connect to.
			node = getNodeName(this.engineName);

			EJBModDescriptor moduleD = null;

			Hashtable env = new Hashtable();

			// An explicit java.naming.factory.initial system property overrides the JEUS context
			// factory default.
			String initialFactoryName = System.getProperty("java.naming.factory.initial");

			if (initialFactoryName == null) {
				initialFactoryName = "jeus.jndi.JEUSContextFactory";
			}

			env.put(Context.INITIAL_CONTEXT_FACTORY, initialFactoryName);
			env.put("jeus.jndi.jns.connecttimeout", "5");

			InitialContext ctx = new InitialContext(env);

			try {
				// Retrieve server object
				controller = (EJBServerController) ctx.lookup(engineName);

				// The xml attribute defaults to true, so the XML path is taken unless the build
				// sets xml to false.
				if (isXml)
					moduleD = getEJBModDescriptorFromXML(moduleName, engineName);
				else
					moduleD = getEJBModDescriptorFromSer(moduleName, engineName);

				controller.deploy(moduleD, fastDeploy, permanent);
			} finally {
				// A failure to close the context is swallowed so it cannot hide the outcome of
				// deploy or its exception.
				try {
					ctx.close();
				} catch (Exception closeEx) {
					// ignore close failure
				}
			}
		} catch (Exception e) {
			// Every failure, including a wrong engine name or a missing descriptor, is printed and
			// rethrown as a BuildException so the build fails.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

	public void setClasspath(String s) {
		// translatePath converts the given path to the separators of the local platform.
		this.classpath = getProject().translatePath(s);
	}

	public void setModulename(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setEnginename(String engineName) {
		this.engineName = engineName;
	}

	public void setXml(boolean isXml) {
		this.isXml = isXml;
	}

	public void setFastdeploy(boolean fastDeploy) {
		this.fastDeploy = fastDeploy;
	}

	public void setPermanent(boolean Permanent) {
		this.permanent = Permanent;
	}

	/**
	 * Returns the part of the name before its second-to-last underscore; for example,
	 * "host1_ejb_engine1" gives "host1". A name with fewer than two underscores, or a null name,
	 * makes substring or lastIndexOf throw, which is reported as a wrong engine name.
	 */
	private static String getNodeName(String name) throws Exception {
		try {
			String temp = name.substring(0, name.lastIndexOf('_'));
			return temp.substring(0, temp.lastIndexOf('_'));
		} catch (Throwable ex) {
			throw new Exception("wrong enginename : " + name);
		}
	}

	/**
	 * Looks for <module>.ser in the working directory. If it is there, it is uploaded to
	 * jeus:/config/<node>/<engine>/ and then read from the local copy. If not, the copy in
	 * JEUS_HOME's config tree is used, and code 3496 is thrown when that is absent too. Code 3724
	 * reports a failed upload.
	 */
	private EJBModDescriptor getEJBModDescriptorFromSer(String moduleName, String engineName) throws Exception {
		File serfile;
		String root = System.getProperty("user.dir");
		String filename = moduleName + ".ser";
		serfile = new File(root + fs + filename);

		if (serfile.exists()) {
			// send to the server
			NodeControllerStub stub = new NodeControllerStub();

			try {
				stub.connectTo(node);

				boolean ret = stub.ftp(root + fs + filename, "jeus:/config" + fs + getNodeName(engineName) + fs + engineName + fs + filename, false);

				if (!ret)
					throw new EJBServerException(3724, moduleName);
			} finally {
				try {
					stub.disconnect();
					stub.close();
				} catch (Throwable t) {
				}
			}
		} else {
			root = JeusProperties.JEUS_HOME;
			serfile = new File(root + fs + "config" + fs + getNodeName(engineName) + fs + engineName + fs + filename);

			if (!serfile.exists())
				throw new EJBServerException(3496, filename);
		}

		FileInputStream input = new FileInputStream(serfile);
		EJBModDescriptor moduleD;
		try {
			// The buffer is sized from the file length and filled with a single read before being
			// handed to Serializer.
			byte[] bs = new byte[(int) serfile.length()];

			input.read(bs);

			Serializer serializer = new Serializer();

			moduleD = (EJBModDescriptor) serializer.deserialize(bs);
		} finally {
			input.close();
			input = null;
		}

		return moduleD;
	}

	/**
	 * Builds the descriptor from jeus-ejb-dd_<module>.xml, which every mode needs, plus either
	 * ejb-jar_<module>.xml or <module>.jar, depending on the class loading mode. Each file is
	 * taken from the working directory and uploaded if present, or otherwise from the engine's
	 * config or EJB home. Code 3497 is thrown when no file is found.
	 */
	private EJBModDescriptor getEJBModDescriptorFromXML(String moduleName, String engineName) throws Exception {

		boolean isJarBased = false;
		EJBModDescriptor moduleD;
		
		String tmp = System.getProperty("jeus.ejb.classloadingmode");

		// Only the value "JAR", in any letter case, switches to the jar-based branch; a missing
		// property keeps the XML pair.
		if (tmp != null && tmp.equalsIgnoreCase("JAR"))
			isJarBased = true;

		EJBDescriptorConverter dConverter = new EJBDescriptorConverter();
		EJBModuleDescriptorConverter mdConverter = new EJBModuleDescriptorConverter();

		String jeusejbFile = System.getProperty("user.dir") + fs + "jeus-ejb-dd_" + moduleName + ".xml";
		File jeusfile = new File(jeusejbFile);
		if (jeusfile.exists()) {
			NodeControllerStub stub = new NodeControllerStub();

			try {
				stub.connectTo(node);

				boolean ret = stub.ftp(jeusejbFile, "jeus:/config" + fs + getNodeName(engineName) + fs + engineName + fs + "jeus-ejb-dd_" + moduleName
						+ ".xml", false);

				if (!ret)
					throw new EJBServerException(3724, moduleName);
			} finally {
				try {
					stub.disconnect();
					stub.close();
				} catch (Throwable t) {
				}
			}
		} else {
			jeusfile = new File(JeusProperties.JEUS_HOME + fs + "config" + fs + getNodeName(engineName) + fs + engineName + fs + "jeus-ejb-dd_" + moduleName
					+ ".xml");

			if (!jeusfile.exists())
				throw new EJBServerException(3497, moduleName);
		}

		if (!isJarBased) {
			String ejbjarFile = System.getProperty("user.dir") + fs + "ejb-jar_" + moduleName + ".xml";
			File ejbfile = new File(ejbjarFile);
			if (ejbfile.exists()) {
				NodeControllerStub stub = new NodeControllerStub();

				try {
					stub.connectTo(node);

					boolean ret = stub.ftp(ejbjarFile, "jeus:/config" + fs + getNodeName(engineName) + fs + engineName + fs + "ejb-jar_" + moduleName + ".xml", false);

					if (!ret)
						throw new EJBServerException(3724, moduleName);
				} finally {
					try {
						stub.disconnect();
						stub.close();
					} catch (Throwable t) {
					}
				}
			} else {
				ejbfile = new File(JeusProperties.JEUS_HOME + fs + "config" + fs + getNodeName(engineName) + fs + engineName + fs + "ejb-jar_" + moduleName + ".xml");

				if (!ejbfile.exists())
					throw new EJBServerException(3497, moduleName);
			}

			// The ejb-jar descriptor is converted into the JEUS module descriptor, using the
			// jeus-ejb-dd settings loaded just below as its base.
			EJBModuleDescriptor mDescriptor = (EJBModuleDescriptor) mdConverter.load(ejbfile);

			moduleD = (EJBModDescriptor) dConverter.load(jeusfile);

			moduleD = mDescriptor.toEJBModDescriptor(moduleD, moduleName);
		} else {
		
			// A jar in the working directory is uploaded to ejb:/<module>.jar. A jar found only in
			// the EJB home list is used from there and is not uploaded.
			String ejbJarPath = System.getProperty("user.dir") + fs + moduleName + ".jar";
			
			if (!(new File(ejbJarPath).exists())) {
				ArrayList ejbHomeList = new ArrayList();
				String list = System.getProperty("jeus.ejbhome");
				
				// Splits the semicolon-separated EJB home list; for example, "/a;/b" adds "/a",
				// leaves "/b", and the segment after the last semicolon is added below.
				for (int idx = list.indexOf(';'); idx != -1; idx = list.indexOf(';')) {
					ejbHomeList.add(list.substring(0, idx));
					list = list.substring(idx + 1);
				}
				ejbHomeList.add(list);
				
				int size = ejbHomeList.size(), i;
				for (i = 0; i < size; i++) {
					ejbJarPath = (String) ejbHomeList.get(i) + fs + moduleName + ".jar";
					if (new File(ejbJarPath).exists())
						break;
				}
				// i equals size only if no listed directory held the jar, since a match breaks out
				// early.
				if (i == size)
					throw new EJBServerException(3497, moduleName);
			} else {
				NodeControllerStub stub = new NodeControllerStub();

				try {
					stub.connectTo(node);

					boolean ret = stub.ftp(ejbJarPath, "ejb:/" + moduleName + ".jar", false);

					if (!ret)
						throw new EJBServerException(3724, moduleName);
				} finally {
					try {
						stub.disconnect();
						stub.close();
					} catch (Throwable t) {
					}
				}
			}

			moduleD = (EJBModDescriptor) dConverter.load(jeusfile);

			// Both branches pass the loaded jeus-ejb-dd descriptor on to be completed from another
			// source, here from the jar's contents.
			moduleD = EJBModuleDescriptor.toEJBModDescriptorFromJar(moduleD, ejbJarPath, moduleName);
		}
		// The merged descriptor is validated before it reaches the server, so a bad descriptor
		// fails the build before deploy is called.
		moduleD.validate();

		return moduleD;
	}

}
