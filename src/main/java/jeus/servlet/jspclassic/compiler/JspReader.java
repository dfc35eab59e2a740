package jeus.servlet.jspclassic.compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;

import jeus.servlet.jsp.JspEngineException;

/**
 * Reads the source of a JSP page character by character for the parsers of the classic engine.
 * Each file read (the page and every statically included file) gets a file id; a Mark records a
 * position as file id, cursor, line and column. When an included file is exhausted, reading
 * continues in the including file just after the include directive.
 */
public class JspReader {

    private ServletContext context;

    /**
     * Encoding used for files pushed without one of their own.
     */
    private String encoding;

    /**
     * Context-relative file names by file id; element 0 is the page itself.
     */
    private Vector sourceFiles = new Vector();

    /**
     * File contents by file id.
     */
    private Vector contents = new Vector();

    /**
     * The position to go back to when a file ends, by file id; null for the page itself.
     */
    private Vector returnMarks = new Vector();

    private Mark current;
    private char[] stream;

    /**
     * Depth of the file being read: 1 for the page, 2 inside a file it includes, and so on.
     */
    public int size;

    private boolean jspDocument;

    /**
     * A reader of no file yet; startsWith reads the page.
     */
    public JspReader(ServletContext context, String encoding) {
        this.context = context;
        this.encoding = encoding;
    }

    /**
     * Reads the page at the context-relative path file and finds whether it is a JSP document
     * (an XML declaration followed by jsp:root, which is then handed to the code generator).
     */
    public void startsWith(JspParser parser, String file, String encoding)
            throws FileNotFoundException, JspEngineException {
        if (encoding != null)
            this.encoding = encoding;
        byte[] data = readBytes(file);
        addFile(file, decode(data, this.encoding, file), null);
        jspDocument = new JspDocumentStartParser().accept(parser.codeGen, this, parser, null);
    }

    private void addFile(String name, char[] data, Mark returnMark) {
        sourceFiles.addElement(name);
        contents.addElement(data);
        returnMarks.addElement(returnMark);
        current = new Mark(this, sourceFiles.size() - 1);
        stream = data;
        size = depth(current.fileid);
    }

    private int depth(int fileid) {
        int d = 1;
        Mark m = (Mark) returnMarks.elementAt(fileid);
        while (m != null) {
            d++;
            m = (Mark) returnMarks.elementAt(m.fileid);
        }
        return d;
    }

