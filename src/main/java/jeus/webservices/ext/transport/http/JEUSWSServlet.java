package jeus.webservices.ext.transport.http;

import org.apache.axis.transport.http.AxisServlet;

/**
 * The servlet of the web applications that Java2WS builds (its web.xml maps every service URI to
 * it): an Axis servlet engine configured by the application's WEB-INF/server-config.wsdd.
 */
public class JEUSWSServlet extends AxisServlet {
}
