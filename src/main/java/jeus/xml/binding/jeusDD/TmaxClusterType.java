package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmax-clusterType", propOrder = {
    "exportName",
    "tmaxDelegationSource"
})
public class TmaxClusterType extends JeusBinding {

    @XmlElement(name = "export-name")
    protected String exportName;

    @XmlElement(name = "tmax-delegation-source")
    protected String tmaxDelegationSource;

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }

    public boolean isSetExportName() {
        return (this.exportName != null);
    }

    public String getTmaxDelegationSource() {
        return tmaxDelegationSource;
    }

    public void setTmaxDelegationSource(String value) {
        this.tmaxDelegationSource = value;
    }

    public boolean isSetTmaxDelegationSource() {
        return (this.tmaxDelegationSource != null);
    }

    /**
     * Renders the properties that are set, one per line, for log output.
     */
    public String strip() {
        return BindingSupport.toText(this);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
    }
}
