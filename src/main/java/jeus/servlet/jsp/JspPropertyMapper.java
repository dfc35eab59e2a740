package jeus.servlet.jsp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jeus.servlet.util.URLResolver;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.JspPropertyGroupType;
import jeus.xml.binding.j2ee.TrueFalseType;
import jeus.xml.binding.j2ee.UrlPatternType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebAppType;

/**
 * JspPropertyMapper serves JSP configuration information (defined by
 * jsp-config element in "web.xml" file.)
 * <p/>
 * This JspPropertyMapper class finds matched JspPropertyGroup instances
 * by the longest matching rule and initializes a JspProperty class instance.
 */
public final class JspPropertyMapper {
    /**
     * Stays null when web.xml has no JSP configuration, so getPropertyGroups can return null.
     */
    private List<JspPropertyGroupType> propertyGroups;
    private HashMap exactMatch = new HashMap();
    private HashMap prefixMatch = new HashMap();
    private HashMap extensionMatch = new HashMap();

    /**
     * Creates a JspPropertyMapper instance with given web.xml configuration
     * information.
     *
     * @param webApp the parsed web.xml data
     */
    public JspPropertyMapper(WebApp webApp) {
        // With no web.xml the three maps stay empty, and getJspProperty then returns only the
        // extension-based default.
        if (webApp == null) {
            return;
        }

        List descAndIcons = webApp.getDescriptionAndDisplayNameAndIcon();
        WebAppType.JspConfig jspConfig = (WebAppType.JspConfig) BindingHelper.getSubFirstElement
                (descAndIcons, WebAppType.JspConfig.class);
        if (jspConfig == null) {
            return;
        }

        propertyGroups = jspConfig.getJspPropertyGroup();
        if (propertyGroups == null) {
            return;
        }

        // Every url-pattern of every group is registered through URLResolver, with the group
        // itself as the mapped value.
        for (int i = 0; i < propertyGroups.size(); i++) {
            JspPropertyGroupType propertyGroup = propertyGroups.get(i);
            List<UrlPatternType> urlPatterns = propertyGroup.getUrlPattern();

            for (int m = 0; m < urlPatterns.size(); m++) {
                UrlPatternType one = urlPatterns.get(m);
                String url_pattern = one.getValue();
                URLResolver.
                        addUrlMapping(prefixMatch, extensionMatch, exactMatch,
                                url_pattern, propertyGroup);
            }
        }
    }

    /**
     * Releases the property groups and the URL mapping tables.
     */
    public void clean() {
        // After this the maps are null, so getJspProperty must not be called again on this
        // instance.
        if (propertyGroups != null) {
            propertyGroups.clear();
            propertyGroups = null;
        }
        if (exactMatch != null) {
            exactMatch.clear();
            exactMatch = null;
        }
        if (prefixMatch != null) {
            prefixMatch.clear();
            prefixMatch = null;
        }
        if (extensionMatch != null) {
            extensionMatch.clear();
            extensionMatch = null;
        }
    }

