/*
 * Describes a fixed-length request header for the TCP dispatcher. Subclasses report the header
 * length and pull the body length and path parts out of the raw header bytes, using the helpers
 * below.
 */
package jeus.servlet.tcp;

public abstract class TCPDispatcherConfig
{
	public abstract void init();
	
	public abstract int getHeaderLength();
	
	public abstract int getBodyLength(byte[] header);

	public abstract String getContextPath(byte[]  header);
	
	public abstract String getServletPath(byte[]  header);
	
	public abstract String getPathInfo(byte[]  header);
	
	public abstract String getSessionId(byte[] header);
	
	public boolean isPersistentConnection() {
		return false;
	}
	
	/**
	 * Decodes four bytes as a big-endian int, so bytes 00 00 01 02 at off give 258. Needs buf to
	 * hold off through off+3.
	 */
	protected int getInt(byte[] buf, int off) {
		int ch1 = (buf[off ] & 0xff);
		int ch2 = (buf[off + 1] & 0xff);
		int ch3 = (buf[off + 2] & 0xff);
		int ch4 = (buf[off + 3] & 0xff);
		
		return (((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0)));
	}
	
	/**
	 * Decodes the bytes with the platform default charset, then trims surrounding whitespace such
	 * as padding spaces.
	 */
	protected String getString(byte[] buf, int off, int len) {
		return new String(buf, off, len).trim();
	}
}
