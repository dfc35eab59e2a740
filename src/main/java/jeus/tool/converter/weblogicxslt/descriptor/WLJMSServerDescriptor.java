/*
 * Builds lists of JMS destinations and connection factories from a domain XML tree. It also
 * records the server's store name as the data source name. Queues and topics come from the first
 * JMSServer child. Connection factories are read afterwards from the domain tree itself, and each
 * factory's type is inferred by matching its name against the destinations already collected.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.ArrayList;
import java.util.Enumeration;

import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.tool.common.xml.XMLTree;

public class WLJMSServerDescriptor {
	public String JMS_CONNECTION_FACTORY = "JMSConnectionFactory";
	public String JMS_SERVER = "JMSServer";
	public String JMS_QUEUE = "JMSQueue";
	public String JMS_TOPIC = "JMSTopic";
	public String JNDI_NAME = "JNDIName";
	public String NAME = "Name";
	public String STORE = "Store";

	/**
	 * These type codes are set on each DestinationDescriptor and ConnectionFactoryDescriptor;
	 * QUEUE_INDEX also serves as the fallback type.
	 */
	public static final int QUEUE_INDEX = 1;
	public static final int TOPIC_INDEX = 2;
	
	ArrayList destDescriptor = new ArrayList();
	ArrayList connectionFactoryDescriptor = new ArrayList();
	ArrayList durableDescriptor = new ArrayList();
	String dataSourceName;
  
	public WLJMSServerDescriptor ( XMLTree domainTree )
	{
		if (domainTree == null) return;
		
		// Only the first JMSServer child is read. With no such child, the data source name stays
		// null and no destinations are added.
		XMLTree jmsServerTree = domainTree.getFirstElement (JMS_SERVER);
		if (jmsServerTree != null) {
			dataSourceName = jmsServerTree.getAttribute (STORE);
			Enumeration destEnum = jmsServerTree.elements (JMS_QUEUE);
			while (destEnum.hasMoreElements ()) {
				XMLTree destTree = (XMLTree)destEnum.nextElement ();
				DestinationDescriptor dc = new DestinationDescriptor ();
				dc.setType (QUEUE_INDEX);
				dc.setName (destTree.getAttribute (NAME));
				dc.setJNDIName (destTree.getAttribute (JNDI_NAME));
				addDestination (dc);
			}
			
			destEnum = jmsServerTree.elements (JMS_TOPIC);
			while (destEnum.hasMoreElements ()) {
				XMLTree destTree = (XMLTree)destEnum.nextElement ();
				DestinationDescriptor dc = new DestinationDescriptor ();
				dc.setType (TOPIC_INDEX);
				dc.setName (destTree.getAttribute (NAME));
				dc.setJNDIName (destTree.getAttribute (JNDI_NAME));
				addDestination (dc);
			}
		}
		
		// Factories must be read after the destinations, because getTypeFromDestination searches
		// the destination list. Reading them first would type every factory as a queue.
		Enumeration enumeration = domainTree.elements (JMS_CONNECTION_FACTORY);
		while (enumeration.hasMoreElements ()) {
			XMLTree cfTree = (XMLTree)enumeration.nextElement ();
			ConnectionFactoryDescriptor cfDesc = new ConnectionFactoryDescriptor ();
			String name = cfTree.getAttribute (NAME);
			cfDesc.setName (name);
			cfDesc.setType (getTypeFromDestination (name));
			cfDesc.setJNDIName (cfTree.getAttribute (JNDI_NAME));
			addConnectionFactory (cfDesc);
		}
	}
	
	/**
	 * Searches the destinations in order for one whose name equals the given name. For example, a
	 * factory named "T1" gets TOPIC_INDEX if a JMSTopic named "T1" was read, and QUEUE_INDEX if
	 * the name is null or matches nothing.
	 */
	public int getTypeFromDestination (String name)
	{
		if (name == null)
			return QUEUE_INDEX;
		
		for (int i=0; i<destDescriptor.size (); i++) {
			DestinationDescriptor dc = (DestinationDescriptor)destDescriptor.get (i);
			if (name.equals (dc.getName ())) {
				return dc.getType ();
			}
		}
		return QUEUE_INDEX;
	}
	
	/**
	 * The getters return the live lists, so anything a caller adds changes this descriptor.
	 * Durable subscribers are filled only through addDurableSubscriber, never by the constructor.
	 */
	public void addDestination (DestinationDescriptor dc) { destDescriptor.add (dc); }
	public ArrayList getDestinations () { return destDescriptor; }
	public void addDurableSubscriber (DurableSubscriberDescriptor dc) { durableDescriptor.add (dc); }
	public ArrayList getDurableSubscriber () { return durableDescriptor; }
	public void addConnectionFactory (ConnectionFactoryDescriptor cfc) { connectionFactoryDescriptor.add (cfc); }
	public ArrayList getConnectionFactory () { return connectionFactoryDescriptor; }
	public String getDataSourceName () { return dataSourceName; }
	public void setDataSourceName (String val) { this.dataSourceName = val; }
}
