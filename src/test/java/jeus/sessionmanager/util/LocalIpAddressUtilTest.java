package jeus.sessionmanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The addresses of this host's interfaces, and the loopback address, are local; others are not.
 */
public class LocalIpAddressUtilTest {

	@Test
	public void interfaceAddressesAreLocal() throws Exception {
		assertTrue(LocalIpAddressUtil.isLocalIp(InetAddress.getLoopbackAddress().getHostAddress()));
		for (Object ip : LocalIpAddressUtil.getAllLocalIp())
			assertTrue(LocalIpAddressUtil.isLocalIp((String) ip));
		// the limited broadcast range is never an interface address
		assertFalse(LocalIpAddressUtil.isLocalIp("255.255.255.254"));
	}
}
