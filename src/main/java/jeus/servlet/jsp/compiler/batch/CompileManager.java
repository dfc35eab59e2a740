/*
 * Manager for the batch JSP compiler. startContainer builds a CompileContextGroup for each
 * selected context group and stores it in contextGroups, and the startCompile overloads then look
 * a group up by name and call its matching preCompile. startContainer must therefore run before
 * any startCompile. The three-argument startContainer also asks the running server over JMX which
 * web modules are deployed on this engine, and adds each one as a context of the group's default
 * virtual host. A non-null compileOption is written into every group's JSP config under
 * "CompileOption".
 */
package jeus.servlet.jsp.compiler.batch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.servlet.ServletException;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.management.JMXUtility;
import jeus.management.RemoteMBeanServerFactory;
import jeus.security.util.LoginUtil;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.loader.ClassLoadManager;
import jeus.servlet.util.URLResolver;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.Runner;
import jeus.util.SecurityUtil;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer5_4;
import jeus.xml.binding.jeusDD.EngineCommandType;
import jeus.xml.binding.jeusDD.EngineContainerType;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystem;

public class CompileManager extends WebContainerManager {

	/**
	 * Null leaves each group's JSP config unchanged.
	 */
	private String compileOption = null;
	CompileManager() {
		super(Runner.BASE);
		compileOption = null;
	}

	CompileManager(String compileOption) {
		super(Runner.BASE);
		this.compileOption = compileOption;
	}

