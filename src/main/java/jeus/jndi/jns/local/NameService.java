/*
 * Keeps a client-side naming cache and forwards naming operations (bind, rebind, unbind, rename,
 * list, lookup) as request messages to a remote name server over the domain's connection, blocking
 * until a matching reply arrives. Each request takes a fresh id from getNextMsgID, registers a
 * MsgSync under that id in syncTable, and waits. messageArrived, called by the receiving side,
 * fills in the MsgSync and wakes the waiter. Entries marked local in their Environment live only
 * in bindingCache and envCache and are never sent. Other entries are cached after a successful
 * reply (code 401) when their Environment asks for caching.
 */
package jeus.jndi.jns.local;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.LinkRef;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;

import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.MsgSync;
import jeus.security.Credential;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.security.acl.User;
import jeus.util.JeusPort;
import jeus.util.Logger;
import jeus.util.RMISerializer;

public class NameService {
	protected JNSLocal jnsLocal;
	/**
	 * Maps message id to the MsgSync that a thread in sendMessage is waiting on, and is shared
	 * with the receiving thread through messageArrived.
	 */
	protected Hashtable syncTable = new Hashtable(100);
	/**
	 * bindingCache and envCache are keyed by the same name and kept in step by addCache and
	 * removeCache, except drop, which clears only the bound object.
	 */
	protected Hashtable bindingCache = new Hashtable(100);
	protected Hashtable envCache = new Hashtable(100);
	
	protected int msgID = 0;

	public NameService(JNSLocal jnsLocal) {
		this.jnsLocal = jnsLocal;
	}

	protected void setLastAccessTime() {
		jnsLocal.setLastAccessTime();
	}
	
	/**
	 * Wakes every waiting request with a failure reply before the tables are cleared and set to
	 * null, so no caller stays blocked on a sync that is no longer reachable.
	 */
	public void destroy() {
		stopAllSync();
		
		bindingCache.clear();
		envCache.clear();
		syncTable.clear();
		bindingCache = null;
		envCache = null;
		syncTable = null;
	}
	protected void addCache(String name, Object obj, Object env) {
		bindingCache.put(name, obj);
		envCache.put(name, env);
	}
	protected void removeCache(String name) {
		bindingCache.remove(name);	
		envCache.remove(name);	
	}
	/**
	 * Registering the sync and sending both happen while holding the sync's lock, and
	 * messageArrived also locks it, so a reply that comes back quickly cannot notify before wait
	 * has released the lock. An interrupt restarts the 20-second wait. A null result after waiting
	 * is turned into a 402 reply carrying a NamingException. A 404 reply sends the same request
	 * again with the same id, and this repeats until some other code comes back.
	 */
	protected Message sendMessage(Message req) throws Exception {
		MsgSync sync = new MsgSync();
		Message res = null;
		RMISerializer os = ConnectionManager.getOutputStream(jnsLocal.getDomain());
		do {
			synchronized (sync) {
				sync.setObject(null);
				syncTable.put(req.getMsgID(), sync);
				MessageSender.sendMessage(os, req);
				while (true) {
					try {
						sync.wait(20000);
					} catch (InterruptedException ie) {
						continue;
					}
					break;
				}
			}
			if ( sync.getObject() == null ) {
				syncTable.remove(req.getMsgID());
		        Message failResponse = new Message();
				failResponse.setCode(402);
		        failResponse.setFirstObject( new NamingException("JNDI Response Timeout (Name Server busy or in problem")) ;
		        sync.setObject(failResponse);
			} 
			res = (Message) sync.getObject();
		} while (res.getCode() == 404);
		
		return res;
	}
	/**
	 * Replies are matched by message id. A reply whose id has no registered sync, for example one
	 * that arrives after a timeout removed it, is logged and discarded.
	 */
	public void messageArrived(Message res) {
		Logger.log( (new StringBuffer("[JNSLocal_] <recv msg> ")).append(res).toString(), 3);
		
		MsgSync sync = (MsgSync) syncTable.get(res.getMsgID());
		if (sync != null) {
			synchronized (sync) {
				sync.setObject(res);
				sync.notify();
				syncTable.remove(res.getMsgID());
			}
		}
	}
	
