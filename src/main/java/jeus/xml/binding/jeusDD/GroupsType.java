/*
 * Maps groupsType, a wrapper that holds any number of group elements, each bound to a GroupType.
 * The list is created on the first getGroup() call, and unsetGroup() drops it so no group is
 * written.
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
@XmlType(name = "groupsType", propOrder = {
    "group"
})
public class GroupsType extends JeusBinding {

    @XmlElement(name = "group")
    protected List<GroupType> group;

    public List<GroupType> getGroup() {
        if (group == null) {
            group = new ArrayList<GroupType>();
        }
        return this.group;
    }

    // An empty list counts as unset, the same as a null one.
    public boolean isSetGroup() {
        return ((this.group != null) && (!this.group.isEmpty()));
    }

    public void unsetGroup() {
        this.group = null;
    }
}
