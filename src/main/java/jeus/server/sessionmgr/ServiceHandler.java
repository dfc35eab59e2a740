/*
 * Serves one accepted socket connection on its own thread: a loop reads packets, and each one is
 * dispatched by opcode to a handler that calls the named SessionManagerImpl and writes a reply.
 * The reply is usually the received packet reused with its value replaced. A close or shutdown
 * request, a read error or a call to shutdown() clears running and ends the loop; on close
 * requests and read errors the handler also removes itself from its SMAcceptor by thread name.
 * Backup and new-data transfers may span several requests, so per-connection Hashtables keep the
 * remaining list and the next index between requests. service is called only from the receive
 * loop, so these tables are used there in request order.
 */
package jeus.server.sessionmgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import jeus.util.Logger;

/**
 * Each instance owns one socket and runs as its own thread; getName() is the key it passes to
 * acceptor.removeHandler when it leaves.
 */
final class ServiceHandler extends Thread implements SMCode {

	/**
	 * Read timeout in milliseconds applied to every handler socket; shared by all instances and
	 * fixed when the class loads.
	 */
	static int SO_TIMEOUT;
	
	static{
		// Default of 300000 ms, five minutes, kept when the property is absent or cannot be
		// parsed.
		SO_TIMEOUT = 300000;
		
		String to = System.getProperty("jeus.session.handler.readTimeout");
		
		if(to != null){
			try{
				// Any parse failure, for example a value like "5m", silently leaves the default;
				// per java.net.Socket, a value of 0 later means reads never time out.
				int val = Integer.parseInt(to);
				SO_TIMEOUT = val;
			}catch(Exception ex){}
		}
	}
	
    /**
     * Tracks live handlers; told to drop this one, by thread name, on a close request or a read
     * failure.
     */
    private SMAcceptor acceptor;
    /**
     * Session managers keyed by name, taken from SessionServerImpl at construction; every packet
     * except a close must name one of them.
     */
    private Hashtable sessionManagers;

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    private Thread receiver;
    /**
     * Loop flag; once shutdown() clears it, receivePacket stops retrying on timeouts and stops
     * calling shutdown again on errors.
     */
    private boolean running;

    /**
     * Per manager name, the backup entry list still being sent; the Index table beside it holds
     * the position of the next entry to send. Both entries exist only while a transfer is
     * unfinished.
     */
    private Hashtable tempBackupData;
    private Hashtable tempBackupDataIndex;

    /**
     * Same cursor pair as tempBackupData, kept separately for the DB variant reached by opcode 23.
     */
    private Hashtable tempBackupDataDB;
    private Hashtable tempBackupDataDBIndex;
    
    /**
     * Same cursor pair for new-data transfers, keyed by the Integer read from the request rather
     * than by manager name.
     */
    private Hashtable tempNewData;
    private Hashtable tempNewDataIndex;

    /**
     * Prepares the socket and streams but does not read; reading starts only when the thread runs.
     * A failed setTcpNoDelay is ignored, while failures from setSoTimeout or from opening the
     * streams propagate to the caller.
     */
    ServiceHandler(Socket socket, SMAcceptor acceptor) throws IOException {

        this.socket = socket;
        this.acceptor = acceptor;

        try{ this.socket.setTcpNoDelay(true); }catch(Exception ex){}
        
        // Reads block at most SO_TIMEOUT ms; the resulting SocketTimeoutException, an
        // InterruptedIOException, lets receivePacket notice a cleared running flag while the peer
        // is idle.
        this.socket.setSoTimeout(SO_TIMEOUT);
        
        in = new BufferedInputStream(socket.getInputStream(), 16384);
        out = new BufferedOutputStream(socket.getOutputStream(), 16384);
        
        sessionManagers = SessionServerImpl.getSessionMans();

        // The cursor tables start empty for each connection, so partial transfers on one
        // connection never affect another's.
        tempBackupData = new Hashtable();
        tempBackupDataIndex = new Hashtable();

        tempBackupDataDB = new Hashtable();
        tempBackupDataDBIndex = new Hashtable();
        
        tempNewData = new Hashtable();
        tempNewDataIndex = new Hashtable();

        running = true;
    }
    
