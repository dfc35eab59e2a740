package jeus.server.sessionmgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.tool.MultiSessionInfo;
import jeus.jndi.jns.server.ConnectionManager;
import jeus.servlet.session.SessionManagerCentral2;
import jeus.tool.common.xml.SessionInfoManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;

/**
 * This one manager class runs as a plain session manager, as a multi-session primary, or as a
 * shared backup node. The descriptor's multi-session setting decides which.
 */
public class MultiSessionManagerImpl extends SessionManagerImpl {
	//reference to ssConf in SessionServer
	public static SessionInfoManager ssConf = new SessionInfoManager();
	//flag for primary mode
	boolean multiSessionPrimary = false;
	//element count of primary
	int multiSessionPrimaryCount = 0;
	//reference to info in ssconf
	MultiSessionInfo myMultiSessionInfo = null;

	/**
	 * explicit constructor
	 */
	public MultiSessionManagerImpl(SessionManagerDescriptor _desc) throws SessionServerException {
		super(_desc);
		try {
	
			String multiSession = desc.getMultiSession();
			if( multiSession == null ) {
				//no, non-multi-session mode
				multiSessionMode = false;
			} else if( multiSession.equalsIgnoreCase("primary") ) {
				//primary mode
				multiSessionMode = true;
				multiSessionPrimary = true;
			} else if( multiSession.equalsIgnoreCase("backup") ) {
				//backup mode. element in the common-session list
				multiSessionMode = true;
				multiSessionPrimary = false;
			} else {
				//other
				//no, non-multi-session mode
				multiSessionMode = false;
				multiSessionPrimary = false;
			}
			
			//get some of multi-session information
			if( multiSessionMode==true ) {
				//primary nodes
				ArrayList primaryList = null;
				// If either list cannot be read it becomes null, and the checks below fall back to
				// non-multi-session mode.
				try { primaryList = ssConf.getPrimaryList(false); } catch (Exception ex) { primaryList = null; }
				//backup nodes
				ArrayList backupList = null;
				try { backupList = ssConf.getBackupList(false); } catch (Exception ex) { backupList = null; }
				
				if( multiSessionPrimary==true ) {
					int i = 0;
	
					/////////////////////////////////////////////
					//primary node
					/////////////////////////////////////////////
					
					//clear no primary node
					if( primaryList==null || primaryList.size()==0 ) {
						//multi-session mode is - false...
						multiSessionMode = false;
						multiSessionPrimary = false;
					} else {
						boolean found = false;
						multiSessionPrimaryCount = primaryList.size();
						for(i=0; i<primaryList.size(); i++) {
							MultiSessionInfo info = (MultiSessionInfo)primaryList.get(i);
							//find the info for 'this' manager
							if( info.getManagerName()!=null && info.getManagerName().equals(name)) {
								myMultiSessionInfo = info; //set my info
								found = true;
								break;
							}
						} //break once found
						if( found==true ) {
							// The break leaves i at this manager's position, and extractMyData and
							// getNewData compare key hashes with this id.
							multiSessionNodeId = i; //i'th index in the list
							
							//choose backup node
							if( backupList!=null && backupList.size()>0 ) {
								// Backups are spread round-robin. With 5 primaries and 2 backups,
								// node 3 uses backup 3%2 = 1.
								multiSessionBackup = (MultiSessionInfo)backupList.get(i%backupList.size());
							}
						} else {
							//multi-session mode is - false...
							multiSessionMode = false;
							multiSessionPrimary = false;
						}
					}
				
				} else {
					//backup nodes in common-session
					multiSessionPrimary = false;
					multiSessionBackup = null;
	
					///////////////////////////////////////////
					//backup node in common-session-list
					///////////////////////////////////////////
					
					if( primaryList==null || primaryList.size()==0 ) {
						//multi-session mode is - false...
						multiSessionMode = false;
					} else {
						multiSessionPrimaryCount = primaryList.size();
						
						//set backup trigger value
						backupTrigger = 0;
						for(int i=0; i<primaryList.size(); i++) {
							MultiSessionInfo info = (MultiSessionInfo)primaryList.get(i);
							// The backup node's trigger is twice the largest primary trigger (max
							// 500 gives 1000), or 2000 if none is positive.
							if( info.getBackupTrigger()>backupTrigger ) backupTrigger = info.getBackupTrigger();
						}
						//double
						if( backupTrigger<=0 ) {
							backupTrigger = 2000;//TODO hardcoded!!!
						} else {
							backupTrigger *= 2;//TODO allow enough space!!!
						}
						
						//set values for buffering
						buffering = true;//always buffering
						// A backup node buffers everything it receives, so getNewData can hand a
						// primary's entries back after fail-over.
						entryBuffer = new Hashtable(1000); //TODO hardcoded value!!!
					}
	
				}
			}
		} catch (Throwable t) {
			throw new SessionServerException( 10005, this.name, t);
			
		}
		
		
		Logger.log(("[SessionManagerImpl] multi-session(" + this.multiSessionMode + ") primary(" + this.multiSessionPrimary + ") node-id(" + this.multiSessionNodeId + ") backup(" + this.multiSessionBackup + ")"), 0);
		
	}
	
		

