package jeus.util.trace;

import java.io.Serializable;
import java.lang.management.ManagementFactory;

import jeus.util.ByteUtil;
import jeus.util.JeusBootstrapPropertyValues;

/**
 * The global id of a request, which follows it from the web tier through remote calls, so that
 * the log lines of one request can be found on every server (jeus.gid.enable turns tracing on).
 * An id is its origin (two ints), a sequence number and a branch number; a remote call made on
 * the way takes a new branch. The current id of a thread is set by the request that it serves.
 */
public class GID implements Serializable {
	private static final long serialVersionUID = 1L;

	public static boolean useGID = JeusBootstrapPropertyValues.getBooleanSystemProperty("jeus.gid.enable", false);

	/** The length of getBytes(). */
	public static final int LENGTH = 16;

	private static final ThreadLocal<GID> current = new ThreadLocal<GID>();

	private static final int PROCESS_ID = processId();
	private static int counter;

	private final int origin;
	private final int number;
	private int seqNumber;
	private int branchNumber;

	/** A new id of this process. */
	public GID() {
		this.origin = PROCESS_ID;
		synchronized (GID.class) {
			this.number = ++counter;
		}
	}

	/** An id given by a peer: { origin, number } (a WebtoB client id and sequence, say). */
	public GID(int[] id) {
		this.origin = id[0];
		this.number = id[1];
	}

	public GID(byte[] bytes) {
		this.origin = ByteUtil.convertToInt(bytes, 0);
		this.number = ByteUtil.convertToInt(bytes, 4);
		this.seqNumber = ByteUtil.convertToInt(bytes, 8);
		this.branchNumber = ByteUtil.convertToInt(bytes, 12);
	}

	public byte[] getBytes() {
		byte[] b = new byte[LENGTH];
		ByteUtil.putInt(b, 0, origin);
		ByteUtil.putInt(b, 4, number);
		ByteUtil.putInt(b, 8, seqNumber);
		ByteUtil.putInt(b, 12, branchNumber);
		return b;
	}

	public static GID getCurrentGID() {
		return current.get();
	}

	public static byte[] getCurrentGIDBytes() {
		GID gid = current.get();
		return gid == null ? null : gid.getBytes();
	}

	public static void setCurrentGID(GID gid) {
		if (gid == null)
			current.remove();
		else
			current.set(gid);
	}

	public static void setCurrentGID(byte[] bytes) {
		setCurrentGID(bytes == null || bytes.length < LENGTH ? null : new GID(bytes));
	}

	/** Gives the thread a new id of this process. */
	public static GID createCurrentGID() {
		GID gid = new GID();
		current.set(gid);
		return gid;
	}

	public static void increaseSeqNumber() {
		GID gid = current.get();
		if (gid != null)
			gid.seqNumber++;
	}

	public static void increaseBranchNumber() {
		GID gid = current.get();
		if (gid != null)
			gid.branchNumber++;
	}

	public boolean equals(Object o) {
		if (!(o instanceof GID))
			return false;
		GID g = (GID) o;
		return origin == g.origin && number == g.number && seqNumber == g.seqNumber && branchNumber == g.branchNumber;
	}

	public int hashCode() {
		return ((origin * 31 + number) * 31 + seqNumber) * 31 + branchNumber;
	}

	/** "origin-number-seq.branch" in hexadecimal. */
	public String toString() {
		return Integer.toHexString(origin) + "-" + Integer.toHexString(number) + "-" + Integer.toHexString(seqNumber)
				+ "." + Integer.toHexString(branchNumber);
	}

	private static int processId() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		return (name + ':' + System.currentTimeMillis()).hashCode();
	}
}
