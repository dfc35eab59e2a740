/*
 * Getter-only set of service settings: name, server address and port, backlog and client limit,
 * read and write buffer sizes, keepalive and connection timeouts, and SSL, NBIO and security-check
 * flags.
 */
package jeus.jms.server.util;

public interface ServiceConfiguration
{
	public int getBacklogSize();

	public String getServerAddress();

	public int getClientLimit();

	public int getReadBufferSize();

	public int getClientKeepaliveTimeout();

	public boolean isSupportSSL();

	public int getWriteBufferSize();

	public boolean isSupportNBIO();

	public boolean isCheckSecurity();
	
	public int getServicePort();
	
	public String getName();

	public int getConnectionTimeout();
}
