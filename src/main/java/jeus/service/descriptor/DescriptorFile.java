package jeus.service.descriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.namespace.QName;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.util.JeusException;
import jeus.xml.binding.JeusJAXBException;
import jeus.xml.binding.util.JAXBContextFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Reads a descriptor file into the objects of its JAXB binding package and writes them back.
 * <p>
 * Every element read is put into the namespace of the binding package, so a descriptor written to
 * an older schema (another namespace, or a DTD and no namespace) is read with the same binding.
 * The DTD a document names is never fetched. Subclasses fill in defaults after reading
 * (postUnmarshal) and strip them before writing (preMarshal).
 */
public abstract class DescriptorFile {
    protected static final Logger logger = Logger.getLogger("jeus.descriptor");

    /**
     * The JAXB context path, the package of the binding classes.
     */
    protected String packageName;

    /**
     * The directory of the descriptor, relative to the archive or the configuration home.
     */
    protected String descDir;

    protected String descFileName;

    protected DescriptorFile(String packageName) {
        this.packageName = packageName;
    }

    protected DescriptorFile(String packageName, String descDir, String descFileName) {
        this.packageName = packageName;
        this.descDir = descDir;
        this.descFileName = descFileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescriptorFileName() {
        return descFileName;
    }

    /**
     * The path of the descriptor inside an archive, such as "META-INF/ejb-jar.xml".
     */
    public String getDeploymentDescriptorPath() {
        if (descDir == null || descDir.length() == 0)
            return descFileName;
        return descDir + "/" + descFileName;
    }

    protected JAXBContext getJAXBContext() throws JAXBException {
        return JAXBContextFactory.getContext(packageName, getClass().getClassLoader());
    }

    /**
     * The namespace of the binding package, "" when the package declares none.
     */
    protected String getNamespace() {
        try {
            Package p = Class.forName(packageName + ".ObjectFactory", false, getClass().getClassLoader()).getPackage();
            XmlSchema schema = p == null ? null : p.getAnnotation(XmlSchema.class);
            return schema == null ? "" : schema.namespace();
        } catch (ClassNotFoundException e) {
            return "";
        }
    }

    /**
     * The schema location written into the descriptor, or null for none.
     */
    protected String getSchemaLocation() {
        return null;
    }

    protected void logException(Exception e) {
        logger.log(Level.SEVERE, "Exception occurred during processing " + descFileName, e);
    }

    /**
     * Called with the object read, before it is handed out.
     */
    public void postUnmarshal(Object obj) throws JAXBException {
    }

    /**
     * Called with the object to write; returns the object that is written.
     */
    public Object preMarshal(Object obj) throws JeusException, JAXBException {
        return obj;
    }

    public boolean existsDescriptorFile(AbstractArchive archive) throws IOException {
        InputStream is = archive.getEntry(getDeploymentDescriptorPath());
        if (is == null)
            return false;
        is.close();
        return true;
    }

    /**
     * The descriptor's file in a directory archive, or null when it is missing or the archive is
     * not a directory.
     */
    public File getDeploymentDescriptorFile(AbstractArchive archive) {
        if (!(archive instanceof FileArchive))
            return null;
        return ((FileArchive) archive).getFile(getDeploymentDescriptorPath());
    }

    /**
     * Opens the descriptor in the archive; a missing descriptor is a FileNotFoundException.
     */
    public InputStream getDescriptorStream(AbstractArchive archive) throws IOException {
        InputStream is = archive.getEntry(getDeploymentDescriptorPath());
        if (is == null)
            throw new FileNotFoundException(archive.getArchiveUri() + "/" + getDeploymentDescriptorPath());
        return is;
    }

    /**
     * Reads the descriptor from the archive; a missing descriptor is a FileNotFoundException.
     */
    public Object getDeploymentDescriptor(AbstractArchive archive) throws JAXBException, IOException {
        String path = getDeploymentDescriptorPath();
        InputStream is = getDescriptorStream(archive);
        try {
            return getDeploymentDescriptor(is);
        } catch (JeusJAXBException e) {
            throw e;
        } catch (JAXBException e) {
            throw new JeusJAXBException(archive.getArchiveUri() + "/" + path, e);
        } finally {
            is.close();
        }
    }

    public Object getDeploymentDescriptor(InputStream is) throws JAXBException, IOException {
        return getDeploymentDescriptor(is, null);
    }

    /**
     * The handler sees each problem the parser reports; with none, an error fails the read.
     */
    public Object getDeploymentDescriptor(InputStream is, ValidationEventHandler handler) throws JAXBException, IOException {
        Object obj = unmarshal(new InputSource(getSchemaBasedStream(is)), handler);
        postUnmarshal(obj);
        return obj;
    }

    /**
     * Reads a descriptor held in a string.
     */
    public Object getDeploymentDescriptor(String content) throws JAXBException, IOException {
        Object obj = unmarshal(new InputSource(new StringReader(content)), null);
        postUnmarshal(obj);
        return obj;
    }

    /**
     * Reads the descriptor in the stream and writes it back as formatted text.
     */
    public String getDescriptorString(InputStream is) throws JAXBException, IOException {
        return marshalDescriptor(getDeploymentDescriptor(is));
    }

    /**
     * The stream the parser reads; the base skips a UTF-8 byte order mark.
     */
    public InputStream getSchemaBasedStream(InputStream is) throws IOException {
        return getUnicodeInputStream(is);
    }

    protected InputStream getUnicodeInputStream(InputStream is) throws IOException {
        PushbackInputStream pis = new PushbackInputStream(is, 3);
        byte[] bom = new byte[3];
        int n = 0;
        int r;
        while (n < 3 && (r = pis.read(bom, n, 3 - n)) > 0)
            n += r;
        boolean utf8Bom = n == 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF;
        if (!utf8Bom && n > 0)
            pis.unread(bom, 0, n);
        return pis;
    }

    protected Object unmarshal(InputSource source, ValidationEventHandler handler) throws JAXBException {
        Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();
        if (handler != null)
            unmarshaller.setEventHandler(handler);
        XMLReader reader;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            reader = factory.newSAXParser().getXMLReader();
        } catch (Exception e) {
            throw new JAXBException(e);
        }
        // on the filter: its parse puts itself in as the reader's entity resolver
        XMLReader filter = new NamespaceFilter(reader, getNamespace());
        filter.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Object obj = unmarshaller.unmarshal(new SAXSource(filter, source));
        if (obj instanceof JAXBElement)
            obj = ((JAXBElement) obj).getValue();
        return obj;
    }

