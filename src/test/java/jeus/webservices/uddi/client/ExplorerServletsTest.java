/*
 * Runs explorer servlets through HttpServlet.service using dynamic-proxy request, response and
 * session objects backed by this test's maps. It checks that handler failures surface as
 * ServletException, that a registry URL without a scheme gives a 500 with no proxy in the session,
 * and that a post without an execution completes. post parses the "name=value" strings into
 * parameters, and the session proxy reads and writes sessionAttributes. The response proxy records
 * the sendError code in status. JUnit creates a new instance per test, so the maps start empty
 * each time.
 */
package jeus.webservices.uddi.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.webservices.uddi.client.admin.SetupManagerServlet;
import jeus.webservices.uddi.client.inquiry.InquiryServlet;
import jeus.webservices.uddi.client.publish.identifierbag.IdentifierBagServlet;
import jeus.webservices.uddi.client.user.UserManagerServlet;

import org.junit.Test;

/**
 * The UDDI explorer's servlets on a post whose handler fails, or that names no execution.
 */
public class ExplorerServletsTest {
	/**
	 * Tests seed this map before calling post, and the servlet reads it through the session proxy.
	 */
	private final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final Map<String, String> parameters = new HashMap<String, String>();
	/**
	 * Holds the code the servlet passed to sendError. It stays 0 when no error was sent.
	 */
	private int status;

	/**
	 * Any interface method the handler does not recognise returns null. For a method with a
	 * primitive return type, Proxy then throws NullPointerException when it unboxes that null.
	 */
	private Object proxy(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, handler);
	}

	/** posts the parameters ("name=value") to the servlet with the session attributes set before */
	private void post(HttpServlet servlet, final String path, String... params) throws Exception {
		// Splits at the first '=', so the value may itself contain '='. For example,
		// "operator=1;registry.example/inquiry" gives the name operator and the value
		// "1;registry.example/inquiry". A string with no '=' makes indexOf return -1, and
		// substring(0, -1) then throws.
		for (int i = 0; i < params.length; i++) {
			parameters.put(params[i].substring(0, params[i].indexOf('=')), params[i].substring(params[i].indexOf('=') + 1));
		}
		final HttpSession session = (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("setAttribute")) {
					sessionAttributes.put((String) args[0], args[1]);
				}
				// Only setAttribute and getAttribute touch the map. removeAttribute, invalidate
				// and every other call return null and change nothing.
				return method.getName().equals("getAttribute") ? sessionAttributes.get(args[0]) : null;
			}
		});
		HttpServletRequest req = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getParameter")) {
					return parameters.get(args[0]);
				} else if (name.equals("setAttribute")) {
					attributes.put((String) args[0], args[1]);
				} else if (name.equals("getAttribute")) {
					return attributes.get(args[0]);
				} else if (name.equals("getSession")) {
					return session;
				} else if (name.equals("getServletPath")) {
					return path;
				} else if (name.equals("getMethod")) {
					// Answering POST makes HttpServlet.service dispatch to doPost.
					return "POST";
				}
				return null;
			}
		});
		HttpServletResponse res = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("sendError")) {
					status = ((Integer) args[0]).intValue();
				}
				// isCommitted answers false. Every other response call, including getWriter,
				// returns null.
				return method.getName().equals("isCommitted") ? Boolean.FALSE : null;
			}
		});
		servlet.service(req, res);
	}

	/**
	 * Passes only when post throws ServletException. Any other exception propagates and fails the
	 * test, and a normal return fails with the message.
	 */
	private void postFails(HttpServlet servlet, String path, String... params) throws Exception {
		try {
			post(servlet, path, params);
			fail("the failure was swallowed");
		} catch (ServletException expected) {
		}
	}

	@Test
	public void deletingAMissingOperatorReachesTheContainer() throws Exception {
		// The session holds a user id and an empty operator Vector before the post.
		sessionAttributes.put("userid", "admin");
		sessionAttributes.put("operators", new Vector());
		// The operator list is empty, so there is no operator 0 to delete.
		postFails(new SetupManagerServlet(), "/explorer/setup", "object=operator", "execution=delete", "key=0");
	}

	@Test
	public void identifierHandlerFailureReachesTheContainer() throws Exception {
		sessionAttributes.put("userid", "alice");
		// The session holds no TModel or business to edit, so the handler throws.
		postFails(new IdentifierBagServlet(), "/explorer/identifierBag", "object=identifier", "execution=edit", "key=0");
	}

	@Test
	public void badRegistryURLGivesAnErrorAndNoProxy() throws Exception {
		// The URL has no scheme, so no proxy can be made for it.
		post(new InquiryServlet(), "/explorer/inquiry", "object=business", "execution=find", "operator=1;registry.example/inquiry");
		// SC_INTERNAL_SERVER_ERROR is 500 and must have come through sendError, since that is the
		// only place status is set.
		assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, status);
		assertNull(sessionAttributes.get("UDDIProxy"));
	}

	@Test
	public void userPostWithoutExecutionIsAnswered() throws Exception {
		// With no parameters at all, getParameter returns null for every name, including
		// execution. The test passes if service returns without throwing.
		post(new UserManagerServlet(), "/explorer/user");
	}
}
