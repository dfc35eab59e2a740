/*
 * Builds the admin tool's monitor node for one JMS engine. The constructor looks up the engine's
 * EngineController over JNDI, reads its ServerallDescriptor, and records in EngineStatusDB whether
 * the engine is working. makeMonitorTree turns the descriptor's clients, destinations, connection
 * factories and durable subscribers into label monitors, each holding one child per entry, and
 * each child keeps its position in the descriptor. Callers later pass a HowToGet to
 * getMonitorObject, which parses that position back, re-reads the same descriptor entry and
 * renders it as an XMLTree. The descriptor field is assigned only in the constructors.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.ServerallDescriptor;
import jeus.jms.server.JMSServerController;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.local.JNSLocal;
import jeus.server.EngineController;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.EngineStatusDB;

public class JMSEngineMonitor implements AdminMonitor {
	/**
	 * Both constructors set this to 3. getType and getHowToGet report it, and local variables
	 * named type in makeMonitorTree and getAdminMonitor shadow it.
	 */
	int type;
	String name;
	EngineController controller = null;
	ServerallDescriptor descriptor = null;
	/**
	 * True only when lookup found a controller, the descriptor was read, and EngineStatusDB
	 * reports the engine running. makeMonitorTree and generateXMLTree both check it.
	 */
	boolean status = false;
	/**
	 * Holds up to four label monitors, in this order: Client, Destination, Connection Factory,
	 * Durable Subscriber. A label is added only when its descriptor list is non-empty.
	 */
	Vector childMonitors = new Vector ();
	/**
	 * Kept as a field so that lookup's retry path can close the context it opened before opening a
	 * default one.
	 */
	InitialContext ctx = null;
	String machineName;
	String GROUP_NAME;

	/**
	 * When machineName is non-null, lookup uses it as the JNDI provider URL. name is both the JNDI
	 * name looked up and the key used in EngineStatusDB.
	 */
	public JMSEngineMonitor (String machineName, String name) {
		type = 3;
		this.name = name;
		this.machineName = machineName;
		try {
			// lookup must run before the descriptor is read. If it leaves controller null, the
			// constructor records status false in EngineStatusDB and returns early.
			lookup();
			if (controller == null) {
				status = false;
				EngineStatusDB.setStatus (name, status);
				return;
			}

			// The cast requires the looked-up controller to be a JMSServerController. A
			// ClassCastException lands in the catch below, which leaves status false.
			descriptor = ((JMSServerController)controller).getServerallDescriptor();
			
			// status must be true before makeMonitorTree, because that method returns at once when
			// status is false.
			status = true;
			
			makeMonitorTree();
		} catch (Exception ex) {
			ex.printStackTrace ();
			status = false;
			controller = null;
			descriptor = null;
		}
		// A successful lookup is still reported as not working unless EngineStatusDB already marks
		// the engine as running.
		if (status) {
			if (!EngineStatusDB.isRunning(name)) {
				status = false;
			}
		}

		// Recorded here on every path except the early return, which records it itself.
		EngineStatusDB.setStatus (name, status);
	}

	/**
	 * Same sequence as the other constructor, but machineName stays null, so lookup uses
	 * WIOParameters.CONNECTED_SYSTEM_HOST_ID() as the provider URL.
	 */
	public JMSEngineMonitor (String name) {
		type = 3;
		this.name = name;
		try {
			lookup();
			if (controller == null) {
				status = false;
				EngineStatusDB.setStatus (name, status);
				return;
			}

			descriptor = ((JMSServerController)controller).getServerallDescriptor();
			
			status = true;
			
			makeMonitorTree();
		} catch (Exception ex) {
			ex.printStackTrace ();
			status = false;
			controller = null;
			descriptor = null;
		}
		if (status) {
			if (!EngineStatusDB.isRunning(name)) {
				status = false;
			}
		}

		EngineStatusDB.setStatus (name, status);
	}

	/**
	 * Does nothing unless the constructor reached status true with a descriptor. For example, two
	 * clients and no other entries produce one Client label holding two monitors, with index
	 * strings "0" and "1".
	 */
	public void makeMonitorTree () {
		if (!status) return;
		if (descriptor == null) return;

		int clientSize = descriptor.getClientAddressSize ();
		if (clientSize > 0) {
			JMSClientMonitor jcMonitor = new JMSClientMonitor ("Client", 500);
			childMonitors.add (jcMonitor);

			for (int i = 0; i < clientSize; i++) {
				ClientDescriptor client = descriptor.getClientAddress (i);
				// The child's label is the client's host address and port joined by a colon.
				String clientName = client.getHostAddress () + ":" + client.getPort ();
				// The position i is the index that getMonitorObject later parses from names[0] to
				// re-read this client.
				JMSClientMonitor jclientMonitor = new JMSClientMonitor (name, clientName, String.valueOf (i));
				jcMonitor.add (jclientMonitor);
			}
		}

		int destSize = descriptor.getDestinationDescriptorSize ();
		if (destSize > 0) {
			JMSDestinationMonitor destMonitor = new JMSDestinationMonitor ("Destination", 504);
			childMonitors.add (destMonitor);
			for (int i = 0; i < destSize; i++) {
				DestinationDescriptor destDescriptor = descriptor.getDestinationDescriptor (i);
				String destinationName = destDescriptor.getName ();
				// A destination of type 1 becomes a child with code 505, and type 2 becomes code
				// 508. Any other type gets no child, although the Destination label was already
				// added.
				int type = destDescriptor.getType();
				if (type == 1) {
					JMSDestinationMonitor jdestMonitor = new JMSDestinationMonitor (name, destinationName, 505, i);
					destMonitor.add (jdestMonitor);
				}else if (type == 2) {
					JMSDestinationMonitor jdestMonitor = new JMSDestinationMonitor (name, destinationName, 508, i);
					destMonitor.add (jdestMonitor);
				}
			}
		}

		int connFacSize = descriptor.getConnectionFactoryDescriptorSize ();
		if (connFacSize > 0) {
			JMSConnectionFactoryMonitor jcfMonitor = new JMSConnectionFactoryMonitor ("Connection Factory", 506);
			childMonitors.add (jcfMonitor);
			for (int i = 0; i < connFacSize; i++) {
				ConnectionFactoryDescriptor connFacDesc = descriptor.getConnectionFactoryDescriptor (i);
				String connFacName = connFacDesc.getName();
				// Same split as for destinations: type 1 gets code 507, type 2 gets code 509, and
				// other types are skipped.
				int type = connFacDesc.getType();
				if (type == 1) {
					JMSConnectionFactoryMonitor jmsconnMonitor = new JMSConnectionFactoryMonitor (name, connFacName, 507, i);
					jcfMonitor.add (jmsconnMonitor);
				} else if (type == 2) {
					JMSConnectionFactoryMonitor jmsconnMonitor = new JMSConnectionFactoryMonitor (name, connFacName, 509, i);
					jcfMonitor.add (jmsconnMonitor);
				}
			}
		}

		int subscriberSize = descriptor.getDurableSubscriberDescriptorSize ();
		if (subscriberSize > 0) {
			JMSSubscriberMonitor jsdurableMonitor = new JMSSubscriberMonitor ("Durable Subscriber", 502);
			childMonitors.add (jsdurableMonitor);
			for (int i = 0; i < subscriberSize; i++) {
				DurableSubscriberDescriptor subscriber = descriptor.getDurableSubscriberDescriptor (i);
				// JMSSubscriberMonitor names this child clientID:subscriberName and returns i as
				// the third HowToGet name. getMonitorObject reads it back from names[2].
				JMSSubscriberMonitor jsdMonitor = new JMSSubscriberMonitor (name, subscriber.getClientID(), subscriber.getName(), i);
				jsdurableMonitor.add (jsdMonitor);
			}
		}
	}

	/**
	 * Acts only while controller is null, so after one successful lookup the same controller is
	 * reused. A failed lookup leaves controller null rather than throwing.
	 */
	public void lookup () throws Exception {
		if (controller == null) {
			try {
				Properties props = new Properties();
				try {
					// The JEUS factory is forced unless the JVM is already set to
					// JNSContextFactory. An unset property counts as not JNSContextFactory. The
					// catch below sets only the factory, with no provider URL.
					if(!"jeus.jndi.JNSContextFactory"
						.equals(System.getProperty("java.naming.factory.initial"))) {
						props.put("java.naming.factory.initial",
							"jeus.jndi.JEUSContextFactory");
					}
					if (machineName != null) {
					    props.put("java.naming.provider.url",
							         machineName);
					}
					else {
					    props.put("java.naming.provider.url",
							         WIOParameters.CONNECTED_SYSTEM_HOST_ID() );
					}
				}catch (Throwable t) {
					props.put("java.naming.factory.initial",
						"jeus.jndi.JEUSContextFactory");
				}
				ctx = new InitialContext(props);
				controller = (EngineController)ctx.lookup(name);
			} catch (NameNotFoundException e) {
				// engine not bound; controller stays null
			} catch (Exception e) {

				// A NamingServerException skips the retry below and returns with controller null.
				if (e instanceof NamingServerException) {
					controller = null; 
					return;
				}

				// retry the lookup with a fresh default context
				try {
					// The old context is closed and JNSLocal stopped before the retry. Errors
					// during cleanup are ignored.
					if(ctx != null){
						try{
							ctx.close();
							JNSLocal.stop();							
							ctx = null;
						}catch(Exception eee){
						}
					}					
					// The retry's default context uses only the JVM's own naming properties, not
					// machineName. Any failure here is swallowed, so the caller sees only a null
					// controller.
					ctx = new InitialContext();
					if (ctx == null) controller = null;
					else
						controller = (EngineController)ctx.lookup(name);
				} catch (NameNotFoundException ee) {
				} catch (Exception ee) {				
				}
				catch (Throwable t) { }
			}
		}
	}

	public boolean isWorking () { return status; }
	public int getType () { return type; }
	public String getName () { return name; }
	public Enumeration elements () { return childMonitors.elements (); }

	public HowToGet getHowToGet () {
		return new HowToGet (type, name, 3, null);
	}

	/**
	 * The parameter shadows the field; getMonitorObject passes the field. A null descriptor or a
	 * non-working monitor yields a tree with only status OFF.
	 */
	public XMLTree generateXMLTree (ServerallDescriptor descriptor) {
		XMLTree jmsEngineTree = new XMLTree ("jms-engine-monitor");
		XMLTree statusTree = new XMLTree ("status");
		
		jmsEngineTree.addElement (statusTree);

		if (descriptor != null && isWorking ()) {
			statusTree.setValue ("ON");
			XMLUtil.constructSubtree (jmsEngineTree, "total-memory", String.valueOf (descriptor.getTotalMemory ()));
			XMLUtil.constructSubtree (jmsEngineTree, "free-memory", String.valueOf (descriptor.getFreeMemory ()));
			// Derived rather than read: a total of 1000 and free of 400 give use-memory 600.
			long useMemory = descriptor.getTotalMemory () - descriptor.getFreeMemory ();
			XMLUtil.constructSubtree (jmsEngineTree, "use-memory", String.valueOf (useMemory));

			XMLUtil.constructSubtree (jmsEngineTree, "current-client", String.valueOf (descriptor.getClients ()));
			XMLUtil.constructSubtree (jmsEngineTree, "max-client", String.valueOf (descriptor.getMaxClients ()));
			XMLUtil.constructSubtree (jmsEngineTree, "total-thread", String.valueOf (descriptor.getAllThreads ()));
			XMLUtil.constructSubtree (jmsEngineTree, "run-thread", String.valueOf (descriptor.getRunningThreads ()));
		} else {
			statusTree.setValue ("OFF");
		}
		return jmsEngineTree;
	}

	/**
	 * receive-mode is SYNC when isSyncReceive is true and ASYNC otherwise.
	 */
	public XMLTree generateClientTree (ClientDescriptor clientInfo) {
		XMLTree clientTree = new XMLTree ("client-info");
		
		XMLUtil.constructSubtree (clientTree, "address", clientInfo.getHostAddress ());
		XMLUtil.constructSubtree (clientTree, "port", String.valueOf (clientInfo.getPort ()));
		XMLUtil.constructSubtree (clientTree, "client-num", String.valueOf (clientInfo.getClientNumber ()));
		String syncMode = "ASYNC";
		if (clientInfo.isSyncReceive ())
			syncMode = "SYNC";
		XMLUtil.constructSubtree (clientTree, "receive-mode", syncMode);
		return clientTree;
	}

	public XMLTree generateDestQueueTree (DestinationDescriptor descriptor) {
		XMLTree destTree = new XMLTree ("jms-dest-queue");
		XMLUtil.constructSubtree (destTree, "name", descriptor.getName());
		XMLUtil.constructSubtree (destTree, "export-name", descriptor.getJNDIName());
		XMLUtil.constructSubtree (destTree, "type", "Queue");
		XMLUtil.constructSubtree (destTree, "remained-message", String.valueOf(descriptor.getMessageNumber()));
		// Null receiver entries are skipped. Each other entry adds one client-info element after
		// the scalar fields.
		for (int i = 0; i < descriptor.getReceiverAddressSize (); i ++) {
			ClientDescriptor clientInfo = descriptor.getReceiverAddress (i);
			if (clientInfo == null) continue;
			XMLTree clientTree = generateClientTree (clientInfo);
			destTree.addElement (clientTree);
		}
		return destTree;
	}

	public XMLTree generateDurSubTree (DurableSubscriberDescriptor descriptor) {
		XMLTree durSubTree = new XMLTree ("dur-sub-info");
		XMLUtil.constructSubtree (durSubTree, "client-id", descriptor.getClientID ());
		String clientStatus = "OFF";
		if (descriptor.isActiveClientID ()) clientStatus = "ON";
		XMLUtil.constructSubtree (durSubTree, "client-status", clientStatus);

		XMLUtil.constructSubtree (durSubTree, "name", descriptor.getName ());
		XMLUtil.constructSubtree (durSubTree, "destination", descriptor.getDestinationName ());
		XMLUtil.constructSubtree (durSubTree, "message-selector", descriptor.getSelector ());

		String status = "OFF";
		if (descriptor.isActive ())
			status = "ON";
		XMLUtil.constructSubtree (durSubTree, "status", status);

		XMLUtil.constructSubtree (durSubTree, "message-in-queue", String.valueOf (descriptor.getMessageNumber ()));

		String mode = "ASYNC";
		if (descriptor.isSyncReceive ())
			mode = "SYNC";
		XMLUtil.constructSubtree (durSubTree, "receive-mode", mode);
		
		return durSubTree;
	}

	public XMLTree generateDestTopicTree (DestinationDescriptor descriptor) {
		XMLTree destTree = new XMLTree ("jms-dest-topic");
		XMLUtil.constructSubtree (destTree, "name", descriptor.getName ());
		XMLUtil.constructSubtree (destTree, "export-name", descriptor.getJNDIName ());
		XMLUtil.constructSubtree (destTree, "type", "Topic");

		for (int i = 0; i < descriptor.getReceiverAddressSize (); i++) {
			ClientDescriptor clientInfo = descriptor.getReceiverAddress (i);
			if (clientInfo == null) continue;
			
			XMLTree clientTree = generateClientTree (clientInfo);
			destTree.addElement (clientTree);
		}

		// Receivers come first, then durable subscribers, and null entries are skipped in both
		// loops.
		for (int i = 0; i < descriptor.getDurableSubscriberSize (); i++) {
			DurableSubscriberDescriptor durInfo = descriptor.getDurableSubscriber (i);
			if (durInfo == null) continue;
			XMLTree durSubTree = generateDurSubTree (durInfo);
			destTree.addElement (durSubTree);
		}

		return destTree;
	}

	public XMLTree generateCFTree (ConnectionFactoryDescriptor cfDesc) {
		// The tag and the type text follow the descriptor's own type: 1 gives a queue tree, 2 a
		// topic tree, and any other value returns null.
		if (cfDesc.getType () == 1) {
			XMLTree cfTree = new XMLTree ("jms-cf-queue");
			XMLUtil.constructSubtree (cfTree, "name", cfDesc.getName ());
			XMLUtil.constructSubtree (cfTree, "export-name", cfDesc.getJNDIName ());
			XMLUtil.constructSubtree (cfTree, "type", "Queue");
			XMLUtil.constructSubtree (cfTree, "client-id", cfDesc.getClientID ());
			XMLUtil.constructSubtree (cfTree, "connection-num", String.valueOf (cfDesc.getConnectionNumber ()));
			XMLUtil.constructSubtree (cfTree, "session-thread-num", String.valueOf (cfDesc.getMaxSessionThread ()));
			return cfTree;
		} else if (cfDesc.getType () == 2) {
			XMLTree cfTree = new XMLTree ("jms-cf-topic");
			XMLUtil.constructSubtree (cfTree, "name", cfDesc.getName ());
			XMLUtil.constructSubtree (cfTree, "export-name", cfDesc.getJNDIName ());
			XMLUtil.constructSubtree (cfTree, "type", "Topic");
			XMLUtil.constructSubtree (cfTree, "client-id", cfDesc.getClientID ());
			XMLUtil.constructSubtree (cfTree, "connection-num", String.valueOf (cfDesc.getConnectionNumber ()));
			XMLUtil.constructSubtree (cfTree, "session-thread-num", String.valueOf (cfDesc.getMaxSessionThread ()));
			return cfTree;
		}
		return null;
	}
	
	/**
	 * Each destination the client uses gets one element. Type 2 is labelled Topic and every other
	 * type is labelled Queue, so this method never returns null for an unknown type.
	 */
	public XMLTree generateClientFullTree (ClientDescriptor descriptor) {
		XMLTree clientTree = new XMLTree ("jms-client");
		XMLUtil.constructSubtree (clientTree, "address", descriptor.getHostAddress ());
		XMLUtil.constructSubtree (clientTree, "port", String.valueOf (descriptor.getPort ()));
		for (int i = 0; i < descriptor.getDestinationSize (); i++) {
			DestinationDescriptor destDesc = descriptor.getDestinationDescriptor (i);
			XMLTree destTree = new XMLTree ("destination");
			XMLUtil.constructSubtree (destTree, "name", destDesc.getName ());
			XMLUtil.constructSubtree (destTree, "export-name", destDesc.getJNDIName ());
			String qType = "Queue";
			if (destDesc.getType () == 2)
				qType = "Topic";
			XMLUtil.constructSubtree (destTree, "type", qType);
			String mode = "ASYNC";
			if (destDesc.isSyncReceive ())
				mode = "SYNC";
			XMLUtil.constructSubtree (destTree, "receive-mode", mode);
			clientTree.addElement (destTree);
		}
		for (int j = 0; j < descriptor.getDurableSubscriberSize (); j++) {
			DurableSubscriberDescriptor durInfo = descriptor.getDurableSubscriberDescriptor (j);
			if (durInfo == null) continue;

			XMLTree durSubTree = generateDurSubTree (durInfo);
			clientTree.addElement (durSubTree);
		}
		return clientTree;
	}
	
	public Object getMonitorObject () { return generateXMLTree (descriptor); }
	
	/**
	 * Resolves only the engine's own context type to this monitor. Every child type returns null
	 * here.
	 */
	public AdminMonitor getAdminMonitor (HowToGet thisway) {
		int type = thisway.getMyType (); 
		if (type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) return this;
		
		return null;
	}

	/**
	 * Dispatches on the requested context type. Every branch except the engine one needs a
	 * non-empty names array and a descriptor, and returns null otherwise.
	 */
	public Object getMonitorObject (HowToGet thisway) {
		int type = thisway.getMyType ();
		if (type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) return generateXMLTree (descriptor);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_CLIENT) {
			String[] names = thisway.getMyNames ();
			if (names == null || names.length < 1) return null;
			if (descriptor == null) return null;

			// names[0] is parsed as a position in the client list. A non-numeric value makes
			// Integer.parseInt throw NumberFormatException to the caller.
			String cliIndex = names[0];
			int index = Integer.parseInt (cliIndex);

			ClientDescriptor cliDescriptor = descriptor.getClientAddress (index);
			return generateClientFullTree (cliDescriptor);
		}else if (type == WIOParameters.CONTEXT_TYPE_JMS_DSUBSCRIBER) {
			String[] names = thisway.getMyNames ();
			if (names == null || names.length < 1) return null;
			if (descriptor == null) return null;

			// Subscriber requests carry the index third, matching the {clientID, subscriberName,
			// index} array built by JMSSubscriberMonitor.getHowToGet.
			String subIndex = names[2]; // index
			int index = Integer.parseInt (subIndex);

			DurableSubscriberDescriptor dsubDesc = descriptor.getDurableSubscriberDescriptor (index);
			return generateDurSubTree (dsubDesc);
		}else if (type == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_Q) {
			String[] names = thisway.getMyNames ();
			if (names == null || names.length < 1) return null;
			if (descriptor == null) return null;

			String destinationIndex = names[0];
			int index = Integer.parseInt (destinationIndex);

			DestinationDescriptor destDescriptor = descriptor.getDestinationDescriptor (index);
			// A tree is returned only when the indexed destination really is a queue. Otherwise
			// control falls through to the final return null.
			int qtype = destDescriptor.getType();
			if (qtype == 1) {
				return generateDestQueueTree (destDescriptor);
			}
		}else if (type == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_T) {
			String[] names = thisway.getMyNames ();
			if (names == null || names.length < 1) return null;
			if (descriptor == null) return null;

			String destinationIndex = names[0];
			int index = Integer.parseInt (destinationIndex);

			DestinationDescriptor destDescriptor = descriptor.getDestinationDescriptor (index);
			int qtype = destDescriptor.getType();
			if (qtype == 2) {
				return generateDestTopicTree (destDescriptor);
			}
		}else if (type == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_Q) {
			String[] names = thisway.getMyNames ();
			if (names == null || names.length < 1) return null;
			if (descriptor == null) return null;

			String cfIndex = names[0];
			int index = Integer.parseInt (cfIndex);

			ConnectionFactoryDescriptor cfDesc = descriptor.getConnectionFactoryDescriptor (index);
			// Both connection factory branches call generateCFTree, so the XML tag follows the
			// descriptor's own type rather than the requested one.
			return generateCFTree (cfDesc);
		}else if (type == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_T) {
			String[] names = thisway.getMyNames ();
			if (names == null || names.length < 1) return null;
			if (descriptor == null) return null;

			String cfIndex = names[0];
			int index = Integer.parseInt (cfIndex);

			ConnectionFactoryDescriptor cfDesc = descriptor.getConnectionFactoryDescriptor (index);
			return generateCFTree (cfDesc);
		}
		return null;
	}
	
	/**
	 * lookup reads machineName only while controller is null, so setting it after construction
	 * does not trigger a new lookup.
	 */
	public String getMachineName() {
		return machineName;
	}
	public void setMachineName(String val) {
		machineName = val;
	}
	public void setGroupName(String val)
	{
		GROUP_NAME = val;
	}

	public String getGroupName()
	{
		return GROUP_NAME;
	}
}
