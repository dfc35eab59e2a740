/*
 * Binds the enable-clustering flag as a boxed Boolean, so that an omitted element stays distinct
 * from an explicit false.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clusteringType", propOrder = {
    "enableClustering"
})
public class ClusteringType extends JeusBinding {

    @XmlElement(name = "enable-clustering")
    protected Boolean enableClustering;

    // Reads an absent flag as false. Only isSetEnableClustering shows whether the element was
    // present, and unsetEnableClustering is the only way back to absent.
    public boolean getEnableClustering() {
        return (enableClustering == null) ? false : enableClustering;
    }

    public void setEnableClustering(boolean value) {
        this.enableClustering = value;
    }

    public boolean isSetEnableClustering() {
        return (this.enableClustering != null);
    }

    public void unsetEnableClustering() {
        this.enableClustering = null;
    }
}
