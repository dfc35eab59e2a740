/*
 * Binds one database entry of a data-source section: vendor and naming strings, connection
 * settings such as server, port, user and password, timeouts and flags, a list of extra
 * properties, and a nested connection pool. Five settings carry schema defaults: login timeout 0,
 * auto-commit true, statement query timeout 0, pool destroy timeout 10000 and XA emulation false.
 * fillDefault writes these into unset fields and cleanDefault clears fields that equal them, then
 * both pass the call to the connection pool. The same literals appear in the getDefault methods,
 * so a changed default must be edited in all three places.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseType", propOrder = {
    "vendor",
    "exportName",
    "dataSourceId",
    "dataSourceClassName",
    "dataSourceType",
    "databaseName",
    "dataSourceName",
    "serviceName",
    "description",
    "networkProtocol",
    "password",
    "portNumber",
    "serverName",
    "user",
    "driverType",
    "loginTimeout",
    "autoCommit",
    "stmtQueryTimeout",
    "poolDestroyTimeout",
    "supportXaEmulation",
    "property",
    "connectionPool"
})
public class DatabaseType extends JeusBinding {

    @XmlElement(name = "vendor")
    protected String vendor;

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "data-source-id")
    protected String dataSourceId;

    @XmlElement(name = "data-source-class-name")
    protected String dataSourceClassName;

    @XmlElement(name = "data-source-type")
    protected String dataSourceType;

    @XmlElement(name = "database-name")
    protected String databaseName;

    @XmlElement(name = "data-source-name")
    protected String dataSourceName;

    @XmlElement(name = "service-name")
    protected String serviceName;

    @XmlElement(name = "description")
    protected String description;

    @XmlElement(name = "network-protocol")
    protected String networkProtocol;

    @XmlElement(name = "password")
    protected String password;

    // Boxed so that an absent port stays null; getPortNumber then reports 0.
    @XmlElement(name = "port-number")
    protected Integer portNumber;

    @XmlElement(name = "server-name")
    protected String serverName;

    @XmlElement(name = "user")
    protected String user;

    @XmlElement(name = "driver-type")
    protected String driverType;

    // Unlike the pool's numeric fields, this one has a getter that returns the boxed value, so
    // callers see null when the element is absent until fillDefault has run.
    @XmlElement(name = "login-timeout")
    protected Integer loginTimeout;

    // Null means absent; isAutoCommit treats that as true, the same value fillDefault stores.
    @XmlElement(name = "auto-commit")
    protected Boolean autoCommit;

    @XmlElement(name = "stmt-query-timeout")
    protected Long stmtQueryTimeout;

    @XmlElement(name = "pool-destroy-timeout")
    protected Long poolDestroyTimeout;

    @XmlElement(name = "support-xa-emulation")
    protected Boolean supportXaEmulation;

    // Extra properties, created on the first getProperty call and handed out live.
    @XmlElement(name = "property")
    protected List<TypePropertyType> property;

    @XmlElement(name = "connection-pool")
    protected DatabaseConnectionPoolType connectionPool;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String value) {
        this.vendor = value;
    }

    public boolean isSetVendor() {
        return (this.vendor != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String value) {
        this.dataSourceId = value;
    }

    public boolean isSetDataSourceId() {
        return (this.dataSourceId != null);
    }

    public String getDataSourceClassName() {
        return dataSourceClassName;
    }

    public void setDataSourceClassName(String value) {
        this.dataSourceClassName = value;
    }

    public boolean isSetDataSourceClassName() {
        return (this.dataSourceClassName != null);
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String value) {
        this.dataSourceType = value;
    }

    public boolean isSetDataSourceType() {
        return (this.dataSourceType != null);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String value) {
        this.databaseName = value;
    }

    public boolean isSetDatabaseName() {
        return (this.databaseName != null);
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String value) {
        this.dataSourceName = value;
    }

    public boolean isSetDataSourceName() {
        return (this.dataSourceName != null);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String value) {
        this.serviceName = value;
    }

    public boolean isSetServiceName() {
        return (this.serviceName != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    public String getNetworkProtocol() {
        return networkProtocol;
    }

    public void setNetworkProtocol(String value) {
        this.networkProtocol = value;
    }

    public boolean isSetNetworkProtocol() {
        return (this.networkProtocol != null);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isSetPassword() {
        return (this.password != null);
    }

    // Reports 0 for an absent port, so an explicit 0 is only visible through isSetPortNumber.
    public int getPortNumber() {
        return (portNumber == null) ? 0 : portNumber;
    }

    public void setPortNumber(int value) {
        this.portNumber = value;
    }

    public boolean isSetPortNumber() {
        return (this.portNumber != null);
    }

    public void unsetPortNumber() {
        this.portNumber = null;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String value) {
        this.serverName = value;
    }

    public boolean isSetServerName() {
        return (this.serverName != null);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public boolean isSetUser() {
        return (this.user != null);
    }

    public String getDriverType() {
        return driverType;
    }

    public void setDriverType(String value) {
        this.driverType = value;
    }

    public boolean isSetDriverType() {
        return (this.driverType != null);
    }

    // Returns null when absent; fall back to getDefaultLoginTimeout or call fillDefault first when
    // a number is required, since unboxing null into an int throws NullPointerException.
    public Integer getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(Integer value) {
        this.loginTimeout = value;
    }

    public boolean isSetLoginTimeout() {
        return (this.loginTimeout != null);
    }

    // Returns the same 0 that fillDefault assigns and cleanDefault compares against.
    public int getDefaultLoginTimeout() {
        return 0;
    }

    // Absent is read as true, so after cleanDefault removes an explicit true this still returns
    // true, and an explicit false survives cleaning.
    public boolean isAutoCommit() {
        return (autoCommit == null) ? true : autoCommit;
    }

    public void setAutoCommit(boolean value) {
        this.autoCommit = value;
    }

    public boolean isSetAutoCommit() {
        return (this.autoCommit != null);
    }

    // Returns the field to absent; the getter then reports the default true again.
    public void unsetAutoCommit() {
        this.autoCommit = null;
    }

    public boolean getDefaultAutoCommit() {
        return true;
    }

    public Long getStmtQueryTimeout() {
        return stmtQueryTimeout;
    }

    public void setStmtQueryTimeout(Long value) {
        this.stmtQueryTimeout = value;
    }

    public boolean isSetStmtQueryTimeout() {
        return (this.stmtQueryTimeout != null);
    }

    // Matches the 0L that fillDefault and cleanDefault use for stmt-query-timeout.
    public long getDefaultStmtQueryTimeout() {
        return 0L;
    }

    public Long getPoolDestroyTimeout() {
        return poolDestroyTimeout;
    }

    public void setPoolDestroyTimeout(Long value) {
        this.poolDestroyTimeout = value;
    }

    public boolean isSetPoolDestroyTimeout() {
        return (this.poolDestroyTimeout != null);
    }

    // The 10000L here must stay equal to the literal in fillDefault and cleanDefault, or the value
    // reported as default would differ from the one filled in and cleared.
    public long getDefaultPoolDestroyTimeout() {
        return 10000L;
    }

    public Boolean getSupportXaEmulation() {
        return supportXaEmulation;
    }

    public void setSupportXaEmulation(Boolean value) {
        this.supportXaEmulation = value;
    }

    public boolean isSetSupportXaEmulation() {
        return (this.supportXaEmulation != null);
    }

    // False, the value fillDefault assigns when support-xa-emulation is absent.
    public boolean getDefaultSupportXaEmulation() {
        return false;
    }

    public List<TypePropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<TypePropertyType>();
        }
        return this.property;
    }

    public boolean isSetProperty() {
        // False for a list that exists but is empty, so such a list is written as no property
        // elements.
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    public void unsetProperty() {
        this.property = null;
    }

    public DatabaseConnectionPoolType getConnectionPool() {
        return connectionPool;
    }

    public void setConnectionPool(DatabaseConnectionPoolType value) {
        this.connectionPool = value;
    }

    public boolean isSetConnectionPool() {
        return (this.connectionPool != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Each check fills only a null field, so values read from the document, even ones equal to
        // the default, are never overwritten.
        if (loginTimeout == null) {
            loginTimeout = 0;
        }
        if (autoCommit == null) {
            autoCommit = true;
        }
        if (stmtQueryTimeout == null) {
            stmtQueryTimeout = 0L;
        }
        if (poolDestroyTimeout == null) {
            // For example, an entry with no pool-destroy-timeout element ends with 10000 here,
            // while one that gave 5000 keeps 5000.
            poolDestroyTimeout = 10000L;
        }
        if (supportXaEmulation == null) {
            supportXaEmulation = false;
        }
        // The pool is not created when absent; only an existing one has its nested defaults
        // filled.
        if (connectionPool != null) {
            connectionPool.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // equals is called on the boxed field with a boxed literal, so the literal's type must
        // match: 0 for the Integer here, 0L for the Long fields below.
        if ((loginTimeout != null) && loginTimeout.equals(0)) {
            loginTimeout = null;
        }
        if ((autoCommit != null) && autoCommit.equals(true)) {
            autoCommit = null;
        }
        // A Long never equals an Integer, so comparing stmtQueryTimeout with a plain 0 would
        // always be false and the default would stay written.
        if ((stmtQueryTimeout != null) && stmtQueryTimeout.equals(0L)) {
            stmtQueryTimeout = null;
        }
        // Example: 10000 is cleared and not written, while 5000 stays. Running fillDefault and
        // then cleanDefault therefore leaves only the values that differ from the defaults.
        if ((poolDestroyTimeout != null) && poolDestroyTimeout.equals(10000L)) {
            poolDestroyTimeout = null;
        }
        // Only an explicit false is removed; a stored true stays because it differs from the
        // default.
        if ((supportXaEmulation != null) && supportXaEmulation.equals(false)) {
            supportXaEmulation = null;
        }
        // Cleaning goes on into the pool even when no field here changed.
        if (connectionPool != null) {
            connectionPool.cleanDefault();
        }
    }
}
