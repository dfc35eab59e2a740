/*
 * Holds one public string constant shared by the compiler code.
 */
package jeus.servlet.jspclassic.compiler;

public final class JspCompileUtil {
    public static final String GENERATOR_VERSION = "_jsp30_";
}
