/*
 * Runs a session manager that must be a multi-session primary. The constructor finds this
 * manager's entry and an optional backup peer in the shared primary list, and sets
 * multiSessionNodeId and multiSessionBackup, which export and doRecovery read later. Export
 * recovers sessions from that peer, binds the manager by name in JNDI and starts a backup thread.
 * While buffering is on, each session change is copied into entryBuffer and counts toward
 * backupTrigger.
 */
package jeus.server.sessionmgr;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.tool.MultiSessionInfo;
import jeus.tool.common.xml.SessionInfoManager;
import jeus.util.Logger;

public class DedicatedMultiSessionManagerImpl extends SessionManagerImpl  {
	public static SessionInfoManager ssConf = new SessionInfoManager();
	//reference to info in ssConf
	MultiSessionInfo myMultiSessionInfo = null;
	
	public DedicatedMultiSessionManagerImpl(SessionManagerDescriptor desc) throws SessionServerException {
		super(desc);
		
		multiSessionMode = true;
		try {
			int i = 0;
			//only a multi-session primary is allowed in dedicated mode
			String multiSession = desc.getMultiSession();
			// A null setting also fails here, and the outer catch turns it into error 10005.
			if( !multiSession.equalsIgnoreCase("primary") ) {
				throw new SessionServerException( "only multi-session primary allowed in dedicated mode" );
			}
			//primary node
			ArrayList primaryList = null;
			// When the list cannot be read it stays null, so the size() call in the loop throws
			// and the constructor fails with error 10005.
			try { primaryList = ssConf.getPrimaryList(false); } catch (Exception ex) { primaryList = null; }
            boolean found = false;
            for(i=0; i<primaryList.size(); i++) {
                MultiSessionInfo info = (MultiSessionInfo)primaryList.get(i);
                if( info.getManagerName()!=null && info.getManagerName().equals(name)) {                                
                    myMultiSessionInfo = info;
                    found = true;
                    break;
                }
            }

		    if( found ) {
                // The node id is this manager's index in the primary list: if it is the third
                // entry, i is 2, because the loop breaks before incrementing.
                multiSessionNodeId = i;                 
            } else {
                throw new SessionServerException( "multi session info for " + this.name + " not found" );
            }
			
            String backupName = myMultiSessionInfo.getBackupName();
            // The backup is looked up by name among the primary nodes. When none matches, only a
            // log line is written and multiSessionBackup stays null, which later disables recovery
            // and the backup thread.
            if( backupName!=null ) {
                for(i=0; i<primaryList.size(); i++) {
                    MultiSessionInfo info = (MultiSessionInfo)primaryList.get(i);
                    if( info.getManagerName()!=null && info.getManagerName().equals(backupName)) {                              
                        multiSessionBackup = info;
                        break;
                    }
                }
                if( multiSessionBackup==null ) {					
                    Logger.log( "[SessionManagerImpl] backup session manager " + backupName + " not found" ,  1 );
                }
            }
		} catch (Throwable t) {
			// Wraps every failure in the block, including the two explicit SessionServerExceptions
			// above, as error 10005.
			throw new SessionServerException( 10005, this.name, t);
		}
		
		Logger.log(("[SessionManagerImpl] dedicated multi-session(" + this.name + ") init successful"), 0);
	}
	
	/**
	 * recover sessions, bind the session manager and start the backup thread
	 */
	public void export(String name) throws SessionServerException {
		this.ready = false;
		this.recovered  = false;
		int count = 0;
		int recoveryTryCount = 3;
		
		Logger.log("[SessionManagerImpl] session recovery starting..", 0);
		
		//check recovery option
		while (true) {
			// At most three attempts, with a one-second sleep between them. Attempts 1 and 2 raise
			// count to 1 and 2 and sleep; the third raises it to 3 and breaks, so export goes on
			// even if recovery never succeeded.
			try {
				this.doRecovery(null);
				if(this.recovered == true ) break;
				count++;
				if( count >= recoveryTryCount ) {
					break;
				} else {
					Thread.sleep(1000);
				}
			} catch (Throwable t) {
				//retry
			}
		}
		
		// Set whether or not recovery succeeded; until now addSession and removeSession dropped
		// every call.
		this.ready = true;
		
		//bind SessionManager
		try {
			javax.naming.Context ic = new javax.naming.InitialContext();
			// A bind failure aborts export with error 10006, after ready has already been set.
			ic.rebind(desc.getName(), name);
			
			Logger.log(("[SessionManagerImpl] " + desc.getName() + " SessionManager is exported successfully"), 2);
		
		} catch (Throwable t) {
			throw new SessionServerException( 10006, this.name, t );
		}
		
		//init & start backup thread		
		if (this.multiSessionBackup==null ) {
			//init common variables for backup
			this.buffering = false;
			this.backupThread = null;
		} else  {
			//init & start backup thread
			try {
				// The thread gets the descriptor's backup name, not the manager found in the
				// constructor, and the trigger count also comes from the descriptor.
				backupThread = new BackupThread(this, null, desc.getBackupName(),desc.getCheckTO() );
				backupTrigger = desc.getBackupTrigger();
				
				//start buffering
				entryBuffer = new Hashtable(1000);//TODO hardcoded value!!!
				buffering = true;
				
				//start backup thread
				backupThread.start();
			} catch (Throwable t) {
				throw new SessionServerException( 10007, t );
			}
		}
		
		Logger.log(10006, new String[] { name }, 0);				
	}

