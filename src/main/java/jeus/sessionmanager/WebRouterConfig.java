package jeus.sessionmanager;

import javax.servlet.http.HttpServletRequest;

/**
 * The session cookie settings of a request's web context, which a router needs to rewrite the
 * session cookie.
 */
public interface WebRouterConfig extends RouterConfig {
    String getSessionCookieName(HttpServletRequest request);

    String getSessionUrlParamName(HttpServletRequest request);

    String getSessionCookiePath(HttpServletRequest request);

    String getSessionCookieDomain(HttpServletRequest request);

    int getSessionCookieVersion(HttpServletRequest request);

    int getSessionCookieMaxAge(HttpServletRequest request);

    boolean isSessionCookieSecure(HttpServletRequest request);

    boolean isSessionCookieHttpOnly(HttpServletRequest request);
}
