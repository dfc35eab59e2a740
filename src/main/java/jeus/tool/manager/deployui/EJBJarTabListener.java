/*
 * Rebuilds a list of Method entries for the jar's beans on every tab change and publishes it to
 * ClassListHolder under the panel's external ID. It walks from the reference panel to the
 * "enterprise-beans" container and reads its "session" list as a vector of XML trees. A
 * message-driven tree adds one onMessage entry; any other tree adds a wildcard entry plus one
 * entry per home and remote interface method. Those methods are loaded through a ClassInfoManager
 * built from the registered file descriptor. When any link in that chain is missing, the method
 * returns without publishing.
 */
package jeus.tool.manager.deployui;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jeus.descriptor.tool.Method;
import jeus.ejb.util.MethodConvertor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.ConfigManagerList;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.manager.common.ClassInfoManager;
import jeus.tool.manager.common.FileDirMapDescriptor;

public class EJBJarTabListener implements ChangeListener
{
	// xml attributes
	public static final String ENTERPRISE_BEANS = "enterprise-beans";
	public static final String EJB_CLIENT_JAR = "ejb-client-jar";

	public static final String SESSION = "session";
	public static final String ENTITY = "entity";
	public static final String MESSAGE_DRIVEN = "message-driven";

	public static final String EJB_NAME = "ejb-name";
	public static final String EJB_CLASS = "ejb-class";
	public static final String HOME = "home";
	public static final String REMOTE = "remote";

	// variables
	ConfigContainerPanel refPane;
	ArrayList allMethods;
	ClassInfoManager clm;
	/**
	 * The external ID is captured once in the constructor, so a later change to the panel's ID is
	 * not seen here.
	 */
	String containerPanelExternalID;

	public EJBJarTabListener(ConfigContainerPanel pane)
	{
		allMethods = new ArrayList();
		containerPanelExternalID = "";
		this.refPane = pane;
		if (refPane.getExternalID() != null)
			containerPanelExternalID = refPane.getExternalID();
	}

	public void stateChanged(ChangeEvent e)
	{
		mainSubPaneChange();
	}

	/**
	 * set allMethods list.
	 */
	public void mainSubPaneChange()
	{
		FileDirMapDescriptor fdm = ClassListHolder.getFileDescriptor(containerPanelExternalID);
		if (fdm == null)
			return;
		// A new ClassInfoManager is built on each call, so classes are resolved against the
		// descriptor registered at that moment.
		clm = new ClassInfoManager(fdm);
		if (clm == null)
			return;
		ConfigManagerList cml = refPane.getConfigManagerList();
		if (cml == null)
			return;
		ConfigContainerPanel backPane = (ConfigContainerPanel) cml.getPanel(ENTERPRISE_BEANS);
		if (backPane == null)
			return;
		ConfigManagerList cml2 = backPane.getConfigManagerList();
		if (cml2 == null)
			return;
		// Only the "session" list is read; message-driven beans are recognised by tree name within
		// it.
		MultiConfigList multiPane = (MultiConfigList) cml2.getPanel(SESSION);
		if (multiPane == null)
			return;
		Vector beansTree = (Vector) multiPane.getValue();
		// A null value clears allMethods locally, but the last published list in ClassListHolder
		// is left as it was.
		if (beansTree == null)
		{
			this.allMethods = null;
			return;
		}
		// A new list is built on each change, so entries do not pile up across tab switches.
		this.allMethods = new ArrayList();
		int size = beansTree.size();
		for (int i = 0; i < size; i++)
		{
			XMLTree anyTree = (XMLTree) beansTree.get(i);
			if (anyTree.getName().equals(MESSAGE_DRIVEN))
			{
				// For example, a "message-driven" tree with ejb-name "Q" yields Method("Q", null,
				// "onMessage(javax.jms.Message)"). A tree with no ejb-name is recorded as "not
				// set".
				String ejbName = XMLUtil.getSubtreeValueDefault(anyTree, EJB_NAME, "not set");
				this.allMethods.add(new Method(ejbName, null, "onMessage(javax.jms.Message)"));
			}
			else
			{
				String ejbName = XMLUtil.getSubtreeValueDefault(anyTree, EJB_NAME, "not set");
				String homeIntf = XMLUtil.getSubtreeValueDefault(anyTree, HOME, "not set");
				String remoteIntf = XMLUtil.getSubtreeValueDefault(anyTree, REMOTE, "not set");
				String ejbClass = XMLUtil.getSubtreeValueDefault(anyTree, EJB_CLASS, "not set");
				// The wildcard entry for the bean is added ahead of its interface methods.
				this.allMethods.add(new Method(ejbName, null, "*"));
				addToMethod(ejbName, homeIntf, remoteIntf, this.allMethods);
			}
		}
		// The list is published under the same key that was used to fetch the descriptor.
		ClassListHolder.setAllMethods(containerPanelExternalID, allMethods);
	}

	/**
	 * Appends all Home entries and then all Remote entries to the given list. It uses the clm
	 * field, so mainSubPaneChange must have set it first.
	 */
	public void addToMethod(String ejbName, String homeIntf, String remoteIntf, ArrayList allMethods)
	{
		Vector homeMethods = new Vector();
		try
		{
			Class homeClass = clm.getClassInfo(homeIntf);
			homeMethods = MethodConvertor.getMethodTable(homeClass);
		}
		catch (Throwable ehome)
		{
		}
		// If loading or converting the home interface throws, homeMethods stays empty and no Home
		// entries are added, but the remote interface is still tried.
		for (int i = 0; i < homeMethods.size(); i++)
		{
			Method method = new Method(ejbName, "Home", (String) homeMethods.get(i));
			allMethods.add(method);
		}
		Vector remoteMethods = new Vector();
		try
		{
			Class remoteClass = clm.getClassInfo(remoteIntf);
			remoteMethods = MethodConvertor.getMethodTable(remoteClass);
		}
		catch (Throwable eremote)
		{
		}
		// A failure on the remote interface likewise adds nothing, leaving any Home entries
		// already appended in place.
		for (int i = 0; i < remoteMethods.size(); i++)
		{
			Method method = new Method(ejbName, "Remote", (String) remoteMethods.get(i));
			allMethods.add(method);
		}
	}
}
