/*
 * Decides whether a request's URI and method are protected by looking the URI up in a table. It
 * tries the exact path first, then wildcard patterns from the longest prefix up to the root, and
 * returns null when nothing matches.
 */
package jeus.servlet.engine;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

class SecurityChecker {
    private HashMap table = null;

    SecurityChecker() {
        table = new HashMap();
    }

    String isProtected(HttpServletRequest request) {
        WebResource res = null;
        String path =  request.getRequestURI();
        String method = request.getMethod();
        if (path == null) return null;
        String s = path;
        String suffix = null;
        int i = 0;

        res = (WebResource)table.get(s);
        if (res != null) return res.isMethodProtected(method);

        while (true) {
            suffix = s.endsWith("/")? "*" : "/*";
            res = (WebResource)table.get(s + suffix);

            if (res != null) {
                return res.isMethodProtected(method);
            } else {
                i = s.lastIndexOf("/");
                if (i > 0) s = s.substring(0, i);
                else if (i == 0 && s.length() > 1) s = "/";
                else break;
            }
        }

        if (i == 0) return null;

        return null;
    }

    private WebResource getExtenstionMatch(String path) {
        return null;
    }

    private class WebResource {
        String isMethodProtected(String method) {
            return null;
        }
    }
}
