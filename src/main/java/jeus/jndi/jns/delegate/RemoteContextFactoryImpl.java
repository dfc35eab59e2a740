/*
 * Exports this object over RMI and binds its stub in the naming server of this process, so callers
 * that reach it only through RMI can look up, bind, rebind, unbind and list there. The stub field
 * doubles as the exported flag that export and unexport check under the object's lock, so repeated
 * calls do nothing. Each naming call builds a fresh internal initial context from a copy of the
 * caller's environment with the provider URL removed.
 */
package jeus.jndi.jns.delegate;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.jndi.JNSConstants;
import jeus.jndi.JNSContextFactory;

/**
 * The {@link RemoteContextFactory} of this server: exported over RMI and bound in the naming
 * server under jeus.jndi.delegate.RemoteContextFactory, it carries out the calls on the naming
 * server of this process.
 */
public class RemoteContextFactoryImpl implements RemoteContextFactory {
    public static final String BINDING_NAME = JNSConstants.PREFIX_JEUS_JNDI_DELEGATE + ".RemoteContextFactory";

    private RemoteContextFactory stub;

    /**
     * A second call returns at once while the stub is set. Port 0 lets RMI pick any free port.
     */
    public synchronized void export() throws RemoteException, NamingException {
        if (stub != null)
            return;
        stub = (RemoteContextFactory) UnicastRemoteObject.exportObject(this, 0);
        try {
            // rebind rather than bind, so a stub left under the name by an earlier export is
            // replaced instead of failing.
            context(null).rebind(BINDING_NAME, stub);
        } catch (NamingException e) {
            // The object must not stay exported with no binding, or a later export would return
            // early and never bind it.
            unexportObject();
            throw e;
        }
    }

    /**
     * As {@link #export()}; the node of this process is the only one its naming server serves.
     */
    public void export(String virtualName) throws RemoteException, NamingException {
        export();
    }

    public void unexport(String virtualName) throws NamingException {
        unexport();
    }

    public synchronized void unexport() throws NamingException {
        if (stub == null)
            return;
        try {
            context(null).unbind(BINDING_NAME);
        } finally {
            // In finally, so the object is unexported and the stub cleared even when unbind
            // throws.
            unexportObject();
        }
    }

    private void unexportObject() {
        try {
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            // not exported
        }
        // Clearing the stub lets a later export run again.
        stub = null;
    }

    private static Context context(Hashtable env) throws NamingException {
        // Cloning keeps the caller's table unchanged; a null environment becomes an empty one.
        Hashtable localEnv = env == null ? new Hashtable() : (Hashtable) env.clone();
        localEnv.remove(Context.PROVIDER_URL);
        return JNSContextFactory.getInternalInitialContext(localEnv);
    }

    public Object lookup(String name, Hashtable env) throws NamingException {
        return context(env).lookup(name);
    }

    public void bind(String name, Object obj, Hashtable env) throws NamingException {
        context(env).bind(name, obj);
    }

    public void rebind(String name, Object obj, Hashtable env) throws NamingException {
        context(env).rebind(name, obj);
    }

    public void unbind(String name, Hashtable env) throws NamingException {
        context(env).unbind(name);
    }

    public List list(String name, Hashtable env) throws NamingException {
        List entries = new ArrayList();
        // The enumeration is read to its end into a list, since the interface returns a List.
        for (NamingEnumeration e = context(env).list(name); e.hasMore();) {
            entries.add(e.next());
        }
        return entries;
    }
}
