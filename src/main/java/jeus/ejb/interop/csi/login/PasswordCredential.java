package jeus.ejb.interop.csi.login;

import java.io.Serializable;

/**
 * The user name, password and realm (target name) a CSIv2 client sends in its GSSUP
 * authentication token; kept among the private credentials of the client's subject.
 */
public class PasswordCredential implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String username;
    private final char[] password;
    private final String realm;

    public PasswordCredential(String username, String password, String realm) {
        this.username = username;
        this.password = password == null ? new char[0] : password.toCharArray();
        this.realm = realm == null ? "" : realm;
    }

    public String getUser() { return username; }
    public char[] getPassword() { return password.clone(); }
    public String getRealm() { return realm; }

    public boolean equals(Object o) {
        if (!(o instanceof PasswordCredential))
            return false;
        PasswordCredential p = (PasswordCredential) o;
        return username.equals(p.username) && realm.equals(p.realm)
                && java.util.Arrays.equals(password, p.password);
    }

    public int hashCode() {
        return username.hashCode() ^ realm.hashCode();
    }
}
