package jeus.security.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import jeus.xml.binding.util.JAXBContextFactory;

/**
 * Converts security objects (subjects, policies, domains) from and to XML files through the JAXB
 * binding classes of a context path. A subclass turns the JAXB tree into the objects and back.
 */
public abstract class XMLConverter {
    private final String contextPath;

    protected XMLConverter(String contextPath) throws Exception {
        this.contextPath = contextPath;
    }

    /** The objects of the JAXB tree. */
    protected abstract Object fromXMLTree(Object contentTree) throws Exception;

    /**
     * The JAXB tree of the objects, filled into the given tree if it is not null. The root may
     * be a JAXBElement.
     */
    protected abstract Object toXMLTree(Object object, Object tree) throws Exception;

    protected JAXBContext getContext() throws Exception {
        return JAXBContextFactory.getContext(contextPath);
    }

    /** The JAXB tree of the file, without a JAXBElement around its root. */
    public Object getJAXBTypeFromFile(File file) throws Exception {
        Unmarshaller u = getContext().createUnmarshaller();
        Object tree = u.unmarshal(file);
        return tree instanceof JAXBElement ? ((JAXBElement) tree).getValue() : tree;
    }

    public Object unmarshal(File file) throws Exception {
        return fromXMLTree(getJAXBTypeFromFile(file));
    }

    /** The objects of a JAXB tree read before. */
    public Object unmarshal(Object contentTree) throws Exception {
        return fromXMLTree(contentTree instanceof JAXBElement ? ((JAXBElement) contentTree).getValue() : contentTree);
    }

    public void marshal(Object object, File file) throws Exception {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            marshal(object, out);
        } finally {
            out.close();
        }
    }

    public void marshal(Object object, OutputStream out) throws Exception {
        Marshaller m = getContext().createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.marshal(toXMLTree(object, null), out);
    }
}
