/*
 * Drives the web admin's filter and servlets with request, response, session and config objects
 * built as dynamic proxies that answer from preset maps. Every proxy made by one test instance
 * writes setAttribute calls into the shared attributes map and logs sendError and
 * getRequestDispatcher calls into calls. The tests assert on those two collections after the
 * servlet returns. A static block copies the configuration and points jeus.config.home at the copy
 * before any test runs. For the two-node pages, configPagesAtOnce holds one request on a latch
 * inside the servlet while a second request runs to completion on the test thread.
 */
package jeus.tool.webadmin.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.descriptor.ejb.EJBMainDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.server.ServerTestSupport;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOConfigManager;
import jeus.tool.webadmin.filter.SecurityCheckFilter;

import org.junit.Test;

/**
 * What the web admin lets a logged-in user do: a user without the admin flag gets no control page,
 * the node tree's commands run as the session's user, a control command posted for another node
 * passes that node's access check first, and a page name stays in the servlet's folder. Pages of
 * two nodes at once each load their own node's configuration (from a copy of config/), and a
 * form refused for a wrong number leaves the file as it was.
 */
public class WebAdminAccessTest {
	/**
	 * Copy of the configuration directory, made once when the class loads; the active-management
	 * test reads a file under it and compares it after the request.
	 */
	private static File config;

