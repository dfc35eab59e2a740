/*
 * Binds one servlet-mapping that pairs a servlet-name with a url-pattern, written in that
 * propOrder. Both are subclasses of this package's String wrapper, so the servlet name and the
 * pattern are read through getValue() on the returned objects, which are null when the element is
 * absent.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A servlet-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servlet-mappingType", propOrder = {"servletName", "urlPattern"})
public class ServletMappingType {
    @XmlElement(name = "servlet-name")
    protected ServletNameType servletName;

    @XmlElement(name = "url-pattern")
    protected UrlPatternType urlPattern;

    public ServletNameType getServletName() {
        return servletName;
    }

    public void setServletName(ServletNameType value) {
        this.servletName = value;
    }

    public UrlPatternType getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(UrlPatternType value) {
        this.urlPattern = value;
    }
}
