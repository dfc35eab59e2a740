/*
 * Copies part of config/node1 into a temporary configuration, adding a system log to the node and
 * error and access logs to the servlet engine's context group. It then points jeus.home,
 * jeus.config.home and jeus.net.hostname at that copy before any test runs. After the class-wide
 * login, the tests reach the selection panel, tree manager and domain manager through the work
 * pane's border layout. They switch domains through the combo box and compare trees rendered as
 * bracketed text. The window test runs only where a display exists.
 */
package jeus.tool.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import jeus.security.JeusSecurityManager;
import jeus.tool.common.SecurityCheckUtil;
import jeus.tool.manager.ana.WIOAnaManager;
import jeus.tool.manager.ana.WIOAnaTree;

/**
 * The GUI manager's window as Main opens it after the login: choosing a domain in the selection
 * panel shows that domain's tree in the west and its manager in the centre, and a choice in a tree
 * reaches the manager. The node's configuration is config/node1 with logs declared for the node and
 * its context group.
 */
public class MainFrameTest {
	static {
		try {
			File config = Files.createTempDirectory("manager").toFile();
			// Replaces the name element with itself plus a system-log block, so the node declares
			// a file log.
			copy("node1/JEUSMain.xml", config, "<name>node1</name>", "<name>node1</name><system-log><target>file</target></system-log>");
			// The error and access logs added after the group name show up in the analysis tree as
			// MyGroup's error.log and access.log.
			copy("node1/node1_servlet_engine1/WEBMain.xml", config, "</group-name>",
					"</group-name><logging><error-log/><access-log/></logging>");
			// Replacing an empty string with an empty string leaves the text as it is, so these
			// three calls and the next are plain copies.
			copy("node1/node1_ejb_engine1/EJBMain.xml", config, "", "");
			copy("node1/node1_jms_engine1/JMSMain.xml", config, "", "");
			copy("node1/file-realm.xml", config, "", "");
			System.setProperty("jeus.home", System.getProperty("user.dir"));
			System.setProperty("jeus.config.home", config.getPath());
			System.setProperty("jeus.net.hostname", "node1");
		} catch (Exception e) {
			// A static block cannot throw checked exceptions, so the failure is wrapped and the
			// class fails to load.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Reads a file from the config folder of the working directory, replaces every occurrence of
	 * from with to, and writes it under the same relative path in config, creating parent
	 * directories first.
	 */
	static void copy(String path, File config, String from, String to) throws Exception {
		File target = new File(config, path);
		target.getParentFile().mkdirs();
		String text = new String(Files.readAllBytes(new File("config", path).toPath()), "UTF-8");
		Files.write(target.toPath(), text.replace(from, to).getBytes("UTF-8"));
	}

	/** The login that the login dialog makes on the node's own machine. */
	@BeforeClass
	public static void login() throws Exception {
		// Runs once for the class, before any test builds trees from the node's configuration.
		new SecurityCheckUtil().installJSMUtil();
		JeusSecurityManager.login("administrator", "jeusadmin");
	}

	@Test(timeout = 120000)
	public void eachDomainShowsItsTreeAndItsManager() throws Exception {
		JPanel pane = MainFrame.createWorkPane();
		BorderLayout layout = (BorderLayout) pane.getLayout();
		MenuSelectionPanel selection = (MenuSelectionPanel) layout.getLayoutComponent(BorderLayout.NORTH);
		WIODomainTreeManager trees = (WIODomainTreeManager) layout.getLayoutComponent(BorderLayout.WEST);
		WIODomainManager managers = (WIODomainManager) layout.getLayoutComponent(BorderLayout.CENTER);

		// As the assertions show, combo index 1 selects the deploy domain, index 2 analysis and
		// index 0 administration.
		selection.insideCB.setSelectedIndex(1);
		assertTrue(managers.getChain() instanceof WIODeployManager);
		// In the rendering, a node's children follow its name in brackets, separated by commas.
		assertEquals("JEUS System[node1[node1_servlet_engine1, node1_ejb_engine1, node1_jms_engine1]]",
				text((WIODeployTree) trees.getChain()));

		selection.insideCB.setSelectedIndex(2);
		assertTrue(managers.getChain() instanceof WIOAnaManager);
		assertEquals("JEUS System[node1[node1_default[node1_servlet_engine1[MyGroup[error.log, access.log]], node1_ejb_engine1]]]",
				text((WIOAnaTree) trees.getChain()));

		selection.insideCB.setSelectedIndex(0);
		WIOAdminManager admin = (WIOAdminManager) managers.getChain();
		WIOAdminTree adminTree = (WIOAdminTree) trees.getChain();
		// Row 1 is the first child under the root; selecting it is expected to open a single tab
		// titled with the node's name.
		adminTree.adminTree.setSelectionRow(1);
		JTabbedPane tabs = (JTabbedPane) admin.getAdminContainer();
		assertEquals(1, tabs.getTabCount());
		assertEquals("node1", tabs.getTitleAt(0));
	}

	@Test(timeout = 120000)
	public void theDeployTreeOpensWithItsNodesExpanded() {
		// The tree is the view of the scroll pane's viewport; row 0 is the root, so row 1 is the
		// first node under it.
		JTree tree = (JTree) new WIODeployTree().getViewport().getView();
		assertEquals("node1", tree.getPathForRow(1).getLastPathComponent().toString());
		assertTrue(tree.isExpanded(1));
	}

	@Test(timeout = 120000)
	public void theWindowHasTheToolMenusAndTheWorkPane() {
		// MainFrame is a window, which cannot be built headless, so the test is skipped there.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainFrame frame = new MainFrame();
		try {
			assertEquals("JEUS Deploy Tool", frame.getTitle());
			assertEquals(2, frame.getJMenuBar().getMenuCount());
			// The same listener object serves the third item of the tool menu and the option menu.
			assertEquals(frame.menuSetter, frame.toolMenu.getItem(2).getActionListeners()[0]);
			assertEquals(frame.menuSetter, frame.optionMenu.getActionListeners()[0]);
			BorderLayout layout = (BorderLayout) frame.getContentPane().getLayout();
			assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof MenuSelectionPanel);
		} finally {
			// Disposing in finally releases the window even when an assertion fails.
			frame.dispose();
		}
	}

	/**
	 * Renders the tree shown in a scroll pane as text, starting from the root of its model.
	 */
	static String text(JScrollPane tree) {
		TreeModel model = ((JTree) tree.getViewport().getView()).getModel();
		return text(model, model.getRoot());
	}

	/**
	 * Recursive: a leaf gives just its toString, while a node with children adds them in brackets,
	 * separated by commas. For example, a root with leaves a and b gives root[a, b].
	 */
	static String text(TreeModel model, Object node) {
		StringBuilder text = new StringBuilder(node.toString());
		for (int i = 0; i < model.getChildCount(node); i++)
			text.append(i == 0 ? "[" : ", ").append(text(model, model.getChild(node, i)));
		return model.getChildCount(node) > 0 ? text.append("]").toString() : text.toString();
	}
}
