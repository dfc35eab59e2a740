package jeus.sessionmanager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTTP request and its response.
 */
public interface WebInvocation extends Invocation {
    HttpServletRequest getHttpServletRequest();

    HttpServletResponse getHttpServletResponse();
}
