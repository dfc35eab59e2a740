package jeus.servlet.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stands in for a servlet that is being destroyed or could not be loaded: every request fails
 * with an UnavailableException, which the container answers with its error status.
 */
public class UnavailableServlet extends HttpServlet {
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		throw new UnavailableException(request.getRequestURI() + " is unavailable");
	}
}
