/*
 * Rebuilds a QueueConnectionFactoryImpl from the Reference that its getReference produces, acting
 * as the JNDI ObjectFactory named in that reference. Any other object or class name yields null,
 * which under the ObjectFactory contract lets other factories be tried.
 */
package jeus.jms.common.jms.connection;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class QueueConnectionFactoryOF implements ObjectFactory {

    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            if (ref.getClassName().equals("jeus.jms.common.jms.connection.QueueConnectionFactoryImpl")) {
                RefAddr hostAddressAttr = ref.get("hostAddress");
                RefAddr portAttr = ref.get("port");
                RefAddr nameAttr = ref.get("name");
                RefAddr maxThreadAttr = ref.get("maxThread");
                RefAddr loadBalanceAttr = ref.get("loadbalance");
                RefAddr fellowsAttr = ref.get("fellows");
                RefAddr weightAttr = ref.get("weight");
                // Host, name, port and maxThread must all be present; a missing address throws
                // NullPointerException, and a non-numeric port or maxThread propagates
                // NumberFormatException to the caller.
                QueueConnectionFactoryImpl qConF = new QueueConnectionFactoryImpl((String) hostAddressAttr.getContent(), (String) nameAttr.getContent(), Integer.parseInt((String) portAttr.getContent()), Integer.parseInt((String) maxThreadAttr.getContent()));
                // Fellow servers, mode and weight are applied only when all three addresses exist.
                // A mode or weight that fails to parse is printed and leaves that field at its
                // existing value.
                if (loadBalanceAttr != null && fellowsAttr != null && weightAttr != null) {
                    qConF.setFellowServers(ConnectionFactoryImpl.readServersInfo((byte[]) fellowsAttr.getContent()));
                    try {
                        qConF.LoadBalanceMode = Integer.parseInt((String) loadBalanceAttr.getContent());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        qConF.weight = Integer.parseInt((String) weightAttr.getContent());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

                return qConF;
            }
        }
        return null;
    }
}
