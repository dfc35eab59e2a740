/*
 * Temporary topic that keeps a link to the connection that owns it and to an optional session.
 * delete asks that connection to remove this topic, so setConnection must be called first. Both
 * links are transient, so Java serialization does not carry them. toString returns the JNDI name,
 * and getType reports DestinationType.Topic.
 */
package jeus.jms.common.jms.destination;

import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

import jeus.jms.common.jms.connection.ConnectionImpl;
import jeus.jms.common.jms.session.SessionImpl;

public class TemporaryTopicImpl extends TopicImpl
                                 implements TemporaryTopic
{
  private transient ConnectionImpl connection;
  private transient SessionImpl session;
  
  public TemporaryTopicImpl() { }
  
  public TemporaryTopicImpl(String host, int port, String name)
  {
    super(host, port, name);
  }

  public void setConnection(ConnectionImpl connection) {
    this.connection = connection;
  }

  public void delete()
      throws JMSException {
    connection.deleteTemporaryDestination(this);
  }
  
  public void setSession(SessionImpl _session) {
	  session = _session;
  }
  
  public SessionImpl getSession() {
	  return session;
  }
  
  public String toString () {
    return new String (JNDIname);
  }
  
  public int getType() {
    return DestinationType.Topic;
  }
}
