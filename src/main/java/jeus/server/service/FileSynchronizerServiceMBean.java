package jeus.server.service;

import java.io.IOException;

/**
 * The service of the domain administration server that sends files to the managed servers (into
 * their temporary directory).
 */
public interface FileSynchronizerServiceMBean extends JEUSServiceMBean {
	void sendFileToMS(String serverName, String sourceFileName, String destinationFileName) throws IOException;

	void sendFileToMS(String host, int port, String sourceFileName, String destinationFileName) throws IOException;
}
