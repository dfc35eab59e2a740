package jeus.util.net;

/**
 * The descriptor of a native pipe socket; the same as jeus.servlet.net.JeusFileDescriptor.
 */
public class JeusFileDescriptor extends jeus.servlet.net.JeusFileDescriptor {

	public JeusFileDescriptor(int fd) {
		super(fd);
	}
}
