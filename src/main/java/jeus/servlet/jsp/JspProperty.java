package jeus.servlet.jsp;

import java.util.List;

/**
 * The jsp-property-group settings of web.xml that apply to one JSP page, as JspPropertyMapper
 * resolves them: whether the page is a JSP document (XML syntax), whether EL and scripting are
 * disabled, its page encoding, and the pages included before and after it.
 */
public final class JspProperty {
    private boolean xml;
    private boolean propertyXml;
    private boolean elIgnored;
    private boolean scriptingInvalid;
    private String pageEncoding;
    private List includePrelude;
    private List includeCoda;

    /** True when the page is handled as a JSP document (by extension or by is-xml). */
    public boolean isXml() {
        return xml;
    }

    public void setXml(boolean xml) {
        this.xml = xml;
    }

    /** True when a property group itself said is-xml. */
    public boolean isPropertyXml() {
        return propertyXml;
    }

    public void setPropertyXml(boolean propertyXml) {
        this.propertyXml = propertyXml;
    }

    public boolean isElIgnored() {
        return elIgnored;
    }

    public void setElIgnored(boolean elIgnored) {
        this.elIgnored = elIgnored;
    }

    public boolean isScriptingInvalid() {
        return scriptingInvalid;
    }

    public void setScriptingInvalid(boolean scriptingInvalid) {
        this.scriptingInvalid = scriptingInvalid;
    }

    public String getPageEncoding() {
        return pageEncoding;
    }

    public void setPageEncoding(String pageEncoding) {
        this.pageEncoding = pageEncoding;
    }

    /** Context-relative paths of the include-prelude pages, in order; null when none. */
    public List getIncludePrelude() {
        return includePrelude;
    }

    public void setIncludePrelude(List includePrelude) {
        this.includePrelude = includePrelude;
    }

    public List getIncludeCoda() {
        return includeCoda;
    }

    public void setIncludeCoda(List includeCoda) {
        this.includeCoda = includeCoda;
    }
}
