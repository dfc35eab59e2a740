/*
 * Static helpers for strings. They split underscore-joined system names into node,
 * engine-container and engine-type parts, and split, trim and compare file paths. Others join and
 * compare string arrays, wrap java.util.regex, and write and read length-prefixed strings on data
 * streams. The rest pick the encoding out of an XML declaration and convert between Java type
 * names and Class objects. The methods share no state other than the constant line separator, so
 * they can be called in any order.
 */
package jeus.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Defines constants and contains useful methods to handle strings.
 */
public class StringUtil {
    /**
     * Read once when the class loads; writeStringBuffer ends each line with it.
     */
    public final static String lineSeparator = System.getProperty("line.separator");

    /**
     * The node part runs up to the last underscore, so "n1_default" gives "n1" and "a_b_c" gives
     * "a_b"; a name with no underscore is rejected with the checked exception.
     */
    public static String getNodeNameFromContainerName(String v) throws IllegalJeusSystemNameException {
        if (v.indexOf('_') == -1) {
            throw new IllegalJeusSystemNameException(v + " is not container name");
        }

        return v.substring(0, v.lastIndexOf('_'));
    }

    /**
     * Takes the part after the last underscore ("n1_engine1" gives "engine1"); with no underscore
     * lastIndexOf is -1, so substring(0) returns the whole name.
     */
    public static String getEngineContainerNameFromContainerName(String v) {
        return v.substring(v.lastIndexOf('_') + 1);
    }

    public static String getStringFromInputStream(InputStream is) throws IOException {
        // Reads 50 KB chunks until end of stream, then decodes all bytes with the platform default
        // charset. The stream is not closed here.
        ByteArrayOutputStream strBuffer = new ByteArrayOutputStream();
        int len = 0;
        String msg = null;
        byte[] buffer = new byte[50 * 1024];

        while ((len = is.read(buffer)) != -1) {
            strBuffer.write(buffer, 0, len);
        }

        return strBuffer.toString();
    }

    /**
     * Case-sensitive suffix test: "n1_default" is true, "n1_Default" is false.
     */
    public static boolean isDefaultContainerName(String containerName) {
        return containerName.endsWith("_default");
    }

    /**
     * Drops the last two underscore-separated parts: "n1_ejb_engine1" becomes "n1_ejb", then "n1".
     * With fewer than two underscores substring(0, -1) throws StringIndexOutOfBoundsException
     * rather than the declared exception.
     */
    public static String getNodeNameFromEngineName(String engineName) throws IllegalJeusSystemNameException {
        String temp = engineName.substring(0, engineName.lastIndexOf('_'));
        return temp.substring(0, temp.lastIndexOf('_'));
    }

    /**
     * Splits at the last platform separator only; with '/' as separator "a/b/c.txt" gives {"a/b",
     * "c.txt"}, a name without one gives {".", name}, and a trailing separator gives an empty file
     * part.
     */
    public static String[] separatePath(String path) {
        String[] temp = new String[2];

        int sepLoc = path.lastIndexOf(File.separator);
        if (sepLoc < 0) {
            temp[0] = ".";
            temp[1] = path;
        } else {
            temp[0] = path.substring(0, sepLoc);
            temp[1] = path.substring(sepLoc + 1);
        }
        return temp;
    }

    public static String[] separateDirAndFile(String path) {
        String[] temp = new String[2];

        // Resolving against the working directory first makes the directory part absolute, so a
        // relative "c.txt" run in "/work" gives {"/work", "c.txt"}.
        File file = new File(path);
        String absolutePath = file.getAbsolutePath();

        int sepLoc = absolutePath.lastIndexOf(File.separator);
        if (sepLoc != -1) {
            temp[0] = absolutePath.substring(0, sepLoc);
            temp[1] = absolutePath.substring(sepLoc + 1);
        } else {
            File parentDir = new File(".");
            temp[0] = parentDir.getAbsolutePath();
            temp[1] = path;
        }

        return temp;
    }

