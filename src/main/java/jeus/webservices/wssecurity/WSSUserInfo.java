/*
 * Carries one user's security credentials and key-store alias, and offers static helpers that move
 * sender and receiver names between a client stub and a message context. Requests carry a signing
 * user name and an encryption user name as stub properties, which the other side reads back from
 * the message context. A shared static table maps port names to responder users, with a default
 * that is used when a port has no entry.
 */
package jeus.webservices.wssecurity;

import org.apache.axis.MessageContext;
import com.tmax.ws.security.components.crypto.WSSSecretKeyInfo;

import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;

public class WSSUserInfo {
    //wss
    public String user;
    public String userPass;
    // keystore
    public String alias;
    public String keyPass;
    // true only when a key password is given
    public boolean hasPrivateKey;
    public WSSSecretKeyInfo secret;
    public WSSUserInfo(String user, String userPass, String alias, String keypass, WSSSecretKeyInfo secret) {
        this.user = user;
        this.userPass = userPass;
        this.alias = alias;
        this.keyPass = keypass;
        // Depends only on whether keypass is non-null; the alias is not checked.
        this.hasPrivateKey = (keypass != null);
        this.secret = secret;
    }
    // responsers by port name, plus arbitrary properties
    private static final Hashtable table = new Hashtable();
    private static String DEFAULT_RESPONSER = null;

    /**
     * A null port does nothing. A null sender or receiver leaves that stub property as it was, so
     * the two can be set independently.
     */
    public static void setUsersOfRequest(Stub port, String sender, String receiver) {
        if (port != null) {
            if (sender != null) {
                // to sign
                port._setProperty("javax.xml.rpc.security.auth.username", sender);
            }
            if (receiver != null) {
                // to encrypt
                //user name of data encryption on service proxy's stub
                port._setProperty("com.tmax.ws.security.enc.username", receiver);
            }
        }
    }

    /**
     * Returns null when there is no context or no user name. The password may be null, and alias,
     * key password and secret are left null, so hasPrivateKey is false.
     */
    public static WSSUserInfo getSenderOfRequest(MessageContext context) {
        if (context != null) {
            String sender = (String) context.getProperty("javax.xml.rpc.security.auth.username");
            if (sender != null) {
                String password = (String) context.getProperty("javax.xml.rpc.security.auth.password");
                return new WSSUserInfo(sender, password, null, null, null);
            }
        }
        return null;
    }

    /**
     * Reads back the same property that setUsersOfRequest writes for the receiver.
     */
    public static String getReceiverOfRequest(MessageContext context) {
        if (context != null) {
            //user name of data encryption on service proxy's stub
            return (String) context.getProperty("com.tmax.ws.security.enc.username");
        }
        return null;
    }

    public static void setResponser(QName portName, String user) {
        if (portName != null && user != null) {
            // The key is the QName's string form, for example "{urn:a}P" for a port P in namespace
            // urn:a. getResponser must be given that same string.
            table.put(portName.toString(), user);
        }
    }

    public static void setDefaultResponser(String user) {
        // Null is accepted, and then getResponser returns null for any port that has no entry.
        DEFAULT_RESPONSER = user;
    }

    public static void setResponser(String portName, String user) {
        if (portName != null && user != null) {
            table.put(portName, user);
        }
    }

    public static String getResponser(String portName) {
        // The port name must not be null, because Hashtable.get throws NullPointerException on a
        // null key.
        String user = (String) table.get(portName);
        if (user != null) {
            return user;
        }
        return DEFAULT_RESPONSER;
    }

    public static void setProperty(String name, Object value) {
        // Uses the same table as the responser entries; null names or values are ignored, since
        // Hashtable rejects nulls.
        if (name != null && value != null) {
            table.put(name, value);
        }
    }
}
