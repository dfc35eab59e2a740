/*
 * Keeps sessions only in memory, mapping each id to a UserSession that holds one HttpSessionPerCtx
 * per Context, so contexts of a group share an id but each has its own session. createSession
 * reuses the UserSession of a known id or makes one under a generated id. accessed and
 * isValidSession check one context's session and drop the UserSession once no context session
 * remains. Most changes to the table and the walks over it synchronize on the sessions table, and
 * destroy invalidates every UserSession.
 */
package jeus.servlet.session2;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.util.SecureSessionIdGenerator;

/*
 * This is the pure local session management class
 */
public class SessionContainerPerCtx extends SessionContainer {

    public SessionContainerPerCtx(ContextGroup cg, int intval) {
        super(cg, intval);
    }

    public void destroy() {
        /* invalidate local sessions */
        synchronized (sessions) {
            Enumeration sessionEnum = sessions.elements();
            while (sessionEnum.hasMoreElements()) {
                UserSession ses =
                        (UserSession) sessionEnum.nextElement();
                try {
                    // An already-invalidated session throws IllegalStateException, which is
                    // ignored so the others are still invalidated.
                    ses.invalidate();
                } catch (IllegalStateException ise) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Returns null for an unknown id or when this context has no session, because getHttpSession
     * is called with false and creates nothing. On a valid access the UserSession is refreshed as
     * well. An expired context session is removed, and the UserSession goes too once it is empty.
     */
    public HttpSessionBase accessed(Context ctx, String idorg) {
        String id = getJsessionid(idorg);
        UserSession uSession = (UserSession) sessions.get(id);
        if (uSession == null) {
            return null;
        }

        HttpSessionPerCtx httpSess =
                uSession.getHttpSession(ctx, false);
        if (httpSess == null) {
            return null;
        }

        boolean valid = httpSess.accessed();
        if (valid) {
            uSession.accessed();
        } else {
            uSession.removeHttpSession(ctx);
            httpSess = null;
            // The emptiness check and the removal run under one lock, so createSession cannot
            // attach a context session in between.
            synchronized (sessions) {
                if (uSession.isEmpty()) {
                    sessions.remove(id);
                }
            }
        }
        return httpSess;
    }

    /**
     * Null gives false. An expired session is removed from its UserSession, found by the session's
     * internal id, when it still has a context. The UserSession is dropped once empty.
     */
    public boolean isValidSession(HttpSession session) {
        if (session == null) {
            return false;
        }

        boolean valid = ((HttpSessionBase) session).accessed();
        if (!valid) {
            UserSession uSession =
                    (UserSession) sessions.get(((HttpSessionBase) session).getInternalId());
            if (uSession != null) {
                /* Session may have been cleared */
                Context ctx = ((HttpSessionBase) session).getContext();
                if (ctx != null) {
                    uSession.removeHttpSession(ctx);
                }
                if (uSession.isEmpty()) {
                    sessions.remove(((HttpSessionBase) session).getInternalId());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * An unknown caller id is discarded, so for example an absent "X" yields a new UserSession
     * under a generated id rather than "X". getHttpSession with true then returns or creates this
     * context's session. The whole step runs under the lock so two callers cannot create
     * duplicates.
     */
    public HttpSessionBase createSession(Context ctx, String id) {
        synchronized (sessions) {
            UserSession session = null;
            if (id != null) {
                session = (UserSession) sessions.get(id);
                if (session == null) {
                    id = null;
                }
            }

            if (id == null) {
                String sessionId = SecureSessionIdGenerator.generateId();
                session = new UserSession(sessionId, this);
                sessions.put(sessionId, session);
            }

            return session.getHttpSession(ctx, true);
        }
    }

    /**
     * The id is used as given, without the getJsessionid stripping that accessed and removeSession
     * in the central container apply.
     */
    public HttpSession findSession(Context ctx, String id) {
        UserSession uSession = (UserSession) sessions.get(id);
        if (uSession == null) {
            return null;
        }
        return uSession.getHttpSession(ctx, false);
    }

    public void checkSessions() {
        synchronized (sessions) {
            Enumeration sessionEnum = sessions.elements();
            while (sessionEnum.hasMoreElements()) {
                UserSession session = (UserSession) sessionEnum.nextElement();
                // Each UserSession checks its own context sessions first, then validates itself.
                session.checkSessions(); // delegate check sessions
                session.validate();
            }
        }
    }

    /**
     * Invalidates the session, ignoring an IllegalStateException if it is already invalid, and
     * always removes its table entry under the same lock.
     */
    void removeSession(UserSession session) {
        String id = session.getId();
        synchronized (sessions) {
            try {
                session.invalidate();
            } catch (IllegalStateException ise) {
                /* ignore */
            }
            sessions.remove(id);
        }
    }

    /**
     * Removes only this context's session. The UserSession is removed from the table and
     * invalidated only when no context session remains.
     */
    public void removeSession(Context context, String id) {
        synchronized (sessions) {
            UserSession userSession = (UserSession) sessions.get(id);
            userSession.removeHttpSession(context);
            if (userSession.isEmpty()) {
                sessions.remove(id);
                try {
                    userSession.invalidate();
                } catch (IllegalStateException ise) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Only the given context's attributes are backed up, and only its sessions are removed, without
     * invalidating them; other contexts keep theirs.
     */
    public void backupLocalSessions(Context context, boolean removeSession) {
        /* Backup attributes of the given context's sessions,
         * and remove them if requested */
        synchronized (sessions) {
            Enumeration sessionEnum = sessions.elements();
            while (sessionEnum.hasMoreElements()) {
                UserSession session =
                        (UserSession) sessionEnum.nextElement();
                HttpSessionPerCtx httpSession =
                        session.getHttpSession(context, false);
                if (httpSession != null) {
                    httpSession.backupAttributes(context);
                    if (removeSession) {
                        session.removeHttpSession(context);
                        if (session.isEmpty()) {
                            // Removal happens during the enumeration, which Hashtable's
                            // non-fail-fast enumeration tolerates.
                            sessions.remove(session.getId());
                        }
                    }
                }
            }
        }
    }
}
