package jeus.util.nio;

/**
 * The native descriptor of a socket or pipe watched by a SelectSet.
 */
public class NBIOFileDescriptor {

	int fd;

	public NBIOFileDescriptor(int fd) {
		this.fd = fd;
	}

	public int getFD() {
		return fd;
	}

	public NBIOFileDescriptor getClone() {
		return new NBIOFileDescriptor(fd);
	}

	public String toString() {
		return "(fd=" + fd + ")";
	}
}
