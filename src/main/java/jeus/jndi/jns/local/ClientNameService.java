/*
 * Authenticates users against the naming server and remembers recent successes so that repeated
 * calls can skip the round trip. authorize does no check and only refreshes the access time.
 * authenticate first tries the inner cache, which stores the time of each user's last success and
 * the credential used. On a miss it sends a code 207 message and records the user when the reply
 * code is 401.
 */
package jeus.jndi.jns.local;

import java.util.Hashtable;

import javax.naming.NoPermissionException;

import jeus.jndi.jns.common.Message;
import jeus.security.Credential;
import jeus.security.acl.User;
import jeus.util.ExecutionContext;

public class ClientNameService extends NameService {
	
	AuthenticationCache authCache = new AuthenticationCache();
	
	class AuthenticationCache {
		static final long interval = 10000;
		Hashtable table;
		Hashtable creds = new Hashtable();
		
		public AuthenticationCache() {
			table = new Hashtable();
		}

		public void put(User user) {
			table.put(user, new Long(System.currentTimeMillis()));
		}
		
		public boolean get(User user) {
			if(user == null)
				return false;
			
			long currentTime = System.currentTimeMillis();
			Long lastAccessTime = (Long)table.get(user);
			
			if(lastAccessTime == null)
				return false;
			
			// The ten-second window slides: a put at t=0 and a get at 9999 ms returns true and
			// restarts the window, but a gap of 10000 ms or more drops the entry.
			if(currentTime - lastAccessTime.longValue() < interval) {
				table.put(user, new Long(currentTime));
				return true;
			} else {
				// Only the time entry is removed; the stored credential stays in creds until a
				// later success overwrites it.
				table.remove(user);
				return false;
			}
		}
	}
	
	public ClientNameService(JNSLocal local) {
		super(local);
	}
	
	protected Message sendMessage(Message req) throws Exception {
		req.setAuthorized(false);
		req.setUsername(ExecutionContext.getExecutionContext().getSecurityContext().getUserPrincipal());
		return super.sendMessage(req);
	}
	
	public void authorize(String name, String action)
			throws NoPermissionException {
		setLastAccessTime();
	}

	public boolean authenticate(User user, Credential cred)	throws Exception {
		setLastAccessTime();
		
		// A null credential never hits the cache, and a hit also needs a credential equal to the
		// one stored at the last success.
		if(cred != null && cred.equals(authCache.creds.get(user)) && authCache.get(user))
			return true;
		
		Integer ID = getNextMsgID();
		Message req = new Message(ID, 207, 0, user, cred);
		Message response = sendMessage(req);
		// A reply code of 401 is what this method counts as success; any other code returns false
		// and leaves the cache unchanged.
		if(response.getCode() == 401) {
			authCache.put(user);
			if(cred != null)
				authCache.creds.put(user, cred);
			return true;
		}
		return false;
	}
}
