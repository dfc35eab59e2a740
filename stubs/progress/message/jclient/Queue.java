// Stand-in for SonicMQ's client class progress.message.jclient.Queue (no registry serves it): a named destination bound by the JMS source binder.
package progress.message.jclient;

import java.io.Serializable;

public class Queue implements Serializable {
	private final String name;

	public Queue(String name) {
		this.name = name;
	}

	public String toString() {
		return "Queue(" + name + ")";
	}
}
