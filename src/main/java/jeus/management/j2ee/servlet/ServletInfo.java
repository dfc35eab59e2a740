package jeus.management.j2ee.servlet;

/**
 * What a servlet MBean reports about its servlet: name, class, JSP file, state and request count,
 * and whether it is the servlet of a web service endpoint.
 */
public class ServletInfo extends jeus.servlet.common.ServletInfo {
	private static final long serialVersionUID = -7447453536734893571L;

	private boolean webserviceServlet;

	public ServletInfo(String servletName, String servletClass, String jspFileName, int state, long totalRequests) {
		super(servletName, servletClass, jspFileName, state, totalRequests);
	}

	public void setWebserviceServlet(boolean webserviceServlet) {
		this.webserviceServlet = webserviceServlet;
	}

	public boolean isWebserviceServlet() {
		return webserviceServlet;
	}
}
