package jeus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.logging.Level;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_DeprecatedProperties;
import jeus.util.message.JeusMessage_Scheduler;
import jeus.util.message.JeusMessage_Util;

import org.junit.Test;

/**
 * Catalog codes are assigned when a catalog loads, and a lookup fills the pattern with the
 * arguments; the numbered messages of the old tables load with init().
 */
public class ErrorMsgManagerTest {

	@Test
	public void catalogPatternIsFilledWithArguments() {
		assertEquals("failed to extract the jar file app.jar", JeusMessageBundles.getMessage(JeusMessage_Util._7, "app.jar"));
		assertEquals("failed to load class a.B from file:/x/ (parent class loader L)",
				ErrorMsgManager.getLocalizedString(JeusMessage_Util._14, new String[] { "file:/x/", "a.B", "L" }));
		assertEquals("the system property p is deprecated; use q instead",
				ErrorMsgManager.getErrorStringMessage(JeusMessage_DeprecatedProperties._1, "p", "q"));
		assertEquals(Level.SEVERE, ErrorMsgManager.getLevel(JeusMessage_Scheduler._2));
		assertEquals("UTIL-7", ErrorMsgManager.getErrMessage(JeusMessage_Util._7).getMessageId());
	}

	@Test
	public void codesDifferAcrossCatalogs() {
		assertNotEquals(JeusMessage_Util._7, JeusMessage_Scheduler._2);
		assertNotEquals(JeusMessage_Util._5, JeusMessage_DeprecatedProperties._1);
		assertTrue(JeusMessage_Util._7 > 15209);
	}

	@Test
	public void exceptionTextComesFromTheCatalog() {
		JeusException e = new JeusException(JeusMessage_Util._9, "out.jar");
		assertEquals("failed to make the jar file out.jar", e.getMessage());
		assertTrue(ErrorMsgManager.getLocalizedString(123456789).startsWith("fail to print message"));
	}

	@Test
	public void numberedTablesLoad() throws Exception {
		ErrorMsgManager.init();
		assertEquals("[ErrorMsgManager] Message Manager is initialized", ErrorMsgManager.getLocalizedString(10322));
		assertEquals("more than one element must set for : x", ErrorMsgManager.getLocalizedString(12501, "x"));
	}

	/** Each listed table loads in the form of the default locale, where that form exists. */
	@Test
	public void listedTablesLoadInTheLocaleForm() throws Exception {
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try {
			ErrorMsgManager.init();
		} finally {
			Locale.setDefault(old);
		}
		assertEquals("\uBC30\uCE58 \uB2E8\uC704 app.jar", ErrorMsgManager.getLocalizedString(12503, "app.jar"));
	}

	@Test
	public void numberedCodesOfTheToolsResolve() throws Exception {
		ErrorMsgManager.init();
		// connectoradmin reports an unknown command through its exception's numbered message
		assertEquals("[ConnectorPoolController] Invalid command : foo",
				new jeus.connector.ConnectorPoolControllerException(14115, "foo").getMessage());
		assertEquals("[ConnectorDescriptor] cp1 : Max must be > 0 : 0",
				new JeusException(14004, new String[] { "cp1", "0" }).getMessage());
		// the socket messages that lay only in the unloaded network table
		assertEquals("[NUTL-15017] resource temporarily unavailable",
				ErrorMsgManager.getLocalizedString(15017));
	}
}