    /**
     * Falls back to '/' only when the platform separator is absent, then drops everything from the
     * last dot: "/a/b/app.ear" gives "app" and "x.tar.gz" gives "x.tar".
     */
    public static String getFileName(String src) {
        String file = src;
        int lastSep = src.lastIndexOf(File.separator);

        if (lastSep < 0)
            lastSep = src.lastIndexOf("/");

        if (lastSep >= 0)
            file = file.substring(lastSep + 1);

        int lastEndPoint = file.lastIndexOf(".");
        if (lastEndPoint >= 0) {
            file = file.substring(0, lastEndPoint);
        }
        return file;
    }

    /**
     * Same separator search as getFileName but keeps the extension: "/a/b/app.ear" gives
     * "app.ear".
     */
    public static String getFileNameAndExtension(String src) {
        String file = src;
        int lastSep = src.lastIndexOf(File.separator);

        if (lastSep < 0)
            lastSep = src.lastIndexOf("/");

        if (lastSep >= 0)
            file = file.substring(lastSep + 1);

        return file;
    }

    /**
     * usually container name is the same with node, but its special case is _default 
     * (something statupjsh.xml file is set automatically therefor node name and JMX unique value is the same) <br>
     * so, if not _default, containerName become JMXUniqueValue, but _default treats node name
     *
     */
    public static String getJMXManagerValue(String containerName) throws IllegalJeusSystemNameException {
        // "n1_default" yields "n1"; any other container name, such as "n1_c1", is returned
        // unchanged.
        if (isDefaultContainerName(containerName))
            return StringUtil.getNodeNameFromContainerName(containerName);
        else
            return containerName;
    }

    public static String getFileNamePart(String fullFileName, String _posfix) {
        // Cuts at the last occurrence of the suffix wherever it sits, not only at the end:
        // "app.jar.bak" with ".jar" gives "app"; when the suffix is absent the name is returned as
        // is.
        int _index = fullFileName.lastIndexOf(_posfix);
        if (_index >= 0) {
            return fullFileName.substring(0, _index);
        } else {
            return fullFileName;
        }
    }

    public static String getPath(String src) {
        // "/a/b/c.txt" gives "/a/b" and "/c.txt" gives ""; a string with no separator comes back
        // unchanged, not as ".".
        int lastSep = src.lastIndexOf(File.separator);

        if (lastSep < 0) {
            lastSep = src.lastIndexOf("/");
        }

        if (lastSep >= 0)
            src = src.substring(0, lastSep);

        return src;
    }

    public static String[] mergeStringArray(String[][] strings) {
        // Flattens the arrays in order into one array, giving the same result as
        // concatStringArrays(String[][]) but through a list; a null inner array throws
        // NullPointerException.
        final ArrayList mergedList = new ArrayList();
        for (int i = 0; i < strings.length; i++) {
            final String[] string = strings[i];
            for (int j = 0; j < string.length; j++) {
                final String str = string[j];
                mergedList.add(str);
            }
        }
        final String[] mergedString = (String[]) mergedList.toArray(
            new String[mergedList.size()]);
        return mergedString;
    }

    // methods using java.util.regex.Pattern
    public static boolean matches(String target, String regex) {
        // Pattern.matches needs the whole target to match, so "abc" against "b" is false; the
        // regex is compiled again on every call.
        return (java.util.regex.Pattern.matches(regex, new jeus.util.regex.StringCharSequence(target)));
    }