	/**
	 * A null ctxGroup or ctxName selects every group or every module; otherwise only the matching
	 * name is kept.
	 */
	public void startContainer(boolean isWebAdmin, String ctxGroup, String ctxName) throws StartingException {

		Class sunJavac = null;
		try {
			sunJavac = Class.forName("sun.tools.javac.Main");
		} catch (ClassNotFoundException cnfe) {
		}

		// The class load manager is rooted at JEUS_HOME; a malformed URL becomes StartingException
		// 2014.
		try {
			classLoadManager = new ClassLoadManager(this.getClass().getClassLoader(),
					URLResolver.resolve(JeusBootstrapProperties.JEUS_HOME), ENGINE_NAME, true);
		} catch (MalformedURLException mue) {
			throw new StartingException(2014, JeusBootstrapProperties.JEUS_HOME, mue);
		}


		Hashtable descs = webContainerDesc.getContextGroupDescriptor();
		this.ctxGroupNames = webContainerDesc.getContextGroupNames();
		Enumeration names = ctxGroupNames.elements();

		while (names.hasMoreElements()) {

			String groupName = (String)names.nextElement();

			if (ctxGroup != null && !ctxGroup.equals(groupName))
				continue;

			ContextGroupDescriptor ctxGroupDesc = (ContextGroupDescriptor) descs.get(groupName);

			String nodeName = null;
			String containerName = null;
			try
			{
				// If the node name cannot be derived, the stack trace is printed and this group is
				// skipped.
				nodeName = StringUtil.getNodeNameFromEngineName(ENGINE_NAME);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				continue;
			}
			try
			{
				// Searches the main descriptor for this node's servlet engine commands. Each
				// command's name is built as node, type and command name joined by '_', so node
				// "n1" with command "c" gives "n1_servlet_c". On a match with ENGINE_NAME the
				// container name becomes node plus '_' plus the container's name. The break leaves
				// only the innermost loop, so containerName stays null if nothing matches.
				JeusMainDescriptor jeusMainDesc = JeusMainDescriptorJB.getJeusMainDescriptor(nodeName);
				JeusSystem jeusSystem = jeusMainDesc.getJeusSystem();
				for (Iterator jeusNodeIter = jeusSystem.getNode().iterator(); jeusNodeIter.hasNext();)
				{
					JeusNodeType jeusNodeType = (JeusNodeType) jeusNodeIter.next();
					if (!nodeName.equals(jeusNodeType.getName()))
						continue;
					for (Iterator containerIter = jeusNodeType.getEngineContainer().iterator(); containerIter.hasNext();)
					{
						EngineContainerType engineContainerType = (EngineContainerType) containerIter.next();
						for (Iterator engineCmdIter = engineContainerType.getEngineCommand().iterator(); engineCmdIter.hasNext();)
						{
							EngineCommandType engCommandType = (EngineCommandType) engineCmdIter.next();
							if (!engCommandType.getType().equals("servlet"))
								continue;
							String engineName = nodeName + '_' + engCommandType.getType() + '_' + engCommandType.getName();
							if (ENGINE_NAME.equals(engineName))
							{
								containerName = nodeName + '_' + engineContainerType.getName();
								break;
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			MBeanServerConnection connector = null;
			try {
				SecurityUtil.installClientSecurity(nodeName);
				LoginUtil.loginCodeSubjectWithRuntimeException();

				// Container names ending in "default" use the node's MBean server, and others use
				// the container's. A null containerName throws here, and the catch below then
				// skips the group.
				if (containerName.endsWith("default"))
					connector = RemoteMBeanServerFactory.getDedicatedMBeanServer(nodeName, true);
				else
					connector = RemoteMBeanServerFactory.getDedicatedMBeanServer(containerName, false);
				ObjectName[] objectNames = JMXUtility.queryWebModules(connector);
				for (int i = 0; i < objectNames.length; i++) {
					String webEngine = objectNames[i].getKeyProperty("WebEngine");
					// Only modules of this engine and this group are considered.
					if (ENGINE_NAME.equals(webEngine)) {

						String contextGroup = objectNames[i].getKeyProperty("ContextGroup");
						if (!groupName.equals(contextGroup))
							continue;

						String contextName = objectNames[i].getKeyProperty("name");
						String j2eeApp = objectNames[i].getKeyProperty("J2EEApplication");
						// The string "null" marks a module outside any application; otherwise the
						// application name is prefixed, so application "shop" with module "web"
						// gives "shop_web".
						if (!"null".equals(j2eeApp))
							contextName = j2eeApp + "_" + contextName;

						if (ctxName != null && !ctxName.equals(contextName))
							continue;

						// The module's real document base becomes the context's doc base, and its
						// path is "/" plus the context name.
						String docbase = (String)connector.getAttribute(objectNames[i], "RealDocBase");
						ContextDescriptor ctxDesc = new ContextDescriptor();
						ctxDesc.setContextName(contextName);
						ctxDesc.setContextPath("/" + contextName);
						ctxDesc.setDocBase(docbase);
						ctxDesc.setWarDeploy(true);
						ctxGroupDesc.addContextDescriptorToDefaultVHostDesc(ctxDesc);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			} finally {
				// Logs out on every path, including when the group is skipped.
				LoginUtil.logoutWithRuntimeException();
			}

			/* patch for compile option */
			if (compileOption != null) {
				// Adds the option to the existing JSP config, or to a new table if there is none.
				Hashtable jspconf = ctxGroupDesc.getJspConfig();
				if (jspconf == null) {
					jspconf = new Hashtable();
				}
				jspconf.put("CompileOption", compileOption);
				ctxGroupDesc.setJspConfig(jspconf);
			}

			CompileContextGroup contextGroup = new CompileContextGroup(ctxGroupDesc, this, isWebAdmin);
			// configByXML and the logger are set before init, because CompileContextGroup.init
			// reads configByXML.
			contextGroup.setConfigByXML(configByXML);
			contextGroup.initLogger();
			contextGroup.init();
			this.contextGroups.put(groupName, contextGroup);
		}
	}

	/*
	 * Start container without utilizing servlet engine. It just makes virtual hosts.
	 */

	public void startContainer(boolean isWebAdmin) throws StartingException {

		Class sunJavac = null;
		try {
			sunJavac = Class.forName("sun.tools.javac.Main");
		} catch (ClassNotFoundException cnfe) {
		}

		try {
			classLoadManager = new ClassLoadManager(this.getClass().getClassLoader(),
					URLResolver.resolve(JeusBootstrapProperties.JEUS_HOME), ENGINE_NAME, true);
		} catch (MalformedURLException mue) {
			throw new StartingException(2014, JeusBootstrapProperties.JEUS_HOME, mue);
		}

		// This form builds a group for every configured name and does no JMX lookup, so its
		// contexts come only from the descriptors.
		Hashtable descs = webContainerDesc.getContextGroupDescriptor();
		this.ctxGroupNames = webContainerDesc.getContextGroupNames();
		Enumeration names = ctxGroupNames.elements();

		while (names.hasMoreElements()) {

			String groupName = (String)names.nextElement();
			ContextGroupDescriptor ctxGroupDesc = (ContextGroupDescriptor) descs.get(groupName);

			/* patch for compile option */
			if (compileOption != null) {
				Hashtable jspconf = ctxGroupDesc.getJspConfig();
				if (jspconf == null) {
					jspconf = new Hashtable();
				}
				jspconf.put("CompileOption", compileOption);
				ctxGroupDesc.setJspConfig(jspconf);
			}

			CompileContextGroup contextGroup = new CompileContextGroup(ctxGroupDesc, this, isWebAdmin);
			contextGroup.setConfigByXML(configByXML);
			contextGroup.initLogger();
			contextGroup.init();
			this.contextGroups.put(groupName, contextGroup);
		}
	}

	/**
	 * A CompileFailedException from one group stops the groups after it.
	 */
	void startCompile() throws FileNotFoundException, ServletException {
		Enumeration elements = contextGroups.elements();
		while (elements.hasMoreElements()) {
			CompileContextGroup contextGroup = (CompileContextGroup)elements.nextElement();
			contextGroup.preCompile();
		}
	}

	void startCompile(String grpName) throws FileNotFoundException, ServletException {

		// A null or unknown group name only prints a message and returns without compiling.
		if (grpName == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5668,grpName));
			return;
		}

		CompileContextGroup group = (CompileContextGroup)contextGroups.get(grpName);
		if (group == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5669,grpName));
			return;
		}

		group.preCompile();
	}

	void startCompile(String grpName, String ctxName) throws FileNotFoundException, ServletException {

		if (grpName == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5668,grpName));
			return;
		}

		CompileContextGroup group = (CompileContextGroup)contextGroups.get(grpName);
		if (group == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5669,grpName));
			return;
		}

