/*
 * Maps a filter element declaring a filter's name, its implementation class and its init
 * parameters, after optional descriptions. JAXB reads and writes the fields directly in propOrder
 * sequence. The filterName uses the same FilterNameType as FilterMappingType, which is how a
 * mapping names a declared filter.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A filter declaration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "filterType", propOrder = {"description", "filterName", "filterClass", "initParam"})
public class FilterType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "filter-name")
    protected FilterNameType filterName;

    @XmlElement(name = "filter-class")
    protected FullyQualifiedClassType filterClass;

    @XmlElement(name = "init-param")
    protected List<ParamValueType> initParam;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public FilterNameType getFilterName() {
        return filterName;
    }

    public void setFilterName(FilterNameType value) {
        this.filterName = value;
    }

    public FullyQualifiedClassType getFilterClass() {
        return filterClass;
    }

    public void setFilterClass(FullyQualifiedClassType value) {
        this.filterClass = value;
    }

    // Each init-param is a ParamValueType appended to this lazily created list. Parameters keep
    // document order, and duplicate names are not rejected here.
    public List<ParamValueType> getInitParam() {
        if (initParam == null) {
            initParam = new ArrayList<ParamValueType>();
        }
        return initParam;
    }
}
