/*
 * Binds an element with one optional child, use-existing-table, held as an EmptyType object that
 * JAXB fills field by field.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "creating-tableType", propOrder = {
    "useExistingTable"
})
public class CreatingTableType extends JeusBinding {

    @XmlElement(name = "use-existing-table")
    protected EmptyType useExistingTable;

    public EmptyType getUseExistingTable() {
        return useExistingTable;
    }

    public void setUseExistingTable(EmptyType value) {
        this.useExistingTable = value;
    }

    // True when the child was present on read or was set; passing null to the setter makes it
    // absent again, so it is not written.
    public boolean isSetUseExistingTable() {
        return (this.useExistingTable != null);
    }
}
