/*
 * Collects any number of user elements into a list of UserType objects.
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
@XmlType(name = "usersType", propOrder = {
    "user"
})
public class UsersType extends JeusBinding {

    @XmlElement(name = "user")
    protected List<UserType> user;

    // Creates the list on the first call and returns it itself, never null, so callers add users
    // in place.
    public List<UserType> getUser() {
        if (user == null) {
            user = new ArrayList<UserType>();
        }
        return this.user;
    }

    // Null and empty both read as unset.
    public boolean isSetUser() {
        return ((this.user != null) && (!this.user.isEmpty()));
    }

    public void unsetUser() {
        this.user = null;
    }
}
