/*
 * Builds sorted lists of the primary and backup session managers declared in the JEUSMain.xml
 * under JEUS_HOME/config/<short host name>. fillInfo parses that file, walks every node element
 * and each session-manager under its session-server, and files each one into a TreeSet by its
 * multi-session value. The TreeSets are then copied into primaryList and backupList, which the two
 * getters share. A re-read through either getter therefore refreshes both lists at once.
 */
package jeus.tool.common.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import jeus.descriptor.tool.MultiSessionInfo;
import jeus.tool.common.WIOParameters;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusPort;
import jeus.util.VirtualDNS;
import jeus.util.properties.JeusNetPropertyValues;

public class SessionInfoManager
{
	ArrayList primaryList;
	ArrayList backupList;
	String FS = System.getProperty("file.separator");
	String JEUS_HOME = JeusBootstrapProperties.JEUS_HOME;

	@SuppressWarnings("unchecked")
	public void fillInfo() throws Exception
	{
		primaryList = new ArrayList();
		backupList = new ArrayList();
		// The TreeSets order entries by MultiSessionInfo's own comparison, and entries that
		// compare equal are kept only once.
		TreeSet sortPrimList = new TreeSet();
		TreeSet sortBackupList = new TreeSet();
		
		String HOST_NAME = JeusNetPropertyValues.LOCAL_FULL_HOSTNAME;
		// Only the part before the first dot is kept: "node1.domain" becomes "node1". A name that
		// starts with a dot is used whole, because pos must be above zero.
		int pos = HOST_NAME.indexOf(".");
		if (pos > 0)
			HOST_NAME = HOST_NAME.substring(0, pos);

		String JEUS_MAIN_PATH = JEUS_HOME + FS + "config" + FS + HOST_NAME + FS + "JEUSMain.xml";

		InputStream in = new FileInputStream(new File(JEUS_MAIN_PATH));
		XMLUtil xmlUtil = new XMLUtil();
		boolean validate = false;
		XMLTree systemTree = xmlUtil.process(in, validate, WIOParameters.getPublicID(1),
	                                          WIOParameters.getSystemID(1));

		// Both lists were already reset, so a file with another root element leaves them empty
		// rather than null.
		if (!systemTree.getName().equals("jeus-system"))
		{
			return;
		}

		Enumeration e = systemTree.elements("node");
		while (e.hasMoreElements())
		{
			XMLTree nodeTree = (XMLTree) e.nextElement();
			String nodeName = XMLUtil.getSubtreeValue(nodeTree, "name");

			// A resolved name such as "host:9000" gives node "host" and port 9000; a name without
			// a colon keeps the default session server port. A non-numeric port makes parseInt
			// throw, and fillInfo stops there.
			String realnode = VirtualDNS.getRealNodeName(nodeName);
			int port = JeusPort.SessionServer;

			int idx = realnode.indexOf(":");
			if (idx == -1)
			{
				nodeName = realnode;
			}
			else
			{
				nodeName = realnode.substring(0, idx);
				port = Integer.parseInt(realnode.substring(idx + 1));
			}
			
			XMLTree sessionTree = nodeTree.getFirstElement("session-server");
			if (sessionTree != null)
			{
				// it is allowed multi session-manager.
				Enumeration sessionManagerEnum = sessionTree.elements("session-manager");
				while (sessionManagerEnum.hasMoreElements())
				{
					XMLTree sessionManagerTree = (XMLTree) sessionManagerEnum.nextElement();
					String multiSessionType = XMLUtil.getSubtreeValue(sessionManagerTree, "multi-session");
					String managerName = XMLUtil.getSubtreeValue(sessionManagerTree, "name");
					String backupTrigger = XMLUtil.getSubtreeValue(sessionManagerTree, "backup-trigger");
					// Any multi-session value other than primary or backup (compared ignoring
					// case), or none at all, leaves the manager out of both lists.
					if (multiSessionType != null && multiSessionType.equalsIgnoreCase("primary"))
					{
						MultiSessionInfo msInfo = new MultiSessionInfo(nodeName, managerName, port);
						if (backupTrigger != null)
							msInfo.setBackupTrigger(backupTrigger);
						sortPrimList.add(msInfo);
					}
					if (multiSessionType != null && multiSessionType.equalsIgnoreCase("backup"))
					{
						MultiSessionInfo msInfo = new MultiSessionInfo(nodeName, managerName, port);
						if (backupTrigger != null)
							msInfo.setBackupTrigger(backupTrigger);
						sortBackupList.add(msInfo);
					}
				}
			}
		}
		
		Iterator itr = sortPrimList.iterator();
		while (itr.hasNext())
		{
			MultiSessionInfo pms = (MultiSessionInfo) itr.next();
			primaryList.add(pms);
		}
		Iterator backupItr = sortBackupList.iterator();
		while (backupItr.hasNext())
		{
			MultiSessionInfo bms = (MultiSessionInfo) backupItr.next();
			backupList.add(bms);
		}

	}

	/**
	 * With readAgain the file is parsed again; otherwise it is parsed only when no list exists
	 * yet.
	 */
	public ArrayList getPrimaryList(boolean readAgain) throws Exception
	{
		if (readAgain)
			fillInfo();

		if (primaryList == null)
			fillInfo();

		return primaryList;
	}

	public ArrayList getBackupList(boolean readAgain) throws Exception
	{
		if (readAgain)
			fillInfo();

		if (backupList == null)
			fillInfo();

		return backupList;

	}

	/**
	 * Prints both lists on one line each, in their sorted order.
	 */
	public static void main(String[] argv)
	{
		SessionInfoManager sm = new SessionInfoManager();
		try
		{
			ArrayList plist = sm.getPrimaryList(false);
			ArrayList blist = sm.getBackupList(false);

			StringBuffer stb = new StringBuffer();
			stb.append("PRIMARY : ");
			for (int i = 0; i < plist.size(); i++)
			{
				MultiSessionInfo oneInfo = (MultiSessionInfo) plist.get(i);
				stb.append("[" + oneInfo + "] ");
			}
			stb.append("\n ");

			stb.append("BACKUP : ");
			for (int j = 0; j < blist.size(); j++)
			{
				MultiSessionInfo oneInfo = (MultiSessionInfo) blist.get(j);
				stb.append("[" + oneInfo + "] ");
			}

			System.out.println(stb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
