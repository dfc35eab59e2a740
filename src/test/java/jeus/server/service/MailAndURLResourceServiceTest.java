package jeus.server.service;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import javax.mail.Session;

import jeus.server.ServerTestSupport;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The mail and URL sources of the node's JEUSMain.xml are bound into its naming server at the
 * server's start: an application looks up a mail session with the configured properties and the
 * URL.
 */
public class MailAndURLResourceServiceTest {
	static {
		ServerTestSupport.freePorts();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test(timeout = 300000)
	public void configuredSourcesAreBoundForApplications() throws Exception {
		ServerTestSupport.start();
		Session session = (Session) ServerTestSupport.context().lookup("mail/node1");
		assertEquals("localhost", session.getProperty("mail.smtp.host"));
		assertEquals(new URL("http://localhost:8088/"), ServerTestSupport.context().lookup("url/node1"));
	}
}
