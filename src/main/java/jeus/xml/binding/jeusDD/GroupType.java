/*
 * Maps groupType: a name, an optional description and a list of subgroup strings, written in that
 * order. Subgroups are held as plain strings, not as nested GroupType objects. The list is created
 * on the first getSubgroup() call, and an empty list counts as unset.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupType", propOrder = {
    "name",
    "description",
    "subgroup"
})
public class GroupType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "description")
    protected String description;

    @XmlElement(name = "subgroup")
    protected List<String> subgroup;

    public String getName() {
        return name;
    }

    // Name and description have no unset method; setting null removes the element.
    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    // Returns the live list, so additions go straight into the object. Calling it on a group
    // without subgroups leaves an empty list, for which isSetSubgroup() is still false.
    public List<String> getSubgroup() {
        if (subgroup == null) {
            subgroup = new ArrayList<String>();
        }
        return this.subgroup;
    }

    public boolean isSetSubgroup() {
        return ((this.subgroup != null) && (!this.subgroup.isEmpty()));
    }

    // Replaces the list with null rather than clearing it, so a list obtained earlier from
    // getSubgroup() is cut off and edits made to it are not written.
    public void unsetSubgroup() {
        this.subgroup = null;
    }
}
