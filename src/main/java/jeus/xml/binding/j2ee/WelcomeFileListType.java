/*
 * Binds a welcome-file-list with JAXB as an ordered list of welcome-file texts. getWelcomeFile
 * creates the list on first use and returns it live, so entries are added there and document order
 * is kept.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The welcome-file-list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "welcome-file-listType", propOrder = {"welcomeFile"})
public class WelcomeFileListType {
    @XmlElement(name = "welcome-file")
    protected List<java.lang.String> welcomeFile;

    public List<java.lang.String> getWelcomeFile() {
        if (welcomeFile == null) {
            welcomeFile = new ArrayList<java.lang.String>();
        }
        return welcomeFile;
    }
}
