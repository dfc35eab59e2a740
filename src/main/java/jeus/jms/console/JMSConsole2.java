/*
 * Provides an interactive JMS administration console on top of NewConsoleUtil. Each request line
 * is parsed with the shared JSAP parser. The first word picks a handler for server, dest, conf,
 * entry or durable. That handler reads the flags and acts on the server's JMS MBeans, either
 * through the cached resource proxy or through JMX lookups by name. initializeConnection must run
 * before any request, because it sets the server name and the resource proxy that every handler
 * uses. Output is written through directLogWithSpace, and deeper tab indents show that a line
 * belongs under the line above it. The MBean interface classes used to build proxies are loaded on
 * first use and kept in static fields.
 */
package jeus.jms.console;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.QualifiedSwitch;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.management.ObjectName;

import jeus.jms.common.message.MessageInfo;
import jeus.jms.server.mbean.JMSClientResourceMBean;
import jeus.jms.server.mbean.JMSConnectionFactoryResourceMBean;
import jeus.jms.server.mbean.JMSConnectionResourceMBean;
import jeus.jms.server.mbean.JMSConsumerResourceMBean;
import jeus.jms.server.mbean.JMSDestinationResourceMBean;
import jeus.jms.server.mbean.JMSDurableSubscriberResourceMBean;
import jeus.jms.server.mbean.JMSProducerResourceMBean;
import jeus.jms.server.mbean.JMSQueueDestinationResourceMBean;
import jeus.jms.server.mbean.JMSResourceMBean;
import jeus.jms.server.mbean.JMSSessionResourceMBean;
import jeus.jms.server.mbean.JMSTopicDestinationResourceMBean;
import jeus.management.JMXUtility;
import jeus.util.JeusException;
import jeus.util.NewConsoleUtil;

public class JMSConsole2 extends NewConsoleUtil {
	/**
	 * Switch names also serve as the keys used to read values back from a JSAPResult, so each
	 * constant must match its Parameter in worker.
	 */
	private static final String VERBOSE = "verbose";

    /**
     * Name of the required unflagged first argument; its value is matched case-insensitively
     * against the COMMAND_ constants below.
     */
    private static final String COMMAND = "command";
    private static final String COMMAND_SERVER = "server";
    private static final String COMMAND_DEST = "dest";
    private static final String COMMAND_CONF = "conf";
    private static final String COMMAND_ENTRY = "entry";
    private static final String COMMAND_DURABLE = "durable";

    /**
     * Option and switch names; the dest, conf, entry and durable handlers reuse the same flags,
     * each with its own meaning.
     */
    private static final String ALL = "all";
    private static final String MESSAGE = "message";
    private static final String SELECTOR = "selector";
    private static final String PRINT = "print";
    private static final String CREATE = "create";
    private static final String REMOVE = "remove";
    private static final String EXPORT_NAME = "export";
    private static final String CLIENT_ID = "clientid";
    private static final String MAX_THREAD = "thread";

    private static final String QUEUE_TYPE = "queue";
    private static final String TOPIC_TYPE = "topic";
    private static final String XA_TYPE = "xa";

    private static final String MESSAGES = "messages";
    private static final String SUBSCRIBERS = "subscribers";
    private static final String ENDPOINTS = "endpoints";
    private static final String SESSIONS = "sessions";

    /**
     * Title markers; a title is printed as "====<<Destination>>====".
     */
    private final String leftBrace = "====<<";
    private final String rightBrace = ">>====";

