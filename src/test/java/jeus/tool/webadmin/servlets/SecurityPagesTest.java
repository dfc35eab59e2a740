/*
 * Checks the security, action, application and distribution pages of the web admin over HTTP
 * against node1, on a per-class copy of its configuration. The static block copies the
 * configuration and sets jeus.config.home, then start boots the admin and logs in, and both tests
 * use that one session. The first test follows a user through add, group membership, save, login
 * and delete, reading file-realm.xml from the copy after each save; the second reads one page of
 * each other servlet.
 */
package jeus.tool.webadmin.servlets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jeus.server.ServerTestSupport;
import jeus.servlet.syscontext.WebAdminTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web admin's security, action, application and distribution pages over HTTP against node1 (a
 * copy of its configuration): a security subject created, modified and removed through the forms
 * shows in the node's realm file, and one page of each other servlet from the node's real state.
 */
public class SecurityPagesTest {
	/**
	 * The security servlet's path; tests add a query string or send the command as a form.
	 */
	private static final String SECURITY = "/servlets/SecurityControlServlet";
	/**
	 * Per-class copy; realm() reads node1/file-realm.xml under it.
	 */
	private static File config;

	static {
		WebAdminTestSupport.freePorts();
		try {
			config = ServerTestSupport.copyConfig();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set in class initialization so the admin that start boots reads this copy.
		System.setProperty("jeus.config.home", config.getPath());
	}

	@BeforeClass
	public static void start() throws Exception {
		WebAdminTestSupport.startAndLogin();
	}

	@AfterClass
	public static void stop() throws Exception {
		WebAdminTestSupport.stop();
	}

	private static String request(String path, String form) throws IOException {
		return WebAdminTestSupport.request(path, form);
	}

	/**
	 * Reads the realm file fresh on each call, as UTF-8, so checks see what the last save wrote.
	 */
	private static String realm() throws IOException {
		return new String(Files.readAllBytes(new File(config, "node1/file-realm.xml").toPath()), "UTF-8");
	}

	@Test(timeout = 90000)
	public void aSecuritySubjectChangedThroughItsFormsShowsInTheNodesRealm() throws Exception {
		String page = request(SECURITY + "?target=users&title=Monitor", null);
		// tester must not exist before this test adds it.
		assertTrue(page, page.contains("user=administrator\">administrator</a>") && !page.contains("tester"));

		page = request(SECURITY, "target=users&title=Control&command=add&userName=tester&password=secret1");
		assertTrue(page, page.contains("Command[add user:tester] is successful!"));
		// The group is created first so the modify below can add tester to it; this result is not
		// checked.
		request(SECURITY, "target=groups&title=Control&command=add&groupName=Testers");
		page = request(SECURITY, "target=user&title=Control&subtitle=modify&command=modify&user=tester&subcommand=add&data=Testers");
		assertTrue(page, page.contains("Command[modify user:tester(add:Testers)] is successful!"));
		page = request(SECURITY + "?target=users&title=Control&subtitle=modify&user=tester", null);
		assertTrue(page, page.contains("<h4>User tester</h4>") && page.contains("<tr><td>Groups</td><td>[Testers]</td></tr>"));
		page = request(SECURITY + "?target=group&title=Monitor&group=Testers", null);
		assertTrue(page, page.contains("<tr><td>Users</td><td>[tester]</td></tr>"));

		// an existing user: the servlet's error page leads back to the form
		page = request(SECURITY, "target=users&title=Control&command=add&userName=tester&password=x");
		assertTrue(page, page.contains("Command [add] is failed")
				&& page.contains("SecurityControlServlet?title=Control&target=users\">Back"));

		// The realm file is read only after save & distribute; %26 keeps the ampersand inside the
		// command value.
		page = request(SECURITY, "target=users&title=Control&command=save+%26+distribute");
		assertTrue(page, page.contains("Command[save & distribute] is successful!"));
		// (?s) lets .* cross line breaks and \s* allows any whitespace between elements; the
		// password is matched in its stored encoded form.
		assertTrue(realm(), realm().matches("(?s).*<user-name>tester</user-name>\\s*<password>c2VjcmV0MQ==</password>\\s*<group-name>Testers</group-name>.*"));
		// Logging in as tester changes the shared session's user, so the next line logs the
		// administrator back in before more commands.
		page = request("/servlets/LoginServlet", "loginName=tester&password=secret1");
		assertTrue(page, page.contains("User: tester ("));
		WebAdminTestSupport.request("/servlets/LoginServlet", "loginName=administrator&password=jeusadmin");

		page = request(SECURITY, "target=users&title=Control&subtitle=delete&command=delete&user=tester");
		assertTrue(page, page.contains("Command[delete user:tester] is successful!"));
		request(SECURITY, "target=users&title=Control&command=save+%26+distribute");
		assertFalse(realm(), realm().contains("tester"));
		// Deleting the user leaves the group: Testers stays in the realm after the save.
		assertTrue(realm(), realm().contains("<group-name>Testers</group-name>"));
	}

	@Test(timeout = 90000)
	public void theOtherServletsShowTheNodesState() throws Exception {
		String action = "/servlets/ActionControlServlet?target=engineContainer&command=down&node=node1&name=node1_default&title=Control";
		// Without confirm the action servlet only asks, and its page carries a hidden confirm=true
		// field.
		String page = request(action, null);
		assertTrue(page, page.contains("<p>down engineContainer node1_default?</p>")
				&& page.contains("<input type=\"hidden\" name=\"confirm\" value=\"true\">"));
		// The same request with confirm=true runs the down command.
		page = request(action + "&confirm=true", null);
		assertTrue(page, page.contains("The command down on engineContainer node1_default is done."));

		// the container did not boot (no licence), so it runs no application
		page = request("/servlets/EARModuleDisplayServlet?target=application&ear_name=hello", null);
		assertTrue(page, page.contains("No Target Engine Container exist for the Ear."));

		page = request("/servlets/StatusThresholdServlet?engineType=jms&name=node1_jms_engine1", null);
		// The JMS threshold page has JMS fields and none for servlet sessions; its checkbox name
		// joins node and engine with colons.
		assertTrue(page, page.contains("name=\"jms-threadpool-size\"") && !page.contains("servlet-session-session-count")
				&& page.contains("name=\"node1:node1_jms_engine1:check\""));
		page = request("/servlets/WEBDistributeServlet?engineType=web&node=node1&engineName=node1_servlet_engine1", null);
		// The distribute page names its checkbox with the same node__engine__check pattern as the
		// deploy form.
		assertTrue(page, page.contains("name=\"node1__node1_servlet_engine1__check\""));
	}
}
