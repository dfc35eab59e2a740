/*
 * Tags session IDs with a dot and the Base64-encoded router name so that requests can stick to
 * this instance. The constructor computes the suffix once. strip removes the suffix for map
 * lookups, and augment adds or replaces it. reroute rewrites the session cookie when a
 * cookie-borne ID lacks this instance's suffix. Cookie rewriting needs init to have supplied a
 * WebRouterConfig; destroy clears that config again.
 */
package jeus.sessionmanager;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.security.util.Base64Coder;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session4;

/**
 * Session IDs are in the format of: id.suffix, where the suffix is the Base64-encoded router name.
 * When all Session IDs have the same last element separated with '.', its requests can be sent to the same instance.
 */
public class JkRouter implements Router {

    private static final JeusLogger logger = Constants.SESSION_LOGGER;


    /**
     * Holds either "" or the separator followed by the encoded name; augment and rerouteCookie
     * rely on that form when they test startsWith(separator).
     */
    private String suffix;

    //jk router name.
    private String rareSuffix;

    private RouterConfig config;

    public JkRouter() {
        this(null); //routername
    }

    public JkRouter(String routerName) {
        rareSuffix = routerName;
        // A null or empty router name leaves the suffix empty, which turns augment and cookie
        // rewriting into pass-throughs.
        if (routerName == null || routerName.isEmpty()) {
            setSuffix(null);
        } else {
            setSuffix(Base64Coder.encode(routerName));
        }
    }

    @Override
    public void init(RouterConfig config) {
        this.config = config;
    }

    @Override
    public void destroy() {
        config = null;
    }

    //id looks like sessionid.routename
    @Override
    public String strip(String id) {
        // strip cuts at the first dot, so "abc.xyz" gives "abc"; an ID with no dot comes back
        // unchanged.
        int i = id.indexOf(RouterConfig.separatorChar);
        if (i < 0) {
            return id;
        }
        return id.substring(0, i);
    }

    @Override
    public String augment(String id) {
        return augment(id, suffix);
    }

    //for JK stick session
    private String augment(String id, String suffix) {
        if (id == null) {
            return id;
        }

        // An empty suffix fails this test, so IDs pass through untouched when no router name was
        // given.
        if (!suffix.startsWith(RouterConfig.separator))
            //suffix is empty
            return id;

        // With suffix ".s1", "abc" becomes "abc.s1", "abc.s1" stays as it is, and "abc.w9" becomes
        // "abc.s1" because everything after the first dot is replaced.
        int i = id.indexOf(RouterConfig.separatorChar);
        if (i < 0) {
            return id + suffix;
        }
        //already stickid
        if (id.endsWith(suffix)) {
            return id;
        }
        // sessionid.JKW => sessionid.sk1
        return id.substring(0, i) + suffix;
    }

    @Override
    public boolean reroute(Invocation invocation) {
        if (!(invocation instanceof WebInvocation))
            return false;

        WebInvocation webInvocation = (WebInvocation) invocation;
        HttpServletRequest req = webInvocation.getHttpServletRequest();
        HttpServletResponse res = webInvocation.getHttpServletResponse();

        // The && chain short-circuits: the cookie is touched only when the requested ID lacks this
        // suffix and arrived in a cookie, and reroute is true only if the rewrite reports success.
        String id = req.getRequestedSessionId();
        //stick session check
        return !isRoutingIdMatched(id) && req.isRequestedSessionIdFromCookie()
                && rerouteCookie(req, res, id);
    }

    @Override
    public boolean isStickySession() {
        return true;
    }

    @Override
    public boolean isRoutingIdMatched(String id) {

        // With an empty suffix, endsWith("") holds for every non-null ID, so every ID counts as
        // matched and reroute returns false.
        return (id != null) && (id.endsWith(suffix));
    }

    private boolean rerouteCookie(HttpServletRequest req, HttpServletResponse res, String id) {
        return rerouteCookie(req, res, id, suffix);
    }

    //cookie session stick session
    private boolean rerouteCookie(HttpServletRequest req, HttpServletResponse res, String id, String suffix) {
        // The cookie settings come from WebRouterConfig; before init or after destroy, config is
        // null, so this check fails and nothing is rewritten.
        if (!(config instanceof WebRouterConfig))
            return false;

        WebRouterConfig webRouterConfig = (WebRouterConfig) config;
        if (!suffix.startsWith(RouterConfig.separator))
            return false;

        String newId = augment(id);
        // For the log, beforeSticky is the decoded text after the first dot of the old ID. It is
        // "NULL" when the ID has no dot, starts with a dot, or has nothing after the dot.
        if (logger.isLoggable(JeusMessage_Session4._49011_LEVEL)) {
            int pos = id.indexOf(RouterConfig.separatorChar);
            String beforeSticky;
            if (pos <= 0) {
                beforeSticky = "NULL";
            } else {
                beforeSticky = id.substring(pos + 1);
                if (beforeSticky == null || beforeSticky.isEmpty()) {
                    beforeSticky = "NULL";
                } else {
                    beforeSticky = Base64Coder.decode(beforeSticky);
                }
            }

            logger.log(JeusMessage_Session4._49011_LEVEL, JeusMessage_Session4._49011,
                    new Object[]{id, newId, beforeSticky, rareSuffix});
        }

        Cookie[] cookies = req.getCookies();

        // The session cookie is matched by name, ignoring case, and must hold exactly the
        // requested ID; its attributes are reset from the config before the new ID is added to the
        // response.
        for (Cookie cookie : cookies) {
            if (cookie.getName().equalsIgnoreCase(webRouterConfig.getSessionCookieName(req))) {
                if (cookie.getValue().equals(id)) {
                    String path = webRouterConfig.getSessionCookiePath(req);

                    if (path != null && path.length() > 0)
                        cookie.setPath(path);

                    String domain = webRouterConfig.getSessionCookieDomain(req);

                    if (domain != null && domain.length() > 0)
                        cookie.setDomain(domain);

                    cookie.setVersion(webRouterConfig.getSessionCookieVersion(req));
                    cookie.setMaxAge(webRouterConfig.getSessionCookieMaxAge(req));
                    cookie.setSecure(webRouterConfig.isSessionCookieSecure(req));
                    setHttpOnly(cookie, webRouterConfig.isSessionCookieHttpOnly(req));
                    cookie.setValue(newId);
                    res.addCookie(cookie);
                }
            }
        }

        // Reports success once the config and suffix checks pass, even if no cookie matched.
        return true;
    }

    /**
     * Cookie.setHttpOnly is Servlet 3.0; with the 2.5 Cookie class the flag cannot be set.
     */
    static void setHttpOnly(Cookie cookie, boolean httpOnly) {
        try {
            // The method is looked up reflectively on each call; any exception is swallowed, so
            // the flag simply stays unset.
            Cookie.class.getMethod("setHttpOnly", boolean.class).invoke(cookie, Boolean.valueOf(httpOnly));
        } catch (Exception e) {
            // not supported by this Servlet API
        }
    }

    /**
     * Takes the already-encoded name; setSuffix("") yields a bare "." suffix, which the
     * constructor avoids by passing null.
     */
    public void setSuffix(String routerName) {
        if (routerName == null)
            this.suffix = "";
        else
            this.suffix = RouterConfig.separator + routerName;
    }
}
