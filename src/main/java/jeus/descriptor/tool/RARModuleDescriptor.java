package jeus.descriptor.tool;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class RARModuleDescriptor extends Descriptor implements Serializable {
    private String mcfClassName;
    private String connectorInterface;
    private String transactionSupport;
    private String reauthSupport;
    /**
     * These are public and created per instance. Callers may fill them directly.
     */
    public Hashtable authInfo = new Hashtable();
    public Vector properties = new Vector();
    public static String TRANSACTION_NO = "NoTransaction";
    public static String TRANSACTION_LOCAL = "LocalTransaction";
    public static String TRANSACTION_XA = "XATransaction";

    public RARModuleDescriptor() {
    }

    public RARModuleDescriptor(File file) {
        Object thisObject = null;
        RARModuleDescriptor tmp = (RARModuleDescriptor)thisObject;
        if (tmp != null) {
            this.mcfClassName = tmp.getMCFClassName();
            this.connectorInterface = tmp.getConnectorInterface();
            this.transactionSupport = tmp.getTransactionSupportString();
            this.reauthSupport = tmp.getReauthSupportString();
            this.authInfo = tmp.authInfo;
            this.properties = tmp.properties;
        }

    }

    public void setMCFClassName(String val) {
        this.mcfClassName = val;
    }

    public void setConnectorInterface(String val) {
        this.connectorInterface = val;
    }

    public void setTransactionSupport(String val) {
        this.transactionSupport = val;
    }

    public void setReauthSupport(String val) {
        this.reauthSupport = val;
    }

    public String getMCFClassName() {
        return this.mcfClassName;
    }

    public String getConnectorInterface() {
        return this.connectorInterface;
    }

    public String getTransactionSupportString() {
        return this.transactionSupport;
    }

    /**
     * Local gives 1, XA gives 2, and any other value gives 0. The transaction support string must
     * be set before this is called. The match uses the current TRANSACTION_* values.
     */
    public int getTransactionSupport() {
        return this.transactionSupport.equals(TRANSACTION_LOCAL) ? 1 : (this.transactionSupport.equals(TRANSACTION_XA) ? 2 : 0);
    }

    /**
     * True only for the exact lowercase "true". Null or "True" gives false.
     */
    public boolean getReauthSupport() {
        return this.reauthSupport != null && this.reauthSupport.equals("true");
    }

    public String getReauthSupportString() {
        return this.reauthSupport;
    }
}
