/*
 * JNDI object factory that turns a bound Reference into a connection factory by passing it and the
 * environment to ConnectorManager.createConnectionFactory.
 */
package jeus.connector;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class ConnectorManagerFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {
        return ConnectorManager.createConnectionFactory((Reference) obj, env);
    }
}
