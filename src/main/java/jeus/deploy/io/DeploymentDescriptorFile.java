package jeus.deploy.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.service.descriptor.DescriptorFile;

import org.xml.sax.SAXException;

/**
 * A deployment descriptor inside a module archive, such as META-INF/ejb-jar.xml.
 * <p>
 * A descriptor written to a DTD (no namespace on its root element) is turned into the
 * schema-based form before it is parsed: the DOCTYPE is dropped, and the root element gets the
 * namespace of the binding and, unless it has one, a version attribute holding the DTD version.
 */
public abstract class DeploymentDescriptorFile extends DescriptorFile {
    /**
     * The version recorded for a DTD-based descriptor, such as "2.3" for web.xml.
     */
    protected String dtdVersion;

    protected String schemaLocation;

    /**
     * The start of the root element's start tag, such as "&lt;web-app".
     */
    protected String rootStartTag;

    protected DeploymentDescriptorFile(String packageName, String descDir, String descFileName) {
        super(packageName, descDir, descFileName);
    }

    protected DeploymentDescriptorFile(String packageName, String descDir, String descFileName,
                                       String dtdVersion, String schemaLocation, String rootStartTag) {
        super(packageName, descDir, descFileName);
        this.dtdVersion = dtdVersion;
        this.schemaLocation = schemaLocation;
        this.rootStartTag = rootStartTag;
    }

    /**
     * The file name of the schema of this descriptor.
     */
    protected String getSchemaFileName() {
        return null;
    }

    protected String getSchemaLocation() {
        return schemaLocation;
    }

    public InputStream getSchemaBasedStream(InputStream isInitial) throws IOException {
        InputStream is = getUnicodeInputStream(isInitial);
        if (rootStartTag == null)
            return is;

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = is.read(buffer); n >= 0; n = is.read(buffer))
            bao.write(buffer, 0, n);
        // ISO-8859-1 keeps every byte, and the markup looked at is ASCII in any encoding used.
        String content = new String(bao.toByteArray(), "ISO-8859-1");

        int start = indexOfRootTag(content);
        if (start < 0)
            return new ByteArrayInputStream(bao.toByteArray());
        int end = content.indexOf('>', start);
        String tag = content.substring(start, end);
        if (tag.indexOf("xmlns=") >= 0)
            return new ByteArrayInputStream(bao.toByteArray());

        StringBuffer attrs = new StringBuffer();
        attrs.append(" xmlns=\"").append(getNamespace()).append('"');
        if (dtdVersion != null && tag.indexOf("version=") < 0)
            attrs.append(" version=\"").append(dtdVersion).append('"');
        int nameEnd = start + rootStartTag.length();
        String head = content.substring(0, start);
        int doctype = head.indexOf("<!DOCTYPE");
        if (doctype >= 0)
            head = head.substring(0, doctype) + head.substring(head.indexOf('>', doctype) + 1);
        content = head + content.substring(start, nameEnd) + attrs + content.substring(nameEnd);
        return new ByteArrayInputStream(content.getBytes("ISO-8859-1"));
    }

    private int indexOfRootTag(String content) {
        int from = 0;
        while (true) {
            int i = content.indexOf(rootStartTag, from);
            if (i < 0 || i + rootStartTag.length() >= content.length())
                return -1;
            char next = content.charAt(i + rootStartTag.length());
            if (next == '>' || next == '/' || Character.isWhitespace(next))
                return i;
            from = i + 1;
        }
    }

    /**
     * Writes the descriptor into the archive at its descriptor path.
     */
    public void marshalDescriptor(Object obj, AbstractArchive archive) throws JAXBException, IOException, SAXException {
        OutputStream os = archive.addEntry(getDeploymentDescriptorPath());
        try {
            marshalDescriptor(obj, os);
        } finally {
            archive.closeEntry(os);
        }
    }

    /**
     * Writes an alternative descriptor (an application's alt-dd) into the jar as this
     * descriptor's entry, and returns the entry name.
     */
    public String setAltDD(InputStream altDD, JarOutputStream out) throws IOException {
        String entryName = getDeploymentDescriptorPath();
        out.putNextEntry(new ZipEntry(entryName));
        ArchiveHelper.copyWithoutClose(altDD, out);
        out.closeEntry();
        return entryName;
    }
}
