/*
 * Rebuilds a TopicConnectionFactoryImpl from the Reference written by its getReference, acting as
 * the JNDI ObjectFactory that the reference names. Objects that are not References, or that name
 * another class, produce null, so the naming lookup can try other factories.
 */
package jeus.jms.common.jms.connection;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class TopicConnectionFactoryOF implements ObjectFactory {

    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {
        if (obj instanceof Reference) {
            Reference ref = (Reference) obj;
            if (ref.getClassName().equals("jeus.jms.common.jms.connection.TopicConnectionFactoryImpl")) {
                // Host, port, name and maxThread are read unconditionally below; a missing one
                // throws NullPointerException and a non-numeric port or maxThread throws
                // NumberFormatException out of this method.
                RefAddr hostAddressAttr = ref.get("hostAddress");
                RefAddr portAttr = ref.get("port");
                RefAddr nameAttr = ref.get("name");
                RefAddr maxThreadAttr = ref.get("maxThread");
                RefAddr clientIdAttr = ref.get("clientID");
                RefAddr loadBalanceAttr = ref.get("loadbalance");
                RefAddr fellowsAttr = ref.get("fellows");
                RefAddr weightAttr = ref.get("weight");
                TopicConnectionFactoryImpl tcf;
                // Without a clientID address the four-argument constructor is used; otherwise the
                // five-argument one, which takes clientID first.
                if (clientIdAttr == null)
                    tcf = new TopicConnectionFactoryImpl((String) hostAddressAttr.getContent(), (String) nameAttr.getContent(), Integer.parseInt((String) portAttr.getContent()), Integer.parseInt((String) maxThreadAttr.getContent()));
                else
                    tcf = new TopicConnectionFactoryImpl((String) clientIdAttr.getContent(), (String) nameAttr.getContent(), (String) hostAddressAttr.getContent(), Integer.parseInt((String) portAttr.getContent()), Integer.parseInt((String) maxThreadAttr.getContent()));
                // Fellow servers are decoded from the stored bytes by readServersInfo. Mode and
                // weight that fail to parse are printed, and the field keeps its prior value.
                if (loadBalanceAttr != null && fellowsAttr != null) {
                    tcf.setFellowServers(ConnectionFactoryImpl.readServersInfo((byte[]) (fellowsAttr.getContent())));
                    try {
                        tcf.LoadBalanceMode = Integer.parseInt((String) loadBalanceAttr.getContent());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        tcf.weight = Integer.parseInt((String) weightAttr.getContent());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
                return tcf;
            }
        }
        return null;
    }
}
