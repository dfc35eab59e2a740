package jeus.util;

/**
 * Sends the e-mail notifications of a server. The EJB server keeps one (EJBServer.emailSender);
 * nothing in this build sends mail through it yet.
 */
public class EmailSender {
}