	static {
		// A failed copy is wrapped in ExceptionInInitializerError, so the class fails to load and
		// no test runs without the copy and its property.
		try {
			config = ServerTestSupport.copyConfig();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		// Set only after the copy succeeded, so the property names a directory that exists.
		System.setProperty("jeus.config.home", config.getAbsolutePath());
	}

	/** What the calls were: the names of the attributes and errors set, the pages forwarded to. */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Values passed to setAttribute on any proxy this instance built, whether request, session,
	 * response or context. getAttribute looks here first, so a value set during the test shadows a
	 * preset answer.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * Builds a proxy of the given interface. Calls not handled below are answered from answers
	 * under the method name, with ':' and the argument appended when there is exactly one
	 * argument. So getParameter("node") looks up "getParameter:node" and getSession looks up
	 * "getSession", and a key with no entry yields null.
	 */
	private Object proxy(Class type, final Map<String, Object> answers) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) throws Throwable {
				String name = m.getName();
				// Each call gets a new writer over a string buffer that nothing reads, so page
				// output is discarded.
				if (name.equals("getWriter"))
					return new PrintWriter(new StringWriter());
				if (name.equals("getOutputStream"))
					return new ServletOutputStream() {
						public void write(int b) {
						}
					};
				// There is no return here: setAttribute falls through to the lookup at the end,
				// whose two-argument key "setAttribute" has no entry, giving null for the void
				// method.
				if (name.equals("setAttribute"))
					attributes.put((String) args[0], args[1]);
				// An attribute not set during the test falls through to the preset answers, which
				// is how the session's isAdmin and logingName are found.
				if (name.equals("getAttribute") && attributes.containsKey(args[0]))
					return attributes.get(args[0]);
				// Records the method name and first argument, so sendError(400) becomes "sendError
				// 400".
				if (name.equals("sendError") || name.equals("getRequestDispatcher"))
					calls.add(name + " " + args[0]);
				// Forwards and includes go to a dispatcher with no answers, so they do nothing.
				if (name.equals("getRequestDispatcher"))
					return proxy(javax.servlet.RequestDispatcher.class, new HashMap<String, Object>());
				return answers.get(name + (args != null && args.length == 1 ? ":" + args[0] : ""));
			}
		});
	}

	/**
	 * Builds a GET request from a query string. Each &-separated pair must contain '=' and is
	 * split at its first '=' into a name and a value that is not URL-decoded, so "target=../"
	 * gives getParameter("target") equal to "../". The session answers isAdmin with the given
	 * string, and logingName and password with fixed values.
	 */
	private HttpServletRequest request(String query, String isAdmin) {
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("getAttribute:isAdmin", isAdmin);
		session.put("getAttribute:logingName", "operator");
		session.put("getAttribute:password", "secret");
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("getSession", proxy(HttpSession.class, session));
		request.put("getQueryString", query);
		request.put("getMethod", "GET");
		for (String pair : query.split("&"))
			request.put("getParameter:" + pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return (HttpServletRequest) proxy(HttpServletRequest.class, request);
	}

	private HttpServletResponse response() {
		return (HttpServletResponse) proxy(HttpServletResponse.class, new HashMap<String, Object>());
	}

	private ServletConfig config() {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("getServletContext", proxy(ServletContext.class, new HashMap<String, Object>()));
		return (ServletConfig) proxy(ServletConfig.class, config);
	}

	/**
	 * Two config pages of one servlet at once: the page of the local node waits, after reading its
	 * node, until the page of another node has run; returns what the local node's page was given.
	 */
	private Object configPagesAtOnce(final HttpServlet servlet, String page, final String engine, String attribute) throws Exception {
		new WIOConfigManager().setSystemPath();
		final HttpServletRequest local = request(page + "&node=" + WIOParameters.HOST_NAME, "true");
		// reached opens when the first page asks for the engine parameter; resume keeps that page
		// there until the second page has been served.
		final CountDownLatch reached = new CountDownLatch(1), resume = new CountDownLatch(1);
		// Passes every call through to local by reflection, which reaches local's own handler.
		// Only getParameter with the engine's name pauses, and once resume is open any later such
		// call passes straight through.
		final HttpServletRequest waiting = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("getParameter") && args[0].equals(engine)) {
							reached.countDown();
							resume.await();
						}
						return m.invoke(local, args);
					}
				});
		// An exception on this thread ends only this thread; the test then sees it as a missing or
		// wrong attribute.
		Thread first = new Thread() {
			public void run() {
				try {
					servlet.service(waiting, response());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		first.start();
		// Blocks until the local page has read its node and asked for the engine parameter; the
		// tests' timeouts bound this wait if that page never gets there.
		reached.await();
		// The other node's page runs fully on the test thread while the local page is paused
		// mid-request.
		servlet.service(request(page + "&node=nosuchnode", "true"), response());
		// Released only after the second page returned, then joined, so the attribute is read
		// after both pages are done. Because the local page finishes last, its setAttribute
		// overwrites any value the other page stored under the same name.
		resume.countDown();
		first.join();
		return attributes.get(attribute);
	}

	@Test
	public void aUserWithoutTheAdminFlagGetsNoControlPage() {
		HttpServletRequest req = request("title=Control&target=node&node=node1", "false");
		// The session's isAdmin is the string "false" from request(), and the filter gets the same
		// user and password the session holds.
		assertFalse(new SecurityCheckFilter().isControlPossible("operator", "secret", req));
		// the filter shows its access error page, not the login page
		assertEquals(Boolean.TRUE, attributes.get("isControlCheckError"));
	}

	@Test
	public void theTreesCommandsRunAsTheSessionsUser() throws Exception {
		// request() gives the session the login name "operator", the name the run-as principal
		// must carry after the post.
		JeusSecurityManager.setPrincipal("operator");
		new SystemTreeViewServlet().doPost(request("command=getLanguage", "false"), response());
		assertEquals("operator", JeusSecurityManager.getRunAsPrincipal().getName());
	}

	@Test
	public void aControlCommandForAnotherNodeIsCheckedFirst() throws Exception {
		EJBEngineControlServlet servlet = new EJBEngineControlServlet();
		servlet.init(config());
		servlet.doPost(request("node=nosuchnode&engineContainer=nosuchnode_default&ejb_engine=nosuchnode_ejb_engine1&module=shop&command=Undeploy", "true"),
				response());
		// Whether the servlet sets the error on the request or the session, both proxies store it
		// in attributes.
		assertEquals("Can not access to JEUS Security Manager of [node:nosuchnode]", attributes.get("error"));
	}

	@Test
	public void aPageNameWithParentSegmentsIsRefused() throws Exception {
		EJBEngineControlServlet servlet = new EJBEngineControlServlet();
		servlet.init(config());
		servlet.doGet(request("target=../&title=index&node=node1", "true"), response());
		// The list holds exactly one entry, so besides the 400 error no getRequestDispatcher was
		// called and no page was forwarded to.
		assertEquals("[sendError 400]", calls.toString());
	}

	@Test(timeout = 60000)
	public void twoEJBConfigPagesAtOnceEachLoadTheirOwnNode() throws Exception {
		EJBEngineControlServlet servlet = new EJBEngineControlServlet();
		servlet.init(config());
		Object ejbMain = configPagesAtOnce(servlet, "target=ejb_engine&title=Config&engineContainer=node1_default&ejb_engine=node1_ejb_engine1",
				"ejb_engine", "ejbMain");
		// config/node1/node1_ejb_engine1/EJBMain.xml, not the default of the other node's failed load
		assertEquals(60000, ((EJBMainDescriptor) ejbMain).getResolution());
	}

	@Test(timeout = 60000)
	public void twoJMSConfigPagesAtOnceEachLoadTheirOwnNode() throws Exception {
		JMSEngineControlServlet servlet = new JMSEngineControlServlet();
		servlet.init(config());
		Object descriptor = configPagesAtOnce(servlet, "target=jms_engine&title=Config&engineContainer=node1_default&jms_engine=node1_jms_engine1",
				"jms_engine", "descriptor");
		// The assertion expects three connection factories from node1_jms_engine1's descriptor in
		// the copied configuration.
		assertEquals(3, ((JMSDescriptor) descriptor).getConnectionFactory().size());
	}

	@Test
	public void aWrongNumberInTheActiveManagementFormLeavesEJBMainAsItWas() throws Exception {
		new WIOConfigManager().setSystemPath();
		File file = new File(config, "node1/node1_ejb_engine1/EJBMain.xml");
		// Read before the request so the file can be compared as UTF-8 text afterwards.
		String before = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		EJBEngineControlServlet servlet = new EJBEngineControlServlet();
		servlet.init(config());
		// maxIdleTime=soon is the value that is not a number; node is WIOParameters.HOST_NAME, as
		// for the local page in configPagesAtOnce.
		servlet.doGet(request("target=ejb_engine&title=Control&subtitle=activeManagement&command=modify&node=" + WIOParameters.HOST_NAME
				+ "&engineContainer=node1_default&ejb_engine=node1_ejb_engine1&useThreadControl=true&maxBlockedThread=10&maxIdleTime=soon", "true"),
				response());
		// The error text doubles as the failure message, so a different error is shown when the
		// prefix does not match.
		assertTrue(String.valueOf(attributes.get("error")), String.valueOf(attributes.get("error")).startsWith("fail to modify ejb main config"));
		// Equal text means the refused form wrote nothing to EJBMain.xml.
		assertEquals(before, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
