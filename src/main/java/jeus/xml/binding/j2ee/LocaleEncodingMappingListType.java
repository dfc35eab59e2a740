/*
 * Binds locale-encoding-mapping-list as a single repeating list of locale-encoding-mapping
 * entries. The getter creates an empty list on first call and returns that same live list
 * afterwards, so adding to it is how entries are built up.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The locale-encoding-mapping-list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "locale-encoding-mapping-listType", propOrder = {"localeEncodingMapping"})
public class LocaleEncodingMappingListType {
    @XmlElement(name = "locale-encoding-mapping")
    protected List<LocaleEncodingMappingType> localeEncodingMapping;

    public List<LocaleEncodingMappingType> getLocaleEncodingMapping() {
        if (localeEncodingMapping == null) {
            localeEncodingMapping = new ArrayList<LocaleEncodingMappingType>();
        }
        return localeEncodingMapping;
    }
}
