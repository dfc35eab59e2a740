/*
 * Handles the HTTP side of one endpoint tie. doGet answers a "?wsdl" query by having the tie's
 * Axis engine generate the WSDL, and otherwise forwards to the tie's service info page or writes a
 * plain HTML list of the operations. doPost wraps the request body in an Axis Message, runs it
 * through the EngineWrapper and writes back the reply or a SOAP fault. Both paths build a fresh
 * MessageContext per request in createMessageContext, and a null tie makes both answer 404. Only
 * the first constructor sets the servlet context and only the second the archive URI, so code
 * reading either must allow for null.
 */
package jeus.webservices.server.http;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.transport.http.ServletEndpointContextImpl;
import org.apache.axis.utils.XMLUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

import jeus.management.j2ee.webservices.Metrics;
import jeus.util.logging.JeusLogger;
import jeus.webservices.server.EndpointTie;
import jeus.webservices.server.EngineWrapper;

/**
 * Does the HTTP work of a web service endpoint for WebservicesServlet (web endpoints) and
 * EjbEndpointWrapper (EJB endpoints): a POST carries a SOAP request through the tie's Axis
 * engine, a GET with "?wsdl" returns the service's WSDL and any other GET the service info page.
 */
public class WebservicesServletDelegate {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

	/**
	 * Set only by the constructors; per-request state goes into a new MessageContext on each call
	 * rather than into fields.
	 */
	private EndpointTie tie;
	private ServletContext servletContext;
	private String archiveUri;
	private String transportName;
	private EngineWrapper engineWrapper;

	public WebservicesServletDelegate(EndpointTie tie, ServletContext servletContext,
			String transportName, EngineWrapper engineWrapper) {
		this.tie = tie;
		this.servletContext = servletContext;
		this.transportName = transportName;
		this.engineWrapper = engineWrapper;
	}

	public WebservicesServletDelegate(EndpointTie tie, String archiveUri,
			String transportName, EngineWrapper engineWrapper) {
		this.tie = tie;
		this.archiveUri = archiveUri;
		this.transportName = transportName;
		this.engineWrapper = engineWrapper;
	}

	public EndpointTie getTie() {
		return tie;
	}

	public String getArchiveUri() {
		return archiveUri;
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		if (tie == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "no web service endpoint at " + req.getRequestURI());
			return;
		}
		String query = req.getQueryString();
		// Only a query of exactly "wsdl", in any case, selects the WSDL; "wsdl&x=1" falls through
		// to the info page.
		if (query != null && query.equalsIgnoreCase("wsdl")) {
			processWsdlRequest(req, res);
			return;
		}

		String page = tie.getServiceInfoPage();
		// Forwarding needs the servlet context, so a delegate built with the archive constructor
		// writes the plain page, as does one whose page has no dispatcher.
		if (page != null && servletContext != null) {
			RequestDispatcher dispatcher = servletContext.getRequestDispatcher(page);
			if (dispatcher != null) {
				dispatcher.forward(req, res);
				return;
			}
		}