    public void doRecovery(SessionManager abackup) {
		int size1 = 0;	   
	   
	   //check recovery option
	    String recoveryMode = desc.getRecoveryMode();
		// Mode none marks recovery done without contacting any peer, so export's loop ends on the
		// first attempt.
		if( recoveryMode.equals("none")) {
			this.recovered = true;
			Logger.log("[SessionManagerImpl] session recovery finished", 0);
			return;
		}		
		desc.getBackupName();
		if( multiSessionBackup == null ) {
            this.recovered = true;
            return;
        }
		
		//open backup
		try {
			if( abackup==null) {
				try {				
                    abackup = new SessionManager(multiSessionBackup, 1);
                    abackup.alive();//verify that the backup session manager is reachable
				} catch (Throwable t) {
					// An unreachable backup leaves recovered false, so export's loop tries again.
					abackup = null;
				}
			}
		
		
			//use backup
			if(abackup!=null) {
				//All data
				if( recoveryMode.equals("all") ) {					
					// Mode all loads the backup's stored data first and then applies the recent
					// data below on top. size1 totals both, so 40 stored plus 5 recent logs 45.
					Vector list = abackup.getBackupDataDB();
					if( list!=null && list.size()!=0 ) {					
						size1 = list.size();
						dumpBackup(list);
					}
				}
				
				//Last Data
				Vector list = abackup.getBackupData();
				if( list!=null && list.size()!= 0 ){					
					size1 += list.size();
					dumpBackup(list);
				}
				
				this.recovered = true;
				Logger.log(("[SessionManagerImpl] session recovery successful(" + size1 + ")"), 0);
			}				
			
		} catch (Throwable t) {
			abackup = null;//unset reference for SessionManager		
			Logger.log("[SessionManagerImpl] session recovery failed", t, 0);

		}

	}
	
	/**
	 * Destroys the connection factory and closes the backup thread.
	 */
	public void unexport() throws SessionServerException{
		// A failure to destroy the connection factory is only logged, so the backup thread is
		// still closed.
		try { ConnectionFactory.destroy();
		} catch (Throwable t) { Logger.log("[SessionManagerImpl] fail to destroy connection factory", 0); }
		try {
			if( backupThread!=null ) {
				backupThread.close();
				backupThread = null;
			}
		} catch (Throwable t) {
			throw new SessionServerException( 10009, this.name, t );
		}
	}

	/**
	 * Buffering session data infos.
	 */
	public void addSession(Object key, byte[] value)
	{
		if( this.ready==false )	return;

		Entry entry = null;


		try {
			entry = new Entry(key, value, System.currentTimeMillis());
			// If storing fails, the failure is logged and the method returns before anything is
			// buffered for backup.
			sessions.put(key, entry);
		} catch (Throwable t ) {
			Logger.log(10010, new String[] { this.name, key.toString() }, t, 3);
			return;
		}

		//backup
		if( buffering==true ) {
			try {				
				entryBuffer.put(entry.key, entry);
				synchronized(countSync) {
					buffered = buffered+1;  /// buffered add

					// Backup fires once the count reaches the trigger. The counter is not reset
					// in this method.
					if (buffered >= backupTrigger  &&  backupThread!=null ) {
						backupThread.backup();						
					}
				}
			} catch(Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * removing buffered session data
	 * when invalidating session( session to terminaing session spec)
	 */
	public void removeSession(Object key)
	{
		if( ready==false ) return;

		// Remove session

		try {
			// A session not held in memory is removed from storage instead. If it is in neither,
			// the thrown exception is caught and the method returns without buffering a removal.
			Entry entry = (Entry)sessions.remove(key);
			if( entry==null ) {
				entry = new Entry(key, null, 0);
				boolean succ = storage.remove(entry);
				if( succ==false ) {
					throw new SessionServerException("Session information is not found for ID " + entry );
				}
			}
		} catch (Throwable t ) {			
			return;
		}

		//backup
		if( buffering==true ) {
			// An entry with null contents and time 0 is buffered under the key, replacing any
			// pending update for that key.
			Entry entry = new Entry(key, null, 0);

			entryBuffer.put(entry.key, entry);

			synchronized(countSync) {
				buffered = buffered + 1;
				if(buffered >= backupTrigger  &&  backupThread!=null ) {
					backupThread.backup();					
				}
			}
		}
	}

	/**
	 * no buffered data is handed out in dedicated mode
	 */
	public Vector getNewData(int hashkey)
	{
		// Dedicated managers hand out no buffered data, so callers always get null.
		return null;
	}


}
