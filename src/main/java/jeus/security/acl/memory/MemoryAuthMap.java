/*
 * Keeps user credentials in an in-memory table keyed by user name and checks login passwords
 * against it. The constructor fills the table through addUser, first with the default user and
 * then with every user the realm descriptor lists, so the first credential registered for a name
 * wins. authenticateUser looks the name up, hands the check to CheckPassword when the stored
 * password is "system", and otherwise asks the stored Credential to compare the supplied password.
 */
package jeus.security.acl.memory;

import java.util.Enumeration;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Credential;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.AuthMap;
import jeus.security.acl.User;
import jeus.security.util.CheckPassword;
import jeus.security.util.CredentialHashtable;
import jeus.util.Logger;

/**
 * Inner memory to manage user and credential information.
 */

public class MemoryAuthMap extends AuthMap {

    boolean debug = false;
    // table for authentication
    private CredentialHashtable username_credential = new CredentialHashtable(137);
    
    /**
     * The default user is added before the descriptor users, so a descriptor entry with the same
     * name is rejected by addUser and the default credential stays.
     */
    public MemoryAuthMap(RealmDescriptor descriptor) {

        // register the default user with the default credential
        addUser(JeusSecurityManager.DefaultUser, JeusSecurityManager.DefaultCredential);

        // Register User, Credential
        Enumeration e = descriptor.getUsers();
        while (e.hasMoreElements()) {
            String userName = (String) e.nextElement();
            User user = new User(userName);
            Credential cred = new Credential();
            cred.setInfo("PASSWORD", descriptor.getPassword(userName));
            addUser(user, cred);
        }
    }
    
    /**
     * Returns false and leaves the existing credential in place when the name is already present;
     * setCredential is the way to replace one.
     */
    public boolean addUser(User user, Credential cred) {
        if (username_credential.containsKey(user.getName())) {
            return false;
        }
        username_credential.put(user.getName(), cred);
        String cred_password =(String)cred.getInfo("PASSWORD");
        
        return true;
    }

    public boolean removeUser(String username) {
        if (username_credential.remove(username) == null) {
            return false;
        }
        return true;
    }

    /**
     * Only replaces the credential of a name that is already present; an unknown name returns
     * false and is not added.
     */
    public boolean setCredential(String username, Credential cred) {
        if (!username_credential.containsKey(username)) {
            return false;
        }
        username_credential.put(username, cred);
        return true;
    }

    public Credential getCredential(String username) {
        Credential cred = username_credential.get(username);
        return cred;
    }
    public boolean authenticateUser(User user, Credential cred) {
    	username_credential.elements();
    	Credential user_cred = username_credential.get(user.getName());
        
        if (user_cred == null) {
            Logger.log("[Authenticate]  User("+user.getName()+") is not exist", 3);
            return false;
        }
        
        String cred_password = (String)cred.getInfo("PASSWORD");
        String passwd = (String) user_cred.getInfo("PASSWORD");

        // a stored password of "system" hands the check over to CheckPassword
        if (passwd.equals("system")) {        	
            // The stored value is not compared here; CheckPassword receives only the user name and
            // the supplied password.
            Logger.log(8211, user.getName(), 3);
            CheckPassword systemPassword = new CheckPassword();
            return systemPassword.check(user.getName(), cred_password);
        }
        
        if (user_cred.checkPassword(cred_password)) {
        	return true;
        } else {
            byte[] certData = (byte[]) cred.getInfo("CERTIFICATE");
            // At this moment, does not support the certificate for authentication.
            return false;
        }
    }
    
    public boolean isReadOnly(){
    	return false;
    }
}
