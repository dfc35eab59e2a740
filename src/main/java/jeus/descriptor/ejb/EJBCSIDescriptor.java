/*
 * Holds four CSI settings for an EJB: ic, trust in client, client authentication and identity
 * assertion. Each is one of the int levels 0 NotSupported, 1 Supports or 2 Requires, and all start
 * at NotSupported. The setters store any int without checking it.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;

public class EJBCSIDescriptor implements Serializable {
    public static final int NotSupported = 0;
    public static final int Supports = 1;
    public static final int Requires = 2;

    /**
     * Text forms of the three levels. This class never converts between them and the int
     * constants.
     */
    public static final String NotSupportedString = "NotSupported";
    public static final String SupportsString = "Supports";
    public static final String RequiresString = "Requires";

    private int ic = NotSupported;
    private int trustInClient = NotSupported;
    private int clientAuth = NotSupported;
    private int identityAssertion = NotSupported;

    public int getIC() {
        return ic;
    }

    public void setIC(int i) {
        ic = i;
    }

    public int getTrustInClient() {
        return trustInClient;
    }

    public void setTrustInClient(int i) {
        trustInClient = i;
    }

    public int getClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(int i) {
        clientAuth = i;
    }

    public int getIdentityAssertion() {
        return identityAssertion;
    }

    public void setIdentityAssertion(int i) {
        identityAssertion = i;
    }
}
