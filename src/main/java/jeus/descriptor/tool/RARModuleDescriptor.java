/*
 * Holds a resource adapter module's settings: managed connection factory class, connector
 * interface, transaction and reauthentication support, and the connector and resource-adapter
 * elements such as vendor and version. It also keeps public tables of authentication data and a
 * public list of properties. The setters store strings as given, and two getters turn the
 * transaction and reauthentication strings into an int code and a boolean.
 */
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
     * Public and created at construction, so callers fill and read these collections directly
     * rather than through setters.
     */
    public Hashtable authInfo = new Hashtable();
    public Vector properties = new Vector();
    /**
     * Transaction support strings compared by getTransactionSupport.
     */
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
     * LocalTransaction gives 1 and XATransaction gives 2. Any other string, NoTransaction
     * included, gives 0. transactionSupport must be set, as equals is called on it directly.
     */
    public int getTransactionSupport() {
        return this.transactionSupport.equals(TRANSACTION_LOCAL) ? 1 : (this.transactionSupport.equals(TRANSACTION_XA) ? 2 : 0);
    }

    /**
     * Only the exact lowercase "true" gives true; null, "True" or "yes" give false.
     */
    public boolean getReauthSupport() {
        return this.reauthSupport != null && this.reauthSupport.equals("true");
    }

    public String getReauthSupportString() {
        return this.reauthSupport;
    }

    // connector and resource-adapter elements of ra.xml, as the configuration tools read them
    private String vendorName;
    private String specVersion;
    private String eisType;
    private String version;
    private String license;
    private String cfInterface;
    private String cfImplClass;
    private String cImplClass;
    /**
     * authentication-mechanism type -> description, and security-permission spec -> description;
     * public like authInfo.
     */
    public Hashtable authDesc = new Hashtable();
    public Hashtable sercurityPermission = new Hashtable();

    public void setVendorName(String val) {
        this.vendorName = val;
    }

    public String getVendorName() {
        return this.vendorName;
    }

    public void setSpecVersion(String val) {
        this.specVersion = val;
    }

    public String getSpecVersion() {
        return this.specVersion;
    }

    public void setEisType(String val) {
        this.eisType = val;
    }

    public String getEisType() {
        return this.eisType;
    }

    public void setVersion(String val) {
        this.version = val;
    }

    public String getVersion() {
        return this.version;
    }

    public String getLicense() {
        return this.license;
    }

    public void setCfInterface(String val) {
        this.cfInterface = val;
    }

    public String getCfInterface() {
        return this.cfInterface;
    }

    public void setCfImplclass(String val) {
        this.cfImplClass = val;
    }

    public String getCfImplclass() {
        return this.cfImplClass;
    }

    public void setCImplClass(String val) {
        this.cImplClass = val;
    }

    public String getCImplClass() {
        return this.cImplClass;
    }
}
