package jeus.server.identity;

/**
 * The engines a server runs: the web (servlet/JSP), EJB and JMS engines.
 */
public enum JeusEngineType {
	WEB, EJB, JMS
}
