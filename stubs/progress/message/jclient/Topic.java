// Stand-in for SonicMQ's client class progress.message.jclient.Topic (no registry serves it): a named destination bound by the JMS source binder.
package progress.message.jclient;

import java.io.Serializable;

public class Topic implements Serializable {
	private final String name;

	public Topic(String name) {
		this.name = name;
	}

	public String toString() {
		return "Topic(" + name + ")";
	}
}
