/*
 * Base for servlets served over raw TCP. The generic service call is downcast to the TCP request
 * and response types and handed to the abstract typed method, so any other request type fails with
 * ClassCastException.
 */
package jeus.servlet.tcp;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public abstract class TCPServlet extends GenericServlet
{
	public void service(ServletRequest request, ServletResponse response)
        throws ServletException, IOException {

        service((TCPServletRequest)request, (TCPServletResponse) response);
    }

    public abstract void service(TCPServletRequest request, TCPServletResponse response)
		throws ServletException, IOException;
}
