/*
 * Base for Tmax servlets. The generic service call is downcast to the Tmax request and response
 * types and handed to the abstract typed method, so any other request type fails with
 * ClassCastException.
 */
package jeus.servlet.tcp;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public abstract class TmaxServlet extends GenericServlet
{
	public void service(ServletRequest request, ServletResponse response)
        throws ServletException, IOException {

        service((TmaxServletRequest)request, (TmaxServletResponse) response);
    }

    public abstract void service(TmaxServletRequest request, TmaxServletResponse response)
		throws ServletException, IOException;

}