	/**
	 * Wakes every pending request with a 402 NamingException. stopAllSync does the same with a
	 * ServiceUnavailableException. Neither removes the entries from syncTable.
	 */
	public void clearAllSync() {
	    Message failResponse = new Message();
	    failResponse.setCode(402);
	    failResponse.setFirstObject( new NamingException("Naming Server request cleared.")) ;
	    
		Enumeration syncEnum = syncTable.elements();
		while(syncEnum.hasMoreElements()) {
			MsgSync sync = (MsgSync)syncEnum.nextElement();
			synchronized(sync) {
			    sync.setObject(failResponse);
				sync.notify();
			}
		}
	}
	
	public void stopAllSync() {
	    Message failResponse = new Message();
	    failResponse.setCode(402);
	    failResponse.setFirstObject( new ServiceUnavailableException("Naming Server is not avail.")) ;
	    
		Enumeration syncEnum = syncTable.elements();
		while(syncEnum.hasMoreElements()) {
			MsgSync sync = (MsgSync)syncEnum.nextElement();
			synchronized(sync) {
			    sync.setObject(failResponse);
				sync.notify();
			}
		}
    }
    
	public boolean authenticate(User user, Credential cred) throws Exception {
		setLastAccessTime();
		return true;
	}

	/**
	 * The domain is read as "host:port", and the port minus 2 decides the check. For example,
	 * "host:9738" gives 9736; if that equals JeusPort.JeusBase, the local security manager
	 * decides, otherwise the check names that host and port.
	 */
	public void authorize(String name, String action) throws NoPermissionException {
		setLastAccessTime();

		Resource res = new Resource(4, name, action);
		JeusSecurityManager jsm = null;
		String nodename = jnsLocal.getDomain();
		int index = nodename.indexOf(":");
		int port = Integer.parseInt(nodename.substring(index+1)) - 2 ;
		nodename = nodename.substring(0,index);
		
		if ( port == JeusPort.JeusBase) {
			if ( ! JeusSecurityManager.authorize(res)) 
				throw new NoPermissionException("[" +
												JeusSecurityManager.getSecurityContext().getUserPrincipal() +
												"] No Permission to [jndi." + name + "." + action + "]");
		} else {
			if ( !JeusSecurityManager.authorize(nodename, port, res))
				throw new NoPermissionException("[" +
			 									JeusSecurityManager.getSecurityContext().getUserPrincipal() +
			 									"] No Permission to [jndi." + name + "." + action + "]");
		}
	}

