/*
 * Binds jsp-config, holding taglib entries followed by jsp-property-group entries in propOrder
 * sequence. Both lists start null, and each getter creates its list on first call and returns the
 * live instance for callers to edit.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The jsp-config.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jsp-configType", propOrder = {"taglib", "jspPropertyGroup"})
public class JspConfigType {
    @XmlElement(name = "taglib")
    protected List<TaglibType> taglib;

    @XmlElement(name = "jsp-property-group")
    protected List<JspPropertyGroupType> jspPropertyGroup;

    // An empty list marshals as no taglib elements.
    public List<TaglibType> getTaglib() {
        if (taglib == null) {
            taglib = new ArrayList<TaglibType>();
        }
        return taglib;
    }

    public List<JspPropertyGroupType> getJspPropertyGroup() {
        if (jspPropertyGroup == null) {
            jspPropertyGroup = new ArrayList<JspPropertyGroupType>();
        }
        return jspPropertyGroup;
    }
}
