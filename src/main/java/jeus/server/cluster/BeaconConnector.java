/*
 * Daemon thread that runs beacon rounds over a node map. It waits on the ready monitor until
 * launch supplies the map and switches beaconing on. It then calls NodeEntry.checkStatus and
 * sleeps CLUSTER_CHECK_TIMEOUT between rounds. unexport switches beaconing off and interrupts the
 * thread, which then goes back to waiting.
 */
package jeus.server.cluster;

import java.util.Map;

import jeus.util.properties.JeusNodeClusterProperties;

public class BeaconConnector extends Thread {
	private Map primarys;
	private boolean beaconSW;
	private Object ready = new Object();
	private final static NodeEntry[] DUMMY_NODE_ENTRY = new NodeEntry[0];
	private BeaconReceiver receiver;
    
	public BeaconConnector(BeaconReceiver broker) {
		super("jeus.server.cluster.BeaconConnector");
		setDaemon(true);
        receiver = broker;
	}

	public void run() {
        synchronized (ready) {
            while (true) {
                if (beaconSW) {
                    beaconOn();
                    try {
                        sleep(JeusNodeClusterProperties.CLUSTER_CHECK_TIMEOUT);
                    } catch (InterruptedException e) {
                    }
                    // Clears any interrupt status still pending, so the next sleep or wait is not
                    // cut short by it.
                    interrupted();
                } else {
                    try {
                        ready.wait();
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
	}

	public void launch(Map primarys) {
        synchronized (ready) {
            this.primarys = primarys;
            beaconSW = true;
            ready.notify();
        }
	}

	public void unexport() {
		beaconSW = false;
		interrupt();
	}

	private void beaconOn() {
		// With exactly one entry no round runs; an empty map still goes through checkStatus and
		// its reply wait.
		if (primarys.size() == 1)
            return;
        NodeEntry[] nodes = (NodeEntry[])primarys.values().toArray(DUMMY_NODE_ENTRY);
        NodeEntry.checkStatus(nodes, receiver);
	}
}