	/**
	 * Synchronized so that concurrent requests never share an id. The counter resets when it
	 * reaches 1000000000, so returned ids run 1 to 999999999, then 0, then 1 again.
	 */
	public synchronized Integer getNextMsgID() {
		msgID++;
		if(msgID==1000000000) msgID = 0 ;
			
		return new Integer(msgID);
	}
	/**
	 * Strips a leading "//authority/" part. For example, "//host:9736/jdbc/ds" becomes "jdbc/ds".
	 * If no slash follows position 2, indexOf returns -1, so the whole name is returned unchanged.
	 */
	public String getKey(String name) {
		if (name.startsWith("//")) {
			return name.substring(name.indexOf('/', 2) + 1);
		}
		return name;
	}
	public void drop(String name) throws Exception {
		Logger.log( ((new StringBuffer("[JNSLocal_] <recv> CACHE DROP (")).append(name).append(")")).toString(), 3);
		bindingCache.remove(name);
	}
	/**
	 * Resolves the path one component at a time. Each prefix is looked up without dereferencing,
	 * and a LinkRef prefix is replaced by its resolved target. For example, with "a" linked to
	 * "x", "a/b" becomes "x/b". The last component's LinkRef is followed only when followLast is
	 * set. A DynamicLinkRef is followed at any position when dereferenceDynamicLinkRef is set. An
	 * empty name returns "". Each lookup also authorizes and may send a request.
	 */
	public String dereference(String linkname, boolean followLast, boolean dereferenceDynamicLinkRef) throws Exception {
		Object obj = null;
		String derefName = "";
		StringTokenizer atomicNames = new StringTokenizer(linkname, "/");
		while (atomicNames.hasMoreTokens()) {
			derefName = (new StringBuffer(derefName)).append(atomicNames.nextToken()).toString();
			obj = lookup(derefName, false);
			if (obj instanceof LinkRef && (atomicNames.hasMoreTokens() || followLast)) {
				derefName = dereference(((LinkRef) obj).getLinkName(), true, dereferenceDynamicLinkRef);
			} else if( obj instanceof DynamicLinkRef && dereferenceDynamicLinkRef) {
				derefName = dereference(((DynamicLinkRef) obj).getLinkName(), true, dereferenceDynamicLinkRef);
			}
			if (atomicNames.hasMoreTokens())
				derefName = (new StringBuffer(derefName)).append("/").toString();
		}
		return derefName;
	}
	public void bind(String name, Object obj, Environment env) throws Exception {
		
		setLastAccessTime();
		name = getKey(name);
		authorize(name, "modify");
		
		// The duplicate check covers only cached names; a name bound only on the server is
		// rejected by the server's own reply.
		if (bindingCache.containsKey(name)) {
			throw new NameAlreadyBoundException("Already bound.");
		}
		
		// A local binding is stored only in this cache and never reaches the server.
		if (env.getLocal()) {
			addCache(name, obj, env);
			return;
		}
		
		Integer ID = getNextMsgID();
		Message req = new Message(ID, 201, env, name, obj);
		Message res = sendMessage(req);
		if (res.getCode() == 401) {
			if (env.getCache()) {
				addCache(name, obj, env);
			}
			return;
		} else {
			// Any code other than 401 carries the exception to throw as its first object.
			throw(Exception)res.getFirstObject();
		}
	}
	public void rebind(String name, Object obj, Environment env)
		throws Exception {
		
		setLastAccessTime();
		name = getKey(name);
		authorize(name, "modify");
		// A local rebind may replace a local entry or create a new one, but not overwrite a cached
		// entry whose Environment is not local.
		if (env.getLocal()) {
			Environment localEnv = (Environment)envCache.get(name);
			if(localEnv != null && !localEnv.getLocal()) {
				throw new OperationNotSupportedException((new StringBuffer("Can't rebind global binding ")).append(name).append
					(" in local").toString());
			}
			addCache(name, obj, env);
			return;
		}
		
		Integer ID = getNextMsgID();
		Message req = new Message(ID, 202, env, name, obj);
		Message res = sendMessage(req);
		if (res.getCode() == 401) {
			// The old cached entry is dropped even when the new Environment does not ask for
			// caching, so a stale value is not served.
			removeCache(name);
			if (env.getCache()) {
				addCache(name, obj, env);
			}
			return;
		} else {
			throw(Exception) res.getFirstObject();
		}
	}
	
