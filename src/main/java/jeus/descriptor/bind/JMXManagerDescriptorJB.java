/*
 * Builds a plain JMXManagerDescriptor from a JmxManagerType through a static factory; the method
 * creates a JMXManagerDescriptor, not this subclass. MLet URLs are always copied, while the HTML
 * adaptor port and each SNMP setting are copied only when set. Trap demons are split into two
 * Vectors in which index i of each belongs to the same entry.
 */
package jeus.descriptor.bind;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.xml.binding.jeusDD.JmxManagerType;
import jeus.xml.binding.jeusDD.TrapDemonType;

public class JMXManagerDescriptorJB extends JMXManagerDescriptor implements Serializable {
	
	/**
	 * A null input gives a fresh descriptor with nothing set.
	 */
	public static JMXManagerDescriptor getJMSManagerDescriptor(	JmxManagerType jmt) {
		JMXManagerDescriptor jmxManagerDescriptor = new JMXManagerDescriptor();
		if (jmt == null) {
			return jmxManagerDescriptor;
		}
		if (jmt.isSetHtmlAdaptorPort()) {
			jmxManagerDescriptor.setHTMLAdaptorPort(jmt.getHtmlAdaptorPort());
		}
		
		List mletList = jmt.getMletUrl();
		Vector urlList = new Vector();
		// Each entry is cast to String, so any other element type throws ClassCastException here.
		for (int k = 0; k < mletList.size(); k++) {
			String mletUrl = (String) mletList.get(k);
			urlList.add(mletUrl);
		}
	
		jmxManagerDescriptor.setMletFileURLs(urlList);
		jmxManagerDescriptor.setJmxManagerType(jmt);
		if (jmt.getSnmpAdaptor() != null) {
			if (jmt.getSnmpAdaptor().isSetSnmpAdaptorPort())
				jmxManagerDescriptor.setSNMPAdaptorPort(jmt.getSnmpAdaptor().getSnmpAdaptorPort());
			if (jmt.getSnmpAdaptor().isSetSnmpVersion()) {
				// The version value is narrowed to an int with intValue.
				jmxManagerDescriptor.setSNMPVersion(jmt.getSnmpAdaptor().getSnmpVersion().intValue());
			}
			if (jmt.getSnmpAdaptor().isSetSnmpMaxPacketSize()) {
				jmxManagerDescriptor.setSNMPMaxPacketSize(jmt.getSnmpAdaptor().getSnmpMaxPacketSize());
			}
			if (jmt.getSnmpAdaptor().isSetSnmpSecurity()) {
				jmxManagerDescriptor.setSNMPSecurity(jmt.getSnmpAdaptor().getSnmpSecurity());
			}
			// The addresses and ports are filled in the same loop, so the two Vectors keep equal
			// length and matching order.
			List trapDemonList = jmt.getSnmpAdaptor().getTrapDemon();
			Vector trapDemonIpAddress = new Vector();
			Vector trapDemonPort = new Vector();
			for (int i = 0; i < trapDemonList.size(); i++) {
				TrapDemonType tdt = (TrapDemonType) trapDemonList.get(i);
				trapDemonIpAddress.add(tdt.getIpAddress());
				trapDemonPort.add(tdt.getPort());
			}
			jmxManagerDescriptor.setTrapDemonIpAddresses(trapDemonIpAddress);		
			jmxManagerDescriptor.setTrapDemonPorts(trapDemonPort);
		}
		return jmxManagerDescriptor;
		
	}
}
