package jeus.servlet.servlets;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ServletManager;

/**
 * The servlet mapped to "*.jsp": it compiles the requested JSP page when needed and runs it. It
 * works like UserJspServlet with extension mapping, where the servlet path is the page.
 */
public class JspServlet extends UserJspServlet {
	public JspServlet(Context context, ServletManager servletManager) {
		super(context, servletManager, false);
	}

	public String getName() {
		return "jeus.servlet.servlets.JspServlet";
	}
}
