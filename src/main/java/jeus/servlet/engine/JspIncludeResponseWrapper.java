/*
 * Lets output reach the wrapped response only through its writer. Calls for the output stream
 * always fail with IllegalStateException.
 */
package jeus.servlet.engine;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper that allows output only through getWriter().
 */

public class JspIncludeResponseWrapper extends HttpServletResponseWrapper {

  public JspIncludeResponseWrapper(ServletResponse response) {
    // A response that is not an HttpServletResponse fails here with ClassCastException.
    super((HttpServletResponse)response);
  }

  public PrintWriter getWriter() throws IOException {
    ServletResponse response = getResponse();
    if (null == response) {
      return null;
    } else {
      return response.getWriter();
    }
  }

  public ServletOutputStream getOutputStream() throws IOException {
    throw new IllegalStateException();
  }
}
