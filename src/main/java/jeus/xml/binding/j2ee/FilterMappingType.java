/*
 * Maps a filter-mapping element that ties a named filter to a URL pattern or a servlet name, with
 * zero or more dispatcher values. JAXB writes filter-name, url-pattern, servlet-name and the
 * dispatchers in that order, skipping null members.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A filter-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filter-mappingType", propOrder = {"filterName", "urlPattern", "servletName", "dispatcher"})
public class FilterMappingType {
    @XmlElement(name = "filter-name")
    protected FilterNameType filterName;

    @XmlElement(name = "url-pattern")
    protected UrlPatternType urlPattern;

    @XmlElement(name = "servlet-name")
    protected ServletNameType servletName;

    @XmlElement(name = "dispatcher")
    protected List<DispatcherType> dispatcher;

    public FilterNameType getFilterName() {
        return filterName;
    }

    public void setFilterName(FilterNameType value) {
        this.filterName = value;
    }

    // urlPattern and servletName are independent members; this class does not require exactly one
    // of them to be set.
    public UrlPatternType getUrlPattern() {
        return urlPattern;
    }

    public void setUrlPattern(UrlPatternType value) {
        this.urlPattern = value;
    }

    public ServletNameType getServletName() {
        return servletName;
    }

    public void setServletName(ServletNameType value) {
        this.servletName = value;
    }

    // Lazily created live list; an element with no dispatcher children still yields an empty list
    // rather than null.
    public List<DispatcherType> getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new ArrayList<DispatcherType>();
        }
        return dispatcher;
    }
}
