/*
 * Immutable holder for one account's id, password, display name, email and admin flag, passed into
 * the DAOs and UserManager to supply statement parameters.
 */
package jeus.webservices.uddi.client.user;

public final class User {
    private final String        userId;
    private final String        password;
    private final String		userName;
    private final String        email;
    private final boolean		isAdmin;
    
    public User(String userId, String password, String userName, String email, boolean isAdmin) {
        this.userId        = userId;
        this.password      = password;
        this.userName      = userName;
        this.email         = email;
        this.isAdmin       = isAdmin;
    }
    
    /**
     * The four-argument form always produces a non-admin user.
     */
    public User(String userId, String password, String userName, String email) {
        this(userId, password, userName, email, false);
    }
    
    public String getUserId() {
        return userId;
    }
    
    public String getPassword() {
    	return password;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public String getEmail() {
        return email;
    } 

    public boolean getIsAdmin() {
        return isAdmin;
    }
}
