/*
 * Turns away each request with a 503 error whose message is the request URI plus " is suspended".
 */
package jeus.servlet.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the requests of a suspended servlet or context: 503 Service Unavailable.
 */
public class SuspendServlet extends HttpServlet {
	/**
	 * Overriding service rather than doGet or doPost makes the refusal cover every HTTP method.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// sendError commits the response, so nothing may be written to it afterwards.
		response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, request.getRequestURI() + " is suspended");
	}
}