		// Compiles one context from "/" with no source output.
		group.preCompile(ctxName);
	}

	void startCompile(String grpName, String ctxName, PrintWriter writer)
	throws FileNotFoundException, ServletException {

		if (grpName == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5668,grpName));
			return;
		}

		CompileContextGroup group = (CompileContextGroup)contextGroups.get(grpName);
		if (group == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5669,grpName));
			return;
		}

		// A non-null writer also turns on samename and Java source output.
		group.preCompile(ctxName, writer);
	}


	/*
	 * Compile a single CompileTarget.
	 */

	void startCompile(CompileTarget target) throws FileNotFoundException, ServletException {

		// The group name comes from the target rather than from a parameter.
		CompileContextGroup group = (CompileContextGroup)contextGroups.get(target.getContextGroupName());
		if (group == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5669,target.getContextGroupName()));
			return;
		}

		group.preCompile(target);
	}

	void startCompile(String grpName, String ctxName, PrintWriter writer, String srcRoot)
	throws FileNotFoundException, ServletException {

		if (grpName == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5668,grpName));
			return;
		}

		CompileContextGroup group = (CompileContextGroup)contextGroups.get(grpName);
		if (group == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5669,grpName));
			return;
		}

		// Compiles the context starting from srcRoot.
		group.preCompile(ctxName, writer, srcRoot);
	}

	void startCompile(String grpName, String ctxName, PrintWriter writer, File listFile)
	throws FileNotFoundException, ServletException {

		if (grpName == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5668,grpName));
			return;
		}

		CompileContextGroup group = (CompileContextGroup)contextGroups.get(grpName);
		if (group == null) {
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5669,grpName));
			return;
		}

		// Compiles only the files that listFile names.
		group.preCompile(ctxName, writer, listFile);
	}

}
