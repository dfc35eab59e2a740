/*
 * JNDI object factory that rebuilds a QueueImpl from the Reference made by QueueImpl.getReference,
 * using its host, port and queueName addresses. Anything that is not a Reference, or a Reference
 * naming another class, yields null.
 */
package jeus.jms.common.jms.destination;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class QueueOF
    implements ObjectFactory {
  public QueueOF() {
  }

  public Object getObjectInstance(Object obj, Name name,
                                  Context ctx, Hashtable env)
      throws Exception {
    Reference ref = null;
    QueueImpl queue = null;

    // Check if we have a Reference
    if (obj instanceof Reference) {
      ref = (Reference) obj;

      // Make sure that the correct object is being created.
      if (ref.getClassName().equals("jeus.jms.common.jms.destination.QueueImpl")) {

        RefAddr addr1 = ref.get("hostAddress");
        RefAddr addr2 = ref.get("port");
        RefAddr addr4 = ref.get("queueName");

        // Port text is parsed with Integer.parseInt, so non-numeric content throws
        // NumberFormatException. The rebuilt queue has no JNDI name.
        queue = new QueueImpl(( (String) addr1.getContent()), 
                           Integer.parseInt((String) addr2.getContent ()),
                           (String) addr4.getContent());
      }
    }

    return queue;
  }
}
