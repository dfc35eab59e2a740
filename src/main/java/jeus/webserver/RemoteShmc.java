/*
 * Queries a remote peer over a socket for node settings and per-server figures, exposing them
 * through the Shmc methods. Each request is an ASCII string made of "935/", a six-letter command
 * and, for server queries, a length field and a server index. The reply is read once into a fixed
 * buffer, passed to RemoteWebServerProxyImpl.checkMagic, then split on "/" into tokens. Node
 * settings and per-server settings are fetched lazily and cached in Hashtables keyed by their
 * tags, while status, count and average queries go to the peer on every call. Node info must be
 * loaded before any per-server call, because the per-server arrays are created from its SC: count.
 */
package jeus.webserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RemoteShmc extends Shmc {
    /**
     * Both streams come from this one connection and every request shares them, so one request's
     * reply must be read before the next request is sent.
     */
    Socket socket;

    InputStream in;
    OutputStream out;
    /**
     * Set to true only after a fully parsed node-info reply; while it is false, every node getter
     * sends NDINFO again.
     */
    boolean info_existed = false;
    /**
     * Per-server cache flags and tables stay null until a node-info reply carries an SC: count,
     * which sets their length; every per-server index i must be below that count.
     */
    boolean svrinfo_existed[];
    /**
     * Node settings keyed by tag including the colon, such as "NP:", with the raw string values
     * from the reply.
     */
    Hashtable info = new Hashtable();
    Hashtable svr_info[];

    /**
     * If the streams cannot be obtained, the error is printed and in and out stay null, so later
     * requests throw NullPointerException rather than IOException.
     */
    public RemoteShmc(Socket soc) {
	socket = soc;
	try {
	    in= socket.getInputStream();
	    out = socket.getOutputStream();
	} catch (IOException ioe) {
	    ioe.printStackTrace(); 
	}
    }

    public int register() {
        String statusPacket = "935/SHMREG";
	// The expected reply is a 4-byte prefix plus a 7-letter status word, 11 bytes in all; SUCCESS
	// and FAILURE have the same length.
	int recvLen = 4+"SUCCESS".length();
        byte[] recvBuf = new byte[recvLen];
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    // A single read fills at most recvLen bytes, and any bytes it does not fill stay zero.
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) { return -1; }

	String status = new String(recvBuf);
	// Any reply that does not end in FAILURE counts as success and returns 1.
	if(status.endsWith("FAILURE")) return -1;
	return 1;
    }

    public int exit() {
        String statusPacket = "935/SHMEXT";
	int recvLen = 4+"SUCCESS".length();
        byte[] recvBuf = new byte[recvLen];
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) {}

	// The IOException above is swallowed, so the result depends only on whatever bytes reached the
	// buffer.
	String status = new String(recvBuf);
	if(status.endsWith("FAILURE")) return -1;
	return 1;
    }

    private void getNodeInfo() {
        String statusPacket = "935/NDINFO";
	// This 125-byte buffer bounds the whole node-info reply.
	byte[] recvBuf = new byte[125];
	boolean success = true;
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) { success = false; }

	// The header is the 10-character request echo plus 6 more characters, so parsing starts at
	// offset 16, the same offset the server queries use.
	String resp = new String(recvBuf);
	// skip the echoed request and the length field
	resp = resp.substring(statusPacket.length()+6);
	
	StringTokenizer tokenizer = new StringTokenizer(resp.trim(), "/");
	while(tokenizer.hasMoreTokens()){
	    String token = tokenizer.nextToken();
	    // Token "SC:3" gives idx 2, id "SC:" and value "3"; a token with no colon gives idx -1 and
	    // an empty id, which falls to the failure branch.
	    int idx = token.indexOf(':');
	    String id = token.substring(0, idx+1);
	    String value = token.substring(idx+1);
	    if(id.equals("NN:")) {
		info.put("NN:", value);
	    }else if(id.equals("NP:")) {
		info.put("NP:", value);
	    }else if(id.equals("PT:")) {
		info.put("PT:", value);
	    }else if(id.equals("JP:")) {
		info.put("JP:", value);
	    }else if(id.equals("SF:")) {
		info.put("SF:", value);
	    }else if(id.equals("SC:")) {
		// SC: sizes the per-server arrays; a non-numeric or negative count stops parsing and marks
		// the reply as failed.
		int svr_num;
		try {
		    svr_num = Integer.parseInt(value.trim());
		} catch(NumberFormatException nfe) {
		    success = false;
		    break;
		}
		if(svr_num < 0) {
		    success = false;
		    break;
		}
		info.put("SC:", value);
		// A second SC: token replaces both arrays and discards any cached server data.
		this.svrinfo_existed = new boolean[svr_num];
		this.svr_info = new Hashtable[svr_num];  
		for(int i=0; i<svr_num; i++) {
		    this.svrinfo_existed[i] = false;
		    svr_info[i] = new Hashtable();
		}
	    }else if(id.equals("HC:")){
		info.put("HC:", value);
	    }else{
		success = false;
		break;
	    }
	}
	// Values parsed before a failure stay in info, but the flag stays false, so the next getter
	// requests and parses the node info again.
	info_existed = success;
    }

    /**
     * Uses svr_info, so node info with an SC: count must already be loaded and svr_num must be
     * below that count.
     */
    private void getServerInfo(int svr_num) {
	int count = 0;
	String svrnum_str = String.valueOf(svr_num);
	StringBuffer packetBuf = new StringBuffer("935/");
	packetBuf.append("SVINFO");
	// For index 3 the request is "935/SVINFO", then the length field for one digit, then "3".
	packetBuf.append(RemoteWebServerProxyImpl.getLenField(svrnum_str.length()));
	packetBuf.append(svrnum_str);

        String statusPacket = packetBuf.toString();
	byte[] recvBuf = new byte[125];
	boolean success = true;
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) { success = false; }

	String resp = new String(recvBuf);
	// skip the response header
	resp = resp.substring(16);
	
	StringTokenizer tokenizer = new StringTokenizer(resp.trim(), "/");
	while(tokenizer.hasMoreTokens()){
	    String token = tokenizer.nextToken();
	    if(count == 0) {
		// The first token must echo the requested index; a non-numeric token throws
		// NumberFormatException out of this method.
		if(svr_num != Integer.parseInt(token)) {
		    success = false;
		    break;
		}
		count++;
	    } else {
		int idx = token.indexOf(':');
		String id = token.substring(0, idx+1);
		String value = token.substring(idx+1);
		if(id.equals("SV:")) {
		    svr_info[svr_num].put("SV:", value);
		}else if(id.equals("SI:")) {
		    svr_info[svr_num].put("SI:", value);
		}else if(id.equals("EI:")) {
		    svr_info[svr_num].put("EI:", value);
		}else if(id.equals("MX:")) {
		    svr_info[svr_num].put("MX:", value); 
		}else if(id.equals("MN:")) {
		    svr_info[svr_num].put("MN:", value);
		}else{
		    success = false;
		    break;
		}
	    }
	}
	// As with node info, a failed parse keeps any partial values but leaves the flag false, so the
	// next getter retries.
	svrinfo_existed[svr_num] = success; 
    }


    public String getNodeName() {
	if(!info_existed) getNodeInfo();
	return (String) info.get("NN:");
    }

    public int getNodePort() {
	if(!info_existed) getNodeInfo();
	String port = (String) info.get("NP:");
	// A missing tag, from a failed or incomplete reply, yields -1; a value that is present but not
	// numeric throws NumberFormatException.
	if (port == null)
	    return -1; //fail
	return Integer.parseInt(port);
    }
  
    public int getPort() {
    	if (!info_existed)
    		getNodeInfo();
    	String port = (String) info.get("PT:");
    	if (port == null)
    		return -1; // fail
    	return Integer.parseInt(port);
    }

    public int getJsvPort() {
	if(!info_existed) getNodeInfo();
	String port = (String) info.get("JP:");
	if (port == null)
	    return -1; //fail
	return Integer.parseInt(port);
    }

    private int getSSL() {
	if(!info_existed) getNodeInfo();
	String val = (String) info.get("SF:");
	if (val == null)
	    return -1; //fail
	
	int ret = Integer.parseInt(val);
	// Any positive flag means SSL is used; a zero, negative or missing flag gives -1.
	return ret > 0 ? 1:-1;
    }

    public String getSSLFlag() {
	if(getSSL() == -1) return "NOTUSED";
	return "USED";
    }

    public int getNodeCount() {
	if(!info_existed) getNodeInfo();
	String cnt = (String) info.get("SC:");
	if (cnt == null)
	    return -1; //fail
	return Integer.parseInt(cnt);
    }

    public int getNodeHTH() {
	if(!info_existed) getNodeInfo();
	String cnt = (String) info.get("HC:");
	if (cnt == null)
	    return -1; //fail
	return Integer.parseInt(cnt);
    }

    private int getHTHStatus(int i) 
    {	
	// Returns -2 on an I/O error or when the echoed index differs, otherwise the integer in the
	// second token; with fewer than two tokens the status stays 0.
	int count = 0;
	int status=0;
	String svrnum_str = String.valueOf(i);
	StringBuffer packetBuf = new StringBuffer("935/");
	packetBuf.append("HTHSTA");
	packetBuf.append(RemoteWebServerProxyImpl.getLenField(svrnum_str.length()));
	packetBuf.append(svrnum_str);

        String statusPacket = packetBuf.toString();
	byte[] recvBuf = new byte[125];
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) { return -2; }

	String resp = new String(recvBuf);
	// skip the response header
	resp = resp.substring(16);
	
	StringTokenizer tokenizer = new StringTokenizer(resp.trim(), "/");
	while(tokenizer.hasMoreTokens()){
	    String token = tokenizer.nextToken();
	    if(count == 0) {
		if(i != Integer.parseInt(token)) {
		    status = -2;
		    break;
		}
		count++;
	    } else {	
                status = Integer.parseInt(token.trim());
		break;
	    }
	}
	return(status);
    }

    public String getHTH(int i) {
    	int result = getHTHStatus(i);

    	// 0 maps to READY and -1 to NOTREADY; -2 and every other code give FAIL.
    	if (result == 0)
    		return "READY";
    	else if (result == -1)
    		return "NOTREADY";

    	return "FAIL";
    }

    private String getSvrName(int i) {
	if (!svrinfo_existed[i]) getServerInfo(i);
	return (String) svr_info[i].get("SV:");
    }

    public String getSvr(int i) {
	String svrname = getSvrName(i);
	// The name is trimmed to drop surrounding whitespace, and a missing name stays null.
	return svrname == null ? null : svrname.trim();
    }

    /**
     * Unlike getHTHStatus and getStatus, an I/O error here is ignored and the buffer is parsed
     * anyway; a mismatched index returns -2.
     */
    public int getStartspri(int i) {
	int count = 0;
	int status=0;
	String svrnum_str = String.valueOf(i);
	StringBuffer packetBuf = new StringBuffer("935/");
	packetBuf.append("SVSPRI");
	packetBuf.append(RemoteWebServerProxyImpl.getLenField(svrnum_str.length()));
	packetBuf.append(svrnum_str);

        String statusPacket = packetBuf.toString();
	byte[] recvBuf = new byte[125];
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) {}

	String resp = new String(recvBuf);
	// skip the response header
	resp = resp.substring(16);
	
	StringTokenizer tokenizer = new StringTokenizer(resp.trim(), "/");
	while(tokenizer.hasMoreTokens()){
	    String token = tokenizer.nextToken();
	    if(count == 0) {
		if(i != Integer.parseInt(token)) {
		    status = -2;
		    break;
		}
		count++;
	    } else {
		status = Integer.parseInt(token.trim());
		break;
	    }
	}
	return(status);
    }

    public int getStarti(int i) {
	// Start, end, max and min values for one server all come from the same cached SVINFO reply.
	if (!svrinfo_existed[i]) getServerInfo(i);
        String start = (String) svr_info[i].get("SI:");
        if (start == null)
	    return -1; //fail
	return Integer.parseInt(start);
    }

    public int getEndi(int i) {
	if (!svrinfo_existed[i]) getServerInfo(i);
        String end = (String) svr_info[i].get("EI:");
        if (end == null)
	    return -1; //fail
	return Integer.parseInt(end);
    }

    private int getStatus(int i) 
    {
	int count = 0;
	int status=0;
	String svrnum_str = String.valueOf(i);
	StringBuffer packetBuf = new StringBuffer("935/");
	packetBuf.append("SVSTAT");
	packetBuf.append(RemoteWebServerProxyImpl.getLenField(svrnum_str.length()));
	packetBuf.append(svrnum_str);

        String statusPacket = packetBuf.toString();
	byte[] recvBuf = new byte[125];
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) { return -2; }

	String resp = new String(recvBuf);
	// skip the response header
	resp = resp.substring(16);
	
	StringTokenizer tokenizer = new StringTokenizer(resp.trim(), "/");
	while(tokenizer.hasMoreTokens()){
	    String token = tokenizer.nextToken();
	    if(count == 0) {
		if(i != Integer.parseInt(token)) {
                    status=-2;
		    break;
		}
		count++;
	    } else {	
                status = Integer.parseInt(token.trim());
		break;
	    }
	}
	return(status);
    }

    public String getSvrStatus(int i) {
    	// Uses the same mapping as getHTH: 0 is READY, -1 is NOTREADY, anything else is FAIL.
    	int result = getStatus(i);

    	if (result == 0)
    		return "READY";
    	else if (result == -1)
    		return "NOTREADY";

    	return "FAIL";
    }

    /**
     * A mismatched index returns -1 here rather than -2, and I/O errors are ignored as in
     * getStartspri.
     */
    public int getCount(int i) 
    {
	int count = 0;
	int status=0;
	String svrnum_str = String.valueOf(i);
	StringBuffer packetBuf = new StringBuffer("935/");
	packetBuf.append("SVCNTN");
	packetBuf.append(RemoteWebServerProxyImpl.getLenField(svrnum_str.length()));
	packetBuf.append(svrnum_str);

        String statusPacket = packetBuf.toString();
	byte[] recvBuf = new byte[125];
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) {}

	String resp = new String(recvBuf);
	// skip the response header
	resp = resp.substring(16);
	
	StringTokenizer tokenizer = new StringTokenizer(resp.trim(), "/");
	while(tokenizer.hasMoreTokens()){
	    String token = tokenizer.nextToken();
	    if(count == 0) {
		if(i != Integer.parseInt(token)) {
                    status = -1;
		    break;
		}
		count++;
	    } else {	
                status = Integer.parseInt(token.trim());
		break;
	    }
	}
	return(status);
    }

    public float getAvg(int i) 
    {	
	int count = 0;
	float status=(float)0.0;
	String svrnum_str = String.valueOf(i);
	StringBuffer packetBuf = new StringBuffer("935/");
	packetBuf.append("SVAVRG");
	packetBuf.append(RemoteWebServerProxyImpl.getLenField(svrnum_str.length()));
	packetBuf.append(svrnum_str);

        String statusPacket = packetBuf.toString();
	byte[] recvBuf = new byte[125];
	
	try {
	    out.write(statusPacket.getBytes());
	    out.flush();
	    in.read(recvBuf);
            RemoteWebServerProxyImpl.checkMagic(recvBuf);
	} catch(IOException ex) {}

	String resp = new String(recvBuf);
	// skip the response header
	resp = resp.substring(16);

	// A reply ending in FAILURE returns -1.0 before tokenizing; a mismatched index returns 0.0,
	// and an unparseable value returns -1.0.
	if(resp.trim().endsWith("FAILURE")) {
	    return (float)-1.0;
	}
	
	StringTokenizer tokenizer = new StringTokenizer(resp.trim(), "/");
	while(tokenizer.hasMoreTokens()){
	    String token = tokenizer.nextToken();
	    if(count == 0) {
		if(i != Integer.parseInt(token)) {
                    status=(float)0.0;
		    break;
		}
		count++;
	    } else {	
		try {
		    status = Float.parseFloat(token.trim());
		} catch(Exception ex) {
		    ex.printStackTrace();
		    return (float)-1.0;
		} 
		break;
	    }
	}
	return(status);
    }

    /**
     * Reads the cached MX: value for server i and returns -1 when it is absent.
     */
    public int getMaxPro(int i) {
	if (!svrinfo_existed[i]) getServerInfo(i);
        String end = (String) svr_info[i].get("MX:");
        if (end == null)
	    return -1; //fail
	return Integer.parseInt(end);
    }

    public int getMinPro(int i) {
	if (!svrinfo_existed[i]) getServerInfo(i);
        String end = (String) svr_info[i].get("MN:");
        if (end == null)
	    return -1; //fail
	return Integer.parseInt(end);
    }
}