    /**
     * Reads one packet per iteration into a fresh Packet and services it on this thread. Requests
     * on a connection are therefore handled strictly in order, and each reply is written before
     * the next read.
     */
    private void receivePacket() {
        	
        while (running) {
            try{
                Packet rcvpkt = new Packet();
                
                rcvpkt.receive(in);
                
                // shutdown() can run while receive is blocked, so a packet that arrives after it
                // is dropped instead of being answered over a closed stream.
                if(running){
                    service(rcvpkt);
                }else{
                    break;
                }
            }catch(InterruptedIOException iie){
            	// A timeout while still running is not an error: the loop simply reads again, so
            	// an idle peer keeps the connection open.
            	if(running){
            		continue;
            	}
            	
            	// Reached only after shutdown(). The fields are copied to locals first because
            	// shutdown() sets out and socket to null, and closing in here releases the stream
            	// that shutdown() leaves open.
            	try{
            		OutputStream oo = out;
            		if(oo != null) oo.close();
            		InputStream ii = in;
            		if(ii != null) ii.close();
            		Socket soc = socket;
            		if(soc != null) soc.close();
            	}catch(Exception e){
            	}
            	Logger.log("[ServiceHandler] read timed out. connection shutdowned", 0);
            	break;
            }catch(IOException e) {
                // An I/O error while running, such as the peer closing the socket, ends the
                // connection: shutdown clears running so the loop stops after this pass, and
                // removeHandler drops the handler. After shutdown the same exception is ignored
                // and the loop ends on its condition.
                if(running){
                    Logger.log("[ServiceHandler] connection closed ("
                               + getName() + "): " + e.getMessage(), 0);
                    shutdown();
                    acceptor.removeHandler(getName());
                }
            }catch(Throwable t){
				// Any other throwable from receive or service, such as a ClassCastException from
				// the manager lookup, closes the connection the same way instead of skipping the
				// packet.
				if(running){
				    Logger.log("[ServiceHandler] receive packet error (" + getName() + ")", t, 0);
					shutdown();
					acceptor.removeHandler(getName());
				}
            }
        }
    }

    /**
     * Clears running first, then sends a last packet with opcode 19, an empty name and no key or
     * value, and closes the output and the socket. Closing the socket makes a read blocked in
     * receivePacket fail, and the loop then ignores that failure because running is false. Errors
     * are swallowed, so the method can run on a broken connection.
     */
    public void shutdown() {
        running = false;
        	
        try{
            if(out != null) {
                Packet packet = Packet.makePacket(19, 0, "", null, null);
                packet.send(out);
                out.close();
            }
            if (socket != null) socket.close();
        }catch(Exception e){}
        
        // With these nulled, a repeated call skips the send and the closes.
        out = null;
        socket = null;
        Logger.log("[ServiceHandler] shutdowned ( " + getName() + ")", 0);
    }

    public void run() {
        Logger.log("[ServiceHandler] thread start(" + getName() + ")", 0);
        receivePacket();
        Logger.log("[ServiceHandler] thread shutdowned (" + getName() + ")", 0);
    }
    
    /**
     * Dispatches on the opcode. Close (20) is checked before the name, so a peer can close without
     * naming a manager. Most other paths reply on out by echoing rcvpkt.
     */
    private void service(Packet rcvpkt) {

        short opcode = rcvpkt.getOpcode();

        if(opcode == 20) { // 20 close
            shutdown();
            acceptor.removeHandler(getName());
            return;
        }
        
        String smname = rcvpkt.getName(); 
        // A missing name and a name with no registered manager both get an error reply; opcode 19
        // below also needs a valid name, unlike 20.
        if(smname == null) {
            Logger.log("[ServiceHandler] invalid session server name " + smname, 1);
            returnError(rcvpkt);
            return;
        }
       
        SessionManagerImpl mngr = (SessionManagerImpl) sessionManagers.get(smname);
        if(mngr == null) {
            Logger.log("[ServiceHandler] invalid session server name" + smname, 1);
            returnError(rcvpkt);
            return;
        }

        switch(opcode) {
            case 1: { // 1 add
                addSession(mngr, rcvpkt, false);
                break;
            }
            case 31: { // 31 add async
                addSession(mngr, rcvpkt, true);
                break;
            }
            case 2 : { // 2 get
                getSession(mngr, rcvpkt);
                break;
            }
            case 3: { // 3 remove
                removeSession(mngr, rcvpkt, false);
                break;
            }
            case 33: { // 33 remove async
                removeSession(mngr, rcvpkt, true);
                break;
            }
            case 4: { // 4 dumpBackup
                dumpBackup(mngr, rcvpkt);
                break;
            }
            case 5: { // 5 isAlive
                isAlive(mngr, rcvpkt);
                break;
            }
            case 7: { // 7 getAllSessionsSize
                getAllSessionsSize(mngr, rcvpkt);
                break;
            }
            case 8: { // 8 getActiveSessionsSize
                getActiveSessionsSize(mngr, rcvpkt);
                break;
            }
            case 9: { // 9 getPassivateSessionsSize
                getPassivateSessionsSize(mngr, rcvpkt);
                break;
            }
            case 10: { // 10 getBackupData
                getBackupData(smname, mngr,rcvpkt);
                break;
            }
            case 11: { // 11 setPassivationTO
                setPassivationTO(mngr, rcvpkt);
                break;
            }
            case 12: { // 12 setRemovalTO
                setRemovalTO(mngr, rcvpkt);
                break;
            }
            case 13: { // 13 setBackupTrigger
                setBackupTrigger(mngr, rcvpkt);
                break;
            }
            case 14: { // 14 setCheckTO
                setCheckTO(mngr, rcvpkt);
                break;
            }
            case 15: { // 15 isRecovery
                isRecovery(mngr, rcvpkt);
                break;
            }
            case 16: {
                getServletSession(mngr, rcvpkt);
                break;
            }
            case 19: {
                handleShutdownRequest(mngr, rcvpkt);
                break;
            }
            case 23: {
                getBackupDataDB(smname, mngr,rcvpkt);
                break;
            }
            case 21: {
                getNewData(smname, mngr,rcvpkt);
                break;
            }
            // Unknown opcodes are logged but get no reply.
            default: {
                Logger.log("[ServiceHandler] invalid opcode " + (int)opcode, 1);
            }
        }
    }

