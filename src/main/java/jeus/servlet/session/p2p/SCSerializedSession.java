/*
 * Holds one session decoded from bytes: its id, timing fields and attribute bytes, which stay
 * serialized until deserialize turns them into objects. The constructor reads the total length,
 * the id length, the id, the attribute count, the last access time, the creation time and the
 * inactive interval, then keeps the remainder as attribute bytes. Any read failure leaves valid
 * false. serialize writes everything after the id in the same order, so its output has no length
 * or id header.
 */
package jeus.servlet.session.p2p;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import jeus.servlet.engine.Context;
import jeus.servlet.session.SessionContainer;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.SerializedObjectTable;

final class SCSerializedSession implements SCConstants {
	private final ErrorLogger logger;
	
	/**
	 * total_len counts its own four bytes. With a 10-byte id, the header is 4+4+10=18 bytes, so a
	 * total_len of 18 or less means only the id was sent.
	 */
	SCSerializedSession(ByteArrayInputStream bis, SessionContainer sc) {
		logger = sc.getErrorLogger();
		valid = true;
		
		DataInputStream dis = new DataInputStream(bis);
		int count = 0;
		try {
			int total_len = dis.readInt();
			count += 4;
			int len = dis.readInt();
			count += 4;
			// Checking the length against the bytes left keeps a corrupt length from allocating a
			// huge array.
			if (len < 0 || len > bis.available()) {
				throw new IOException("invalid id length: " + len);
			}
			byte[] idbytes = new byte[len];
			dis.readFully(idbytes);
			count += len;
			id = new String(idbytes);
			// only the id was sent, no session data follows
			if(total_len <= 8 + len){
				valid = false;
				return;
			}
			attributeCount = dis.readInt();
			count += 4;
			thisAccessTime = dis.readLong();
			count += 8;
			creationTime = dis.readLong();
			count += 8;
			inactiveInterval = dis.readInt();
			count += 4;

			// The fixed fields take 24 more bytes, so with a 10-byte id count is 42, and a
			// total_len of 100 leaves 58 attribute bytes.
			int remain = total_len-count;
			if(remain > 0){
				if (remain > bis.available()) {
					throw new IOException("invalid attribute length: " + remain);
				}
				attributeObj = new byte[remain];
				dis.readFully(attributeObj);
			}
		} catch (Exception ioe) {
			attributeObj = null;
			attributeCount = 0;
			valid = false;
		}
	}
	
	boolean isValid() {
		return valid;
	}
	
	private transient byte[] attributeObj;	
	private int attributeCount;
	
	private String id;
	private boolean valid;
	private int inactiveInterval;
	private long creationTime;
	private long thisAccessTime;
	
	public long getCreationTime() {
		return creationTime;
	}
	public String getId() {
		return id;
	}
	public int getInactiveInterval() {
		return inactiveInterval;
	}
	
	public long getThisAccessTime() {
		return thisAccessTime;
	}

	/**
	 * The iterator must be positioned on this session's entry, since remove acts on the last
	 * element returned. It returns 0 to keep the session, 1 when the session has expired (removed
	 * and marked invalid), and 2 when it is removed but still valid. Example: with an interval of
	 * 1800 s, 2000 s idle gives 1; with a passivation timeout of 600, 700 s idle gives 2.
	 */
	int localValidationCheck(Iterator it, int passivationTO) {
		if (inactiveInterval < 0) { // no check
			return 0;
		}
		
		// Idle time in whole seconds, truncated.
		int thisInterval = (int)((System.currentTimeMillis() - thisAccessTime) / 1000);
		if (thisInterval > inactiveInterval) {
			it.remove();
			valid = false;
			return 1;
		} else {
			if (passivationTO > 0 && thisInterval > passivationTO) {
				it.remove();
				return 2;
			}
		}
		return 0;
	}
	
	/**
	 * Attribute classes must resolve through the application's class loader, so that loader is set
	 * for the duration of the call and restored in finally. Holding the lock on values keeps other
	 * threads from seeing a half-filled table.
	 */
	void deserialize(Context ctx, Hashtable values, SerializedObjectTable serValues) {
		if (attributeObj == null) {
			return;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(attributeObj);
		Thread curThread = Thread.currentThread();
	    ClassLoader prev = curThread.getContextClassLoader();
	    try {
	    	curThread.setContextClassLoader(ctx.getContextLoader());
	    	synchronized(values) {
	    		serValues.deserialize(bis, attributeCount, values);
	    	}
		} catch (Exception e) {
			synchronized(values) {
				values.clear(); // make it empty, for all or none
			}
			logger.log(2653, e, 1);
		} finally {
			curThread.setContextClassLoader(prev);
		}
		
	}
	
	
	/**
	 * Backup serialization is refused with forBackup=true. Write errors are only logged, and the
	 * returned value is the session's valid flag.
	 */
	boolean serialize(JSVByteArrayOutputStream jbaos, boolean forBackup) {
		if(forBackup)
			throw new IllegalArgumentException("SCBackupSession");
		DataOutputStream das = null;
		try{
			das = new DataOutputStream(jbaos);
			
			// writes attribute count
			das.writeInt(attributeCount);
			das.writeLong(thisAccessTime);
			das.writeLong(creationTime);
			das.writeInt(inactiveInterval);
			if(attributeObj != null)
				das.write(attributeObj);
		} catch (Exception e) {
			logger.log(2652, e, 1);
		}
		return valid;
	}
}
