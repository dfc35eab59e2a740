/*
 * Binds a list of plain strings, one per data-source child element, kept in document order.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "data-sourcesType", propOrder = {
    "dataSource"
})
public class DataSourcesType extends JeusBinding {

    @XmlElement(name = "data-source")
    protected List<String> dataSource;

    // Duplicates and empty strings are kept as given; the returned list is the stored one, so
    // edits to it reach the output.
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
}
