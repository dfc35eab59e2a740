package jeus.server.service;

import jeus.server.JeusServerException;
import jeus.xml.binding.jeusDD.JeusNodeType;

/**
 * ClassFTPService
 *
 *
 */
public interface ClassFTPServiceMBean extends JEUSServiceMBean {
	/**
	 * Start ClassFTPService. This starts Internal FTP Service to download classes.<br>
	 * Internal FTP Server is used in launcher.<br>
	 * Launcher utilize FTP to download classes and jar files. Specifically, Launcher download classes and jar files needed to run Container.<br>
	 *
	 * @param nodeType the node descriptor
	 */
	public void startService(JeusNodeType nodeType) throws JeusServerException;
}
