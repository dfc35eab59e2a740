/*
 * Accepts connections and returns only those whose remote address is in filterList, either exactly
 * or through a dotted wildcard entry that matches the first three, two or one octets. A connection
 * that matches no entry is closed, and the call throws NotAllowedAddressException carrying the
 * host address.
 */
package jeus.servlet.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
	This class extends ServerSocket in order to filter user's connection
	by evaluating remote user's IP.
*/
public class SecureServerSocket extends ServerSocket {
	private int port;
	private Vector filterList;

	public SecureServerSocket(int port, Vector addresses) throws IOException {
		super(port);
		this.port = port;
		filterList = addresses;
	}
	
    public Socket accept() throws IOException {

    	Socket soc = null;
    	InetAddress inetAddr = null;
    	String addr = null;

		// accept again when accepting a connection fails
		for (;;) {
			try {
				soc = super.accept();
				inetAddr = soc.getInetAddress();
				addr = inetAddr.getHostAddress();
			} catch (IOException ioe) {
				// A failed accept is retried instead of passed to the caller.
				continue;
			}
		
			if (filterList.contains(addr)) {
				return soc;
			}
	
			byte[] elements = inetAddr.getAddress();
			// Turns a signed byte into the range 0 to 255, so a byte of -64 becomes 192.
			int el1 = (elements[0] < 0) ? (256 + elements[0]) : (int)elements[0];
			int el2 = (elements[1] < 0) ? (256 + elements[1]) : (int)elements[1];
			int el3 = (elements[2] < 0) ? (256 + elements[2]) : (int)elements[2];
			
			String part1 = String.valueOf(el1);
			String part2 = String.valueOf(el2);
			String part3 = String.valueOf(el3);
			
			StringBuffer netAddr= new StringBuffer(part1);
			netAddr.append(".").append(part2).append(".").append(part3).append(".*");
			addr = netAddr.toString();
			
			if (filterList.contains(addr)) {
				return soc;
			}
	
			netAddr.setLength(0);
			netAddr.append(part1).append(".").append(part2).append(".*.*");
			addr = netAddr.toString();
			
			if (filterList.contains(addr)) {
				return soc;
			}
	
			netAddr.setLength(0);
			netAddr.append(part1).append(".*.*.*");
			addr = netAddr.toString();
			
			if (filterList.contains(addr)) {
				return soc;
			}
	
			try {
				soc.close();
			} catch (IOException ioe) {}

			addr = inetAddr.getHostAddress(); 
	
			// The loop ends here, so a rejected connection ends this accept call with an
			// exception.
			throw new NotAllowedAddressException(addr);
		}
    }
}
