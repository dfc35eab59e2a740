/*
 * Describes ra.xml and, when reading it, rewrites a connector descriptor whose root tag has no
 * attributes into the layout of the connector 1.6 schema. getSchemaBasedStream peeks at the first
 * block of bytes. If the bare tag is there, it parses the document into an XMLTree, drops
 * spec-version, renames version to resourceadapter-version and adds the namespace and version
 * attributes. It then uses getSubtree and moveElements to regroup children under new
 * outbound-resourceadapter and connection-definition elements. Otherwise the bytes are pushed back
 * and the stream is returned as it was.
 */
package jeus.deploy.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarFile;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;

public class ConnectorDeploymentDescriptorFile extends DeploymentDescriptorFile {
    public static final String xsdFileName = "connector_1_6.xsd";

    @Override
    protected String getSchemaFileName() {
        return xsdFileName;
    }

    public ConnectorDeploymentDescriptorFile() {
        super("jeus.xml.binding.j2ee",
                JarFile.MANIFEST_NAME.substring(0, JarFile.MANIFEST_NAME.indexOf('/')), "ra.xml");
    }

    @Override
    public InputStream getSchemaBasedStream(InputStream isInitial) throws IOException {
        InputStream isTemp = getUnicodeInputStream(isInitial);

        // The pushback capacity equals the buffer size, so every byte taken by the single peek
        // below can be unread.
        PushbackInputStream is = new PushbackInputStream(isTemp, 4096);
        byte[] buffer = new byte[4096];

        // Only one read is made, so the check sees at most 4096 bytes and perhaps fewer; on an
        // empty stream read returns -1 and the String constructor throws.
        int num = is.read(buffer);
        String content = new String(buffer, 0, num);

        // Matches only the exact attribute-free tag; a root that already carries attributes takes
        // the pass-through branch.
        int index = content.indexOf("<connector>");

        if (index >= 0) {
            // Restores the peeked bytes so the parser reads the document from its start.
            is.unread(buffer, 0, num);
            XMLUtil util = new XMLUtil();
            XMLTree tree;
            try {
                tree = util.process(is, false, 2382);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.getMessage());
            }

            // remove spec-version
            XMLTree spec = tree.getFirstElement("spec-version");
            tree.removeElement(spec);

            // move version
            XMLTree version = tree.getFirstElement("version");
            if (version != null) {
                tree.removeElement(version);
                XMLTree subTree = new XMLTree("resourceadapter-version", "");
                subTree.setValue(version.getValue());
                Vector v = tree.getElements();
                // Places resourceadapter-version just before resourceadapter; when that child is
                // missing, indexOf gives -1 and the element is appended at the end.
                int idx = v.indexOf(tree.getFirstElement("resourceadapter"));
                if (idx < 0) idx = v.size();
                v.add(idx, subTree);
            }

            // add properties
            tree.addAttribute("xmlns", "http://java.sun.com/xml/ns/javaee");
            tree.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            tree.addAttribute("xsi:schemaLocation", "http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/connector_1_6.xsd");
            tree.addAttribute("version", "1.6");

            // Names of elements moved into connection-definition; etcs lists those moved into
            // outbound-resourceadapter itself.
            ArrayList conDefs = new ArrayList();
            conDefs.add("managedconnectionfactory-class");
            conDefs.add("connectionfactory-interface");
            conDefs.add("connectionfactory-impl-class");
            conDefs.add("connection-interface");
            conDefs.add("connection-impl-class");
            conDefs.add("config-property");

            ArrayList etcs = new ArrayList();
            etcs.add("authentication-mechanism");
            etcs.add("transaction-support");
            etcs.add("reauthentication-support");

            // Each element yielded gets a new outbound-resourceadapter with a
            // connection-definition inside it, and then the matching children are moved into them.
            Enumeration raElements = tree.getElement("resourceadapter").elements();
            while (raElements.hasMoreElements()) {
                XMLTree ra = (XMLTree) raElements.nextElement();
                XMLTree outBound = getSubtree(ra, "outbound-resourceadapter", "");
                XMLTree conDef = getSubtree(outBound, "connection-definition", "");
                // conDef is already inside outBound, so the elements moved here land after
                // connection-definition.
                moveElements(ra, outBound, etcs);
                moveElements(ra, conDef, conDefs);
            }

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try {
                // generate and then write serialise the edited tree; a failure in either becomes
                // an IOException that keeps only the cause's message.
                util.generate(tree);
                util.write(bao);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.getMessage());
            }
            // The source stream is closed here because the caller receives an in-memory copy of
            // the rewritten document instead.
            is.close();
            return new ByteArrayInputStream(bao.toByteArray());
        } else {
            // Pass-through path: the caller reads the untouched bytes from the first one on.
            is.unread(buffer, 0, num);
            return is;
        }
    }

    /**
     * Moves every direct child of from whose name is in keys to the end of to, keeping their
     * order; removal from from waits until the scan is done.
     */
    private void moveElements(XMLTree from, XMLTree to, ArrayList keys) {
        ArrayList list = new ArrayList();
        Iterator it = from.getElements().iterator();
        while (it.hasNext()) {
            XMLTree temp = (XMLTree) it.next();
            if (keys.contains(temp.getName())) {
                to.addElement(temp);
                list.add(temp);            // protect concurrent modification exception
            }
        }
        int size = list.size();
        for (int i = 0; i < size; i++)
            from.removeElement((XMLTree) list.get(i));
        list = null;
    }

    /**
     * Always creates and appends a new child and never looks up an existing one, so each call adds
     * another element with that name.
     */
    private XMLTree getSubtree(XMLTree xmlTree, String name, String value) {
        XMLTree subTree = new XMLTree(name, value);
        xmlTree.addElement(subTree);
        return subTree;
    }

}
