package jeus.jndi.jns.delegate;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;

/**
 * The naming operations of the naming server, offered over RMI to clients that reach the server
 * with RMI only.
 */
public interface RemoteContextFactory extends Remote {
    Object lookup(String name, Hashtable env) throws RemoteException, NamingException;

    void bind(String name, Object obj, Hashtable env) throws RemoteException, NamingException;

    void rebind(String name, Object obj, Hashtable env) throws RemoteException, NamingException;

    void unbind(String name, Hashtable env) throws RemoteException, NamingException;

    /**
     * @return the entries (javax.naming.NameClassPair) of a context
     */
    List list(String name, Hashtable env) throws RemoteException, NamingException;
}
