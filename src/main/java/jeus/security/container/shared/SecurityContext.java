package jeus.security.container.shared;

import java.util.HashMap;
import java.util.Map;

/**
 * What the containers know about the current call for its security checks: the policy id of the
 * application, the caller subject and principal, the servlet request or the EJB and its
 * arguments, by name (the JACC policy context keys for the last ones).
 */
public class SecurityContext {
    private final Map values = new HashMap();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
