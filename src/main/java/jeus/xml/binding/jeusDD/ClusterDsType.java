/*
 * Binds a clustered data source: its id, export name and selector, four flags, and the list of
 * member data-source names. The flags follow two styles. loadBalance, useFailback and xaAffinity
 * have Boolean getters and setters that pass null through. isPreConn instead has a primitive
 * getter and setter plus an unset method. The getDefault methods report the schema defaults: false
 * for load-balance and is-pre-conn, true for failback and xa-affinity. fillDefault writes these
 * defaults into null flags, and cleanDefault nulls out any flag that equals its default.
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
@XmlType(name = "cluster-dsType", propOrder = {
    "dataSourceId",
    "exportName",
    "dataSourceSelector",
    "loadBalance",
    "isPreConn",
    "useFailback",
    "xaAffinity",
    "dataSource"
})
public class ClusterDsType extends JeusBinding {

    @XmlElement(name = "data-source-id")
    protected String dataSourceId;

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "data-source-selector")
    protected String dataSourceSelector;

    @XmlElement(name = "load-balance")
    protected Boolean loadBalance;

    @XmlElement(name = "is-pre-conn")
    protected Boolean isPreConn;

    @XmlElement(name = "use-failback")
    protected Boolean useFailback;

    @XmlElement(name = "xa-affinity")
    protected Boolean xaAffinity;

    @XmlElement(name = "data-source")
    protected List<String> dataSource;

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String value) {
        this.dataSourceId = value;
    }

    public boolean isSetDataSourceId() {
        return (this.dataSourceId != null);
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

    public String getDataSourceSelector() {
        return dataSourceSelector;
    }

    public void setDataSourceSelector(String value) {
        this.dataSourceSelector = value;
    }

    public boolean isSetDataSourceSelector() {
        return (this.dataSourceSelector != null);
    }

    // Returns null when the element is absent rather than the default. Callers that need a value
    // use getDefaultLoadBalance or call fillDefault first.
    public Boolean getLoadBalance() {
        return loadBalance;
    }

    public void setLoadBalance(Boolean value) {
        this.loadBalance = value;
    }

    public boolean isSetLoadBalance() {
        return (this.loadBalance != null);
    }

    // Must agree with the false that fillDefault assigns and cleanDefault removes for
    // load-balance.
    public boolean getDefaultLoadBalance() {
        return false;
    }

    // Unlike the other three flags, an absent is-pre-conn reads as false here, which is also its
    // default.
    public boolean isIsPreConn() {
        return (isPreConn == null) ? false : isPreConn;
    }

    public void setIsPreConn(boolean value) {
        this.isPreConn = value;
    }

    public boolean isSetIsPreConn() {
        return (this.isPreConn != null);
    }

    public void unsetIsPreConn() {
        this.isPreConn = null;
    }

    public boolean getDefaultIsPreConn() {
        return false;
    }

    public Boolean getUseFailback() {
        return useFailback;
    }

    public void setUseFailback(Boolean value) {
        this.useFailback = value;
    }

    public boolean isSetUseFailback() {
        return (this.useFailback != null);
    }

    // useFailback and xaAffinity default to true. A null from their getters therefore means true,
    // not false.
    public boolean getDefaultUseFailback() {
        return true;
    }

    public Boolean getXaAffinity() {
        return xaAffinity;
    }

    public void setXaAffinity(Boolean value) {
        this.xaAffinity = value;
    }

    public boolean isSetXaAffinity() {
        return (this.xaAffinity != null);
    }

    public boolean getDefaultXaAffinity() {
        return true;
    }

    // Creates the list of member data source names on first use and returns it live. ArrayList
    // keeps the given order and any duplicates.
    public List<String> getDataSource() {
        if (dataSource == null) {
            dataSource = new ArrayList<String>();
        }
        return this.dataSource;
    }

    public boolean isSetDataSource() {
        return ((this.dataSource != null) && (!this.dataSource.isEmpty()));
    }

    public void unsetDataSource() {
        this.dataSource = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only the four flags are filled; the strings and the data-source list have no default and
        // stay as they are. After this call every flag holds a value, so each isSet check on a
        // flag is true.
        if (loadBalance == null) {
            loadBalance = false;
        }
        if (isPreConn == null) {
            isPreConn = false;
        }
        if (useFailback == null) {
            useFailback = true;
        }
        if (xaAffinity == null) {
            xaAffinity = true;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Uses equals on the boxed value rather than ==. Running fillDefault and then cleanDefault
        // leaves every flag null whenever it started as null or at its default. A flag set to a
        // non-default value, for example useFailback false, survives both calls.
        if ((loadBalance != null) && loadBalance.equals(false)) {
            loadBalance = null;
        }
        if ((isPreConn != null) && isPreConn.equals(false)) {
            isPreConn = null;
        }
        if ((useFailback != null) && useFailback.equals(true)) {
            useFailback = null;
        }
        if ((xaAffinity != null) && xaAffinity.equals(true)) {
            xaAffinity = null;
        }
    }
}
