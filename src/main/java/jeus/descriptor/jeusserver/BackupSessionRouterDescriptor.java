package jeus.descriptor.jeusserver;

import java.io.Serializable;

/**
 * The backup session router of a session router: where sessions are copied to.
 */
public class BackupSessionRouterDescriptor implements Serializable {
	private String name;
	private String hostName;
	private int port;

	public BackupSessionRouterDescriptor() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** The node and the servlet engine of the backup router, as the configuration tools set them. */
	private String nodeName;
	private String servletEngineName;

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getServletEngineName() {
		return servletEngineName;
	}

	public void setServletEngineName(String servletEngineName) {
		this.servletEngineName = servletEngineName;
	}
}
