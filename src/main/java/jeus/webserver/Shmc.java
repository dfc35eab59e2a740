/*
 * Wraps the native WebtoBAdmin library, which is loaded when the class is first initialised, so a
 * missing library makes class loading fail. Callers bracket reads with register() and exit(). The
 * Java wrappers turn native byte arrays into trimmed strings and native status codes into words: 0
 * is READY, -1 is NOTREADY and any other value is FAIL. main is a small probe that registers,
 * prints the node and HTH counts and the first HTH and server, then exits.
 */
package jeus.webserver;

public class Shmc {
	static {
		System.loadLibrary("WebtoBAdmin");
	}

	public native int register();

	public native int exit();

	private native byte[] getJNINodeName();

	public String getNodeName() {
		String nodename = new String(getJNINodeName());
		return nodename.trim();
	}

	public native int getNodePort();

	public native int getPort();

	public native int getJsvPort();

	private native int getSSL();

	/**
	 * A native value of -1 means SSL is not used; any other value is reported as USED.
	 */
	public String getSSLFlag() {
		if (getSSL() == -1)
			return "NOTUSED";
		else
			return "USED";
	}

	public native int getNodeCount();

	public native int getNodeHTH();

	private native int getHTHStatus(int index);

	public String getHTH(int i) {
		int result = getHTHStatus(i);
		if (result == 0)
			return "READY";
		else if (result == -1)
			return "NOTREADY";
		else
			return "FAIL";
	}

	private native byte[] getSvrName(int index);

	public String getSvr(int i) {
		String svrname = new String(getSvrName(i));

		return svrname.trim();
	}

	public native int getStartspri(int index);

	public native int getStarti(int index);

	public native int getEndi(int index);

	private native int getStatus(int index);

	public String getSvrStatus(int i) {
		int result = getStatus(i);
		if (result == 0) {
			return "READY";
		} else if (result == -1) {
			return "NOTREADY";
		} else {
			return "FAIL";
		}

	}

	public native int getCount(int index);

	public native float getAvg(int index);

	public native int getMaxPro(int index);

	public native int getMinPro(int index);

	public static void main(String[] args) {

		int status;
		Shmc shmc = new Shmc();
		status = shmc.register();
		// Only -1 is treated as a failed registration here.
		if (status == -1) {
			System.out.println("Wsm register Error!!");
			System.exit(1);
		}

		int count = shmc.getNodeCount();
		System.out.println("Node Count : " + count);
		int hth = shmc.getNodeHTH();
		System.out.println("HTH Count : " + hth);

		System.out.println("getHTHStaus : " + shmc.getHTH(0));
		System.out.println("getSvrName  : " + shmc.getSvr(0));

		shmc.exit();
	}

}
