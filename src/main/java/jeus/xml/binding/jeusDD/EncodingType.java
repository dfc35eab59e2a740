/*
 * Groups three encoding settings, for post data, requests and responses, each an optional
 * EncodingSubType bound to XML by JAXB. The nested objects are returned and stored by reference,
 * so editing one obtained from a getter changes this object directly. Each isSet check is true
 * only when its nested object is non-null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "encodingType", propOrder = {
    "postdataEncoding",
    "requestEncoding",
    "responseEncoding"
})
public class EncodingType extends JeusBinding {

    // All three fields use the same EncodingSubType class, so each has its own separate default
    // and forced values.
    @XmlElement(name = "postdata-encoding")
    protected EncodingSubType postdataEncoding;

    @XmlElement(name = "request-encoding")
    protected EncodingSubType requestEncoding;

    @XmlElement(name = "response-encoding")
    protected EncodingSubType responseEncoding;

    public EncodingSubType getPostdataEncoding() {
        return postdataEncoding;
    }

    public void setPostdataEncoding(EncodingSubType value) {
        this.postdataEncoding = value;
    }

    public boolean isSetPostdataEncoding() {
        return (this.postdataEncoding != null);
    }

    public EncodingSubType getRequestEncoding() {
        return requestEncoding;
    }

    public void setRequestEncoding(EncodingSubType value) {
        this.requestEncoding = value;
    }

    public boolean isSetRequestEncoding() {
        return (this.requestEncoding != null);
    }

    public EncodingSubType getResponseEncoding() {
        return responseEncoding;
    }

    public void setResponseEncoding(EncodingSubType value) {
        this.responseEncoding = value;
    }

    public boolean isSetResponseEncoding() {
        return (this.responseEncoding != null);
    }
}
