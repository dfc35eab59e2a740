package jeus.servlet.deployment.descriptor;

import java.io.Serializable;

/**
 * One &lt;listener&gt; of web.xml: the class of an application event listener.
 */
public class ListenerDescriptor implements Serializable {
	private String listenerClass;

	public ListenerDescriptor() {
	}

	public void setListenerClass(String className) {
		listenerClass = className == null ? null : className.trim();
	}

	public String getListenerClass() {
		return listenerClass;
	}
}
