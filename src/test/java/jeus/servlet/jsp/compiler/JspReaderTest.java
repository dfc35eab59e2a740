/*
 * Exercises the JSP source reader on small pages: attribute parsing for actions and directives,
 * skipping to a closing delimiter, and reading an included file in place. Each test builds a
 * reader on an in-memory ISO-8859-1 page, or on files written under a temporary document root. It
 * moves the reader past the tag name with advance, calls a parse or skip method, and then checks
 * both the result and where the reader now stands. The include test relies on the call order
 * nextChar, skipUntil, pushFile, so the included text is read before the rest of the including
 * page.
 */
package jeus.servlet.jsp.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JspReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a reader with no servlet context over a fixed page name. The page is encoded as
     * ISO-8859-1, the same encoding passed to the reader, so each char of the source is one byte.
     */
    private static JspReader reader(String source) throws Exception {
        return new JspReader(null, "/page.jsp", new ByteArrayInputStream(source.getBytes("ISO-8859-1")),
                "ISO-8859-1", true);
    }

    /** A web application whose document root is the given directory. */
    private static ServletContext context(final File docBase) {
        // Only getRealPath is answered, by resolving the requested path under docBase; every other
        // ServletContext call returns null.
        return (ServletContext) Proxy.newProxyInstance(JspReaderTest.class.getClassLoader(),
                new Class[] { ServletContext.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getRealPath"))
                            return new File(docBase, (String) args[0]).getPath();
                        return null;
                    }
                });
    }

    @Test
    public void actionAttributesKeepRequestTimeExpressionsWithQuotes() throws Exception {
        // The page value holds double quotes inside its request-time expression, so parsing must
        // keep the whole expression rather than end at the first inner quote; flush is quoted with
        // single quotes.
        JspReader r = reader("<jsp:include page=\"<%= \"a\" + b %>\" flush='true' />rest");
        r.advance("<jsp:include".length());
        Hashtable attrs = r.parseTagAttributes();
        assertEquals("<%= \"a\" + b %>", attrs.get("page"));
        assertEquals("true", attrs.get("flush"));
        // After the attributes the reader stands before the tag's closing "/>", possibly after
        // whitespace.
        r.skipSpaces();
        assertTrue(r.matches("/>"));
    }

    @Test
    public void directiveAttributesCollectRepeatedValues() throws Exception {
        JspReader r = reader("<%@ page import=\"java.util.*\" import=\"java.io.*\" %>");
        r.advance("<%@ page".length());
        // The directive variant collects a repeated attribute name into a Vector holding its
        // values in source order.
        Hashtable attrs = r.parseTagAttributes2();
        Vector imports = (Vector) attrs.get("import");
        assertEquals(2, imports.size());
        assertEquals("java.util.*", imports.elementAt(0));
        assertEquals("java.io.*", imports.elementAt(1));
    }

    @Test(expected = JspParseException.class)
    public void unquotedAttributeValueIsRejected() throws Exception {
        // The value x.jsp has no quotes, so parsing the attributes must throw JspParseException.
        JspReader r = reader("<jsp:forward page=x.jsp/>");
        r.advance("<jsp:forward".length());
        r.parseTagAttributes();
    }

    @Test
    public void skipUntilMarksTheStartOfTheLimit() throws Exception {
        // The "-%>" inside the comment only looks like the limit. advance(4) steps over "<%--",
        // skipUntil returns a mark at the start of "--%>" and leaves the reader just after it, and
        // a second search with no limit left returns null.
        JspReader r = reader("<%-- a -%> b --%>after");
        r.advance(4);
        Mark start = r.mark();
        Mark stop = r.skipUntil("--%>");
        assertEquals(" a -%> b ", new String(r.getChars(start, stop)));
        assertTrue(r.matches("after"));
        assertNull(r.skipUntil("--%>"));
    }

    @Test
    public void includedFileIsReadInPlaceAndListedAsSource() throws Exception {
        File docBase = folder.newFolder("app");
        new File(docBase, "inc").mkdir();
        // The main page is A, then an include directive, then C, so reading it with the include
        // pushed should give A, B, C in that order.
        write(new File(docBase, "main.jsp"), "A<%@ include file=\"inc/part.jsp\" %>C");
        write(new File(docBase, "inc/part.jsp"), "B");

        // This constructor finds main.jsp through the context's getRealPath, which resolves it
        // under docBase.
        JspReader r = new JspReader(context(docBase), "/main.jsp", "ISO-8859-1");
        assertEquals('A', r.nextChar());
        // Moves the reader past the "%>" that ends the include directive, so only "C" of the main
        // page is left.
        r.skipUntil("%>");
        r.pushFile("inc/part.jsp", true, null);
        // Two files are open on the reader's stack while the included one is read. After its end
        // the reader drops back to one and goes on with "C" of the main page.
        assertEquals(2, r.size);
        StringBuffer rest = new StringBuffer();
        int ch;
        while ((ch = r.nextChar()) >= 0)
            rest.append((char) ch);
        assertEquals("BC", rest.toString());
        assertEquals(1, r.size);
        assertEquals("/inc/part.jsp", r.getSourceFiles().elementAt(1));
    }

    /**
     * Writes ISO-8859-1 bytes, matching the encoding the reader is given.
     */
    private static void write(File f, String s) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(s.getBytes("ISO-8859-1"));
        out.close();
    }
}
