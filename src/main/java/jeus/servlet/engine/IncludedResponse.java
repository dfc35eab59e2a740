/*
 * Keeps a chain of included responses on the original response. getResponse remembers the response
 * currently registered and registers this one. restore reinstates the remembered one, so nested
 * includes unwind in reverse order.
 */
package jeus.servlet.engine;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/** 
 * This class Represents included response used in RequestDispatcher 
 */

final class IncludedResponse extends DispatchedResponse {

  private IncludedResponse previous = null;

  IncludedResponse(HttpServletResponse res) throws ServletException, IOException
  {
    super(res);
  }

  HttpServletResponse getResponse()
  {
    previous = orgres.getIncludedResponse();
    orgres.setIncludedResponse(this);

    return this.res;
  }

  void restore()
  {
    orgres.setIncludedResponse(previous);
  }
}
