/*
 * Keeps one UserSession per session id in the inherited table, and each UserSession holds a
 * separate HttpSessionPerCtx per Context, so one id can carry a different HttpSession in each web
 * context. A UserSession leaves the table once its last per-context session is removed. Most
 * methods that change the table hold its lock, so emptiness checks and removals do not interleave
 * with createSession.
 */
package jeus.servlet.session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.util.SecureIdGenerator;

public class SessionContainerPerCtx extends SessionContainer {

    public SessionContainerPerCtx(ContextGroup cg, int intval) {
        super(cg, intval);
    }

    public void destroy() {
        synchronized (sessions) {
            // invalidate all local sessions
            Enumeration enumeration = sessions.elements();
            while (enumeration.hasMoreElements()) {
                UserSession ses = (UserSession) enumeration.nextElement();
                try {
                    ses.invalidate();
                } catch (IllegalStateException ise) {}
            }
        }
    }

    /**
     * Returns null when the id or this context's session is unknown. A valid context session also
     * marks its UserSession accessed. An invalid one is removed from its UserSession, and the id
     * leaves the table only if nothing else remains.
     */
    public HttpSession accessed(Context ctx, String idorg) {
        String id = getJsessionid(idorg);
        boolean valid;
        HttpSessionPerCtx httpSess;

        UserSession uSession = (UserSession)sessions.get(id);
        if (uSession == null) {
            return null;
        }

        httpSess = uSession.getHttpSession(ctx, false);
        if (httpSess == null) {
            return null;
        }

        valid = httpSess.accessed();
        if (valid) {
        	uSession.accessed();
            return httpSess;
        } else {
            uSession.removeHttpSession(ctx);
            httpSess = null;

            // The emptiness check and the removal share the lock with createSession, so a context
            // session cannot be added between them and then be lost.
            synchronized (sessions) {
                if (uSession.isEmpty())
                    sessions.remove(id);
            }
            return null;
        }
    }
    
    /**
     * Null counts as invalid. A session that fails validate is removed from its UserSession for
     * its own context, and the UserSession is dropped when left empty. Unlike accessed, this
     * cleanup does not take the table lock.
     */
    public boolean isValidSession(HttpSession session) {
        if (session == null)
            return false;

        boolean valid = ((HttpSessionBase)session).validate();
        if (!valid) {
            UserSession uSession = (UserSession)
                sessions.get(((HttpSessionBase)session).getInternalId());

            if (uSession != null) {
                Context ctx = ((HttpSessionBase)session).getContext();
                if (ctx != null) uSession.removeHttpSession(ctx);

                if (uSession.isEmpty())
                    sessions.remove(((HttpSessionBase)session).getInternalId());
            }
            return false;
        }

        return true;
    }

    /**
     * cookieName is not used; the call goes to the three-argument form.
     */
    public HttpSession createSession(Context ctx, String id, String clientInfo, String cookieName) {
        return createSession(ctx, id, clientInfo);
    }
    
    /**
     * An id with no UserSession is treated as absent, and a new generated id is used instead. An
     * existing UserSession gets this context's session, created if missing by the true flag.
     */
    public HttpSession createSession(Context ctx, String id, String clientInfo) {
        synchronized (sessions) {
            UserSession session = null;
            if (id != null) {
                session = (UserSession)sessions.get(id);
                if (session == null) {
                    // id is not valid
                    id = null;
                }
            }

            if (id == null) {
                // create totally new session
                String sessionId = SecureIdGenerator.generateId(clientInfo);
                session = new UserSession(sessionId, this);
                sessions.put(sessionId, session);
            }

            return session.getHttpSession(ctx, true);
        }
    }

    /**
     * find session by id
     * we don't care about the context
     * check context by caller
     */
    public HttpSession findSession(Context ctx, String id) {

        UserSession uSession = (UserSession)sessions.get(id);
        if (uSession == null) {
            // not exist
            return null;
        } else {
            return uSession.getHttpSession(ctx, false);
        }
    }

    /**
     * Under the table lock, each UserSession checks its context sessions first and then validates
     * itself.
     */
    public void checkSessions() {
        synchronized (sessions) {
            Enumeration enumeration = sessions.elements();

            UserSession session;
    
            while (enumeration.hasMoreElements()) {
                session = (UserSession) enumeration.nextElement();
                session.checkSessions();

                // is user session still valid?
                session.validate();
            }
        }
    }

    /**
     * remove Session
     */
    // for empty user session removal
    void removeSession(UserSession session) {
        String id = session.getId();

        synchronized (sessions) {
            try {
                session.invalidate();
            } catch (IllegalStateException ise) {}

            sessions.remove(id);
        }
    }


    /**
     * Removes only the given context's session. The UserSession leaves the table and is
     * invalidated only once no context session is left.
     */
    public void removeSession(Context context, String id) {
        synchronized (sessions) {
            UserSession userSession = (UserSession)sessions.get(id);
            if (userSession == null) {
                return;
            }

            // remove from the current context
            // and invalidate
            userSession.removeHttpSession(context);

            if (userSession.isEmpty()) {
                sessions.remove(id);

                try {
                    userSession.invalidate();
                } catch (IllegalStateException ise) {}
            }
        }
    }

    // if remove flag is set, remove this context's sessions
    public void backupLocalSessions(Context context, boolean removeSession) {
        synchronized (sessions) {
            Enumeration enumeration;
            UserSession session;
            HttpSessionPerCtx httpSession;

            enumeration = sessions.elements();
            while (enumeration.hasMoreElements()) {
                session = (UserSession) enumeration.nextElement();
                httpSession = session.getHttpSession(context, false);

                if (httpSession != null) {
                    // Only the given context's sessions are backed up and removed; other
                    // contexts keep theirs.
                    httpSession.backupAttributes(context);
                    if (removeSession) {
                        session.removeHttpSession(context);
                        if (session.isEmpty())
                            sessions.remove(session.getId());
                    }
                }
            }
        }
    }
}