    /**
     * Stores contents under key in the manager. For opcode 1 the request is echoed back with its
     * value cleared as the acknowledgement; opcode 31 sends nothing on success. A null key or
     * value gets an error reply even in async mode.
     */
    private void addSession(SessionManagerImpl sessionMan,
                            Packet rcvpkt,
                            boolean async) {
        
        Object key = rcvpkt.getKey();
        byte[] contents = rcvpkt.getValue();
        
        if(key == null) {
            Logger.log("[ServiceHandler] addSession. key is null", 1);
            returnError(rcvpkt);
            return;
        }
        if(contents == null) {
            Logger.log("[ServiceHandler] addSession. value is null", 1);
            returnError(rcvpkt);
            return;
        }
        
        try{
            sessionMan.addSession(key, contents);
            
            if(async) return;
            
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);
            
        }catch(IOException ie){
            // An IOException is only logged, with no error reply; other failures send an error
            // reply only for synchronous adds.
            Logger.log("[ServiceHandler] fail to add session. key = " + key, ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to add session. key = " + key, e, 1);
            if(!async) returnError(rcvpkt);
        }
    }
    
    /**
     * Replies with the stored bytes, or with a null value when the manager has none, so a miss
     * still gets the echoed packet rather than an error reply. Failures after the key check are
     * only logged, and the peer gets no reply.
     */
    private void getSession(SessionManagerImpl sessionMan, Packet rcvpkt) {
        
        Object key = rcvpkt.getKey();
        if(key == null) {
            Logger.log("[ServiceHandler] getSession. key is null", 1);
            returnError(rcvpkt);
            return;
        }

        try {
            
            byte[] contents = sessionMan.getSession(key);
            if(contents != null){
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(contents);
                sndpkt.send(out);
            }else{
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(null);
                sndpkt.send(out);            
            }
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to get session. key = " + key, ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to get session. key = " + key, e, 1);
        }
    }

    /**
     * Same reply rules as addSession for opcodes 3 and 33, except that a failed removal is only
     * logged and never answered with an error.
     */
    private void removeSession(SessionManagerImpl sessionMan,
                               Packet rcvpkt,
                               boolean async) {
        Object key = rcvpkt.getKey();

        if(key == null) {
            Logger.log("[ServiceHandler] removeSession. key is null", 1);
            returnError(rcvpkt);
            return;
        }

        try {
            
            sessionMan.removeSession(key);
                
            if(async) return;
            
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to remove session. key = " + key, ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to remove session. key = " + key, e, 1);
        }
    }

    private void addMod(SessionManagerImpl sessionMan, Packet rcvpkt) {
    }

    /**
     * Calls alive() on the manager and acknowledges with an empty echo; any exception leaves the
     * peer without a reply.
     */
    private void isAlive(SessionManagerImpl sessionMan, Packet rcvpkt) {

        try {
            sessionMan.alive();

            Logger.log("[ServiceHandler] SessionManager is alive", 2);

            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);

        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about isAlive", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to isAlive", e, 1);
        }
    }

    private void kill(SessionManagerImpl sessionMan, Packet rcvpkt) {
    }

    /**
     * The three size handlers put the int count straight into the reply value through
     * setValue(int); failures are only logged and get no reply.
     */
    private void getAllSessionsSize(SessionManagerImpl sessionMan, Packet rcvpkt) {
        try {
            int size = sessionMan.getAllSessionsSize();
    
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(size);    
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about getCountAllSessions()", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getCountAllSessions()", e, 1);
        }
    }

    private void getActiveSessionsSize(SessionManagerImpl sessionMan, Packet rcvpkt) {
        try{
            int size = sessionMan.getActiveSessionsSize();
    
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(size);
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about getCountActiveSessions()", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getCountActiveSessions()", e, 1);
        }
    }

    private void getPassivateSessionsSize(SessionManagerImpl sessionMan,
                                          Packet rcvpkt) {
        try{
            int size = sessionMan.getPassivateSessionsSize();
    
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(size);
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about getCountPassivateSessions()", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getCountPassivateSessions()", e, 1);
        }
    }

    /**
     * The new value is the int at offset 0 of the request value. Unlike the other three setters, a
     * non-I/O failure here also sends an error reply.
     */
    public void setCheckTO(SessionManagerImpl sessionMan, Packet rcvpkt){
        try{
            int i = rcvpkt.readValueInt(0);
            sessionMan.setCheckTO(i);
            
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about setCheckTO", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to response about setCheckTO", e, 1);
            returnError(rcvpkt);
        }
    }
    
    /**
     * Same pattern as setCheckTO, but every failure is only logged, so the peer gets no reply;
     * setRemovalTO and setPassivationTO below behave the same way.
     */
    public void setBackupTrigger(SessionManagerImpl sessionMan, Packet rcvpkt){
        try{
            int i = rcvpkt.readValueInt(0);
            sessionMan.setBackupTrigger(i);
            
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about setBackupTrigger", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to response about setBackupTrigger", e, 1);
        }
    }
    
    public void setRemovalTO(SessionManagerImpl sessionMan, Packet rcvpkt){
        try{
            int i = rcvpkt.readValueInt(0);
            sessionMan.setRemovalTO(i);
            
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about setRemovalTO", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to response about setRemovalTO", e, 1);
        }
    }
    
    public void setPassivationTO(SessionManagerImpl sessionMan, Packet rcvpkt){
        try{
            int i = rcvpkt.readValueInt(0);
            sessionMan.setPassivationTO(i);
            
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about setPassivationTO", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to response about setPassivationTO", e, 1);
        }
    }
    
    public void isRecovery(SessionManagerImpl sessionMan, Packet rcvpkt){
        try{
            boolean flag = sessionMan.isRecovery();

            Packet sndpkt = rcvpkt;
            // The boolean travels as an int: 1 for true, 0 for false.
            int value = (flag == true ? 1: 0);
            sndpkt.setValue(value);
            sndpkt.send(out);
    
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about isRecovery()", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to response about isRecovery()", e, 1);
        }
    }

    /**
     * Same reply rules as getSession, with the bytes looked up through getServletSession.
     */
    public void getServletSession(SessionManagerImpl sessionMan,
                                  Packet rcvpkt) {
        
        Object key = rcvpkt.getKey();
        if(key == null){
            Logger.log("[ServiceHandler] getSession. key is null", 1);
            returnError(rcvpkt);
            return;
        }
        
        try{
           byte[] contents = sessionMan.getServletSession(key);
            if(contents != null){
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(contents);
                sndpkt.send(out);
            }else{
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(null);
                sndpkt.send(out);
            }
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to getServletSession with " +
                       "(" + key + ") session key", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getServletSession with " +
                       "(" + key + ") session key", e, 1);
        }
    }
    
    /**
     * Ends the connection like a close request, but is reached only after the name check in
     * service succeeded; the manager and packet are not used.
     */
    private void handleShutdownRequest(SessionManagerImpl sessionMan,
                                       Packet rcvpkt) {
       shutdown();
       acceptor.removeHandler(getName());
    }
    
    /**
     * Hands the whole entry list carried by the request to the manager in one call and
     * acknowledges with an empty echo; any non-I/O failure sends an error reply.
     */
    private void dumpBackup(SessionManagerImpl sessionMan,
                            Packet rcvpkt) {
       try{
            Vector list = rcvpkt.getEntryList();
            sessionMan.dumpBackup(list);
            
            Logger.log("[ServiceHandler] dumpBackup successfully. size = " + list.size(), 3);
            
            Packet sndpkt = rcvpkt;
            sndpkt.setValue(null);
            sndpkt.send(out);                
       }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to dump backup", ie, 1);
       }catch(Exception e){
            Logger.log("[ServiceHandler] fail to dump backup", e, 1);
            returnError(rcvpkt);
       }
    }
    
    /**
     * Sends the manager's backup entries in chunks across requests. The first request fetches the
     * list from getBackupData(). If not every entry fits in one reply, the reply's opcode becomes
     * 17 and the list and next index are kept under smname, so the next request for that name
     * resumes there without fetching again.
     */
    private void getBackupData(String smname, SessionManagerImpl sessionMan,
                               Packet rcvpkt) {

        int index = 0;
        Vector list = (Vector) tempBackupData.get(smname);
        Integer tmp = (Integer) tempBackupDataIndex.get(smname);
        // A stored list always has its index stored and removed with it, so tmp is non-null here.
        if(list != null){
            index = tmp.intValue();
        }else{    
            list = sessionMan.getBackupData();
        }
          
        try {
            if(list != null && list.size() > 0){
                // Starts with a 262144-byte buffer whose first four bytes are reserved for the
                // entry count; the count is zeroed first and overwritten once the chunk is
                // complete.
                byte[] dumpBuffer = new byte[262144];
                int size = list.size();
                int count = index;
                int acceptcnt = 0;
                
                Packet packet = rcvpkt;
                packet.setValue(dumpBuffer);
                packet.writeValueInt(0, 0);
                packet.setValueLength(4);

                while(count < size){
                    Entry entry = (Entry) list.get(count);
                    boolean accepted = packet.dumpEntry(entry);
                    // An entry rejected while nothing has been accepted yet is retried in a buffer
                    // twice as large, growing 262144, 524288, 1048576 and so on until it is
                    // accepted. A rejection after at least one acceptance ends the chunk instead.
                    if((!accepted) && (acceptcnt  == 0)){
                        dumpBuffer = new byte[2 * dumpBuffer.length]; 
                        packet.setValue(dumpBuffer);
                        packet.writeValueInt(0, 0);
                        packet.setValueLength(4);
                    }else if(accepted){
                        count++;
                        acceptcnt++;
                    }
                    // Example: with 1000 entries of which 300 fit, count and acceptcnt reach 300
                    // and the 301st is rejected. 300 is written at offset 0 and the loop stops
                    // with count 300 < 1000, so the cursor is saved at 300.
                    if((!accepted & acceptcnt > 0) || count == size){
                        packet.writeValueInt(0, acceptcnt);
                        break;
                    }
                }

                // Opcode 17 on the reply means entries remain; the final chunk keeps the request's
                // opcode and clears the cursor.
                if(count < size){
                    packet.setOpcode(17);
                    tempBackupData.put(smname, list);
                    tempBackupDataIndex.put(smname, new Integer(count));
                }else{
                    tempBackupData.remove(smname);
                    tempBackupDataIndex.remove(smname);
                }
                
                Logger.log("[ServiceHandler] sending backup data " + count + " of " + size, 3);
                packet.send(out);
            }else{
                // list is null or list.size() == 0
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(null);

                sndpkt.send(out);
            }

        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about getBackupData", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getBackupData ", e, 1);
        }
    }

    /**
     * Same chunking and cursor logic as getBackupData, with its own tables. Each entry's contents
     * are loaded through getDBData just before the entry is dumped, so an entry retried in a
     * larger buffer is loaded again, and the loaded bytes stay set on the entries in the kept
     * list.
     */
    private void getBackupDataDB(String smname, SessionManagerImpl sessionMan,
                                 Packet rcvpkt) {

        int index = 0;
        Vector list = (Vector) tempBackupDataDB.get(smname);
        Integer tmp = (Integer) tempBackupDataDBIndex.get(smname);
        if(list != null){
            index = tmp.intValue();
        }else{    
            list = sessionMan.getBackupDataDB();
        }
          
        try {
            if(list != null && list.size() > 0){
                byte[] dumpBuffer = new byte[262144];
                int size = list.size();
                int count = index;
                int acceptcnt = 0;
                
                Packet packet = rcvpkt;
                packet.setValue(dumpBuffer);
                packet.writeValueInt(0, 0);
                packet.setValueLength(4);

                while(count < size){
                    Entry e = (Entry) list.get(count);
                    e.contents = sessionMan.getDBData(e);
                    boolean accepted = packet.dumpEntry(e);
                    if((!accepted) && (acceptcnt  == 0)){
                        dumpBuffer = new byte[2 * dumpBuffer.length]; 
                        packet.setValue(dumpBuffer);
                        packet.writeValueInt(0, 0);
                        packet.setValueLength(4);
                    }else if(accepted){
                        count++;
                        acceptcnt++;
                    }
                    if((!accepted & acceptcnt > 0) || count == size){
                        packet.writeValueInt(0, acceptcnt);
                        break;
                    }
                }

                if(count < size){
                    packet.setOpcode(17);
                    tempBackupDataDB.put(smname, list);
                    tempBackupDataDBIndex.put(smname, new Integer(count));
                }else{
                    tempBackupDataDB.remove(smname);
                    tempBackupDataDBIndex.remove(smname);
                }
                
                Logger.log("[ServiceHandler] sending backup data " + count + " of " + size, 3);
                packet.send(out);
            }else{
                // list is null or list.size() == 0
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(null);

                sndpkt.send(out);
            }

        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about getBackupData", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getBackupData ", e, 1);
        }
    }
    
    /**
     * Chunked like getBackupData, but the cursor key is the int read from offset 0 of the request
     * value, and the continuation opcode is 22. If that int cannot be read, an empty echo is sent
     * and the method returns.
     */
    private void getNewData(String smname, SessionManagerImpl sessionMan,
                               Packet rcvpkt) {

        Integer hashkey = null;
        try{
            hashkey = new Integer(rcvpkt.readValueInt(0));
        }catch(Exception e){ hashkey = null; }
        
        try {
            if(hashkey == null){
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(null);
                sndpkt.send(out);
                return;
            }
        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about getNewData", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getNewData ", e, 1);
        }
        
        int index = 0;
        Vector list = (Vector) tempNewData.get(hashkey);
        Integer tmp = (Integer) tempNewDataIndex.get(hashkey);
        if(list != null){
            index = tmp.intValue();
        }else{    
            // On the first request for a key the list comes from the manager; later requests with
            // the same key resume from the stored index.
            list = sessionMan.getNewData(hashkey);
        }
          
        try {
            if(list != null && list.size() > 0){
                byte[] dumpBuffer = new byte[262144];
                int size = list.size();
                int count = index;
                int acceptcnt = 0;
                
                Packet packet = rcvpkt;
                packet.setValue(dumpBuffer);
                packet.writeValueInt(0, 0);
                packet.setValueLength(4);

                while(count < size){
                    boolean accepted = packet.dumpEntry((Entry)list.get(count));
                    if((!accepted) && (acceptcnt == 0)){
                        dumpBuffer = new byte[2 * dumpBuffer.length]; 
                        packet.setValue(dumpBuffer);
                        packet.writeValueInt(0, 0);
                        packet.setValueLength(4);
                    }else if(accepted){
                        count++;
                        acceptcnt++;
                    }
                    if((!accepted & acceptcnt > 0) || count == size){
                        packet.writeValueInt(0, acceptcnt);
                        break;
                    }
                }

                if(count < size){
                    packet.setOpcode(22);
                    tempNewData.put(hashkey, list);
                    tempNewDataIndex.put(hashkey, new Integer(count));
                }else{
                    tempNewData.remove(hashkey);
                    tempNewDataIndex.remove(hashkey);
                }
                
                Logger.log("[ServiceHandler] sending new data " + count + " of " + size, 3);
                packet.send(out);
            }else{
                // list is null or list.size() == 0
                Packet sndpkt = rcvpkt;
                sndpkt.setValue(null);

                sndpkt.send(out);
            }

        }catch(IOException ie){
            Logger.log("[ServiceHandler] fail to response about getNewData", ie, 1);
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to getNewData ", e, 1);
        }
    }
    
    /**
     * Turns the received packet into the error reply by setting opcode 18 and clearing the key and
     * value; the name is left as received, and a failed send is only logged.
     */
    private void returnError(Packet pkt) {
       try{
           pkt.setOpcode(18);
            pkt.setKey(null);
            pkt.setValue(null);
            pkt.send(out);
            
        }catch(Exception e){
            Logger.log("[ServiceHandler] fail to send error ", e, 1);
        }
    }

}
