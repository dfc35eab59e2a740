/*
 * Binds the connection-pool settings of a database entry: delegation targets, timeouts, counts,
 * check-query settings and statement sizes, plus nested pooling and wait-free-connection elements.
 * Numeric settings are held in boxed fields so that null can mean the element is absent. The
 * getters return primitives and report 0 for an absent value, while isSet and unset work on the
 * null itself. fillDefault and cleanDefault touch only the two nested elements and leave every
 * numeric field as it is.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "database-connection-poolType", propOrder = {
    "delegationDba",
    "dbaTimeout",
    "delegationDatasource",
    "pooling",
    "waitFreeConnection",
    "maxUseCount",
    "checkQuery",
    "checkQueryClass",
    "checkQueryPeriod",
    "stmtCachingSize",
    "stmtFetchSize"
})
public class DatabaseConnectionPoolType extends JeusBinding {

    @XmlElement(name = "delegation-dba")
    protected String delegationDba;

    // Null means absent; getDbaTimeout then reports 0, which cannot be told apart from an explicit
    // 0 except through isSetDbaTimeout.
    @XmlElement(name = "dba-timeout")
    protected Integer dbaTimeout;

    @XmlElement(name = "delegation-datasource")
    protected String delegationDatasource;

    @XmlElement(name = "pooling")
    protected PoolingType pooling;

    @XmlElement(name = "wait-free-connection")
    protected WaitFreeConnectionType waitFreeConnection;

    @XmlElement(name = "max-use-count")
    protected Integer maxUseCount;

    @XmlElement(name = "check-query")
    protected String checkQuery;

    @XmlElement(name = "check-query-class")
    protected String checkQueryClass;

    // Long rather than Integer, so the period can exceed the int range; getCheckQueryPeriod
    // reports 0L when absent.
    @XmlElement(name = "check-query-period")
    protected Long checkQueryPeriod;

    @XmlElement(name = "stmt-caching-size")
    protected Integer stmtCachingSize;

    @XmlElement(name = "stmt-fetch-size")
    protected Integer stmtFetchSize;

    public String getDelegationDba() {
        return delegationDba;
    }

    public void setDelegationDba(String value) {
        this.delegationDba = value;
    }

    public boolean isSetDelegationDba() {
        return (this.delegationDba != null);
    }

    // Unboxes the stored value, or gives 0 when none was read or set; for example, an absent
    // dba-timeout and one written as 0 both return 0.
    public int getDbaTimeout() {
        return (dbaTimeout == null) ? 0 : dbaTimeout;
    }

    // The int is boxed on assignment, so after any call, including one with 0, isSetDbaTimeout
    // returns true and the element is written.
    public void setDbaTimeout(int value) {
        this.dbaTimeout = value;
    }

    public boolean isSetDbaTimeout() {
        return (this.dbaTimeout != null);
    }

    // The only way back to the absent state, since the setter takes a primitive and cannot receive
    // null.
    public void unsetDbaTimeout() {
        this.dbaTimeout = null;
    }

    public String getDelegationDatasource() {
        return delegationDatasource;
    }

    public void setDelegationDatasource(String value) {
        this.delegationDatasource = value;
    }

    public boolean isSetDelegationDatasource() {
        return (this.delegationDatasource != null);
    }

    public PoolingType getPooling() {
        return pooling;
    }

    public void setPooling(PoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling != null);
    }

    public WaitFreeConnectionType getWaitFreeConnection() {
        return waitFreeConnection;
    }

    public void setWaitFreeConnection(WaitFreeConnectionType value) {
        this.waitFreeConnection = value;
    }

    public boolean isSetWaitFreeConnection() {
        return (this.waitFreeConnection != null);
    }

    // Same rule as the timeout getter: 0 when absent, else the stored count.
    public int getMaxUseCount() {
        return (maxUseCount == null) ? 0 : maxUseCount;
    }

    public void setMaxUseCount(int value) {
        this.maxUseCount = value;
    }

    public boolean isSetMaxUseCount() {
        return (this.maxUseCount != null);
    }

    public void unsetMaxUseCount() {
        this.maxUseCount = null;
    }

    public String getCheckQuery() {
        return checkQuery;
    }

    public void setCheckQuery(String value) {
        this.checkQuery = value;
    }

    public boolean isSetCheckQuery() {
        return (this.checkQuery != null);
    }

    public String getCheckQueryClass() {
        return checkQueryClass;
    }

    public void setCheckQueryClass(String value) {
        this.checkQueryClass = value;
    }

    public boolean isSetCheckQueryClass() {
        return (this.checkQueryClass != null);
    }

    // Uses 0L for the absent case to match the long return type.
    public long getCheckQueryPeriod() {
        return (checkQueryPeriod == null) ? 0L : checkQueryPeriod;
    }

    public void setCheckQueryPeriod(long value) {
        this.checkQueryPeriod = value;
    }

    public boolean isSetCheckQueryPeriod() {
        return (this.checkQueryPeriod != null);
    }

    public void unsetCheckQueryPeriod() {
        this.checkQueryPeriod = null;
    }

    // Absent gives 0; check isSetStmtCachingSize when an explicit 0 must be told apart from no
    // element.
    public int getStmtCachingSize() {
        return (stmtCachingSize == null) ? 0 : stmtCachingSize;
    }

    public void setStmtCachingSize(int value) {
        this.stmtCachingSize = value;
    }

    public boolean isSetStmtCachingSize() {
        return (this.stmtCachingSize != null);
    }

    public void unsetStmtCachingSize() {
        this.stmtCachingSize = null;
    }

    public int getStmtFetchSize() {
        return (stmtFetchSize == null) ? 0 : stmtFetchSize;
    }

    public void setStmtFetchSize(int value) {
        this.stmtFetchSize = value;
    }

    public boolean isSetStmtFetchSize() {
        return (this.stmtFetchSize != null);
    }

    public void unsetStmtFetchSize() {
        this.stmtFetchSize = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only nested elements are visited; a null child is left null rather than created, so
        // filling never adds a pooling or wait-free-connection element.
        if (pooling != null) {
            pooling.fillDefault();
        }
        // Any exception thrown by the pooling fillDefault ends this method before this child is
        // filled.
        if (waitFreeConnection != null) {
            waitFreeConnection.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Mirrors fillDefault: this class handles no defaults for its own numeric fields, so only
        // the children are cleaned.
        if (pooling != null) {
            pooling.cleanDefault();
        }
        if (waitFreeConnection != null) {
            waitFreeConnection.cleanDefault();
        }
    }
}
