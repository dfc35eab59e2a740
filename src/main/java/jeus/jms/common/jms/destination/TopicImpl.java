/*
 * Topic destination that can be bound in JNDI as a Reference holding its host, port and topic name
 * as strings, which TopicOF rebuilds into a TopicImpl. getType reports 2, the
 * DestinationType.Topic code.
 */
package jeus.jms.common.jms.destination;

import javax.jms.Topic;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class TopicImpl extends DestinationImpl
    implements Topic, Referenceable {
  public TopicImpl() { }
  
  public TopicImpl(String hostAddress, int port, String topicName) {
    this.hostAddress = hostAddress;
    this.port = port;
    this.name = topicName;
  }
  
  public TopicImpl(String topicName) {
    this.hostAddress = hostAddress;
    this.port = port;
    this.name = topicName;
  }
  
  public String getTopicName() {
    return name;
  }
  
  public Reference getReference()
    throws NamingException
  {
    Reference ref = new Reference("jeus.jms.common.jms.destination.TopicImpl",
    		"jeus.jms.common.jms.destination.TopicOF",
    		null);
    
    // These address types are the keys TopicOF looks up. The port travels as decimal text and is
    // parsed back there.
    ref.add(0, new StringRefAddr("hostAddress", hostAddress));
    ref.add(1, new StringRefAddr("port", Integer.toString(port)));
    ref.add(2, new StringRefAddr("topicName", name));
    
    return ref;
  }
  
  public int getType() {
    return 2;
  }
}
