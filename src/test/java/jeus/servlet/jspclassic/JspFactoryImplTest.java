package jeus.servlet.jspclassic;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The classic engine's JspFactory, which generated pages ask for their page context. */
public class JspFactoryImplTest {

	/** Answers null (or false/0) to every call, except the servlet's config. */
	private static Object stub(Class type) {
		return Proxy.newProxyInstance(JspFactoryImplTest.class.getClassLoader(), new Class[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getServletConfig"))
							return stub(ServletConfig.class);
						Class r = m.getReturnType();
						return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
					}
				});
	}

	/**
	 * A page that needs a session gets none: the failure reaches the page with its cause instead
	 * of a null page context, and releasing that missing context is harmless.
	 */
	@Test
	public void failedPageContextThrowsWithItsCause() {
		JspFactoryImpl factory = new JspFactoryImpl();
		try {
			factory.getPageContext((Servlet) stub(Servlet.class), (HttpServletRequest) stub(HttpServletRequest.class),
					(ServletResponse) stub(HttpServletResponse.class), null, true, 8192, true);
			fail("a page context was made without a session");
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IllegalStateException);
		}
		factory.releasePageContext(null);
	}
}
