/*
 * Binds the content of a web-app element with JAXB, keeping its version attribute and all of its
 * children in one list that preserves document order. The @XmlElements table ties each child
 * element name to one class. Unmarshalling picks the class from the element name, and marshalling
 * picks the element name from the runtime class of each list item. Each nested static class
 * subclasses a shared base type under a web-app-specific schema type name, which gives each of
 * those children a distinct class in that table.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * The web.xml content. Its children come as one mixed list in document order; each kind of element has its own class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-appType", propOrder = {"descriptionAndDisplayNameAndIcon"})
public class WebAppType {
    // Declared as java.lang.String, the version attribute is kept as plain text. It is null when
    // the attribute is absent, and nothing here applies a default.
    @XmlAttribute(name = "version")
    protected java.lang.String version;

    // Each of the 25 entries pairs one element name with one class, and no class appears twice, so
    // the runtime class of an item alone decides which element name is written. A child whose name
    // has no entry here does not map into this list.
    @XmlElements({
        // The description and display-name entries use their own classes directly rather than
        // web-app subclasses. So an item of one of those exact classes is written under the
        // element paired with it.
        @XmlElement(name = "description", type = DescriptionType.class),
        @XmlElement(name = "display-name", type = DescriptionGroupDisplayName.class),
        @XmlElement(name = "context-param", type = WebAppType.ContextParam.class),
        @XmlElement(name = "filter", type = WebAppType.Filter.class),
        @XmlElement(name = "filter-mapping", type = WebAppType.FilterMapping.class),
        @XmlElement(name = "listener", type = WebAppType.Listener.class),
        @XmlElement(name = "servlet", type = WebAppType.Servlet.class),
        @XmlElement(name = "servlet-mapping", type = WebAppType.ServletMapping.class),
        @XmlElement(name = "session-config", type = WebAppType.SessionConfig.class),
        @XmlElement(name = "mime-mapping", type = WebAppType.MimeMapping.class),
        @XmlElement(name = "welcome-file-list", type = WebAppType.WelcomeFileList.class),
        @XmlElement(name = "error-page", type = WebAppType.ErrorPage.class),
        @XmlElement(name = "taglib", type = WebAppType.Taglib.class),
        @XmlElement(name = "jsp-config", type = WebAppType.JspConfig.class),
        @XmlElement(name = "env-entry", type = JndiEnvironmentRefsGroupEnvEntry.class),
        @XmlElement(name = "ejb-ref", type = JndiEnvironmentRefsGroupEjbRef.class),
        @XmlElement(name = "ejb-local-ref", type = JndiEnvironmentRefsGroupEjbLocalRef.class),
        @XmlElement(name = "service-ref", type = ServiceRefType.class),
        @XmlElement(name = "resource-ref", type = JndiEnvironmentRefsGroupResourceRef.class),
        @XmlElement(name = "resource-env-ref", type = JndiEnvironmentRefsGroupResourceEnvRef.class),
        @XmlElement(name = "message-destination-ref", type = MessageDestinationRefType.class),
        @XmlElement(name = "security-constraint", type = WebAppType.SecurityConstraint.class),
        @XmlElement(name = "login-config", type = WebAppType.LoginConfig.class),
        @XmlElement(name = "security-role", type = WebAppType.SecurityRole.class),
        @XmlElement(name = "locale-encoding-mapping-list", type = WebAppType.LocaleEncodingMappingList.class)
    })
    protected List<Object> descriptionAndDisplayNameAndIcon;

    public java.lang.String getVersion() {
        return version;
    }

    // Setting null drops the version attribute from marshalled output, since JAXB writes no
    // attribute for a null field.
    public void setVersion(java.lang.String value) {
        this.version = value;
    }

    // Creates the list on first call and returns the live list itself, so callers add, remove or
    // reorder children on it directly; there is no setter. JAXB fills this same field while
    // unmarshalling and leaves it null when web-app has no children, which is why this getter
    // creates the list instead of returning null.
    public List<Object> getDescriptionAndDisplayNameAndIcon() {
        if (descriptionAndDisplayNameAndIcon == null) {
            descriptionAndDisplayNameAndIcon = new ArrayList<Object>();
        }
        return descriptionAndDisplayNameAndIcon;
    }

    /**
     * The context-param element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.context-param", propOrder = {})
    public static class ContextParam extends ParamValueType {
    }

    /**
     * The filter element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.filter", propOrder = {})
    public static class Filter extends FilterType {
    }

    /**
     * The filter-mapping element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.filter-mapping", propOrder = {})
    public static class FilterMapping extends FilterMappingType {
    }

    /**
     * The listener element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.listener", propOrder = {})
    public static class Listener extends ListenerType {
    }

    /**
     * The servlet element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.servlet", propOrder = {})
    public static class Servlet extends ServletType {
    }

    /**
     * The servlet-mapping element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.servlet-mapping", propOrder = {})
    public static class ServletMapping extends ServletMappingType {
    }

    /**
     * The session-config element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.session-config", propOrder = {})
    public static class SessionConfig extends SessionConfigType {
    }

    /**
     * The mime-mapping element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.mime-mapping", propOrder = {})
    public static class MimeMapping extends MimeMappingType {
    }

    /**
     * The welcome-file-list element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.welcome-file-list", propOrder = {})
    public static class WelcomeFileList extends WelcomeFileListType {
    }

    /**
     * The error-page element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.error-page", propOrder = {})
    public static class ErrorPage extends ErrorPageType {
    }

    /**
     * The taglib element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.taglib", propOrder = {})
    public static class Taglib extends TaglibType {
    }

    /**
     * The jsp-config element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.jsp-config", propOrder = {})
    public static class JspConfig extends JspConfigType {
    }

    /**
     * The security-constraint element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.security-constraint", propOrder = {})
    public static class SecurityConstraint extends SecurityConstraintType {
    }

    /**
     * The login-config element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.login-config", propOrder = {})
    public static class LoginConfig extends LoginConfigType {
    }

    /**
     * The security-role element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.security-role", propOrder = {})
    public static class SecurityRole extends SecurityRoleType {
    }

    /**
     * The locale-encoding-mapping-list element of web-app.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "web-app.locale-encoding-mapping-list", propOrder = {})
    public static class LocaleEncodingMappingList extends LocaleEncodingMappingListType {
    }
}
