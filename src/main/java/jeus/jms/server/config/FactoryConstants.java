/*
 * Holds string names and integer codes 0 to 5 for connection factory kinds, split into general,
 * queue and topic forms, each with and without XA.
 */
package jeus.jms.server.config;

public interface FactoryConstants {
	public static final String NONXA = "nonxa";
	public static final String QUEUE = "queue";
	public static final String TOPIC = "topic";
	public static final String XA = "xa";
	public static final String XA_QUEUE = "xaqueue";
	public static final String XA_TOPIC = "xatopic";
	
	public static final int CONNECTION_FACTORY = 0;
	public static final int QUEUE_CONNECTION_FACTORY = 1;
	public static final int TOPIC_CONNECTION_FACTORY = 2;
	public static final int XA_CONNECTION_FACTORY = 3;
	public static final int XA_QUEUE_CONNECTION_FACTORY = 4;
	public static final int XA_TOPIC_CONNECTION_FACTORY = 5;
}
