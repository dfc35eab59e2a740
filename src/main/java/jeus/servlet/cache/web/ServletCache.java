package jeus.servlet.cache.web;

import java.util.HashMap;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The cached page fragments of one session, kept under their keys. The cache is emptied when it
 * leaves the session, so nothing outlives the session that made it.
 */
public class ServletCache implements HttpSessionBindingListener {
    private final HashMap entries = new HashMap();

    public void valueBound(HttpSessionBindingEvent event) {
    }

    public synchronized void valueUnbound(HttpSessionBindingEvent event) {
        entries.clear();
    }
}
