/*
 * Binds one web-resource-collection with JAXB: a name, descriptions, URL patterns, and the HTTP
 * methods listed or omitted. The list getters create their list on demand and hand back the live
 * list. The two isSet methods report whether any method entries exist without creating a list.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A web-resource-collection.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-resource-collectionType", propOrder = {"webResourceName", "description", "urlPattern", "httpMethod", "httpMethodOmission"})
public class WebResourceCollectionType {
    @XmlElement(name = "web-resource-name")
    protected String webResourceName;

    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "url-pattern")
    protected List<UrlPatternType> urlPattern;

    @XmlElement(name = "http-method")
    protected List<HttpMethodType> httpMethod;

    @XmlElement(name = "http-method-omission")
    protected List<HttpMethodType> httpMethodOmission;

    public String getWebResourceName() {
        return webResourceName;
    }

    public void setWebResourceName(String value) {
        this.webResourceName = value;
    }

    // JAXB leaves this field null when no element of this name appears. Callers edit the returned
    // list because there is no setter, and the same holds for the other list getters.
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public List<UrlPatternType> getUrlPattern() {
        if (urlPattern == null) {
            urlPattern = new ArrayList<UrlPatternType>();
        }
        return urlPattern;
    }

    public List<HttpMethodType> getHttpMethod() {
        if (httpMethod == null) {
            httpMethod = new ArrayList<HttpMethodType>();
        }
        return httpMethod;
    }

    // Returns true only for a non-null, non-empty list. An empty list left behind by an earlier
    // getHttpMethod call still counts as unset.
    public boolean isSetHttpMethod() {
        return httpMethod != null && !httpMethod.isEmpty();
    }

    public List<HttpMethodType> getHttpMethodOmission() {
        if (httpMethodOmission == null) {
            httpMethodOmission = new ArrayList<HttpMethodType>();
        }
        return httpMethodOmission;
    }

    public boolean isSetHttpMethodOmission() {
        return httpMethodOmission != null && !httpMethodOmission.isEmpty();
    }
}
