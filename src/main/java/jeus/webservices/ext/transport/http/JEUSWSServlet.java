package jeus.webservices.ext.transport.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.transport.http.AxisServlet;

/**
 * The servlet of the web applications that Java2WS builds (its web.xml maps every service URI to
 * it): an Axis servlet engine configured by the application's WEB-INF/server-config.wsdd. The
 * web.xml maps each service by its exact URI ("/CalcService"), so a request without path info
 * names its service by the servlet path.
 */
public class JEUSWSServlet extends AxisServlet {
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if (req.getPathInfo() == null) {
			req = new HttpServletRequestWrapper(req) {
				public String getPathInfo() {
					return getServletPath();
				}
			};
		}
		super.service(req, res);
	}
}
