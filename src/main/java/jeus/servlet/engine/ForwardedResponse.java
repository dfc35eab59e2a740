/*
 * Ends a forward by flushing the buffered output inside the original response's
 * beginForwardFlush/endForwardFlush bracket, then closing both the writer and the output stream.
 * The constructor flags the original response when the request carries a JSP exception.
 */
package jeus.servlet.engine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class ForwardedResponse extends DispatchedResponse
{
	ForwardedResponse(HttpServletResponse res, HttpServletRequest req) throws ServletException
	{
		super(res);
		
		if (req.getAttribute("javax.servlet.jsp.jspException") != null)
			orgres.setJspErrorPageForwarded();
			
	}

	HttpServletResponse getResponse()
	{
		return res;
	}

	/**
	 * Each step swallows its own exception, so a failed flush or close does not stop the later
	 * closes.
	 */
	void closeResponse()
	{
		try
		{
			if (orgres != null)
				orgres.beginForwardFlush();

			res.flushBuffer();
		} catch (IOException ie)
		{}
		finally
		{
			if (orgres != null)
				orgres.endForwardFlush();

		}

		try
		{
			PrintWriter pw = res.getWriter();
			pw.close();
		} catch (Exception e)
		{}

		try
		{
			OutputStream os = res.getOutputStream();
			os.close();
		} catch (Exception e)
		{}
	}
}
