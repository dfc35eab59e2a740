package jeus.util;

/**
 * Sends the e-mail notifications of a server. The EJB server keeps one (EJBServer.emailSender);
 * nothing sends mail through it.
 */
public class EmailSender {
}
