/*
 * Checks that View.getAccessPointAddress joins the URL type and address with "://" and escapes &,
 * < and > as HTML entities.
 */
package jeus.webservices.uddi.client.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.uddi4j.datatype.binding.AccessPoint;

/**
 * The UDDI explorer's display helpers on registry data.
 */
public class ViewTest {

	@Test
	public void accessPointAddressIsEscapedLikeTheOtherDisplayHelpers() {
		AccessPoint point = new AccessPoint("www.example.com/quote?symbol=A&market=<NYSE>", "http");

		// "&" becomes "&amp;", "<" becomes "&lt;" and ">" becomes "&gt;", while the '?' and '=' of
		// the query are kept.
		assertEquals("http://www.example.com/quote?symbol=A&amp;market=&lt;NYSE&gt;", View.getAccessPointAddress(point));
	}
}
