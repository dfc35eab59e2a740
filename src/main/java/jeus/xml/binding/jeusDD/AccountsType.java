/*
 * Binds an accounts element with JAXB as optional groups and users children, each null when absent
 * and checked with its isSet method. It also offers a deep copy of the whole tree.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "accountsType", propOrder = {
    "groups",
    "users"
})
public class AccountsType extends JeusBinding {

    @XmlElement(name = "groups")
    protected GroupsType groups;

    @XmlElement(name = "users")
    protected UsersType users;

    public GroupsType getGroups() {
        return groups;
    }

    public void setGroups(GroupsType value) {
        this.groups = value;
    }

    public boolean isSetGroups() {
        return (this.groups != null);
    }

    public UsersType getUsers() {
        return users;
    }

    public void setUsers(UsersType value) {
        this.users = value;
    }

    public boolean isSetUsers() {
        return (this.users != null);
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public AccountsType cloneAccountsType() throws JAXBException {
        // The copy comes from BindingSupport.deepCopy and is cast back to AccountsType. Any
        // JAXBException raised during copying reaches the caller unchanged.
        return (AccountsType) BindingSupport.deepCopy(this);
    }
}
