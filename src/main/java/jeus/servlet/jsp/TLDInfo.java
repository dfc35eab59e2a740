/*
 * Reads a tag library descriptor into plain lists and hands out JSP API objects built from them.
 * The constructor parses the stream with a DOM parser that does not validate and is not
 * namespace-aware, closes the stream, and then read walks the direct children of the root. Element
 * names are compared after any prefix is dropped. Most values accept both the newer element name
 * and the older JSP 1.1 one. Tags are kept as TagData and become TagInfo objects only in
 * getTagInfo, since each needs its owning TagLibraryInfo and a fresh TagExtraInfo.
 */
package jeus.servlet.jsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.jsp.tagext.FunctionInfo;
import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import jeus.servlet.engine.Context;
import jeus.servlet.jsp.compiler.TagFileInfoImpl;
import jeus.servlet.jsp.compiler.TagLibraryValidatorWrapper;

/**
 * The content of one tag library descriptor (TLD, JSP 1.1 to 2.0 forms), or the implicit tag
 * library of a directory of tag files. TagLibraryInfoImpl copies it for each page that uses the
 * library.
 */
public class TLDInfo {
    /**
     * Supplies the class loader for TagExtraInfo classes and is given to each TagFileInfoImpl.
     */
    private Context context;

    /**
     * Where the TLD was read from: a jar or file path, or null.
     */
    private String location;
    private boolean fromZipFile;

    private String tlibversion;
    /**
     * Kept when the TLD has no jsp-version element and no non-empty version attribute; the
     * tag-directory constructor sets "2.0" instead.
     */
    private String jspversion = "1.2";
    private String shortname;
    private String uri;
    private String info;
    private String displayName;
    private String smallIcon;
    private String largeIcon;

    private String validatorClass;
    /**
     * Null when there is no validator element. Keys are param-name texts, so a repeated name keeps
     * its last value.
     */
    private HashMap validatorParams;
    private TagLibraryValidatorWrapper validator;

    /**
     * The parsed tag elements.
     */
    private Vector tags = new Vector();
    /**
     * Filled from tag-file elements and by addTagFileInfo.
     */
    private Vector tagFiles = new Vector();
    private Vector functions = new Vector();

    /**
     * Parsed fields of one tag element, held until getTagInfo builds the TagInfo. bodyContent
     * stays JSP when the element is absent.
     */
    private static class TagData {
        String name;
        String tagClass;
        String teiClass;
        String bodyContent = TagInfo.BODY_CONTENT_JSP;
        String info;
        String displayName;
        String smallIcon;
        String largeIcon;
        boolean dynamicAttributes;
        TagAttributeInfo[] attributes;
        TagVariableInfo[] variables;
    }

    /**
     * The implicit tag library of the tag files in one directory under /WEB-INF/tags.
     */
    public TLDInfo(Context context, String tagDir) {
        this.context = context;
        this.location = tagDir;
        this.tlibversion = "1.0";
        this.jspversion = "2.0";
        // The short name is the last path segment. For example, "/WEB-INF/tags/util" gives "util",
        // and a trailing slash gives an empty name.
        int pos = tagDir.lastIndexOf('/');
        this.shortname = pos >= 0 ? tagDir.substring(pos + 1) : tagDir;
    }

    public TLDInfo(Context context, InputStream in, String location, boolean fromZipFile)
            throws JspEngineException {
        this(context, in, location, fromZipFile, null);
    }

    /**
     * @param fileName the web application path of the TLD or of the jar holding it; tag files of
     *            a TLD in a jar are read from that jar
     */
    public TLDInfo(Context context, InputStream in, String location, boolean fromZipFile, String fileName)
            throws JspEngineException {
        this.context = context;
        this.location = location;
        this.fromZipFile = fromZipFile;
        Element root;
        try {
            // Any parse failure becomes a JspEngineException naming the location, or fileName when
            // the location is null.
            root = parse(in);
        } catch (Exception e) {
            throw new JspEngineException("fail to parse the tag library descriptor "
                    + (location != null ? location : fileName) + " : " + e.getMessage(), e);
        } finally {
            // The stream is closed whether parsing succeeds or fails; an error from close is
            // ignored.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        // For example, "/WEB-INF/lib/a.jar" is passed on so tag files are read from that jar,
        // while "/WEB-INF/a.tld" gives null.
        String jarName = (fileName != null && fileName.endsWith(".jar")) ? fileName : null;
        read(root, jarName);
    }

    private static Element parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Every external entity, such as the DTD of a DOCTYPE, resolves to empty input, so nothing
        // is loaded from outside the stream.
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // The error and warning methods of DefaultHandler do nothing, so only fatal errors stop
        // the parse.
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(in).getDocumentElement();
    }

