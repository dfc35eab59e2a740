/*
 * Binds one jsp-property-group: descriptions and URL patterns, three true/false flags, a page
 * encoding, and prelude and coda include paths, written in propOrder sequence. Repeating children
 * live in lazily created lists that are returned live for editing. Single children are plain
 * fields that stay null when their element is absent.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A jsp-property-group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jsp-property-groupType", propOrder = {"description", "urlPattern", "elIgnored", "pageEncoding", "scriptingInvalid", "isXml", "includePrelude", "includeCoda"})
public class JspPropertyGroupType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    // The list keeps the url-pattern elements in document order, and marshalling writes them back
    // in that order.
    @XmlElement(name = "url-pattern")
    protected List<UrlPatternType> urlPattern;

    // Null means el-ignored was absent, which is distinct from a TrueFalseType holding false, so
    // callers check for null before reading it; scriptingInvalid and isXml follow the same rule.
    @XmlElement(name = "el-ignored")
    protected TrueFalseType elIgnored;

    @XmlElement(name = "page-encoding")
    protected String pageEncoding;

    @XmlElement(name = "scripting-invalid")
    protected TrueFalseType scriptingInvalid;

    @XmlElement(name = "is-xml")
    protected TrueFalseType isXml;

    // Kept in document order, which is also the order in which the include-prelude paths are
    // written back out; includeCoda behaves the same way.
    @XmlElement(name = "include-prelude")
    protected List<PathType> includePrelude;

    @XmlElement(name = "include-coda")
    protected List<PathType> includeCoda;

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

    public TrueFalseType getElIgnored() {
        return elIgnored;
    }

    public void setElIgnored(TrueFalseType value) {
        this.elIgnored = value;
    }

    public String getPageEncoding() {
        return pageEncoding;
    }

    public void setPageEncoding(String value) {
        this.pageEncoding = value;
    }

    public TrueFalseType getScriptingInvalid() {
        return scriptingInvalid;
    }

    public void setScriptingInvalid(TrueFalseType value) {
        this.scriptingInvalid = value;
    }

    public TrueFalseType getIsXml() {
        return isXml;
    }

    public void setIsXml(TrueFalseType value) {
        this.isXml = value;
    }

    // Lazily created like the other list getters; callers add paths to the returned list, since no
    // setter exists.
    public List<PathType> getIncludePrelude() {
        if (includePrelude == null) {
            includePrelude = new ArrayList<PathType>();
        }
        return includePrelude;
    }

    public List<PathType> getIncludeCoda() {
        if (includeCoda == null) {
            includeCoda = new ArrayList<PathType>();
        }
        return includeCoda;
    }
}