    public String marshalDescriptor(Object obj) throws JAXBException, IOException {
        StringWriter writer = new StringWriter();
        marshal(obj, writer, null);
        return writer.toString();
    }

    public void marshalDescriptor(Object obj, OutputStream os) throws JAXBException, IOException {
        Marshaller marshaller = createMarshaller(null);
        marshaller.marshal(toRootElement(preMarshalChecked(obj)), os);
    }

    protected void marshal(Object obj, Writer writer, String encoding) throws JAXBException {
        Marshaller marshaller = createMarshaller(encoding);
        marshaller.marshal(toRootElement(preMarshalChecked(obj)), writer);
    }

    private Object preMarshalChecked(Object obj) throws JAXBException {
        try {
            return preMarshal(obj);
        } catch (JeusException e) {
            throw new JeusJAXBException(getDeploymentDescriptorPath(), e);
        }
    }

    private Marshaller createMarshaller(String encoding) throws JAXBException {
        Marshaller marshaller = getJAXBContext().createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        if (encoding != null)
            marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
        String location = getSchemaLocation();
        if (location != null)
            marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, getNamespace() + " " + location);
        return marshaller;
    }

    /**
     * An object of a type that is not a root element is written under the root element name that
     * the subclass declares in its rootElement constant.
     */
    private Object toRootElement(Object obj) throws JAXBException {
        if (obj instanceof JAXBElement || getJAXBContext().createJAXBIntrospector().isElement(obj))
            return obj;
        String rootElement;
        try {
            rootElement = (String) getClass().getField("rootElement").get(null);
        } catch (Exception e) {
            throw new JAXBException("No root element is known for " + obj.getClass().getName());
        }
        return new JAXBElement(new QName(getNamespace(), rootElement), obj.getClass(), obj);
    }

    /**
     * Puts every element into the namespace of the binding package.
     */
    private static class NamespaceFilter extends XMLFilterImpl {
        private final String namespace;

        NamespaceFilter(XMLReader parent, String namespace) {
            super(parent);
            // The JAXB runtime compares names by identity, so they must be interned.
            this.namespace = namespace.intern();
        }

        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            super.startElement(namespace, localName, qName, atts);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(namespace, localName, qName);
        }
    }
}
