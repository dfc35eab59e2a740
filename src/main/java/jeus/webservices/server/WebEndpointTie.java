package jeus.webservices.server;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * This class represent a endpoint for one Web Service Component which one 
 * tmax axis server container can have.
 */
public abstract class WebEndpointTie extends EndpointTie {
	private ServletContext servletContext;

	/**
	 * @param servletContext
	 */
	public WebEndpointTie(ServletContext servletContext) {
		super();
		this.servletContext = servletContext;
	}

	/**
	 * The servlet context goes into the Axis engine environment under "servletContext".
	 */
	protected void fillEnvironment(Map environment){
		environment.put("servletContext", servletContext);
	}
	
	public ServletContext getServletContext(){
		return servletContext;
	}
	
	/**
	 * Read from the servlet context attribute "jeus.ws.service.page.info"; null when it is unset.
	 */
	public String getServiceInfoPage() {
		return (String)servletContext.getAttribute("jeus.ws.service.page.info");
	}

	abstract protected void initOperations();
	abstract protected void initTypeMappings();
}
