/*
 * Holds a user name, password and realm, plus an optional target name that defaults to an empty
 * array. Equality and hashing use only user, password and realm, so two credentials that differ
 * only in target name are equal.
 */
package jeus.security.auth.login;

/**
 * This class represents a password credential of a security principal.
 */
public class PasswordCredential {
    private String username;
    private String password;
    private String realm;
    private byte[] target_name = new byte[0];
    
    public PasswordCredential(String user, String password, String realm){
        this.username = user;
        this.password = password;
        this.realm = realm;
    }
    
    public PasswordCredential(String user, String password, String realm, byte[] target_name){
        this.username = user;
        this.password = password;
        this.realm = realm;
        this.target_name = target_name;
    }
    
    public String getRealm() {
    	return this.realm;
    }
    public String getUser() {
        return this.username;
    }
    public String getPassword() {
    	return this.password;
    }
    public byte[] getTargetName() {
        return this.target_name;
    }
    
    /**
     * A null user, password or realm in the argument throws NullPointerException here, and
     * hashCode needs all three fields non-null.
     */
    public boolean equals(Object o){
        if(!(o instanceof PasswordCredential)) {
            return false;
        }
        PasswordCredential pc = (PasswordCredential)o;
        if(!pc.getUser().equals(this.username)) {
            return false;
        }
        if(!pc.getPassword().equals(this.password)) {
            return false;
        }
        if (!pc.getRealm().equals(this.realm)) {
            return false;
        }
        return true;
    }
    
    public int hashCode(){
        return (username.hashCode() + password.hashCode() + realm.hashCode());
    }
}
