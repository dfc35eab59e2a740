/*
 * Checked exception for session server failures with no behavior of its own. Each constructor
 * passes its message or numeric id, any string parameters and any cause directly to the matching
 * JeusException constructor.
 */
package jeus.server.session;

import jeus.util.JeusException;

public class SessionServerException extends JeusException
{
    public SessionServerException(String msg, Throwable e) {
        super(msg, e);
    }
    public SessionServerException(int id, Throwable e) {
        super(id, e);
    }
    public SessionServerException(int id, String p, Throwable e) {
        super(id, p, e);
    }
    public SessionServerException(int id, String[] p, Throwable e) {
        super(id, p, e);
    }
    public SessionServerException(String msg) {
        super(msg);
    }
    public SessionServerException(int id) {
        super(id);
    }
    public SessionServerException(int id, String p) {
        super(id, p);
    }
    public SessionServerException(int id, String[] p) {
        super(id, p);
    }
}