    private byte[] readBytes(String file) throws FileNotFoundException {
        InputStream in = null;
        try {
            String realPath = context == null ? null : context.getRealPath(file);
            if (realPath != null && new File(realPath).isFile()) {
                in = new FileInputStream(realPath);
            } else if (context != null) {
                in = context.getResourceAsStream(file);
            }
            if (in == null)
                throw new FileNotFoundException(file);
            return readAll(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(file + " : " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /**
     * Decodes the bytes; a byte order mark is dropped, and a null encoding means ISO-8859-1.
     */
    private static char[] decode(byte[] data, String enc, String name) throws JspParseException {
        if (enc == null)
            enc = "ISO-8859-1";
        int off = 0;
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf
                && enc.replace("-", "").equalsIgnoreCase("UTF8"))
            off = 3;
        try {
            return new String(data, off, data.length - off, enc).toCharArray();
        } catch (UnsupportedEncodingException e) {
            throw new JspParseException(name + " : unsupported encoding " + enc);
        }
    }

    String getFile(int fileid) {
        return (String) sourceFiles.elementAt(fileid);
    }

    /**
     * The page and every file it includes statically, element 0 being the page.
     */
    public Vector getSourceFiles() {
        return sourceFiles;
    }

    public boolean isJspDocument() {
        return jspDocument;
    }

    /**
     * Includes a file at the current position (the include directive). A name not starting with
     * '/' is resolved against the directory of the file being read; a null encoding is the
     * page's.
     */
    public void pushFile(String file, String enc)
            throws FileNotFoundException, JspParseException {
        String uri = file;
        if (!file.startsWith("/")) {
            String parent = getFile(current.fileid);
            uri = parent.substring(0, parent.lastIndexOf('/') + 1) + file;
        }
        uri = normalize(uri);
        if (enc == null)
            enc = encoding;
        char[] data = decode(readBytes(uri), enc, uri);
        addFile(uri, data, new Mark(current));
    }

    /**
     * Resolves "." and ".." segments, "/a/b/../c.jsp" gives "/a/c.jsp".
     */
    private static String normalize(String uri) {
        Vector parts = new Vector();
        StringTokenizer st = new StringTokenizer(uri, "/");
        while (st.hasMoreTokens()) {
            String p = st.nextToken();
            if (p.equals("."))
                continue;
            if (p.equals("..")) {
                if (parts.size() > 0)
                    parts.removeElementAt(parts.size() - 1);
                continue;
            }
            parts.addElement(p);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.size(); i++)
            sb.append('/').append(parts.elementAt(i));
        return sb.length() == 0 ? "/" : sb.toString();
    }

    private boolean popFile() {
        Mark ret = (Mark) returnMarks.elementAt(current.fileid);
        if (ret == null)
            return false;
        setCurrent(ret);
        return true;
    }

    private void setCurrent(Mark m) {
        current = new Mark(m);
        stream = (char[]) contents.elementAt(m.fileid);
        size = depth(m.fileid);
    }

    public boolean hasMoreInput() {
        while (current.cursor >= stream.length) {
            if (!popFile())
                return false;
        }
        return true;
    }

    public int nextChar() {
        if (!hasMoreInput())
            return -1;
        int ch = stream[current.cursor++];
        if (ch == '\n') {
            current.line++;
            current.col = 0;
        } else {
            current.col++;
        }
        return ch;
    }

    public int peekChar() {
        if (!hasMoreInput())
            return -1;
        return stream[current.cursor];
    }

    public Mark mark() {
        return new Mark(current);
    }

    public void reset(Mark mark) {
        setCurrent(mark);
    }

    public void advance(int n) {
        while (--n >= 0)
            nextChar();
    }

    public boolean matches(String string) {
        return matches(string, false);
    }

    public boolean matchesIgnoreCase(String string) {
        return matches(string, true);
    }

    private boolean matches(String string, boolean ignoreCase) {
        hasMoreInput();
        int len = string.length();
        if (current.cursor + len <= stream.length) {
            for (int i = 0; i < len; i++) {
                char c = stream[current.cursor + i];
                char s = string.charAt(i);
                if (c != s && !(ignoreCase && Character.toLowerCase(c) == Character.toLowerCase(s)))
                    return false;
            }
            return true;
        }
        // The string may run on past an included file's end.
        Mark mark = mark();
        try {
            for (int i = 0; i < len; i++) {
                int ch = nextChar();
                char s = string.charAt(i);
                if (ch < 0)
                    return false;
                if (ch != s && !(ignoreCase && Character.toLowerCase((char) ch) == Character.toLowerCase(s)))
                    return false;
            }
            return true;
        } finally {
            reset(mark);
        }
    }

    /**
     * Skips white space (every character up to ' ') and returns how many were skipped.
     */
    public int skipSpaces() {
        int i = 0;
        int ch;
        while ((ch = peekChar()) >= 0 && ch <= ' ') {
            nextChar();
            i++;
        }
        return i;
    }

    public boolean isSpace() {
        int ch = peekChar();
        return ch >= 0 && ch <= ' ';
    }

    /**
     * Skips up to and past limit and returns the mark where limit starts, or null when the input
     * ends first.
     */
    public Mark skipUntil(String limit) {
        int limlen = limit.length();
        char first = limit.charAt(0);
        while (hasMoreInput()) {
            Mark ret = null;
            if (stream[current.cursor] == first)
                ret = mark();
            nextChar();
            if (ret != null) {
                if (limlen == 1)
                    return ret;
                Mark restart = mark();
                boolean ok = true;
                for (int i = 1; i < limlen; i++) {
                    if (peekChar() == limit.charAt(i)) {
                        nextChar();
                    } else {
                        ok = false;
                        break;
                    }
                }
                if (ok)
                    return ret;
                reset(restart);
            }
        }
        return null;
    }

    /**
     * The characters from start up to stop.
     */
    public char[] getChars(Mark start, Mark stop) {
        if (start.fileid == stop.fileid && stop.cursor >= start.cursor) {
            char[] data = (char[]) contents.elementAt(start.fileid);
            int end = Math.min(stop.cursor, data.length);
            char[] result = new char[Math.max(end - start.cursor, 0)];
            System.arraycopy(data, start.cursor, result, 0, result.length);
            return result;
        }
        // The range crosses a file boundary: read it through.
        Mark saved = mark();
        StringBuffer sb = new StringBuffer();
        reset(start);
        while (!(current.fileid == stop.fileid && current.cursor >= stop.cursor)) {
            int ch = nextChar();
            if (ch < 0)
                break;
            sb.append((char) ch);
        }
        reset(saved);
        char[] result = new char[sb.length()];
        sb.getChars(0, result.length, result, 0);
        return result;
    }

    /**
     * Reads a tag name after '<': everything up to white space, '>' or '/'.
     */
    public String parseTagName() {
        StringBuffer sb = new StringBuffer();
        int ch;
        while ((ch = peekChar()) > ' ' && ch != '>' && ch != '/')
            sb.append((char) nextChar());
        return sb.toString();
    }

    /**
     * Reads name="value" pairs up to the end of the tag ('>', "/>" or "%>"), which is not
     * consumed. Backslash escapes of quotes and backslashes are resolved in the values.
     */
    public Hashtable parseTagAttributes() throws JspParseException {
        return parseTagAttributes(true);
    }

    /**
     * As parseTagAttributes(); with unescape false the values keep their backslashes.
     */
    public Hashtable parseTagAttributes(boolean unescape) throws JspParseException {
        Hashtable values = new Hashtable(11);
        parseAttributes(values, false, unescape);
        return values;
    }

    /**
     * The attributes of a directive: each name maps to a Vector of its values, in order, as an
     * attribute such as import may be given more than once.
     */
    public Hashtable parseTagAttributes2() throws JspParseException {
        Hashtable values = new Hashtable(11);
        parseAttributes(values, true, true);
        return values;
    }

    /**
     * The attributes of jsp:useBean.
     */
    public Hashtable parseTagAttributesBean() throws JspParseException {
        return parseTagAttributes(true);
    }

    private void parseAttributes(Hashtable into, boolean multi, boolean unescape) throws JspParseException {
        while (true) {
            skipSpaces();
            int ch = peekChar();
            if (ch < 0)
                throw new JspParseException(mark(), "unterminated tag : attributes are not closed");
            if (ch == '>' || matches("/>") || matches("%>") || matches("?>") || matches("-->"))
                return;
            Mark start = mark();
            String name = parseToken(false, unescape);
            if (name.length() == 0)
                throw new JspParseException(start, "bad attribute syntax");
            skipSpaces();
            if (peekChar() != '=')
                throw new JspParseException(mark(), "attribute " + name + " has no value");
            nextChar();
            skipSpaces();
            String value = parseToken(true, unescape);
            if (multi) {
                Vector v = (Vector) into.get(name);
                if (v == null) {
                    v = new Vector();
                    into.put(name, v);
                }
                v.addElement(value);
            } else {
                into.put(name, value);
            }
        }
    }

    /**
     * Reads an attribute name (quoted false) or a quoted attribute value. A request-time
     * expression "<%= ... %>" inside a value is read whole, so it may hold the quote character.
     */
    public String parseToken(boolean quoted, boolean unescape) throws JspParseException {
        StringBuffer buffer = new StringBuffer();
        skipSpaces();
        int ch = peekChar();
        if (quoted) {
            if (ch != '"' && ch != '\'')
                throw new JspParseException(mark(), "attribute value must be quoted");
            Mark start = mark();
            char endQuote = (char) nextChar();
            while (true) {
                if (matches("<%=")) {
                    Mark exprStart = mark();
                    Mark exprEnd = skipUntil("%>");
                    if (exprEnd == null)
                        throw new JspParseException(start, "unterminated expression in attribute value");
                    buffer.append(getChars(exprStart, exprEnd)).append("%>");
                    continue;
                }
                ch = nextChar();
                if (ch < 0)
                    throw new JspParseException(start, "unterminated quoted attribute value");
                if (ch == endQuote)
                    break;
                if (ch == '\\' && unescape) {
                    int next = peekChar();
                    if (next == '"' || next == '\'' || next == '\\')
                        ch = nextChar();
                }
                buffer.append((char) ch);
            }
            String value = buffer.toString();
            return jspDocument ? decodeEntities(value) : value;
        }
        while (peekChar() >= 0 && !isDelimiter())
            buffer.append((char) nextChar());
        return buffer.toString();
    }

    private boolean isDelimiter() {
        if (isSpace())
            return true;
        int ch = peekChar();
        if (ch == '=' || ch == '>' || ch == '"' || ch == '\'' || ch == '/')
            return true;
        return matches("-->") || matches("%>") || matches("?>");
    }

    private static String decodeEntities(String s) {
        if (s.indexOf('&') < 0)
            return s;
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Reads the name and value of a jsp:param tag ("<jsp:param name=... value=... ", the end not
     * consumed) into params: each name maps to the array of its values, in order.
     */
    public void parsePluginParamTag(Hashtable params) throws JspParseException {
        Mark start = mark();
        advance("<jsp:param".length());
        Hashtable attrs = parseTagAttributes();
        String name = (String) attrs.get("name");
        String value = (String) attrs.get("value");
        if (name == null || value == null)
            throw new JspParseException(start, "jsp:param needs a name and a value");
        String[] old = (String[]) params.get(name);
        String[] values;
        if (old == null) {
            values = new String[] { value };
        } else {
            values = new String[old.length + 1];
            System.arraycopy(old, 0, values, 0, old.length);
            values[old.length] = value;
        }
        params.put(name, values);
    }
}
