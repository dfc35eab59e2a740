package jeus.servlet.engine;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface ExecutionWrapper
{
	/**
	 * These are the standard attribute names that the servlet API reserves for a request during an
	 * include.
	 */
	public static final String INCLUDE_REQUEST_URI_ATTR = "javax.servlet.include.request_uri";
	public static final String INCLUDE_CONTEXT_PATH_ATTR = "javax.servlet.include.context_path";
	
	/**
	 * Returns the servlet or jsp name.
	 */
	public String getName();

	/**
	 * Returns the servlet or jsp classname.
	 */
	public String getClassName();
	
	/**
	 * Returns true if it is a resource servlet
	 */
	public boolean isResourceServlet();
	
	/**
	 * This is the entry point for the container's own request and response types. executeServlet
	 * takes the plain servlet API types instead.
	 */
	public void execute(HttpServletRequestImpl req, HttpServletResponseImpl res) throws ServletException, IOException;
	
	/**
	 * Executes servlet service logics
	 * @param request ServletRequest
	 * @param response ServletResponse.
	 * @exception ServletException 
	 * @exception IOException
	 */
	public void executeServlet(ServletRequest request, ServletResponse response) throws ServletException, IOException;
	
	/**
	 * Returns the ServletManager.
	 * @return the servlet manager.
	 */
	public ServletManager getServletManager();
}