	/**
	 * Shared parser for every request line. A qualified switch in JSAP takes its optional value
	 * after a colon, e.g. "-p:myQueue". A short flag of '\0' means the option has only a long
	 * form. The thread option parses an integer and defaults to 10 when not given.
	 */
	private final JSAP worker = 
		new SimpleJSAP("webtadmin", "admin console for webt connection pool", 			
			new Parameter[] {
					new Switch(VERBOSE, 'v', JSAP.NO_LONGFLAG),
					new UnflaggedOption(COMMAND , JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false),
					
					new FlaggedOption(ALL , JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'a', JSAP.NO_LONGFLAG),

					new QualifiedSwitch(PRINT , JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'p', JSAP.NO_LONGFLAG),
					new QualifiedSwitch(REMOVE , JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'r', JSAP.NO_LONGFLAG),
					new QualifiedSwitch(CREATE , JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'c', JSAP.NO_LONGFLAG),
					new QualifiedSwitch(MESSAGE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm', JSAP.NO_LONGFLAG),
					
					new Switch(QUEUE_TYPE, 'q', QUEUE_TYPE),
					new Switch(TOPIC_TYPE, 't', TOPIC_TYPE),

					new QualifiedSwitch(SELECTOR, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', SELECTOR),

					new QualifiedSwitch(EXPORT_NAME, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', EXPORT_NAME),
					new QualifiedSwitch(CLIENT_ID, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', CLIENT_ID),
					new QualifiedSwitch(MAX_THREAD, JSAP.INTEGER_PARSER, String.valueOf(10), false, '\0', MAX_THREAD),

					new Switch(SUBSCRIBERS, '\0', SUBSCRIBERS),
					new Switch(MESSAGES, '\0', MESSAGES),
					new Switch(XA_TYPE, '\0', XA_TYPE),
					new Switch(SESSIONS, '\0', SESSIONS), 
					new Switch(ENDPOINTS, '\0', ENDPOINTS), });
	
	// --- [MBeans]
	private JMSResourceMBean resource;

	/** the container (J2EEServer) of the engine, as node_container */
	private String server;

	// --- [main method]
    public static void main( String[] args ) throws JSAPException {
        // Without a container name there is nothing to connect to, so the usage line is printed
        // and the process exits with status 1.
        if( args.length == 0 ) {
        	System.out.println( "jmsadmin <container-name>" );
        	System.exit( 1 );
        }
            	
        System.out.println( "\nWelcome to JEUS JMS Admin Tool!" );
		System.out.println( "Type 'help' to print help messages or 'exit' to leave\n" );

        // The arguments go to the inherited mainMethod, which drives the connection and the
        // request loop.
        JMSConsole2 commander = new JMSConsole2();
        commander.mainMethod( args );
    }

	public JMSConsole2() throws JSAPException {
	}

	 // --- [connection operation]
    protected void initializeConnection( String target ) throws Exception {
    	// The inherited setup runs first because container and node, read on the next line, come
    	// from it.
    	super.initializeConnection( target );
    	// The server name is derived here. With no container, node "node1" gives "node1_default";
    	// otherwise the target string is used as given. Later JMX lookups by name use this value.
    	server = container == null ? node + "_default" : target;
    	// Every create and remove request goes through this proxy, so it must be set before
    	// processRequestOwn runs.
    	resource = getJMSResource( node, server );
	}

	// --- [private operation]
    protected void processRequestOwn( String[] arguments ) throws Exception {
		// A failed parse ends the request with no further output from this method.
		JSAPResult result = worker.parse( arguments );
		if( !result.success() )
			return;
			
		String command = result.getString( COMMAND );

        // Dispatch ignores case, so "DEST" and "dest" reach the same handler. Any other word is
        // reported as invalid rather than thrown.
        if (COMMAND_SERVER.equalsIgnoreCase(command)) {
            process_server();
        } else if (COMMAND_DEST.equalsIgnoreCase(command)) {
            process_dest( result );
        } else if (COMMAND_CONF.equalsIgnoreCase(command)) {
            process_conf( result );
        } else if (COMMAND_ENTRY.equalsIgnoreCase(command)) {
			process_entry( result );
        } else if (COMMAND_DURABLE.equalsIgnoreCase(command)) {
			process_durable( result );
        } else {
            logger.directLog( "invalid command : " + command );
        }
    }

    protected void printCommandHelp() {
        logger.log(Level.INFO, "jmsadmin [-verbose] <Container Name> [-U<UserName> -P<Password>]");
    }

    protected void printHelp() {
        logger.directLog("The commands:");
        logger.directLog("    server      prints information about server connected" );
        logger.directLog("    dest        prints information about a specific destination \n\t\t"+
        		                              "or create/remove destination or message(s) in destination");
        logger.directLog("    conf        prints information about a specific connection factory\n\t\t"+                                            
                                              "or creates connection factory");
        logger.directLog("    entry       prints information about specific entry");
        logger.directLog("    durable     prints information about a specific durable subscription");
        logger.directLog("    help        prints list of all commands");
        logger.directLog("    exit        exists JMSConsole tool");
        logger.directLog("\n");
    }

    protected String getWelcomeMessage() {
        return "JMS Engine Administration";
    }

    /**
     * Prints the whole server summary: destinations, then durable subscriptions, then connection
     * factories, each under its own title.
     */
    private void process_server() throws Exception {
        showDestination( true );
        showDurableSubscriptions( true );
        showConnectionFactory( true );
    }

    private void showDestination( boolean showInfo ) throws Exception {
        // Fetches the digest list from the resource MBean and passes it through the inherited sort
        // before printing one entry per line.
        List dests = resource.getJMSDestinationDigest();
        if ( showInfo ) logger.directLog( leftBrace + "Destination" + rightBrace );
        dests = sort( dests );
        Iterator iterator = dests.iterator();
        while( iterator.hasNext() ) {
        	directLogWithSpace( iterator.next() );
        }
    }

    private void showDurableSubscriptions( boolean showInfo ) throws Exception {
        // Same pattern as showDestination, but for the subscription digests.
        List durables =resource.getJMSSubscriptionDigest();
        if( showInfo ) logger.directLog( leftBrace + "Subscription" + rightBrace );
        durables = sort( durables );
        Iterator iterator = durables.iterator();
        while( iterator.hasNext() ) {
        	directLogWithSpace( iterator.next() );
        }
    }

    private void showConnectionFactory( boolean showTitle ) throws Exception {
        // Same pattern again, for the connection factory digests.
        List confs = resource.getJMSConnectionFactoryDigest();
        if ( showTitle ) logger.directLog( leftBrace + "Factory" + rightBrace );
        confs = sort( confs );
        Iterator iterator = confs.iterator();
        while( iterator.hasNext() ) {
        	directLogWithSpace( iterator.next() );
        }
    }

    /**
     * Only the first flag found, in the order all, print, remove, create, is acted on. A request
     * with none of these flags does nothing.
     */
    private void process_dest( JSAPResult result ) throws Exception {
    	if( result.userSpecified( ALL ) ) {
			// A null name is passed for -a; the subscribers, messages and selector flags still
			// apply.
			print_dest( null, result.getBoolean( SUBSCRIBERS ), result.getBoolean( MESSAGES ), result.getString( SELECTOR ) );

		} else if( result.userSpecified( PRINT ) ) {

			print_dest( result );

		} else if( result.userSpecified( REMOVE ) ) {
			String destName = result.getString( REMOVE );
			// With -m, only the message with that ID is removed from the named destination.
			// Without it, the destination itself is removed.
			if( result.userSpecified( MESSAGE ) ) {
				String messageID = result.getString( MESSAGE );
				remove_message( destName, messageID );
			} else {
				remove_dest( destName );
			}

		} else if( result.userSpecified( CREATE ) ) {
			// Create requires -q or -t. If both are given, queue wins, because the next check only
			// tests for the queue flag.
			if( !result.userSpecified( TOPIC_TYPE ) && !result.userSpecified( QUEUE_TYPE ) )
				throw new JeusException( "not specified destination type" );
			
			String destName = result.getString( CREATE );
			boolean queue = result.userSpecified( QUEUE_TYPE );
			// The export name defaults to the destination name, so "-c:orders -q" exports as
			// "orders".
			String exportName = result.userSpecified( EXPORT_NAME ) ? 
								result.getString( EXPORT_NAME ) : 
								destName;

			create_dest( destName, queue, exportName );
		}
    } 

    /**
     * Looks up destinations under the server chosen at connection time. The "no such destination"
     * error is thrown only after the loop, and only when the lookup returned nothing.
     */
    private void print_dest( String destName, boolean subscribers, boolean messages, String selector ) throws Exception { 
		ObjectName[] destNames = JMXUtility.findJeusMBean( connection, server, "JMSDestinationResource", destName );
		for( int i = 0; i < destNames.length; i++ ) {
			JMSDestinationResourceMBean mbean = 
				(JMSDestinationResourceMBean) newProxyInstance( destNames[i], queueDestinationResourceMBeanClass == null ? (queueDestinationResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSQueueDestinationResourceMBean")) : queueDestinationResourceMBeanClass, topicDestinationResourceMBeanClass == null ? (topicDestinationResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSTopicDestinationResourceMBean")) : topicDestinationResourceMBeanClass );
			showDestination( mbean, subscribers, messages, selector );
		}
		
		if( destNames.length == 0 ) {
			throw new JeusException( "no such destination" );
		}
	}
	
	/**
	 * Unlike the overload above, the node and container come from the request's own target
	 * arguments, not from the connected server.
	 */
	private void print_dest( JSAPResult result ) throws Exception {
		AdminTarget target = getTargetAddress( result );
		JMSDestinationResourceMBean[] destinations = 
			getJMSDestination( target.node(), target.container(), result.getString( PRINT ) );

		for( int i = 0; i < destinations.length; i++ ) {
			showDestination( 
				destinations[ i ], 
				result.getBoolean( SUBSCRIBERS ),
				result.getBoolean( MESSAGES ), 
				result.getString( SELECTOR ) );
		}
		
		if( destinations.length == 0 ) {
			throw new JeusException( "no such destination" );
		}
	}

    /**
     * Chooses the queue or topic view from the MBean's own isQueue answer; the cast depends on
     * that answer being correct.
     */
    private void showDestination( JMSDestinationResourceMBean mbean, boolean subscribers, boolean messages, String selector ) throws Exception {
		if( mbean.isQueue() ) {
			showQueueDest( (JMSQueueDestinationResourceMBean) mbean, subscribers, messages, selector );
		} else {
			showTopicDest( (JMSTopicDestinationResourceMBean) mbean, subscribers, messages, selector );
		}
	}

	/**
	 * Prints the queue name, then its messages filtered by the selector if -messages is set, then
	 * its consumer names if -subscribers is set.
	 */
	private void showQueueDest( JMSQueueDestinationResourceMBean qMbean, boolean subscribers, boolean messages, String selector ) throws Exception {
		directLogWithSpace( qMbean.getDestination() );

		if( messages ) {
			List infos = qMbean.getMessageInfo( selector );
			Iterator iterator = infos.iterator();
			while( iterator.hasNext() ) {
				MessageInfo info = (MessageInfo) iterator.next();
				directLogWithSpace( info.toString() );
			}
		}

		if( subscribers ) {
			List names = qMbean.getJMSConsumerResourceNames();
			Iterator iterator = names.iterator();
			while( iterator.hasNext() ) {
				String consumerName = (String) iterator.next();
				directLogWithSpace( consumerName );
			}
		}
	}

	/**
	 * Prints the topic name and, with -subscribers, its consumer names. Durable subscribers are
	 * always listed, whatever the flags.
	 */
	private void showTopicDest( JMSTopicDestinationResourceMBean tMbean, boolean subscribers, boolean messages, String selector ) throws Exception {
		directLogWithSpace( tMbean.getDestination() );

		if( subscribers ) {
			List names = tMbean.getJMSConsumerResourceNames();
			Iterator iterator = names.iterator();
			while( iterator.hasNext() ) {
				directLogWithSpace( iterator.next() );
			}
		}

		List names = tMbean.getJMSDurableSubscriberResourceNames();
		Iterator iterator = names.iterator();
		while( iterator.hasNext() ) {
			ObjectName name = (ObjectName) iterator.next();
			// Each durable subscriber name returned by the topic is turned into its own proxy, so
			// its name and messages can be read.
			JMSDurableSubscriberResourceMBean durMbean = 
				(JMSDurableSubscriberResourceMBean) newProxyInstance ( name,  durableSubscriberResourceMBeanClass == null ? (durableSubscriberResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSDurableSubscriberResourceMBean")) : durableSubscriberResourceMBeanClass);
			directLogWithSpace( durMbean.getDurableName() );
			// With -messages, each subscriber's messages are printed under its name with an extra
			// tab indent, filtered by the selector.
			if( messages ) {
				List infos = durMbean.getMessageInfo( selector );
				Iterator iterator2 = infos.iterator();
				while( iterator2.hasNext() ) {
					MessageInfo info = (MessageInfo) iterator2.next();
					directLogWithSpace( "\t  " + info );
				}
			} // if( messages )
		} // while( iterator.hasNext() )
	}

	private void create_dest( String destName, boolean queue, String exportName ) throws Exception {
		// The destination is created through the connection-wide resource MBean; the queue flag
		// picks the queue or topic add method.
		JMSResourceMBean jmsMbean = resource;
		if( queue ) {
			jmsMbean.addQueueDestination( destName, exportName );
		} else {
			jmsMbean.addTopicDestination( destName, exportName );
		}
	}

	private void remove_dest( String destName ) throws Exception {
		resource.removeDestination( destName );
	}

	private void remove_message( String destName, String messageID ) throws Exception {
		// Exactly one destination must match the name. Zero matches or several matches throw a
		// JeusException with no message, before any removal.
		ObjectName[] destNames = JMXUtility.findJeusMBean( connection, server, "JMSDestinationResource", destName );
		if( destNames.length != 1 ) {
			throw new JeusException();
		}
		
		// The match is treated as a queue; the message is then removed by its ID.
		JMSQueueDestinationResourceMBean mbean = (JMSQueueDestinationResourceMBean) newProxyInstance( destNames[0], queueDestinationResourceMBeanClass == null ? (queueDestinationResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSQueueDestinationResourceMBean")) : queueDestinationResourceMBeanClass);
		
		mbean.remove( messageID );
	}

	private void process_conf( JSAPResult result ) throws Exception {
		// Same precedence as process_dest: all, print, remove, create. A request with none of
		// these flags does nothing.
		if( result.userSpecified( ALL ) ) {
			print_conf( null );

		} else if( result.userSpecified( PRINT ) ) {
			String confName = result.getString( PRINT );
			print_conf( confName );

		} else if( result.userSpecified( REMOVE ) ) {
			String confName = result.getString( REMOVE );
			remove_conf( confName );

		} else if( result.userSpecified( CREATE ) ) {
			String confName = result.getString( CREATE );
			String exportName = result.userSpecified( EXPORT_NAME ) ? 
								result.getString( EXPORT_NAME ) : 
								confName;
			// The client ID is passed on as returned by the parser, even when -clientid was not
			// given.
			String clientID = result.getString( CLIENT_ID );
			boolean xa = result.getBoolean( XA_TYPE );
			// Yields the default of 10 when -thread was not given.
			int thread = result.getInt( MAX_THREAD );

			create_conf( confName, exportName, xa, thread, clientID );

		}
	}

	/**
	 * A null name is passed for -a. Unlike print_dest, finding no match prints nothing and throws
	 * nothing.
	 */
	private void print_conf( String confName ) throws Exception {
		ObjectName[] confNames = JMXUtility.findJeusMBean( connection, server, "JMSConnectionFactoryResource", confName );

		for( int i = 0; i < confNames.length; i++ ) {
			JMSConnectionFactoryResourceMBean confMbean = 
				(JMSConnectionFactoryResourceMBean) newProxyInstance( confNames[ i ], connectionFactoryResourceClass == null ? (connectionFactoryResourceClass = classForName("jeus.jms.server.mbean.JMSConnectionFactoryResourceMBean")) : connectionFactoryResourceClass );
			directLogWithSpace( confMbean.getDigest() );
		}
	}

	private void remove_conf( String confName ) throws Exception {
		resource.removeConnectionFactory( confName );
	}

	/**
	 * The xa switch picks the XA add method; both take the same export name, thread count and
	 * client ID.
	 */
	private void create_conf( String confName, String exportName, boolean xa, int thread, String clientID ) throws Exception {
		if( xa ) {
			resource.addXAConnectionFactory( confName, exportName, thread, clientID );
		} else {
			resource.addConnectionFactory( confName, exportName, thread, clientID );
		}
	}

	/**
	 * Only -a and -p are handled here; any other flag leaves the request without output.
	 */
	private void process_entry( JSAPResult result ) throws Exception {
		if( result.userSpecified( ALL ) ) {
			// The -a listing shows client and connection digests only, never sessions or
			// endpoints.
			print_entry( null,  false, false );

		} else if( result.userSpecified( PRINT ) ) {
			String entryName = result.getString( PRINT );
			// Client entries are looked up with a "JMSClient-" prefix. "abc" becomes
			// "JMSClient-abc", while "JMSClient-abc" stays unchanged. A -p without a value stays
			// null.
			if( entryName != null && !entryName.startsWith( "JMSClient-" ) ) {
				entryName = "JMSClient-" + entryName;
			}
			
			print_entry( entryName, result.getBoolean( SESSIONS ), result.getBoolean( ENDPOINTS ) );
		}
	}

	/**
	 * Prints each matching client's digest, then its connections, which nest further according to
	 * the two flags.
	 */
	private void print_entry( String entryName,  boolean session, boolean endpoins  ) throws Exception {
		ObjectName[] entryNames = JMXUtility.findJeusMBean( connection, server, "JMSClientResource", entryName );

		for( int i = 0; i < entryNames.length; i++ ) {
			JMSClientResourceMBean clientMbean = 
				(JMSClientResourceMBean) newProxyInstance( entryNames[ i ], clientResourceMBeanClass == null ? (clientResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSClientResourceMBean")) : clientResourceMBeanClass);
			directLogWithSpace( clientMbean.getDigest() );

			showConnectionInfo( clientMbean.getJMSConnectionResourceNames(), session , endpoins );
		}
	}

	/**
	 * Connection digests are indented one tab under their client. Sessions are shown if either
	 * flag is set, because endpoints are nested under sessions and can only be reached through
	 * them.
	 */
	private void showConnectionInfo( List connections, boolean session, boolean endpoins ) {
		Iterator iterator = connections.iterator();
		while( iterator.hasNext() ) {
			ObjectName name = (ObjectName) iterator.next();
			JMSConnectionResourceMBean conMbean = 
				(JMSConnectionResourceMBean) newProxyInstance( name,  connectionResourceMBeanClass == null ? (connectionResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSConnectionResourceMBean")) : connectionResourceMBeanClass);
			directLogWithSpace( "\t  " + conMbean.getDigest() );

			if( !session && !endpoins ) continue;

			showSessionInfo( conMbean.getJMSSessionResourceNames(), endpoins );
		}
	}

	/**
	 * Session digests are indented two tabs. With the endpoints flag, each session's consumers and
	 * producers follow beneath it.
	 */
	private void showSessionInfo( List sessions, boolean endpoins ) {
		Iterator iterator = sessions.iterator();
		while( iterator.hasNext() ) {
			ObjectName name = (ObjectName) iterator.next();
			JMSSessionResourceMBean sesMbean = 
				(JMSSessionResourceMBean) newProxyInstance( name, sessionResourceMBeanClass == null ? (sessionResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSSessionResourceMBean")) : sessionResourceMBeanClass );
			directLogWithSpace( "\t\t  " + sesMbean.getDigest() );

			if( endpoins ) {
				showConsumerInfo(
					sesMbean.getJMSEndPointConsumerNames(),
					sesMbean.getJMSEndPointProducerNames() );
			}
		}
	}

	/**
	 * Prints every consumer digest first, then every producer digest, both indented three tabs
	 * under their session.
	 */
	private void showConsumerInfo( List consumers, List producers ) {
		Iterator iterator1 = consumers.iterator();
		while( iterator1.hasNext() ) {
			ObjectName name = (ObjectName) iterator1.next();
			JMSConsumerResourceMBean consMbean = 
				(JMSConsumerResourceMBean) newProxyInstance( name, consumerResourceMBeanClass == null ? (consumerResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSConsumerResourceMBean")) : consumerResourceMBeanClass);
			directLogWithSpace( "\t\t\t  " + consMbean.getDigest() );
		}
			
		Iterator iterator2 = producers.iterator();
		while( iterator2.hasNext() ) {
			ObjectName name = (ObjectName) iterator2.next();
			JMSProducerResourceMBean prodMbean = 
				(JMSProducerResourceMBean) newProxyInstance( name, producerResourceMBeanClass == null ? (producerResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSProducerResourceMBean")) : producerResourceMBeanClass);
			directLogWithSpace( "\t\t\t  " + prodMbean.getDigest() );
		}
	}

	/**
	 * Handles all, print and remove, in that order; there is no create branch for durable
	 * subscriptions.
	 */
	private void process_durable( JSAPResult result ) throws Exception {
		if( result.userSpecified( ALL ) ) {
			print_durable( null );

		} else if( result.userSpecified( PRINT ) ) {
			String durableName = result.getString( PRINT );
			print_durable( durableName );

		} else if( result.userSpecified( REMOVE ) ) {
			String durableName = result.getString( REMOVE );
			if( result.userSpecified( MESSAGE ) ) {
				// With -m, removal is delegated to remove_message, which looks the name up as a
				// destination and needs exactly one match.
				remove_message( durableName, result.getString( MESSAGE ) );
			} else {
				remove_durable( durableName );
			}

		}		
	}

	/**
	 * The lookup is a query on the Name key, not on the type-and-name lookup used for
	 * destinations. A null name is passed for -a.
	 */
	private void print_durable( String durableName ) throws Exception {
		ObjectName[] durableNames = JMXUtility.queryJeusMBean( connection, server, "JMSDurableSubscriberResource", "Name", durableName );
		
		for( int i = 0; i < durableNames.length; i++ ) {
			JMSDurableSubscriberResourceMBean durableMbean = 
				(JMSDurableSubscriberResourceMBean) newProxyInstance( durableNames[ i ], durableSubscriberResourceClass == null ? (durableSubscriberResourceClass = classForName("jeus.jms.server.mbean.JMSDurableSubscriberResourceMBean")) : durableSubscriberResourceClass );
			directLogWithSpace( durableMbean.getDigest() );
		}
	}

	private void remove_durable( String durableName ) throws Exception {
		// The subscription is removed only when exactly one match is found; with zero or several
		// matches the method returns quietly.
		ObjectName[] durableNames = JMXUtility.queryJeusMBean( connection, server, "JMSDurableSubscriberResource", "Name", durableName );
		if( durableNames.length == 1 ) {
			JMSDurableSubscriberResourceMBean durableMbean = 
				(JMSDurableSubscriberResourceMBean) newProxyInstance( durableNames[ 0 ], durableSubscriberResourceClass == null ? (durableSubscriberResourceClass = classForName("jeus.jms.server.mbean.JMSDurableSubscriberResourceMBean")) : durableSubscriberResourceClass );
			// The unsubscribe runs on the connection-wide resource, using the client ID and
			// durable name read from the subscriber's own MBean.
			resource.unsubscribe( durableMbean.getClientID(), durableMbean.getDurableName() );
		}
	}
	
	/**
	 * Every output line gets a two-space indent, on top of any tabs the caller adds.
	 */
	private void directLogWithSpace( Object log ) {
		logger.directLog( "  " + log );
	}


    // Cached class lookups used for proxy creation

    static Class queueDestinationResourceMBeanClass;
    static Class topicDestinationResourceMBeanClass;
    static Class durableSubscriberResourceMBeanClass;
    static Class connectionFactoryResourceClass;
    static Class clientResourceMBeanClass;
    static Class connectionResourceMBeanClass;
    static Class sessionResourceMBeanClass;
    static Class consumerResourceMBeanClass;
    static Class producerResourceMBeanClass;
    static Class durableSubscriberResourceClass;

    /**
     * @see Class#forName(String)
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception)
        {
            // Turns the checked lookup failure into an unchecked error, keeping its cause. The
            // lazy loads can then sit inside expressions in methods that declare no exceptions.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
    }

}
