/*
 * Routes admin requests by the "object" and "execution" request attributes, which are read after
 * ServletUtil.setAttributes runs. Operator actions go through SetupManager, and form requests
 * forward to JSPs under admin/. On the first request of a session, operators are loaded from the
 * registry properties into the session attribute "operators". SetupManager then edits that same
 * Vector in place. A request without a session goes to login.jsp.
 */
package jeus.webservices.uddi.client.admin;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.webservices.uddi.client.util.ServletUtil;
import jeus.webservices.uddi.client.util.View;

public class SetupManagerServlet extends HttpServlet
{
	private String object;
	private String execution;

	public void destroy()
	{
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		// GET requests take the same path as POST.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		ServletUtil.setAttributes(request);
		String execution = (String) request.getAttribute("execution");
		String object = (String) request.getAttribute("object");

		response.setContentType("text/html");
		
		if(ServletUtil.hasSession(request))
		{
			HttpSession session = request.getSession();
			
			// Loaded only once per session. Later changes happen on this Vector itself, so it
			// never needs reloading.
			if( session.getAttribute("operators") == null )
			{
				Vector operators = getRegistryOperators();
				session.setAttribute("operators", operators);
			}
		
			SetupManager sum = new SetupManager(request, response);
	
			String ADMIN_PATH = "admin/";
			
			try
			{
				// A null object, or a null execution inside a branch, causes a
				// NullPointerException here. The catch block below turns it into a
				// ServletException.
				if (object.equals("operator"))
				{
					if (execution.equals("add"))
					{
						request.getRequestDispatcher(sum.AddOperator()).forward(
								request, response);
					}
					else if (execution.equals("edit"))
					{
						request.getRequestDispatcher(sum.EditOperator())
								.forward(request, response);
					}
					else if (execution.equals("delete"))
					{
						request.getRequestDispatcher(sum.DeleteOperator())
								.forward(request, response);
					}
					else
					{
						// Any unrecognised execution falls back to the setup page.
						request.getRequestDispatcher(ADMIN_PATH + "setup.jsp")
								.forward(request, response);
					}
				}
				else if (object.equals("operatorForm"))
				{
					if (execution.equals("add"))
					{
						request.getRequestDispatcher(ADMIN_PATH + "addOperatorForm.jsp")
								.forward(request, response);
					}
					else if (execution.equals("edit"))
					{
						request.getRequestDispatcher(ADMIN_PATH + "editOperatorForm.jsp")
								.forward(request, response);
					}
					else
					{
						request.getRequestDispatcher(ADMIN_PATH + "setup.jsp")
								.forward(request, response);
					}
				}
				else
				{
					request.getRequestDispatcher(ADMIN_PATH + "setup.jsp")
							.forward(request, response);
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
				throw new ServletException(e);
			}
			
		}
		else
		{
			// getSession() creates a session when none exists, so invalidate always has one to act
			// on.
			request.getSession().invalidate();
			request.getRequestDispatcher("login.jsp").forward(request, response);
		}
		
	}
	
	public void init() throws ServletException
	{
	}

	/**
	 * Reads registry.0, registry.1, and so on, stopping at the first missing index. If only
	 * registry.0 and registry.2 exist, one operator loads. Missing URL properties default to "".
	 */
	private Vector getRegistryOperators()
	{
		Properties registry = View.getRegistryURLProperties();
		Vector operators = new java.util.Vector();
		
		for (int i = 0; registry.getProperty("registry." + i) != null; i++)
		{
			String name = registry.getProperty("registry." + i);
			RegistryOperator operator = new RegistryOperator(name);

			operator.setInquiryURL(registry.getProperty(name +".inquiryURL", ""));
			operator.setPublishURL(registry.getProperty(name +".publishURL", ""));
			operators.add(operator);
		}
		
		return operators;
	}
	
}
