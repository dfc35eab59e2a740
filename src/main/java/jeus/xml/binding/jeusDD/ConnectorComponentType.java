/*
 * Binds a connector component that carries one optional uri string; isSetUri reports only whether
 * the field is non-null, so an empty uri counts as present.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connector-componentType", propOrder = {
    "uri"
})
public class ConnectorComponentType extends JeusBinding {

    @XmlElement(name = "uri")
    protected String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String value) {
        this.uri = value;
    }

    public boolean isSetUri() {
        return (this.uri != null);
    }
}