    public static String replaceFirst(String target, String regex, String replacement) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(new jeus.util.regex.StringCharSequence(
                target));
        // The replacement follows Matcher rules, so "$1" refers to a group and a literal '$' or
        // '\' must be escaped.
        return matcher.replaceFirst(replacement);
    }

    public static String replaceAll(String target, String regex, String replacement) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(new jeus.util.regex.StringCharSequence(
                target));
        return matcher.replaceAll(replacement);
    }

    public static String[] split(String target, String regex, int limit) {
        // Pattern.split limit rules apply: 0 drops trailing empty strings, a negative limit keeps
        // them, and a positive one caps the array length.
        return java.util.regex.Pattern.compile(regex).split(
                new jeus.util.regex.StringCharSequence(target),
                limit);
    }

    public static String[] split(String target, String regex) {
        // With limit 0, split("a,b,,", ",") gives {"a", "b"}.
        return split(target, regex, 0);
    }

    public static boolean isSameFilePath(String memberFile, String runtimeDDPath) {
        String aFile = memberFile;
        String bFile = runtimeDDPath;

        // Only where the separator is a backslash are both paths rewritten to '/', so "C:\a\b"
        // equals "C:/a/b"; case, "." and ".." are compared literally.
        if (File.separatorChar == '\\') {
            aFile = aFile.replace(File.separatorChar, '/');
            bFile = bFile.replace(File.separatorChar, '/');
        }
        return (aFile.equals(bFile));
    }

    public static String removePrefix(String region, String prefix) {
        // Strips up to and including the first occurrence anywhere in the string, not only at the
        // start: removePrefix("x.a.b", "a.") gives "b".
        int i = region.indexOf(prefix);
        if (i >= 0) {
            return region.substring(i + prefix.length());
        }
        return region;
    }

    public static boolean isMemberOf(String aStr, String[] aArray, int length) {
        // Only the first length entries are checked, and a length past the array end throws
        // ArrayIndexOutOfBoundsException; null entries never match because equals(null) is false.
        for (int i = 0; i < length; i++) {
            if (aStr.equals(aArray[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMemberOf(String aStr, String[] aArray) {
        return (isMemberOf(aStr, aArray, aArray.length));
    }

    public static String cutPackagePart(String s) {
        // "a.b.C" gives "C"; removePackageName and getClassName return the same result by adding
        // one to lastIndexOf.
        int i = s.lastIndexOf('.');
        if (i == -1) {
            return s;
        }
        return s.substring(i + 1);
    }

    public static String getTypeDeclaration(Class cValue) {
        String array = new String("");
        Class cTemp = cValue;
        // Each array level adds "[]" and steps to its component type, so String[][].class gives
        // "java.lang.String[][]". The '$' of nested classes becomes '.', so a.B$C is written
        // "a.B.C". For primitives and top-level classes, getClassFromString reads the text back.
        for (; // convert into string expression, String.class.getName()은 array로 부터 분리된다.
        cTemp.isArray(); cTemp = cTemp.getComponentType()) {
            array += "[]";
        }
        return new String(cTemp.getName().replace('$', '.') + array);
    }

    public static String getUpperLeadString(String target) {
        // Only the first char changes: "fooBar" gives "FooBar"; an empty string is returned as is.
        if (target.length() > 0) {
            char[] temp = target.toCharArray();
            temp[0] = Character.toUpperCase(temp[0]);
            return new String(temp);
        }
        return target;
    }

    public static String getLowerLeadString(String target) {
        // "FooBar" gives "fooBar"; an empty string is returned as is.
        if (target.length() > 0) {
            char[] temp = target.toCharArray();
            temp[0] = Character.toLowerCase(temp[0]);
            return new String(temp);
        }
        return target;
    }

    /**
     * Retrieve String from the array between init_i and last_i.
     *
     * @param args   String array
     * @param init_i Start index
     * @param last_i Last index
     * @return String between init_i and last_i
     */
    public static String getLastString(String[] args, int init_i, int last_i) {
        StringBuffer buf = new StringBuffer();

        if (args == null || init_i < 0 || // invalid lower bound
            (last_i != -1 && init_i > last_i) || // invalid upper bound; lower bound > upper bound
            (args.length - 1) < init_i) // lower bound > length
        {
            throw new IllegalArgumentException();
        }

        // With {"a", "b", "c"}, init_i 1 and last_i -1, the loop joins indexes 1..2 into "b c". A
        // last_i past the array end is not checked above and throws ArrayIndexOutOfBoundsException
        // in the loop.
        if (last_i == -1) // -1 as ending index means until the last element
            last_i = args.length - 1;

        for (int i = init_i; i <= last_i; i++) {
            buf.append(args[i]);
            if (i < last_i)
                buf.append(" ");
        }

        return buf.toString();

    }

    public static boolean isAbsolutePath(String ejbDDPath) {
        // File.isAbsolute uses platform rules: "/x" is absolute on Unix, while Windows needs a
        // drive letter or UNC prefix.
        File f = new File(ejbDDPath);
        return (f.isAbsolute());
    }

    /**
     * remove package (ex : jeus.server ---> server, xx---> xx)
     */
    public static String removePackageName(String s) {
        return s.substring(s.lastIndexOf(".") + 1);
    }

    public static String getClassName(String ejbBeanClassName) {
        int index = ejbBeanClassName.lastIndexOf('.');

        return ejbBeanClassName.substring(index + 1);
    }

    public static String getFileNameFromClassName(String className) {
        // "a.b.C" becomes "a/b/C" on Unix; no ".class" or ".java" extension is added.
        return className.replace('.', File.separatorChar);
    }

    public static String getJMXManagerValueFromEngineName(String engineName) {
        // Same arithmetic as getNodeNameFromEngineName ("n1_ejb_engine1" gives "n1") without
        // declaring the checked exception.
        String temp = engineName.substring(0, engineName.lastIndexOf('_'));

        return temp.substring(0, temp.lastIndexOf('_'));
    }

    public static String[] concatStringArrays(String[] commonArgs, String[] sourceFileNames) {
        // The result holds commonArgs first, then sourceFileNames, in their original order.
        final String[] result = new String[commonArgs.length + sourceFileNames.length];
        System.arraycopy(commonArgs, 0, result, 0, commonArgs.length);
        System.arraycopy(sourceFileNames, 0, result, commonArgs.length, sourceFileNames.length);
        return result;
    }

    public static String[] concatStringArrays(String[] commonArgs, String sourceFileNames) {
        // Wraps the single name in a one-element array so the array overload appends it last.
        final String[] realSourceNames = new String[1];
        realSourceNames[0] = sourceFileNames;
        return concatStringArrays(commonArgs, realSourceNames);
    }

    /**
     * Divide the class name (aClass) into package name and class name.
     * If aClass is not specified with package name, package name is set to ""
     *
     * @return String array with package name and class name. Package name and class name
     * can be retrieved from String[0] and String[1] respectively.
     *
     */
    public static String[] getPackageAndClassName(String aClass) {
        final int packageIndex = aClass.lastIndexOf(".");
        if (packageIndex < 0) {
            return new String[] { "", aClass };
        }
        final String className = aClass.substring(packageIndex + 1);
        final String packageName = aClass.substring(0, packageIndex);
        return new String[] { packageName, className };
    }

    public static String[] concatStringArrays(String[][] strings) {

        int size = 0;
        // The first pass sums the lengths so the result is allocated once; the second copies each
        // array at a running offset, so {{"a"}, {"b", "c"}} fills offsets 0, then 1 and 2.
        for (int i = 0; i < strings.length; i++) {
            final String[] string = strings[i];
            size += string.length;
        }
        final String[] flAry = new String[size];
        int index = 0;
        for (int i = 0; i < strings.length; i++) {
            final String[] string = strings[i];
            System.arraycopy(string, 0, flAry, index, string.length);
            index += string.length;
        }

        return flAry;

    }

    public static boolean isSameStringArray(String[] sourceFileNames, String[] strings) {
        // Order-sensitive element-by-element comparison: {"a", "b"} and {"b", "a"} differ, and a
        // null entry in the first array throws NullPointerException.
        if (sourceFileNames.length != strings.length)
            return false;

        for (int i = 0; i < sourceFileNames.length; i++) {
            if (!sourceFileNames[i].equals(strings[i]))
                return false;
        }
        return true;
    }

    public static String[] removeDuplicateElement(String[] array) {
        if (array == null) {
            throw new IllegalArgumentException("String[] array is null");
        }

        // The result follows HashSet iteration order, not input order: {"b", "a", "b"} yields "a"
        // and "b" in an unspecified order, and one null element is kept once.
        final HashSet list = new HashSet();

        for (int i = 0; i < array.length; i++) {
            final String element = array[i];
            if (!list.contains(element)) {
                list.add(array[i]);
            }
        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String getEngineTypeFromEngineName(String name) {
        // Takes the part between the last two underscores: "n1_ejb_engine1" gives "ejb". With one
        // underscore, as in "a_b", the whole first part "a" comes back; with none, substring
        // throws.
        String temp = name.substring(0, name.lastIndexOf('_'));

        temp = temp.substring(temp.lastIndexOf('_') + 1);
        return temp;
    }

    public static void setPropertiesToMap(String propertyString, Map map) {
        // StringTokenizer skips empty items, so "a=1,,b=2" puts a=1 and b=2; keys and values are
        // not trimmed.
        final StringTokenizer tokenizer = new StringTokenizer(propertyString, ",");
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken();

            // Splits at the first '=', so "k=x=y" maps k to "x=y"; a bad token throws after the
            // earlier pairs are already in the map.
            final int tokenIndex = token.indexOf('=');
            if (tokenIndex < 0) {
                throw new IllegalArgumentException("The property is not correct : " + token);
            }

            final String key = token.substring(0, tokenIndex);
            final String value = token.substring(tokenIndex + 1);
            map.put(key, value);
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Whether s starts with one of the prefixes. */
    public static boolean isStartWith(String s, String[] prefixes) {
        if (s == null || prefixes == null)
            return false;
        for (int i = 0; i < prefixes.length; i++) {
            // Null prefixes are skipped, and an empty prefix matches any non-null s.
            if (prefixes[i] != null && s.startsWith(prefixes[i]))
                return true;
        }
        return false;
    }

    /** The comma-separated items of s, trimmed and without empty ones; defaults when there are none. */
    public static String[] makeArrayFromCommaString(String s, String[] defaults) {
        if (s == null)
            return defaults;
        ArrayList items = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(s, ",");
        while (tokenizer.hasMoreTokens()) {
            // " a, b ," gives {"a", "b"}; a string holding only commas and blanks falls back to
            // defaults.
            String item = tokenizer.nextToken().trim();
            if (item.length() > 0)
                items.add(item);
        }
        return items.isEmpty() ? defaults : (String[]) items.toArray(new String[items.size()]);
    }

    /** The path with the file separator of this platform. */
    public static String normalizeFileSeparator(String path) {
        // Both slash kinds become the platform separator, so "a/b\c" becomes "a/b/c" on Unix.
        return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** The last element of the path without its extension ("/a/b/app.ear" gives "app"). */
    public static String getFileNameFromPathExceptExtension(String path) {
        // Cuts after whichever slash kind comes last, so mixed separators work; dot > 0 keeps a
        // leading-dot name such as ".profile" whole.
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Appends text on a line of its own, indented by two spaces per level. */
    public static void writeStringBuffer(StringBuffer buffer, int level, String text) {
        // Level 2 prefixes four spaces; a level of zero or less adds none.
        for (int i = 0; i < level; i++)
            buffer.append("  ");
        buffer.append(text).append(lineSeparator);
    }

    /** Reads a string written by writeString: its byte length, then its bytes in the encoding. */
    public static String readString(DataInputStream in, String encoding) throws IOException {
        // The length is the 4-byte int written by writeString. readFully throws EOFException if
        // fewer bytes follow, and a negative length throws NegativeArraySizeException. Reader and
        // writer must use the same encoding, and null means the platform default.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return encoding == null ? new String(bytes) : new String(bytes, encoding);
    }

    public static void writeString(DataOutputStream out, String s, String encoding) throws IOException {
        // The prefix counts encoded bytes, not chars: "é" in UTF-8 writes length 2.
        byte[] bytes = encoding == null ? s.getBytes() : s.getBytes(encoding);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * { the encoding named by the XML declaration at the start of bytes (null when it names none),
     * the declaration itself (null when there is none) }.
     */
    public static Object[] getEncodingAndXmlDecl(byte[] bytes) {
        String head;
        try {
            // ISO-8859-1 maps each byte to exactly one char, so any bytes decode and the
            // declaration's ASCII text reads correctly.
            head = new String(bytes, "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            head = new String(bytes);
        }
        // The whole array is decoded and "<?xml" is looked for anywhere in it, not only at offset
        // 0.
        int start = head.indexOf("<?xml");
        if (start < 0)
            return new Object[] { null, null };
        int end = head.indexOf("?>", start);
        // Without "?>" the declaration runs to the end of the text.
        String decl = end < 0 ? head.substring(start) : head.substring(start, end + 2);
        String encoding = null;
        int at = decl.indexOf("encoding");
        // `<?xml version="1.0" encoding='UTF-8'?>` gives "UTF-8": blanks after '=' are skipped,
        // and the value must be quoted with matching quotes, else encoding stays null.
        if (at >= 0) {
            int eq = decl.indexOf('=', at);
            if (eq > 0) {
                int q = eq + 1;
                while (q < decl.length() && Character.isWhitespace(decl.charAt(q)))
                    q++;
                if (q < decl.length() && (decl.charAt(q) == '"' || decl.charAt(q) == '\'')) {
                    int close = decl.indexOf(decl.charAt(q), q + 1);
                    if (close > q)
                        encoding = decl.substring(q + 1, close);
                }
            }
        }
        return new Object[] { encoding, decl };
    }

    /** The class of a type name as written in Java: "int", "java.lang.String[]", "a.B". */
    public static Class getClassFromString(String name, ClassLoader loader) throws ClassNotFoundException {
        String type = name.trim();
        int dims = 0;
        // "int[][]" strips to "int" with dims 2; blanks before "[]" are trimmed away.
        while (type.endsWith("[]")) {
            dims++;
            type = type.substring(0, type.length() - 2).trim();
        }
        Class c;
        if (type.equals("boolean")) c = boolean.class;
        else if (type.equals("byte")) c = byte.class;
        else if (type.equals("char")) c = char.class;
        else if (type.equals("short")) c = short.class;
        else if (type.equals("int")) c = int.class;
        else if (type.equals("long")) c = long.class;
        else if (type.equals("float")) c = float.class;
        else if (type.equals("double")) c = double.class;
        else if (type.equals("void")) c = void.class;
        else c = Class.forName(type, false, loader);
        if (dims > 0)
            c = java.lang.reflect.Array.newInstance(c, new int[dims]).getClass();
        return c;
    }

    /**
     * Splits a command line into words at white space. Text between double quotes is one word,
     * without the quotes, so "a \"b c\" d" gives {"a", "b c", "d"}.
     */
    public static String[] getTokenizedStringArray(String line) {
        ArrayList list = new ArrayList();
        StringBuffer word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote toggles quoting and opens a word, so "" yields an empty word and a"b c"d
            // yields "ab cd"; an unclosed quote keeps the rest of the line as one word.
            if (c == '"') {
                quoted = !quoted;
                if (word == null)
                    word = new StringBuffer();
            } else if (!quoted && Character.isWhitespace(c)) {
                // Runs of blanks end at most one word, so several spaces never produce empty
                // entries.
                if (word != null)
                    list.add(word.toString());
                word = null;
            } else {
                if (word == null)
                    word = new StringBuffer();
                word.append(c);
            }
        }
        if (word != null)
            list.add(word.toString());
        return (String[]) list.toArray(new String[list.size()]);
    }
}
