/*
 * JNDI object factory that turns a looked-up Reference into a connection factory wrapper by
 * passing it to JMSConFactoryManager.getFactory; the name, context and environment arguments are
 * ignored.
 */
package jeus.jms.wrapper;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 *
 * A factory of ConnectionFactoryWrapper.
 *
 */
public class ConFactoryWrapperFactory implements ObjectFactory {
    public Object getObjectInstance(Object obj, Name name,
                                    Context ctxt, Hashtable env) throws Exception {
        return JMSConFactoryManager.getFactory((Reference) obj);
    }
}
