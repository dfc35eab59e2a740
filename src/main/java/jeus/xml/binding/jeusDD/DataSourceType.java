/*
 * Binds a data-source element holding two independent lists, database entries and cluster-ds
 * entries, each created on first access. Its fillDefault and cleanDefault only walk both lists and
 * pass the call to every entry. Default handling for a whole data-source section starts here, but
 * the work itself happens inside the entry types.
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
@XmlType(name = "data-sourceType", propOrder = {
    "database",
    "clusterDs"
})
public class DataSourceType extends JeusBinding {

    @XmlElement(name = "database")
    protected List<DatabaseType> database;

    @XmlElement(name = "cluster-ds")
    protected List<ClusterDsType> clusterDs;

    public List<DatabaseType> getDatabase() {
        if (database == null) {
            database = new ArrayList<DatabaseType>();
        }
        return this.database;
    }

    public boolean isSetDatabase() {
        return ((this.database != null) && (!this.database.isEmpty()));
    }

    public void unsetDatabase() {
        this.database = null;
    }

    public List<ClusterDsType> getClusterDs() {
        if (clusterDs == null) {
            clusterDs = new ArrayList<ClusterDsType>();
        }
        return this.clusterDs;
    }

    public boolean isSetClusterDs() {
        return ((this.clusterDs != null) && (!this.clusterDs.isEmpty()));
    }

    public void unsetClusterDs() {
        this.clusterDs = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // A null list is skipped rather than created, so filling defaults on a document without
        // database entries adds no empty list.
        if (database != null) {
            for (DatabaseType item : database) {
                // Any JAXBException from an entry stops the walk, leaving earlier entries filled
                // and later ones untouched.
                item.fillDefault();
            }
        }
        if (clusterDs != null) {
            for (ClusterDsType item : clusterDs) {
                item.fillDefault();
            }
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Entries are visited in list order and each clears its own defaults; the lists themselves
        // stay in place even when empty.
        if (database != null) {
            for (DatabaseType item : database) {
                item.cleanDefault();
            }
        }
        if (clusterDs != null) {
            for (ClusterDsType item : clusterDs) {
                item.cleanDefault();
            }
        }
    }
}
