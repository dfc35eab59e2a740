package jeus.servlet.connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;

/**
 * Creates the SSL server sockets of a listener from the key store and trust store settings of
 * its ConnectionDescriptor. A subclass builds the JSSE factory (sslProxy) in init and sets the
 * client authentication of each socket.
 */
public abstract class SSLSocketFactory {
	protected ConnectionDescriptor connDesc;

	/**
	 * The JSSE factory the sockets come from; set by init.
	 */
	protected SSLServerSocketFactory sslProxy;

	public SSLSocketFactory(ConnectionDescriptor connDesc) {
		this.connDesc = connDesc;
	}

	protected abstract void init() throws IOException;

	protected abstract void configureClientAuth(SSLServerSocket socket);

	protected abstract void configureClientAuth(SSLSocket socket);

	/**
	 * The JSSE server socket factory, initialised on first use.
	 */
	public synchronized SSLServerSocketFactory getServerSocketFactory() throws IOException {
		if (sslProxy == null)
			init();
		return sslProxy;
	}

	public ServerSocket createSocket(int port, int backlog) throws IOException {
		SSLServerSocket socket = (SSLServerSocket) getServerSocketFactory().createServerSocket(port, backlog);
		configureClientAuth(socket);
		return socket;
	}

	/**
	 * Loads a key store of the given type from a file; null when no file is given.
	 */
	protected KeyStore getStore(String type, String path, String pass) throws IOException {
		if (path == null)
			return null;
		InputStream in = null;
		try {
			KeyStore ks = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
			in = new FileInputStream(new File(path));
			ks.load(in, pass == null ? null : pass.toCharArray());
			return ks;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot load key store " + path + " : " + e.getMessage());
		} finally {
			if (in != null)
				in.close();
		}
	}
}
