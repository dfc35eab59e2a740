/*
 * Prepares a resource adapter module deployment to one or more nodes and lets a user pick which
 * bundled native libraries go with it. The GUI constructor takes the module object and the
 * selected nodes. The other two constructors take one node name, only set isAuthorized and leave
 * the module unset, which executeDeploy rejects. executeDeploy builds a map of native library
 * names through getSystemFTPList and isForFTP. FTPListPane shows such a map as checkboxes, and its
 * createConfig writes the edited module name back into the shared manager.
 */
package jeus.tool.deployment;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.SecurityCheckUtil;

public class RARDeployManager {
	// RARModule assosiating with Deploy
	private Object object = null;
	/**
	 * Target nodes; the node-name constructors always store exactly one entry.
	 */
	private ArrayList nodeNames = null;
	private JFrame frame = null;

	String moduleName = new String("");
	Hashtable systemFTPList = new Hashtable();
	private boolean isAuthorized = false;

	/**
	 * object must be a RARModule or the cast below throws ClassCastException; its source name
	 * seeds moduleName, which FTPListPane shows and may overwrite.
	 */
	public RARDeployManager(Object object, ArrayList selectedNodes, JFrame frame) {
		this.object = object;
		this.nodeNames = selectedNodes;
		this.frame = frame;
		this.moduleName = ((RARModule) object).getSourceName();
	}

	/**
	 * Any exception while installing the utility or logging in leaves loggedIn false, so authorize
	 * is never called and isAuthorized stays false.
	 */
	public RARDeployManager(String nodeName, String loginName, String passWd) {

		SecurityCheckUtil smUtil = new SecurityCheckUtil();
		boolean loggedIn = false;
		try {
			smUtil.installJSMUtil();
			JeusSecurityManager.login(loginName, passWd);
			loggedIn = true;
		} catch (Exception ex) {
			isAuthorized = false;
		}

		// Chcek specified user is authorized
		if (loggedIn && JeusSecurityManager.authorize(new Resource("jeus", "admin", "jadmin"))) {
			// Reached only after a successful login followed by a grant on the jeus admin
			// resource.
			isAuthorized = true;
		} else {
			isAuthorized = false;
		}
		nodeNames = new ArrayList();
		nodeNames.add(nodeName);
	}

	/**
	 * Authorizes only when internalPass equals the literal it is compared with; null or any other
	 * string gives false.
	 */
	public RARDeployManager(String nodeName, String internalPass) {
		if (internalPass != null && internalPass.equals("internalPass"))
			isAuthorized = true;
		else
			isAuthorized = false;
		nodeNames = new ArrayList();
		nodeNames.add(nodeName);
	}

	/**
	 * Chooses the expected extension from the os.name prefix: Windows wants .dll, HP wants .sl,
	 * anything else wants .so; on Linux b.so gives true and a.dll gives false.
	 */
	public boolean isForFTP(String fileName) {
		String osName = System.getProperty("os.name");

		if (osName.startsWith("Windows")) {
			if (fileName.endsWith(".dll"))
				return true;
			else
				return false;
		} else if (osName.startsWith("HP")) {
			if (fileName.endsWith(".sl"))
				return true;
			else
				return false;
		} else {
			if (fileName.endsWith(".so"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Builds a fresh table with one entry for each .dll, .sl or .so file in the module, valued by
	 * isForFTP, so libraries for other platforms start unchecked; a null or empty file list yields
	 * an empty table.
	 */
	public Hashtable getSystemFTPList() {
		RARModule rarModule = (RARModule) object;
		Vector fileList = rarModule.getFileContents();
		Hashtable systemList = new Hashtable();

		if (fileList != null && fileList.size() > 0) {
			for (int k = 0; k < fileList.size(); k++) {
				FileInfo fInfo = (FileInfo) fileList.get(k);

				if (fInfo.getFileName().endsWith(".jar"))
					continue;
				else {
					if (fInfo.getFileName().endsWith(".dll") || fInfo.getFileName().endsWith(".sl") || fInfo.getFileName()
							.endsWith(".so"))
					{
						systemList.put(fInfo.getFileName(), new Boolean(isForFTP(fInfo.getFileName())));
					}
				}
			}
		}
		return systemList;
	}

	public void executeDeploy() throws DeployException {
		// the node-name constructors set no module
		if (object == null)
			throw new DeployException("No RAR module is set for deployment");
		systemFTPList = getSystemFTPList();
	}

	public String getModuleName() {
		return moduleName;
	}

	public ArrayList getNodeNames() {
		return nodeNames;
	}

	/**
	 * setInit runs once from the constructor; createConfig must follow the user's edits to capture
	 * them.
	 */
	static class FTPListPane extends ConfigPane {
		Hashtable resList;
		Hashtable compList;
		JTextField moduleTF;
		private final RARDeployManager deployManager;

		public FTPListPane(RARDeployManager deployManager, Hashtable orgList) {
			super();
			this.deployManager = deployManager;
			compList = new Hashtable();
			moduleTF = new JTextField();
			resList = orgList;
			setInit();
		}

		@Override
		public void setInit() {
			setLayout(new GridBagLayout());
			JLabel explainLB0 = new JLabel();
			explainLB0.setText("Set Module Name and Adaptor Modules for Deployment.");

			JLabel explainLB = new JLabel();
			explainLB.setText("Select System Library Modules.");

			if (deployManager.moduleName != null) {
				moduleTF.setText(deployManager.moduleName);
			}

			add(explainLB0, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			add(new JLabel("RAR Module Name"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			add(moduleTF, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

			add(new JLabel(" "), new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			// Rows 0 to 2 hold the intro, name field and spacer, and row 3 holds the hint; i is
			// raised before each use, so entries take rows 4, 5 and so on in Hashtable enumeration
			// order.
			int i = 3;
			if (resList != null && resList.size() > 0) {
				add(explainLB, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

				Enumeration keys = resList.keys();
				while (keys.hasMoreElements()) {
					String keyName = (String) keys.nextElement();
					Boolean val = (Boolean) resList.get(keyName);

					JLabel nameLB = new JLabel(keyName);
					JCheckBox valCB = new JCheckBox();
					// Values must be Boolean, or the cast above throws.
					valCB.setSelected(val.booleanValue());

					i++;
					add(nameLB, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
					add(valCB, new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
					compList.put(keyName, valCB);
				}
			}
		}

		@Override
		public void createConfig() {
			// A new table is built, so the orgList passed to the constructor keeps its original
			// values.
			resList = new Hashtable();

			deployManager.moduleName = moduleTF.getText();

			Enumeration compKeys = compList.keys();
			while (compKeys.hasMoreElements()) {
				String compName = (String) compKeys.nextElement();
				JCheckBox comp = (JCheckBox) compList.get(compName);
				if (comp == null)
					continue;

				Boolean val = new Boolean(comp.isSelected());
				resList.put(compName, val);
			}

			// The inherited descriptor now holds the chosen file-name to Boolean map.
			descriptor = resList;
		}
	}

}