		// a plain page naming the service and its operations
		res.setContentType("text/html; charset=utf-8");
		PrintWriter writer = res.getWriter();
		writer.println("<html><head><title>" + tie.getServiceName() + "</title></head><body>");
		writer.println("<h2>" + tie.getServiceName() + "</h2>");
		// The URL is XML-escaped because it is echoed into both an href attribute and the link
		// text.
		String wsdlUrl = XMLUtils.xmlEncodeString(req.getRequestURL() + "?wsdl");
		writer.println("<p>This is a JAX-RPC web service endpoint. Its WSDL is at <a href=\""
				+ wsdlUrl + "\">" + wsdlUrl + "</a>.</p><ul>");
		OperationDesc[] operations = tie.getOperations();
		// A null operations array yields an empty list.
		for (int i = 0; operations != null && i < operations.length; i++) {
			writer.println("<li>" + operations[i].getName() + "</li>");
		}
		writer.println("</ul></body></html>");
		writer.flush();
	}

	private void processWsdlRequest(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		AxisEngine engine = tie.getEngine();
		MessageContext msgContext = createMessageContext(engine, req, res);
		try {
			// generateWSDL leaves the document in the "WSDL" property of the message context; a
			// missing document is answered with 404, while an AxisFault becomes a 500 carrying the
			// fault string.
			engine.generateWSDL(msgContext);
			Document doc = (Document) msgContext.getProperty("WSDL");
			if (doc == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, "no WSDL for the service " + tie.getServiceName());
				return;
			}
			res.setContentType("text/xml; charset=utf-8");
			OutputStream out = res.getOutputStream();
			XMLUtils.DocumentToStream(doc, out);
			out.flush();
		} catch (AxisFault fault) {
			logger.log(java.util.logging.Level.FINE, "WSDL generation failed", fault);
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, fault.getFaultString());
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		if (tie == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "no web service endpoint at " + req.getRequestURI());
			return;
		}
		AxisEngine engine = tie.getEngine();
		MessageContext msgContext = createMessageContext(engine, req, res);
		// Metrics are optional. The request is counted before the body is parsed, so a request
		// whose parsing throws is counted and then recorded as failed.
		Metrics metrics = tie.getMetrics();
		if (metrics != null) {
			metrics.incrementNumberOfRequests();
		}

		Message responseMsg;
		int status = HttpServletResponse.SC_OK;
		try {
			// The content type and content location headers are passed so Axis can parse a MIME
			// multipart body as well as a bare envelope.
			Message requestMsg = new Message(req.getInputStream(), false,
					req.getHeader(HTTPConstants.HEADER_CONTENT_TYPE),
					req.getHeader(HTTPConstants.HEADER_CONTENT_LOCATION));
			msgContext.setRequestMessage(requestMsg);

			String soapAction = req.getHeader(HTTPConstants.HEADER_SOAP_ACTION);
			if (soapAction != null) {
				// the header value is usually quoted
				if (soapAction.length() >= 2 && soapAction.startsWith("\"") && soapAction.endsWith("\"")) {
					// For "\"urn:echo#op\"" this gives urn:echo#op; the length check stops a
					// single '"' from reaching substring(1, 0), which would throw.
					soapAction = soapAction.substring(1, soapAction.length() - 1);
				}
				msgContext.setUseSOAPAction(true);
				msgContext.setSOAPActionURI(soapAction);
			}
			// The target service is always the tie's service name, whatever the SOAPAction says.
			msgContext.setTargetService(tie.getServiceName());

			if (metrics != null && metrics.isMonitoring()) {
				metrics.saveCurrentInboundMessage(requestMsg.getSOAPPartAsString());
			}

			// The EngineWrapper decides how the engine runs for this tie; the engine leaves its
			// reply in the message context.
			engineWrapper.invoke(engine, tie, msgContext);

			responseMsg = msgContext.getResponseMessage();
			if (metrics != null) {
				metrics.incrementNumberOfSuccessfulRequests();
			}
		} catch (Exception e) {
			// Every failure becomes an AxisFault. A reply the engine already built is kept only
			// when the failure was itself an AxisFault; otherwise, or when there is none, a new
			// fault message replaces it, and the status becomes 500.
			AxisFault fault = AxisFault.makeFault(e);
			logger.log(java.util.logging.Level.FINE, "web service invocation failed", fault);
			responseMsg = msgContext.getResponseMessage();
			if (responseMsg == null || !(e instanceof AxisFault)) {
				responseMsg = new Message(fault);
			}
			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			if (metrics != null) {
				metrics.incrementNumberOfFailedRequests();
			}
		}

		// The catch never leaves responseMsg null, so a null here only follows success and is
		// answered with 202 and no body.
		if (responseMsg == null) {
			// one-way operation
			res.setStatus(HttpServletResponse.SC_ACCEPTED);
			return;
		}
		if (metrics != null && metrics.isMonitoring()) {
			metrics.saveCurrentOutboundMessage(responseMsg.getSOAPPartAsString());
		}
		res.setStatus(status);
		// The content type follows the SOAP version recorded in the message context, so SOAP 1.1
		// and 1.2 replies get their own media types.
		res.setContentType(responseMsg.getContentType(msgContext.getSOAPConstants()));
		try {
			OutputStream out = res.getOutputStream();
			responseMsg.writeTo(out);
			out.flush();
		} catch (javax.xml.soap.SOAPException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * A message context for one request, holding what the Axis handlers and providers read
	 * through HTTPConstants and Constants.
	 */
	private MessageContext createMessageContext(AxisEngine engine, HttpServletRequest req,
			HttpServletResponse res) {
		MessageContext msgContext = new MessageContext(engine);
		msgContext.setTransportName(transportName);
		// Axis loads service classes through the loader of the tie's class rather than the
		// thread's.
		msgContext.setClassLoader(tie.getClass().getClassLoader());
		// The servlet and a ServletEndpointContext are supplied only when the EngineWrapper is an
		// HttpServlet.
		if (engineWrapper instanceof HttpServlet) {
			msgContext.setProperty(HTTPConstants.MC_HTTP_SERVLET, engineWrapper);
			msgContext.setProperty(Constants.MC_SERVLET_ENDPOINT_CONTEXT, new ServletEndpointContextImpl());
		}
		msgContext.setProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST, req);
		msgContext.setProperty(HTTPConstants.MC_HTTP_SERVLETRESPONSE, res);
		// Real paths are available only with a servlet context, so a delegate built from an
		// archive URI sets neither property.
		if (servletContext != null) {
			msgContext.setProperty(HTTPConstants.MC_HTTP_SERVLETLOCATION, servletContext.getRealPath("/WEB-INF"));
			msgContext.setProperty(Constants.MC_HOME_DIR, servletContext.getRealPath("/"));
		}
		msgContext.setProperty(HTTPConstants.MC_HTTP_SERVLETPATHINFO, req.getPathInfo());
		msgContext.setProperty(MessageContext.TRANS_URL, req.getRequestURL().toString());
		msgContext.setProperty(Constants.MC_REMOTE_ADDR, req.getRemoteAddr());
		// EndpointURLMapper picks the service by this path
		msgContext.setProperty("path", req.getRequestURI());
		return msgContext;
	}
}