	/**
	 * recover sessions if needed, bind the session manager and start the backup thread
	 */
	public void export(String name) throws SessionServerException {
		int count = 0;
		int recoveryTryCount = 3;
		
		String myBackupNode = System.getProperty("jeus.server.session.backup." + desc.getBackupName());
		
		// Outside multi-session mode, recovery runs only if the configured backup host is already
		// in the server table. Any lookup failure means start without recovery.
		if( multiSessionMode==false && myBackupNode!=null ) {
			try {
				Object cm = ConnectionManager.serverTable.get(JeusProperties.getByName(myBackupNode).getHostAddress());
				if( cm!=null ) {
					this.ready = false;
					this.recovered  = false;
				} else {
					this.ready = true;
					this.recovered  = true;
				}
			} catch (Throwable t) {
				this.ready = true;
				this.recovered  = true;
			}
		} else {
			if( this.multiSessionBackup!=null && this.multiSessionPrimary==true ) {
				this.ready = false;
				this.recovered  = false;
			} else {
				this.ready = true;
				this.recovered  = true;
			}
		}
			
		if( this.recovered == false ) {
			Logger.log("[SessionManagerImpl] session recovery starting..", 0);

			String s = System.getProperty("jeus.server.session.recovery.trycount");
			if( s!=null ) {
				try {
					int temp = Integer.parseInt(s);
					// The retry count comes from a system property. An unset, unparsable or
					// non-positive value gives 20, and multi-session mode always uses 3.
					if( temp<=0 ) temp = 20;
					recoveryTryCount = temp;
				} catch (Throwable t) {
					recoveryTryCount = 20;
				}
			} else {
				recoveryTryCount = 20;
			}
			if( multiSessionMode ) recoveryTryCount = 3;
			
			while (true) {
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

			this.ready = true;
		}
	


		try {
			javax.naming.Context ic = new javax.naming.InitialContext();
			ic.rebind(desc.getName(), name);
			
			Logger.log(("[SessionManagerImpl] " + desc.getName() + " SessionManager is exported successfully"), 2);
			

		} catch (Throwable t) {
			throw new SessionServerException( 10006, this.name, t );
			
		}

 		//init & start backup thread		
		if (	desc.getBackupName().equals("")  &&  
				(multiSessionMode==false||multiSessionPrimary==false||multiSessionBackup==null) ) {
			//init common variables for backup
			this.buffering = false;
			this.backupThread = null;
		} else  {
			//init & start backup thread
			try {
				backupThread = new BackupThread(this, null, desc.getBackupName(),desc.getCheckTO() );
				backupTrigger = desc.getBackupTrigger();
				
				//start buffering
				entryBuffer = new Hashtable(1000);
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
		int size1 = 0, size2=0;

	   //check recovery option
	    String recoveryMode = desc.getRecoveryMode();
		if( recoveryMode.equals("none") ) {
			this.recovered = true;
			Logger.log("[SessionManagerImpl] session recovery finished", 0);
	
			return;
		}

		//check backup manager
		String backupName = desc.getBackupName();
		// In single mode with an empty backup name there is nothing to recover from, so the node
		// counts as recovered.
		if( !multiSessionMode && (backupName==null || backupName.trim().length()==0 )) {
			this.recovered = true;
			return;
		}

		//open backup
		try {
			if( abackup==null) {
				try {
					if( !multiSessionMode ) {//single backup mode
						abackup = new SessionManager(backupName);						
					} else {//multi backup mode
						// Backup nodes never recover: they only hold the primaries' data.
						if( this.multiSessionPrimary==false)  {
							this.recovered = true;
							return;
						}
						if( multiSessionBackup==null ) {
							this.recovered = true;
							return;
						}
						abackup = new SessionManager(multiSessionBackup, 1);
					}

					abackup.alive();//verify that the backup session manager is reachable
				
				} catch (Throwable t) {
					abackup = null;
				}
			}
			
			//use backup
			if(abackup!=null) {
				Vector list = null;
				
				//All data
				if( recoveryMode.equals("all") ) {
					list = abackup.getBackupDataDB();
					if( list!=null && list.size()!=0 ) {
						size1 = list.size();
						// The backup holds every primary's data, so only this node's share is
						// kept. size1 counts what was received and size2 what was kept.
						if( this.multiSessionMode ) list = extractMyData(list);
						size2 = list.size();
						dumpBackup(list);
					}
				}
				
				//Last Data
				list = abackup.getBackupData();
				if( list!=null && list.size()!= 0 ){
					size1 += list.size();
					if( this.multiSessionMode ) list = extractMyData(list);
					size2 += list.size();
					dumpBackup(list);
				}

				this.recovered = true;
				Logger.log(("[SessionManagerImpl] session recovery successful(" + size1 + ", " + size2 + ")"), 0);
				
			}
			
		} catch (Throwable t) {		
			Logger.log("[SessionManagerImpl] session recovery failed", t, 0);
			
			abackup = null;//unset reference for SessionManager
			
		}

	}
	
	/**
	 * This filters the given list in place and returns the same list. Non-String keys throw
	 * ClassCastException.
	 */
	private Vector extractMyData(Vector list) {
		Iterator it = list.iterator();
		while( it.hasNext() ) {
			Entry e = (Entry)it.next();
			String key = (String)e.key;
			if( key==null )  {
				it.remove();
				continue;
			}
			// A key belongs to the node whose id equals its hash modulo the primary count. For
			// example, hash 7 with 3 primaries gives 1.
			int hash = SessionManagerCentral2.getHashkey(key)%this.multiSessionPrimaryCount;
			if( hash!=this.multiSessionNodeId ) {
				it.remove();
			}
		}
		return list;
		
	}
	
	/**
	 * Destroys the connection factory and closes the backup thread.
	 */
	public void unexport() throws SessionServerException{		
		try { 
			ConnectionFactory.destroy();
		} catch (Throwable t) {		
			Logger.log("[SessionManagerImpl] fail to destroy connection factory", 0);
		}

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
		//check ready flag
		if( this.ready==false )	return;
		
		//addSession
		Entry entry = null;
		try {
			entry = new Entry(key, value, System.currentTimeMillis());
			sessions.put(key, entry);
		} catch (Throwable t ) {
			Logger.log(10010, new String[] { this.name, key.toString() }, t, 3);
			return;
		}
		
		//backup
		if( buffering==true ) {
			//buffering
			try {
				entryBuffer.put(entry.key, entry);
				synchronized(countSync) {
					buffered = buffered+1;
					// Primaries and plain managers back up at the trigger. A backup node has no
					// thread, so it empties its buffer at the trigger instead.
					if( multiSessionMode==false || multiSessionPrimary ) {
						if (buffered >= backupTrigger  &&  backupThread!=null ) {
							backupThread.backup();
						}
					} else {
						if (buffered >= backupTrigger ) {
							entryBuffer.clear();
							buffered = 0;
						}
					}
				}
			} catch(Exception ex ) {
				ex.printStackTrace();
				
			}
		}
	}

	/**
	 * removes session information from memory
	 */
	public void removeSession(Object key)
	{
		//check ready flag
		if( this.ready==false ) return;
		
		//removeSession
		try {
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
		
		//backup session info
		
		if( buffering==true ) {
			//buffered session 
			Entry entry = new Entry(key, null, 0);
				
			//backup 
			entryBuffer.put(entry.key, entry);
			
			synchronized(countSync) {
				buffered = buffered + 1;//increase count - backup trigger
				
				//need to check whether primary or not 
				if( multiSessionMode==false || multiSessionPrimary ) {
					//backup depending on trigger
					if(buffered >= backupTrigger  &&  backupThread!=null ) {
						backupThread.backup();
					}
				} else {
					//clear expired session 
					if (buffered >= backupTrigger ) {
						entryBuffer.clear();
						buffered = 0;
					}
				}
			}
		}
	}

	/**
	 * return backup primary session data
	 * for fail-over
	 */
	public Vector getNewData(int hashkey)
	{
		//run only in 'backup' node in multi-session mode
		if( multiSessionMode==false || multiSessionPrimary || multiSessionPrimaryCount<=0 ) return null;

		// hashkey is a primary's node id. A value at or above the primary count matches nothing
		// and gives an empty result.
		if( hashkey<0 ) return null; //invalid index
		if( this.entryBuffer==null ) return null; //null buffer for backup
				
		Vector result = new Vector();
		// Hashtable methods lock the same object, so puts and clears from addSession wait until
		// the scan and removal finish.
		synchronized (entryBuffer) {
			Vector removed = new Vector();
			Enumeration enumeration = entryBuffer.elements();
			while (enumeration.hasMoreElements()) {
				Entry entry = (Entry)enumeration.nextElement();
				String sessionId = (String)entry.key;
				int hcode = SessionManagerCentral2.getHashkey(sessionId)%this.multiSessionPrimaryCount;

				if( hcode==hashkey ) {
					removed.add(sessionId);
					result.add(entry);
				}
			}
			
			// Matches are collected first and removed afterwards, so the buffer is not changed
			// while it is being enumerated.
			enumeration = removed.elements();
			while (enumeration.hasMoreElements()) {
				String sessionId = (String)enumeration.nextElement();
				entryBuffer.remove(sessionId);
			}
			
		}
		
		
		return result;

	}


}