    /**
     * With namespace awareness off, getNodeName holds the qualified name; for example, "x:tag"
     * becomes "tag".
     */
    private static String name(Node n) {
        String s = n.getNodeName();
        int pos = s.indexOf(':');
        return pos >= 0 ? s.substring(pos + 1) : s;
    }

    private static String text(Element e) {
        // getTextContent includes the text of nested elements; the result is trimmed.
        return e.getTextContent() == null ? null : e.getTextContent().trim();
    }

    /**
     * The text of the first child element with one of the names, or null.
     */
    private static String child(Element e, String name1, String name2) {
        // Only direct children are searched, and the first match in document order wins. Callers
        // pass the same name twice when there is only one form.
        NodeList list = e.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element) {
                String nm = name(n);
                if (nm.equals(name1) || nm.equals(name2))
                    return text((Element) n);
            }
        }
        return null;
    }

    private static Element[] children(Element e, String name) {
        Vector v = new Vector();
        NodeList list = e.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element && name(n).equals(name))
                v.addElement(n);
        }
        Element[] result = new Element[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * "true" or "yes" in any case gives true; null, "false" and "1" give false.
     */
    private static boolean bool(String s) {
        return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"));
    }

    private void read(Element root, String jarName) throws JspEngineException {
        tlibversion = child(root, "tlib-version", "tlibversion");
        String v = child(root, "jsp-version", "jspversion");
        // A root version attribute of "2.0", for example, is used when no jsp-version element
        // exists. getAttribute returns "" when the attribute is absent, so the length check keeps
        // the default.
        if (v == null)
            v = root.getAttribute("version");
        if (v != null && v.length() > 0)
            jspversion = v;
        shortname = child(root, "short-name", "shortname");
        uri = child(root, "uri", "uri");
        info = child(root, "description", "info");
        displayName = child(root, "display-name", "display-name");
        smallIcon = child(root, "small-icon", "small-icon");
        largeIcon = child(root, "large-icon", "large-icon");
        Element[] icons = children(root, "icon");
        // Values from the first icon element replace the top-level ones; a size missing inside it
        // becomes null.
        if (icons.length > 0) {
            smallIcon = child(icons[0], "small-icon", "small-icon");
            largeIcon = child(icons[0], "large-icon", "large-icon");
        }

        Element[] validators = children(root, "validator");
        // Only the first validator element is read.
        if (validators.length > 0) {
            validatorClass = child(validators[0], "validator-class", "validator-class");
            validatorParams = new HashMap();
            Element[] params = children(validators[0], "init-param");
            for (int i = 0; i < params.length; i++)
                validatorParams.put(child(params[i], "param-name", "param-name"),
                        child(params[i], "param-value", "param-value"));
        }

        Element[] tagElements = children(root, "tag");
        for (int i = 0; i < tagElements.length; i++)
            tags.addElement(readTag(tagElements[i]));

        Element[] fileElements = children(root, "tag-file");
        for (int i = 0; i < fileElements.length; i++) {
            String name = child(fileElements[i], "name", "name");
            String path = child(fileElements[i], "path", "path");
            // The path is stored as written in the TLD.
            tagFiles.addElement(new TagFileInfoImpl(name, path, null, context, jarName));
        }

        Element[] fnElements = children(root, "function");
        for (int i = 0; i < fnElements.length; i++) {
            // A missing name, class or signature is passed as null.
            functions.addElement(new FunctionInfo(child(fnElements[i], "name", "name"),
                    child(fnElements[i], "function-class", "function-class"),
                    child(fnElements[i], "function-signature", "function-signature")));
        }
    }

    private TagData readTag(Element e) {
        TagData t = new TagData();
        t.name = child(e, "name", "name");
        t.tagClass = child(e, "tag-class", "tagclass");
        t.teiClass = child(e, "tei-class", "teiclass");
        String bc = child(e, "body-content", "bodycontent");
        if (bc != null)
            t.bodyContent = bc;
        t.info = child(e, "description", "info");
        t.displayName = child(e, "display-name", "display-name");
        t.smallIcon = child(e, "small-icon", "small-icon");
        t.largeIcon = child(e, "large-icon", "large-icon");
        t.dynamicAttributes = bool(child(e, "dynamic-attributes", "dynamic-attributes"));

        Element[] attrs = children(e, "attribute");
        t.attributes = new TagAttributeInfo[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            boolean fragment = bool(child(attrs[i], "fragment", "fragment"));
            String type = child(attrs[i], "type", "type");
            // Without a type, a fragment attribute is a JspFragment and any other attribute is a
            // String.
            if (type == null)
                type = fragment ? "javax.servlet.jsp.tagext.JspFragment" : "java.lang.String";
            t.attributes[i] = new TagAttributeInfo(child(attrs[i], "name", "name"),
                    bool(child(attrs[i], "required", "required")), type,
                    bool(child(attrs[i], "rtexprvalue", "rtexprvalue")), fragment);
        }

        Element[] vars = children(e, "variable");
        t.variables = new TagVariableInfo[vars.length];
        for (int i = 0; i < vars.length; i++) {
            String cls = child(vars[i], "variable-class", "variable-class");
            String declare = child(vars[i], "declare", "declare");
            String scope = child(vars[i], "scope", "scope");
            // The scope match is case-sensitive; an absent or unknown value stays NESTED.
            int s = VariableInfo.NESTED;
            if ("AT_BEGIN".equals(scope))
                s = VariableInfo.AT_BEGIN;
            else if ("AT_END".equals(scope))
                s = VariableInfo.AT_END;
            // declare is true when the element is absent, and also for "yes"; "false" gives false.
            // The class defaults to String.
            t.variables[i] = new TagVariableInfo(child(vars[i], "name-given", "name-given"),
                    child(vars[i], "name-from-attribute", "name-from-attribute"),
                    cls == null ? "java.lang.String" : cls, declare == null || bool(declare), s);
        }
        return t;
    }

    public void addTagFileInfo(TagFileInfoImpl tagFile) throws JspEngineException {
        tagFiles.addElement(tagFile);
    }

    /**
     * A TagInfo for every tag of the library, owned by tli. The TagExtraInfo classes are loaded
     * through the web application's class loader.
     */
    public TagInfo[] getTagInfo(TagLibraryInfo tli) throws JspEngineException {
        TagInfo[] result = new TagInfo[tags.size()];
        for (int i = 0; i < result.length; i++) {
            TagData t = (TagData) tags.elementAt(i);
            TagExtraInfo tei = null;
            if (t.teiClass != null) {
                try {
                    // Falls back to the thread's context class loader when the web application
                    // gives none.
                    ClassLoader loader = context.getContextLoader();
                    if (loader == null)
                        loader = Thread.currentThread().getContextClassLoader();
                    // Each call makes new TagExtraInfo instances. The first class that fails
                    // aborts the whole array.
                    tei = (TagExtraInfo) loader.loadClass(t.teiClass).newInstance();
                } catch (Exception e) {
                    throw new JspEngineException("fail to load TagExtraInfo class " + t.teiClass
                            + " of tag " + t.name, e);
                }
            }
            result[i] = new TagInfo(t.name, t.tagClass, t.bodyContent, t.info, tli, tei, t.attributes,
                    t.displayName, t.smallIcon, t.largeIcon, t.variables, t.dynamicAttributes);
        }
        return result;
    }

    public TagFileInfo[] getTagFileInfo(TagLibraryInfo tli) {
        // A new array on each call, holding the same stored objects.
        TagFileInfo[] result = new TagFileInfo[tagFiles.size()];
        tagFiles.copyInto(result);
        return result;
    }

    public FunctionInfo[] getFunctions() {
        FunctionInfo[] result = new FunctionInfo[functions.size()];
        functions.copyInto(result);
        return result;
    }

    /**
     * The validator of the library, created and initialised on first use; null when the TLD
     * names none.
     */
    public synchronized TagLibraryValidatorWrapper getTagLibraryValidator() throws JspEngineException {
        if (validatorClass == null)
            return null;
        // The wrapper is stored only after init returns, so a failing init leaves validator null
        // and the next call tries again. The lock ensures a single instance.
        if (validator == null) {
            TagLibraryValidatorWrapper w = new TagLibraryValidatorWrapper(validatorClass, validatorParams);
            w.init();
            validator = w;
        }
        return validator;
    }

    /**
     * Drops the parsed content.
     */
    public void clean() {
        // Scalar fields such as uri and validatorClass remain, so a later getTagLibraryValidator
        // builds a new validator.
        tags.clear();
        tagFiles.clear();
        functions.clear();
        validator = null;
    }

    public String getURI() {
        return uri;
    }

    /**
     * The uri element's value, which also names the library (its URN).
     */
    public String getURN() {
        // Returns the same value as getURI.
        return uri;
    }

    public boolean isFromZipFile() {
        return fromZipFile;
    }

    public String getRealLocation() {
        return location;
    }

    public String getTlibversion() {
        return tlibversion;
    }

    public String getJspversion() {
        return jspversion;
    }

    public String getShortname() {
        return shortname;
    }

    public String getInfo() {
        return info;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }
}
