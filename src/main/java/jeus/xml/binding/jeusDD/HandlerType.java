/*
 * Maps handlerType, a list of log handlers in which each element is one of five kinds: console,
 * file, smtp, socket or user. All are held as CommonHandlerType in document order. The element
 * name chooses the class on read, and the object's class chooses the element name on write, so
 * adding an entry means adding an instance of one of the nested subclasses. fillDefault and
 * cleanDefault forward to every entry, so each kind applies its own defaults, such as the append
 * flag of file handlers. A second getter returns the same live list under another name.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "handlerType", propOrder = {
    "consoleHandlerOrFileHandlerOrSmtpHandler"
})
public class HandlerType extends JeusBinding {

    // Each listed class maps to exactly one element name, which is how JAXB tells the kinds apart
    // in both directions. Entries keep their mixed order: a file handler followed by a console
    // handler is written back in that order.
    @XmlElements({
        @XmlElement(name = "console-handler", type = HandlerType.ConsoleHandler.class),
        @XmlElement(name = "file-handler", type = HandlerType.FileHandler.class),
        @XmlElement(name = "smtp-handler", type = HandlerType.SmtpHandler.class),
        @XmlElement(name = "socket-handler", type = HandlerType.SocketHandler.class),
        @XmlElement(name = "user-handler", type = HandlerType.UserHandler.class)
    })
    protected List<CommonHandlerType> consoleHandlerOrFileHandlerOrSmtpHandler;

    // Creates the list lazily. Because the list is live and typed as CommonHandlerType, callers
    // can add any handler kind to it directly.
    public List<CommonHandlerType> getConsoleHandlerOrFileHandlerOrSmtpHandler() {
        if (consoleHandlerOrFileHandlerOrSmtpHandler == null) {
            consoleHandlerOrFileHandlerOrSmtpHandler = new ArrayList<CommonHandlerType>();
        }
        return this.consoleHandlerOrFileHandlerOrSmtpHandler;
    }

    public boolean isSetConsoleHandlerOrFileHandlerOrSmtpHandler() {
        return ((this.consoleHandlerOrFileHandlerOrSmtpHandler != null) && (!this.consoleHandlerOrFileHandlerOrSmtpHandler.isEmpty()));
    }

    public void unsetConsoleHandlerOrFileHandlerOrSmtpHandler() {
        this.consoleHandlerOrFileHandlerOrSmtpHandler = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Each entry dispatches to its own class's fillDefault; for a FileHandler, that sets
        // append to true when it is missing. A JAXBException from one handler stops the walk and
        // leaves the later handlers unfilled.
        if (consoleHandlerOrFileHandlerOrSmtpHandler != null) {
            for (CommonHandlerType item : consoleHandlerOrFileHandlerOrSmtpHandler) {
                item.fillDefault();
            }
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // The same walk as fillDefault, in the clean direction; a null list is left null rather
        // than created.
        if (consoleHandlerOrFileHandlerOrSmtpHandler != null) {
            for (CommonHandlerType item : consoleHandlerOrFileHandlerOrSmtpHandler) {
                item.cleanDefault();
            }
        }
    }

    /**
     * The same list as getConsoleHandlerOrFileHandlerOrSmtpHandler(), under the name the
     * configuration observers use.
     */
    public List<CommonHandlerType> getFileHandlerOrSmtpHandlerOrSocketHandler() {
        // Delegates, so it also creates the list on first call, and both names see every change
        // made through either one.
        return getConsoleHandlerOrFileHandlerOrSmtpHandler();
    }

    // Console handlers add nothing to CommonHandlerType; the subclass gives the console-handler
    // element a class of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ConsoleHandler extends CommonHandlerType {
    }

    // Empty subclasses give file-handler and smtp-handler distinct classes while reusing
    // FileHandlerType and SmtpHandlerType, so a FileHandler still gets the append default.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FileHandler extends FileHandlerType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SmtpHandler extends SmtpHandlerType {
    }

    // Socket handlers add an address and a port after the inherited handler fields. Neither has a
    // default, so a missing port reads as 0.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "address",
        "port"
    })
    public static class SocketHandler extends CommonHandlerType {

        @XmlElement(name = "address")
        protected String address;

        @XmlElement(name = "port")
        protected Integer port;

        public String getAddress() {
            return address;
        }

        public void setAddress(String value) {
            this.address = value;
        }

        public boolean isSetAddress() {
            return (this.address != null);
        }

        // Falls back to 0 when absent; check isSetPort() before using the value as a real port.
        public int getPort() {
            return (port == null) ? 0 : port;
        }

        public void setPort(int value) {
            this.port = value;
        }

        public boolean isSetPort() {
            return (this.port != null);
        }

        public void unsetPort() {
            this.port = null;
        }
    }

    // User handlers name a handler class and a formatter class as strings. Both are optional and
    // have no unset methods, so setting null removes them.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "handlerClass",
        "formatterClass"
    })
    public static class UserHandler extends CommonHandlerType {

        @XmlElement(name = "handler-class")
        protected String handlerClass;

        @XmlElement(name = "formatter-class")
        protected String formatterClass;

        public String getHandlerClass() {
            return handlerClass;
        }

        public void setHandlerClass(String value) {
            this.handlerClass = value;
        }

        public boolean isSetHandlerClass() {
            return (this.handlerClass != null);
        }

        public String getFormatterClass() {
            return formatterClass;
        }

        public void setFormatterClass(String value) {
            this.formatterClass = value;
        }

        public boolean isSetFormatterClass() {
            return (this.formatterClass != null);
        }
    }
}