	public void unbind(String name, Environment env, boolean dereference)
		throws Exception {
		setLastAccessTime();
		name = getKey(name);
		// Permission is checked on the name as given, before links are resolved.
		authorize(name, "modify");
		name = dereference(name, dereference, false);
		
		if (env.getLocal()) {
			Environment localEnv = (Environment)envCache.get(name);
			if(localEnv != null && localEnv.getLocal()){
				removeCache(name);
				return;
			} else if( localEnv == null ) {
				throw new NameNotFoundException((new StringBuffer (name)).append("Name not found.").toString());
			} else {
				throw new OperationNotSupportedException((new StringBuffer("Can't unbind global binding ")).append(name).append
				(" in local").toString());
			}
		}
		
		Integer ID = getNextMsgID();
		Message req = new Message(ID, 203, env, name, null);
		Message res = sendMessage(req);
		if (res.getCode() == 401) {
			removeCache(name);
			return;
		} else {
			throw(Exception) res.getFirstObject();
		}
	}
	/**
	 * Only the old name is authorized. A local rename moves both the object and its Environment to
	 * the new key.
	 */
	public void rename(String oldName, String newName, Environment env) throws Exception {
		setLastAccessTime();
		
		oldName = getKey(oldName);
		newName = getKey(newName);
		authorize(oldName, "modify");

		if (bindingCache.containsKey(newName)) {
			throw new NameAlreadyBoundException((new StringBuffer(newName)).append(" ").append("Already bound.").toString());
		}
		
		if (env.getLocal()) {
			Environment localEnv = (Environment)envCache.get(oldName);
			if(localEnv != null && localEnv.getLocal()){
				addCache(newName, bindingCache.get(oldName), envCache.get(oldName));
				removeCache(oldName);
				return;
			} else if(localEnv == null){
				throw new NameNotFoundException((new StringBuffer(oldName)).append("Name not found.").toString());
			} else{
				throw new OperationNotSupportedException((new StringBuffer("Can't rename global binding ")).append
				(oldName).append(" in local").toString());
			}
		}
		
		Integer ID = getNextMsgID();
		Message req = new Message(ID, 206, env, oldName, newName);
		Message res = sendMessage(req);
		if (res.getCode() == 401) {
			removeCache(oldName);
			return;
		} else {
			throw(Exception) res.getFirstObject();
		}
	}
	/**
	 * Merges the server's child names with local-only cached children. nameLength is -1 for the
	 * root, so only local names without a slash match there. For example, with name "jdbc",
	 * "jdbc/ds" has its last slash at 4 and adds "ds", while "jdbc/x/y" has it at 6 and is
	 * skipped. If the server's result is not a Vector, null is returned.
	 */
	public Vector list(String name) throws Exception {
		setLastAccessTime();
		name = getKey(name);
		authorize(name, "list");
		name = dereference(name, true, true);
		Object obj = null;
		int nameLength = name.length();
		if(nameLength == 0)
			nameLength = -1;
		Integer ID = getNextMsgID();
		Message req = new Message(ID, 205, 0, name, null);
		Message res = sendMessage(req);
		if (res.getCode() == 401) {
			obj = res.getFirstObject();
			if(obj instanceof Vector){
				Vector v = (Vector)obj;
				Enumeration e = envCache.keys();
				while(e.hasMoreElements()){
					String localName = (String)e.nextElement();
					String localLastName = localName;
					int lastSlash = localName.lastIndexOf("/");
					if(lastSlash>=0)
						localLastName = localName.substring(lastSlash+1);
					Environment localEnv = (Environment)envCache.get(localName);
					if(localEnv.getLocal() && !v.contains(localLastName) && localName.startsWith(name) && lastSlash==nameLength)
						v.add(localLastName);
				}
				return v;
			} else {
				return null;
			}
		} else {
			throw(Exception) res.getFirstObject();
		}
	}
	
	public Object lookup(String name, boolean dereference)
		throws Exception {
		setLastAccessTime();
		name = getKey(name);
		authorize(name, "lookup");
		// A cache hit is answered without contacting the server, following links recursively when
		// dereference is set.
		Object obj = bindingCache.get(name);
		if (obj != null) {
			if (obj instanceof LinkRef && dereference) {
				return lookup(((LinkRef) obj).getLinkName(), true);
			} else if (obj instanceof DynamicLinkRef && dereference) {
				return lookup(((DynamicLinkRef) obj).getLinkName(), true);
			} else {
				return obj;
			}
		} else {
			// On a miss, tries resolving links component by component and then looking up the
			// resolved name. Any failure there falls back to a direct server request for the
			// unresolved name.
			if (dereference) {
				try {
					name = dereference(name, true, true);
					return lookup(name, false);
				} catch (Exception e) {
					obj = null;
				}
			}
			Integer ID = getNextMsgID();
			Message req = new Message(ID, 204, 0, name, null);
			Message res = sendMessage(req);
			if (res.getCode() == 401) {
				obj = res.getFirstObject();
				// When dereferencing and the server returns a LinkRef, the second object of the
				// reply is used in its place.
				if (dereference && obj instanceof LinkRef) {
					obj = res.getSecondObject();
				}
				Environment env = res.getEnvironment();
				if (env.getCache()) {
					removeCache(name);
					addCache(name, obj, env);
				}
				return obj;
			} else {
				throw(Exception) res.getFirstObject();
			}
		}
	}
	
	public void print() {
		Logger.log("[JNSServer] ##### [Cache Local Binding Table] #####", 3);
		Enumeration e = bindingCache.keys();
		while (e.hasMoreElements()) {
			String nm = (String) e.nextElement();
			Logger.log((new StringBuffer("[JNSServer] > ")).append(nm).toString(), 3);
		}
		Logger.log("[JNSServer] #######################################", 3);
	}
}