    /**
     * Returns one slot per declared group, in web.xml order; a slot holds the group if any pattern
     * kind matched, otherwise null.
     */
    private List getMatchedJspPropertyGroups(String uri) {
        List<Object> matchedPropertyGroup = new ArrayList(propertyGroups.size());
        /* fill the list with the same size with that of property groups */
        for (int i = 0; i < propertyGroups.size(); i++) {
            // Pre-filling with null lets set(index, ...) place each group at its declaration
            // index. For example, with groups A, B, C, where A matches by prefix and C by
            // extension, the result is [A, null, C].
            matchedPropertyGroup.add(i, null);
        }

        /**
         * Computes the longest matching rule
         * 1. exact match
         * 2. prefix match (the longest prefix match)
         * 3. extension match
         */

        // 1. exact match
        Object propertyGroup = URLResolver.getExactMatch(exactMatch, uri);
        if (propertyGroup != null) {
            // A group matched by more than one pattern kind just refills its own slot, so
            // duplicates collapse.
            int index = propertyGroups.indexOf(propertyGroup);
            if (index >= 0)
                matchedPropertyGroup.set(index, propertyGroup);
        }

        // 2. prefix match
        List list = URLResolver.getAllPrefixMatch(prefixMatch, uri);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                propertyGroup = list.get(i);
                if (propertyGroup != null) {
                    int index = propertyGroups.indexOf(propertyGroup);
                    if (index >= 0)
                        matchedPropertyGroup.set(index, propertyGroup);
                }
            }
        }

        // 3. extension match
        propertyGroup = URLResolver.getExtensionMatch(extensionMatch, uri);
        if (propertyGroup != null) {
            int index = propertyGroups.indexOf(propertyGroup);
            if (index >= 0)
                matchedPropertyGroup.set(index, propertyGroup);
        }

        return matchedPropertyGroup;
    }

    /**
     * Returns only the first hit in the order exact, prefix, extension; later kinds are not
     * consulted.
     */
    private JspPropertyGroupType getMatchedJspPropertyGroup(String uri) {
        Object propertyGroup;

        // 1. exact match
        if ((propertyGroup = URLResolver.getExactMatch(exactMatch, uri)) != null) {
            return (JspPropertyGroupType) propertyGroup;
        }

        // 2. prefix match
        if ((propertyGroup = URLResolver.getPrefixMatch(prefixMatch, uri)) != null) {
            return (JspPropertyGroupType) propertyGroup;
        }

        // 3. extension match
        if ((propertyGroup = URLResolver.getExtensionMatch(extensionMatch, uri)) != null) {
            return (JspPropertyGroupType) propertyGroup;
        }

        // no matched property group
        return null;
    }

    /**
     * Constructs a JspProperty class instance for the requested JSP page
     * from the matching JSP property groups.
     *
     * @param uri   The request uri
     * @param real  The absolute real file path of the requested JSP page
     * @return JspProperty for the requested jsp file
     */
    public JspProperty getJspProperty(String uri, String real) {
        JspProperty property = new JspProperty();

        // check if XML File (.jspx file is treated as XML File)
        boolean isXml = false;
        // The .jspx check ignores case; real must be non-null. This default can be overridden
        // below by is-xml.
        if (real.toLowerCase().endsWith(".jspx"))
            isXml = true;

        property.setXml(isXml);

        // No configuration information in "web.xml"
        int numOfPropertyGroups = (exactMatch.size()) +
                prefixMatch.size() +
                extensionMatch.size();

        if (numOfPropertyGroups == 0) {
            return property;
        }

        // These properties will be affected by the finest grained property
        // specification
        JspPropertyGroupType finestPropertyGroup = getMatchedJspPropertyGroup(uri);

        // These properties will be affected by all specifications
        List allApplicablePropertyGroups = getMatchedJspPropertyGroups(uri);

        if (finestPropertyGroup != null) {
            // JSP_EL_IGNORED
            TrueFalseType elIgnored = finestPropertyGroup.getElIgnored();
            if (elIgnored != null) {
                boolean value = elIgnored.isValue();
                property.setElIgnored(value);
            }

            // IS_XML; both isXml and propertyXml properties should be set
            TrueFalseType xml = finestPropertyGroup.getIsXml();
            // An explicit is-xml overrides the .jspx default, and it also records that the value
            // came from configuration.
            if (xml != null) {
                boolean value = xml.isValue();
                property.setXml(value);
                property.setPropertyXml(value);
            }

            // SCRIPTING_INVALID
            TrueFalseType scriptingIgnored = finestPropertyGroup.getScriptingInvalid();
            if (scriptingIgnored != null) {
                boolean value = scriptingIgnored.isValue();
                property.setScriptingInvalid(value);
            }

            // PAGE_ENCODING
            jeus.xml.binding.j2ee.String page_encoding = finestPropertyGroup.getPageEncoding();
            if (page_encoding != null) {
                String value = page_encoding.getValue();
                property.setPageEncoding(value);
            }
        }

        // The list always has one slot per group, so this holds whenever any group exists.
        // Preludes and codas may then end up empty lists rather than unset.
        if (allApplicablePropertyGroups != null &&
                allApplicablePropertyGroups.size() > 0) {
            // PRELUDE & CODA
            List preludes = new ArrayList();
            List codas = new ArrayList();

            Iterator iter = allApplicablePropertyGroups.iterator();
            int i = 0;
            while (iter.hasNext()) {
                JspPropertyGroupType next = (JspPropertyGroupType) iter.next();
                if (next == null)
                    continue;

                List preludeList = next.getIncludePrelude();
                if (preludeList != null) {
                    // Each group's whole list is added as one element, giving a list of lists in
                    // declaration order.
                    preludes.add(preludeList);
                }
                List codaList = next.getIncludeCoda();
                if (codaList != null) {
                    codas.add(codaList);
                }
            }

            property.setIncludePrelude(preludes);
            property.setIncludeCoda(codas);
        }

        return property;
    }

    /**
     * @return List of JspPropertyGroup
     */
    public List<JspPropertyGroupType> getPropertyGroups() {
        return propertyGroups;
    }
}
