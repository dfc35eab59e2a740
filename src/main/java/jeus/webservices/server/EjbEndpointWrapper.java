/*
 * Adapts one EJB endpoint tie to the servlet engine's execution interface and to the
 * engine-invocation callback. The constructor derives the context and servlet paths from the tie
 * URL and builds a WebservicesServletDelegate with itself as the EngineWrapper. execute stamps
 * those paths on the request and hands GET or POST to the delegate, and invoke selects the Axis
 * service and runs the engine.
 */
package jeus.webservices.server;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.soap.SOAPService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.xml.namespace.QName;

import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletManager;
import jeus.webservices.server.http.WebservicesServletDelegate;

public class EjbEndpointWrapper implements ExecutionWrapper, EngineWrapper {

	private WebservicesServletDelegate delegate;
	private String contextPath;
	private String servletPath;
	private String archiveUri;

	public static final String EJB_ENDPOINT_TARGET_OBJECT = "jeus.ejb.endpoint.target.object";
	public static final String EJB_ENDPOINT_TIE = "jeus.ejb.endpoint.tie";
	
	/**
	 * Create a wrapper for the given EJB endpoint tie.
	 * 
	 * @param tie
	 */
	public EjbEndpointWrapper(EjbEndpointTie tie) {
		super();

		String transportName = "http";

		// the tie url is split at its second '/' into context path and servlet path
		String url = tie.getUrl();
		// The URL must contain a '/' after its first character, or indexOf gives -1 and substring
		// throws; for example "/ctx/svc" gives context path "/ctx" and servlet path "/svc".
		int contextIndex = url.indexOf("/",1);
		contextPath = url.substring(0,contextIndex);
		servletPath = url.substring(contextIndex);

		archiveUri = tie.getBeanPair().getModulePair().getArchiveUri();

    	delegate 
			= new WebservicesServletDelegate(tie, archiveUri, transportName, this);
	}
	
	public String getName() {
		return "ejb-endpoint-wrapper";
	}
	
	public String getClassName(){
		EjbEndpointTie tie = (EjbEndpointTie) delegate.getTie();
		return tie.getBeanPair().getBeanClassName();
	}

	public boolean isResourceServlet() {
		return false;
	}

	public void execute(HttpServletRequestImpl request,
			HttpServletResponseImpl response) throws ServletException,
			IOException {
		
		request.setContextPath(contextPath);
		request.setServletPath(servletPath);
		// Only GET and POST reach the delegate; any other method returns without writing a
		// response.
		if (request.getMethod().equals("GET")) {
			delegate.doGet(request, response);
		} else if (request.getMethod().equals("POST")) {
			delegate.doPost(request, response);
		}
	}

	public void executeServlet(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
	}

	public ServletManager getServletManager() {
		return null;
	}

	public void invoke(AxisEngine engine, EndpointTie genericTie, MessageContext msgContext) throws Exception {
		EjbEndpointTie tie = (EjbEndpointTie) genericTie;

		// ejb endpoint tie
		SOAPService service = engine.getConfig().getService(new QName("", tie.getServiceName()));
		msgContext.setService(service);

		msgContext.setProperty(EJB_ENDPOINT_TIE, tie);

		// invoke
		engine.invoke(msgContext);
	}
}
