package jeus.ejb.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jeus.transaction.TMInfo;

/**
 * What a server of a cluster publishes of a clustered EJB stub: the serialized RMI reference
 * (LiveRef) of its remote object on that server and the transaction manager of the server.
 */
public class LiveRefWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private final byte[] liveRefBytes;
	private final TMInfo tmInfo;

	public LiveRefWrapper(byte[] liveRefBytes, TMInfo tmInfo) {
		this.liveRefBytes = liveRefBytes;
		this.tmInfo = tmInfo;
	}

	/** Serializes a LiveRef the way LiveRef.read(ObjectInput, false) reads it back. */
	public static LiveRefWrapper of(sun.rmi.transport.LiveRef ref, TMInfo tmInfo) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		ref.write(oos, false);
		oos.close();
		return new LiveRefWrapper(bos.toByteArray(), tmInfo);
	}

	public byte[] getLiveRefBytes() {
		return liveRefBytes;
	}

	public TMInfo getTmInfo() {
		return tmInfo;
	}
}
