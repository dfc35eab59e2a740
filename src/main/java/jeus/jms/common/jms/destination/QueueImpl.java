/*
 * Queue destination that can be bound in JNDI as a Reference holding its host, port and queue name
 * as strings, which QueueOF turns back into a QueueImpl. getType reports 1, the
 * DestinationType.Queue code.
 */
package jeus.jms.common.jms.destination;

import javax.jms.Queue;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class QueueImpl extends DestinationImpl
    implements Queue, Referenceable {
  public QueueImpl() { }
  
  public QueueImpl(String hostAddress, int port, String queueName) {
    this.hostAddress = hostAddress;
    this.port = port;
    this.name = queueName;
  }
  
  public QueueImpl(String queueName) {
    this.name = queueName;
  }
  
  public String getQueueName() {
    return name;
  }
  
  public Reference getReference()
    throws NamingException
  {
    Reference ref = new Reference("jeus.jms.common.jms.destination.QueueImpl",
    		"jeus.jms.common.jms.destination.QueueOF",
    		null);
    
    // These address types are the keys QueueOF looks up. The port travels as decimal text.
    ref.add(0, new StringRefAddr("hostAddress", hostAddress));
    ref.add(1, new StringRefAddr("port", Integer.toString(port)));
    ref.add(2, new StringRefAddr("queueName", name));
    
    return ref;
  }
  
  public int getType() {
    return 1;
  }
}
