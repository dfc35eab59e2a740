package jeus.servlet.engine;

import jeus.servlet.engine.io.ApacheOutputStream;

/**
 * A worker of the Apache listener. Each connection from the web server's JServ module carries
 * one request in the Apache protocol (read by ApacheServletRequest); the response goes back
 * through an ApacheOutputStream, which closes the connection when the response is done. The
 * request loop is the one of the HTTP workers.
 */
public class ApacheRequestProcessor extends HttpRequestProcessor {

	public ApacheRequestProcessor(ThreadPoolManager manager, ContextGroup ctxGroup) {
		super(manager, ctxGroup);
		request = new ApacheServletRequest(ctxGroup, manager);
		ApacheOutputStream servlet_out = new ApacheOutputStream(null, manager.getOutputBufferSize());
		response = new HttpServletResponseImpl(ctxGroup, servlet_out);
		request.setResponse(response);
		response.setRequest(request);
		servlet_out.setRequestAndResponse(request, response);
	}
}
